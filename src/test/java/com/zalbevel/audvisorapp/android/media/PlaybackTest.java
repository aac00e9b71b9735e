/*
 * Exercises the media service from a launched home under Robolectric, moving simulated time with
 * AppHost.advance and driving it with headset key broadcasts, player notification clicks, audio
 * focus changes and connectivity changes. launch starts the host, registers a listener that
 * collects every ShadowMediaPlayer into players, then opens the home. mediaSources lists every
 * data source set, in order, and is how tests see voice-overs, streams and jingles begin. actions
 * reads the server's recorded actions for this device's user to check what playback reported. Two
 * tests call VoiceOverController and Track directly instead of going through the home.
 */
package com.zalbevel.audvisorapp.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalbevel.audvisorapp.android.AppHost.mediaSources;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.playing;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.track;
import static com.zalbevel.audvisorapp.android.media.Track.TrackStatus.ERROR;
import static com.zalbevel.audvisorapp.android.media.Track.TrackStatus.IDLE;
import static com.zalbevel.audvisorapp.android.media.Track.TrackStatus.PAUSED;
import static com.zalbevel.audvisorapp.android.media.Track.TrackStatus.PLAYING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.google.gson.JsonObject;
import com.zalbevel.audvisorapp.android.controller.HomeTest;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The media service's jobs, run from the home as the app joins them: listening, the card
 * controls, the outside controls and the guest limit.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private Application app;
    /**
     * Server base URL, used to build the stream and voice-over addresses the tests expect.
     */
    private String base;
    /**
     * Filled by the create listener set in launch; tests search it by data source to find a stream
     * or to check that players were released.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void listenPlaysVoiceOverThenStreamJingleAndNext() throws Exception {
        launch();
        String stream = base + "/media/streams/hlsAudio64/insight1.m3u8";
        assertEquals(stream, track().getUrl());
        assertEquals(95000, track().getTrackDuration());
        // The voice-over: expert then insight, both downloaded first, then the stream starts.
        assertEquals(List.of(stream, "file://" + voiceOver("expert1"), "file://" + voiceOver("insight1")), mediaSources);
        assertTrue(new File(voiceOver("expert1")).length() > 44 && new File(voiceOver("insight1")).length() > 44);

        // The same notification id is the one clickNotification taps; its collapsed and expanded
        // layouts differ.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
        assertEquals(R.layout.custom_notification_singleline, n.contentView.getLayoutId());
        assertEquals(R.layout.custom_notification, n.bigContentView.getLayoutId());
        assertEquals("Start every meeting with the decision",
                ((TextView) n.bigContentView.apply(app, null).findViewById(R.id.textSongName)).getText().toString());

        AppHost.advance(30000);
        // Progress may be off by up to 600 ms.
        assertEquals(30000, track().getTrackProgress(), 600);
        // The jingle comes 5 s before the end, not earlier.
        AppHost.advance(58500);
        assertEquals(3, mediaSources.size());
        // At 90500 ms, 4.5 s remain, past the 5 s mark, so the jingle is the fourth source, index
        // 3.
        AppHost.advance(2000);
        assertEquals(resource(R.raw.jingle_1), mediaSources.get(3));

        // At the end the play is recorded; the next insight starts 3.5 s later.
        AppHost.advance(4600);
        // Waits up to 5 s for the server to hold an action with action_id 5 for this user.
        assertTrue(AppHost.waitFor(5000, () -> actions().stream().anyMatch(a -> a.get("action_id").getAsInt() == 5)));
        assertEquals(1, actions().get(0).get("receiver_id").getAsInt());
        // At 3.4 s after the end the first track is still current; 200 ms later, at 3.6 s, the
        // second has started.
        AppHost.advance(3300);
        assertEquals(0, track().getTrackIndex());
        AppHost.advance(200);
        assertEquals(1, track().getTrackIndex());
        assertEquals(base + "/media/streams/hlsAudio64/insight2.m3u8", track().getUrl());
        // The next jingle in turn.
        assertTrue(playing());
        AppHost.advance(116000);
        // After 116 s more, the newest source is jingle_2, so jingles go in turn instead of
        // repeating the first.
        assertEquals(resource(R.raw.jingle_2), mediaSources.get(mediaSources.size() - 1));
        // The first insight's voice-over and jingle players are let go.
        assertTrue(AppHost.waitFor(2000, () -> players.stream().filter(p -> p.getDataSource() != null
                && List.of("file://" + voiceOver("insight1"), resource(R.raw.jingle_1)).contains(
                        ReflectionHelpers.getField(p.getDataSource(), "dataSource").toString()))
                .allMatch(p -> p.getState() == ShadowMediaPlayer.State.END)));
    }

    @Test
    public void aVoiceOverDownloadThatEndsAfterTheSwitchDoesNotStartTheNextInsight() throws Exception {
        app = AppHost.start();
        base = AppHost.server.getBaseUrl();
        List<Integer> started = new ArrayList<Integer>();
        VoiceOverController voiceOver = new VoiceOverController(app, new VoiceOverController.VOListener() {
            public void completedVO(int insightId) {
            }

            public void onVoiceOverStart(int insightId) {
                started.add(insightId);
            }
        });
        // Set before each startVoiceOver so the current insight agrees with the one asked for.
        HLSMediaServiceController.mCurrentInsightId = 1;
        voiceOver.startVoiceOver(1, null);
        // The details of insight 1 come back and its two downloads begin; nothing else runs yet.
        while (ReflectionHelpers.getField(voiceOver, "mExpertVO") == null) {
            if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
        }
        // The user moves on to insight 2 while offline, then the downloads of insight 1 end.
        HLSMediaServiceController.mCurrentInsightId = 2;
        // Offline, so insight 2's voice-over cannot start either.
        setNetwork(false);
        voiceOver.startVoiceOver(2, null);
        AppHost.settle(1000);
        // Insight 1's download did finish, yet no voice-over started: not the stale insight 1, and
        // not insight 2.
        assertTrue(new File(voiceOver("insight1")).exists());
        assertEquals(List.of(), started);
    }

    @Test
    public void aLongPlaylistKeepsItsTrackWhenEveryHintCardIsPlaced() throws Exception {
        Track track = new Track(org.robolectric.RuntimeEnvironment.getApplication());
        ArrayList<Track.TrackSpec> specs = new ArrayList<Track.TrackSpec>();
        // Sixty plain tracks with index 50 selected; addHintTracks can change the list, and the
        // index must still land on the same URL.
        for (int i = 0; i < 60; i++) {
            Track.TrackSpec spec = new Track.TrackSpec();
            spec.setUrl("insight" + i);
            specs.add(spec);
        }
        track.setTrackSpecs(specs);
        track.setUrl("insight50");
        track.setTrackIndex(50);
        track.addHintTracks();
        assertEquals("insight50", track.getTrackSpecs().get(track.getTrackIndex()).getUrl());
    }

    @Test
    public void outsideControlsToggleSkipPauseAndRestart() throws Exception {
        launch();
        clickNotification(R.id.btnPause);
        assertEquals(PAUSED, track().getTrackStatus());
        // The play/pause key toggles, so from paused it resumes.
        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PLAYING, track().getTrackStatus());
        clickNotification(R.id.btnNext);
        assertEquals(1, track().getTrackIndex());
        // Previous from the second track returns to index 0.
        pressKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, track().getTrackIndex());
        assertTrue(playing());

        // Unplugged headphones pause; the notification's play resumes.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(PAUSED, track().getTrackStatus());
        clickNotification(R.id.btnPlay);
        assertEquals(PLAYING, track().getTrackStatus());

        // A call takes the audio focus for a while, then gives it back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PAUSED, track().getTrackStatus());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PLAYING, track().getTrackStatus());

        // The network goes, the stream fails; when the network is back the insight starts again.
        AppHost.advance(20000);
        setNetwork(false);
        // reduce keeps the last match, which is the newest player for the current URL.
        ShadowMediaPlayer stream = players.stream().filter(p -> p.getDataSource() != null
                && track().getUrl().equals(ReflectionHelpers.getField(p.getDataSource(), "dataSource"))).reduce((a, b) -> b).get();
        // An IO error from the stream player while offline puts the track into ERROR.
        stream.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        AppHost.advance(100);
        assertEquals(ERROR, track().getTrackStatus());
        setNetwork(true);
        // Coming back online restarts the same insight from its start, with progress under 1 s.
        assertTrue(playing());
        assertEquals(0, track().getTrackIndex());
        assertTrue(track().getTrackProgress() < 1000);
    }

    @Test
    public void guestLimitAsksToSignUpInsteadOfTheEleventhStream() throws Exception {
        launch();
        int sources = 0;
        // Counts only heard insights, so hint cards passed along the way do not use up the ten.
        for (int heard = 0; heard < 10; ) {
            assertTrue(playing());
            // Hint card URLs start with //hINT and are skipped without waiting.
            if (!track().getUrl().startsWith("//hINT")) {
                // Past the half, the insight counts as heard.
                AppHost.advance(track().getTrackDuration() / 2 + 600);
                heard++;
            }
            assertFalse(signUpAsked());
            // Source count from before the tenth skip, to show nothing new is set after it.
            sources = mediaSources.size();
            pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        }
        assertTrue(signUpAsked());
        AppHost.advance(5000);
        // The eleventh stream never gets a source and the player is left idle.
        assertEquals(sources, mediaSources.size());
        assertEquals(IDLE, track().getTrackStatus());
    }

    @Test
    public void skipRecordsTheListenedShareAndNextAndPreviousWrapAround() throws Exception {
        launch();
        // 57 s of the 95 s track is 60 percent, matching the expected action_data of 60 within 1.
        AppHost.advance(57000);
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(playing());
        // Less than a second left: the skip is not recorded.
        AppHost.advance(119600);
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(2, track().getTrackIndex());
        // Three steps back from index 2 pass 1 and 0, then wrap to the last track.
        for (int i = 0; i < 3; i++) {
            pressKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }
        assertEquals(track().getTrackSpecs().size() - 1, track().getTrackIndex());
        assertEquals(base + "/media/streams/hlsAudio64/insight12.m3u8", track().getUrl());
        // Next from the last goes to the first; the last one was skipped unheard.
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(0, track().getTrackIndex());
        // Only two skips are recorded: the first track's and the last one's.
        assertTrue(AppHost.waitFor(5000, () -> actions().size() == 2));
        JsonObject first = actions().get(0), last = actions().get(1);
        assertEquals(1, first.get("receiver_id").getAsInt());
        assertEquals(2, first.get("action_id").getAsInt());
        assertEquals(60, first.get("action_data").getAsFloat(), 1);
        assertEquals(12, last.get("receiver_id").getAsInt());
        assertEquals(2, last.get("action_id").getAsInt());
        // The last track was skipped right after it started, so its share is 0.0.
        assertEquals("0.0", last.get("action_data").getAsString());
    }

    @Test
    public void hintCardIsNotPausedCountedRecordedOrFollowed() throws Exception {
        // Without heard hints, the home starts on the first hint card.
        launch(false);
        int sources = mediaSources.size();
        // Not paused by the toggle; at its end no jingle, no count, nothing recorded, no next.
        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PLAYING, track().getTrackStatus());
        AppHost.advance(6000);
        // Its end is marked by a player_stop broadcast, with no new source and no move to the next
        // track.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "player_stop".equals(i.getAction())));
        assertEquals(sources, mediaSources.size());
        assertEquals("//hINT_1", track().getUrl());
        // A hint card does not add to the played insight count.
        assertEquals(0, PreferenceHelper.getIntPref(app, Constants.PLAYED_INSIGHT_COUNT));
        // Skipping the hints is not recorded; skipping the first insight is.
        for (int i = 0; i < 3; i++) {
            pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        }
        assertTrue(AppHost.waitFor(5000, () -> !actions().isEmpty()));
        assertEquals(1, actions().size());
        assertEquals(1, actions().get(0).get("receiver_id").getAsInt());
    }

    /** Starts the app for a returning guest, who heard the two opening hint cards before. */
    private ZalbevelHomeScreenActivity launch() throws Exception {
        return launch(true);
    }

    /**
     * The create listener is set before the home opens so the very first player is captured too.
     */
    private ZalbevelHomeScreenActivity launch(boolean hintsHeard) throws Exception {
        app = AppHost.start();
        base = AppHost.server.getBaseUrl();
        if (hintsHeard) {
            // Marks two hint cards as already heard, so playback starts on the first insight.
            HomeTest.hintsSeen(2);
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return HomeTest.launch();
    }

    /** A button of the player notification, as the user taps it. */
    private void clickNotification(int button) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
        // The RemoteViews are inflated into real views so the button's click handler runs as a tap
        // would.
        n.contentView.apply(app, null).findViewById(button).performClick();
        AppHost.advance(0);
        // The click's intent can start the service, which deliverStartedServices then runs.
        AppHost.deliverStartedServices();
    }

    /** A headset key, pressed and released. */
    private void pressKey(int keyCode) {
        // Both key down and key up are sent, as a headset sends them.
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }

    /** Broadcasts as the system would, then hands the services the receivers started to Android. */
    private void send(Intent... intents) {
        for (Intent intent : intents) {
            app.sendBroadcast(intent);
        }
        // Runs the posted work first, so receivers have started their services before they are
        // delivered.
        AppHost.advance(0);
        AppHost.deliverStartedServices();
    }

    private void setNetwork(boolean on) {
        // The state is changed before the broadcast so receivers see the new network when they
        // check it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(on);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.advance(0);
    }

    private boolean signUpAsked() {
        // getBroadcastIntents keeps every broadcast sent, so this stays true once the sign-up was
        // asked for.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "launch_sign_up".equals(i.getAction()));
    }

    private String resource(int id) {
        // The URI uses the numeric resource id, so it matches the raw-resource sources in
        // mediaSources.
        return "android.resource://" + app.getPackageName() + "/" + id;
    }

    private String voiceOver(String name) {
        // The file name is the hashCode of the full voice-over URL, e.g. of base +
        // "/media/voiceovers/expert1.wav" for "expert1".
        return Constants.VOICE_OVER_FOLDER + "/" + (base + "/media/voiceovers/" + name + ".wav").hashCode();
    }

    /** The actions the stand-in recorded for this device's consumer, read as they are kept. */
    private List<JsonObject> actions() {
        // Reads the server's private list of recorded actions.
        List<JsonObject> all = ReflectionHelpers.getField(AppHost.server, "actions");
        int user = PreferenceHelper.getIntPref(app, "user_id");
        // Copies the list to an array before streaming, skips null entries and keeps only those
        // whose consumer_id equals the stored user_id.
        return Arrays.stream(all.toArray(new JsonObject[0]))
                .filter(a -> a != null && a.get("consumer_id").getAsInt() == user).collect(Collectors.toList());
    }
}
