/*
 * Plays a playlist of audio entries one at a time through a ZalbevelMediaPlayer, keeping all
 * playback state in one shared Track object (specs, index, url, status, progress, duration) that
 * clients read through the binder. Playlist commands call clearTrackData first, then move the
 * index and call initialisePlayer, which builds a local-resource player for hint-card URLs or a
 * streaming HLS player with a Wi-Fi lock and audio focus. Player callbacks drive the status: the
 * first READY starts the voice-over, whose completion starts the prepared player, and ENDED
 * schedules the next entry after 3.5 seconds. A 500 ms polling runnable tracks progress, counts an
 * insight for logged-out users at half its length and starts the jingle five seconds before the
 * end. Status changes are sent to clients as action-only broadcasts, to the lock-screen
 * RemoteControlClient and to an ongoing notification.
 */
package com.zalbevel.audvisorapp.android.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.HintCardHelper;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.constants.UrlConstants;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;
import com.zalbevel.audvisorapp.android.intf.MediaController;
import com.zalbevel.audvisorapp.android.media.Track.TrackSpec;
import com.zalbevel.audvisorapp.android.media.Track.TrackStatus;
import com.zalbevel.audvisorapp.android.model.Insight;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import static com.zalbevel.audvisorapp.android.model.Insight.INSIGHT_HINT_CARD;
import static com.zalbevel.audvisorapp.android.model.Insight.INSIGHT_NORMAL;

/**
 * Binder handed to the bound service's clients. It drives one ZalbevelMediaPlayer at a time for
 * the current playlist entry and keeps the voice-over, jingle, lock-screen controls, notification
 * and broadcasts in step with the Track status.
 */
public class HLSMediaServiceController extends Binder implements ZalbevelMediaPlayer.Listener,
                                                                 MediaController,
                                                                 AudioManager.OnAudioFocusChangeListener,
                                                                 VoiceOverController.VOListener,
                                                                 NetworkStatusReciever.NetworkListener
{
    private static String TAG = HLSMediaServiceController.class.getSimpleName();

    /**
     * Set in initialisePlayer before anything else for the new entry. completedVO and the artwork
     * callback compare against it so that results for an earlier entry are ignored. Being static,
     * it is shared by every instance and readable without a reference to this binder.
     */
    public static int mCurrentInsightId; //Server insight ID of current audio being played

    private Context context;
    private Handler handler;

    /**
     * Returned as-is by getTrackdetails, so clients and this controller read and write the same
     * object.
     */
    private Track trackDetails;
    private VoiceOverController mVoiceOverController;
    private JingleController mJingleController;

    /**
     * Replaced by a new player on each streamed or hint-card start. The previous one is stopped
     * and released on a background thread by clearTrackData, but the field still points at it
     * until the next initialisePlayer.
     */
    private ZalbevelMediaPlayer mediaPlayer;
    private AudioManager mAudioManager;
    private ComponentName mRemoteComponentName;
    /**
     * Created once by registerRemoteControlClient and updated with playback state and
     * title/artwork metadata as tracks start, pause and resume.
     */
    private RemoteControlClient mRemoteControlClient;
    /**
     * A fresh lock is created for each streamed entry in initialisePlayer and released in
     * clearTrackData.
     */
    private WifiManager.WifiLock wifiLock;

    //Variables for playing state of media player
    private boolean mIsAudioFocusLost;
    /**
     * Separates the first READY of a player, which starts the voice-over, from later READY events
     * after rebuffering, which restore the status saved in mPreviousStatus. Reset by
     * clearTrackData.
     */
    private boolean mIsPlayerStarted;
    /**
     * Keeps the jingle to one start per entry. Reset when a new entry starts and when
     * seekToPosition moves backwards.
     */
    private boolean mStartedJingle;
    /**
     * Reset in initialisePlayer so each entry can be counted once, when mProgressUpdater sees it
     * pass half its duration.
     */
    private boolean mIsInsightCounted; //To check if current insight is already proccessed to be counted or not
    /**
     * Set by onError after clearTrackData runs, and read by isConnectionOn to decide whether to
     * restart the entry.
     */
    private boolean mIsAudioInterrupted; //set to true if audio was interupted because of erro

    private AQuery mAQuery;
    private NotificationManager mNotificationManager;
    private Notification mNotification;

    /**
     * Status saved when buffering starts, because buffering overwrites the Track status with
     * PREPARING. Example: PLAYING, then BUFFERING stores PLAYING, then READY sets PLAYING again.
     */
    private Track.TrackStatus mPreviousStatus;
    private Bitmap bitmap;


    public VoiceOverController getVoiceOverController()
    {
        return this.mVoiceOverController;
    }

    /**
     * The context is later cast to MediaService in clearTrackData and stopPlayerservice, so it
     * must be that service. The voice-over controller gets this object as its listener, which is
     * how completedVO is reached.
     */
    public HLSMediaServiceController(Context con)
    {
        this.context = con;
        this.handler = new Handler();
        this.trackDetails = new Track(con);
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mAQuery = new AQuery(con);
        this.mVoiceOverController = new VoiceOverController(con, this);
        this.mJingleController = new JingleController(con);
        registerRemoteControlClient(); //Registering remote controle client to submit media button actions
    }

    //Starting audio again
    @Override
    public void completedVO(int requestedInsightID)
    {
        // The voice-over is paused when pauseMusic hit it, and then the stream must not start by
        // itself.
        if(requestedInsightID == mCurrentInsightId && !this.mVoiceOverController.isVOPaused()) //If VO ends and belongs to current insight, start audio
        {
            // Uses the player prepared by initialisePlayer. It is already READY, since the
            // voice-over only starts on the player's first READY.
            startPlay(this.mediaPlayer);
        }
        else
        {
            // Marking the track PAUSED lets a later resumeMusic start the already-prepared player,
            // because resumeMusic only acts on a PAUSED track.
            this.trackDetails.setTrackStatus(Track.TrackStatus.PAUSED);
        }
    }

    @Override
    public void onVoiceOverStart(int requestedInsightID)
    {

    }



    //return this binder as media controller
    public MediaController getMediaController()
    {
        return this;
    }

    @Override
    public void startMusic()
    {
        // Starts the entry at the current index as it stands, for example after getReadyToNext or
        // getReadyForPrevious. Unlike the other playlist commands, it does not call clearTrackData
        // first.
        initialisePlayer();
    }

    void removeAudioFocus()
    {
        // Gives up the focus requested with this listener in initialisePlayer, so
        // onAudioFocusChange stops being called.
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Routes hardware and lock-screen media buttons to LockScreenReciever. That component is
     * registered as the media-button receiver and wrapped in a broadcast PendingIntent that backs
     * the RemoteControlClient. The client is built only while the field is null, but the transport
     * flags are applied on every call. Any exception is printed and swallowed, leaving the client
     * as it was.
     */
    void registerRemoteControlClient()
    {
        mRemoteComponentName = new ComponentName(context, new LockScreenReciever().ComponentName());
        try
        {
            if (mRemoteControlClient == null)
            {

                mAudioManager.registerMediaButtonEventReceiver(mRemoteComponentName);

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mRemoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);

                mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);



                mAudioManager.registerRemoteControlClient(mRemoteControlClient);
            }

            // Advertises play, pause, play/pause, stop, next and previous, so the lock screen
            // shows those buttons. They then arrive as ACTION_MEDIA_BUTTON broadcasts at the
            // receiver.
            mRemoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


    }
    /**
     * Posts or refreshes the playback notification through NotificationManager.notify only;
     * startForeground is not called here. On the first call the views are built by
     * createNotification, which takes the title from the current spec rather than from songName.
     * Later calls overwrite the title in both layouts. A new entry is shown as playing, so Pause
     * is visible and Play hidden.
     */
    void setForeground(String songName)
    {
        if(mNotification == null)
        {
            mNotification = createNotification();
        }
        else
        {
            mNotification.bigContentView.setTextViewText(R.id.textSongName, songName);
            mNotification.contentView.setTextViewText(R.id.textSongName, songName);
        }


        mNotification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
        mNotification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
        mNotification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
        mNotification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

        // Fixed id 111 is also used by updateNotificationPlayState, so both replace the same
        // notification instead of stacking new ones.
        mNotificationManager.notify(111, mNotification);
    }
    /**
     * Returns the existing notification if there is one. Otherwise it builds an ongoing,
     * non-auto-cancel notification that the user cannot swipe away. It uses the compact layout as
     * content and attaches the expanded layout as bigContentView after build.
     */
    private Notification createNotification()
    {
        Notification n = mNotification;

        if (n == null)
        {
            // Intent when the user clicks the notification
            Intent notificationIntent = new Intent(context, ZalbevelHomeScreenActivity.class);
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
            // reuses the home screen if it is already in the task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pending = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            n = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.zalbevel_logo)
                    .setContentIntent(pending)
                    .setContent(getSinglelineRemoteView())
                    .setAutoCancel(false).setOngoing(true)
                    .build();
            n.bigContentView = getRemoteView();
        }
        return n;
    }
    /**
     * Builds the expanded layout whose buttons each fire a broadcast with a MediaService action.
     * All four PendingIntents use request code 0 but differ by action, so Android keeps them as
     * separate intents. The title read requires an entry at the current index.
     */
    private RemoteViews getRemoteView()
    {
        RemoteViews customNotification;
        customNotification = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        Intent playIntent = new Intent(MediaService.NOTIFY_PLAY);
        Intent pauseIntent = new Intent(MediaService.NOTIFY_PAUSE);
        Intent nextIntent = new Intent(MediaService.NOTIFY_NEXT);
        Intent prevIntent = new Intent(MediaService.NOTIFY_PREVIOUS);

        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same action instead of
        // creating a duplicate.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        customNotification.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
        customNotification.setOnClickPendingIntent(R.id.btnPause, pausePendingIntent);
        customNotification.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        customNotification.setOnClickPendingIntent(R.id.btnPrevious, previousPendingIntent);


        customNotification.setTextViewText(R.id.textSongName,trackDetails.getTrackSpecs().get(trackDetails.getTrackIndex()).getTitle());
        return customNotification;
    }

    /**
     * Same wiring as getRemoteView but for the single-line layout, which Android shows when the
     * notification is collapsed.
     */
    private RemoteViews getSinglelineRemoteView()
    {
        RemoteViews notification_view;
        notification_view = new RemoteViews(context.getPackageName(), R.layout.custom_notification_singleline);

        Intent playIntent = new Intent(MediaService.NOTIFY_PLAY);
        Intent pauseIntent = new Intent(MediaService.NOTIFY_PAUSE);
        Intent nextIntent = new Intent(MediaService.NOTIFY_NEXT);
        Intent prevIntent = new Intent(MediaService.NOTIFY_PREVIOUS);

        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification_view.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
        notification_view.setOnClickPendingIntent(R.id.btnPause, pausePendingIntent);
        notification_view.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        notification_view.setOnClickPendingIntent(R.id.btnPrevious, previousPendingIntent);


        notification_view.setTextViewText(R.id.textSongName,trackDetails.getTrackSpecs().get(trackDetails.getTrackIndex()).getTitle());
        return notification_view;
    }
    /**
     * Toggles only between PLAYING and PAUSED track states; in PREPARING, IDLE, ERROR or BLOCKED a
     * press does nothing.
     */
    protected void lockScreenActionToggle()
    {
        if(mediaPlayer != null && trackDetails.getTrackStatus() == TrackStatus.PLAYING)
        {
            pauseMusic();
        }
        else if(mediaPlayer != null &&  trackDetails.getTrackStatus() == TrackStatus.PAUSED)
        {
            resumeMusic();
        }
    }

    protected void lockScreenActionNext()
    {
        // While the share screen is open, as flagged by the home activity's static field,
        // lock-screen skipping is ignored.
        if(!ZalbevelHomeScreenActivity.mIsShareUp)
            goToNextTrack();
    }

    protected void lockScreenActionPrevious()
    {
        if(!ZalbevelHomeScreenActivity.mIsShareUp)
            goToPreviousTrack();
    }

    @Override
    public void stopMusic()
    {
        if(mediaPlayer != null && (this.trackDetails.getTrackStatus() == TrackStatus.PAUSED || this.trackDetails.getTrackStatus() == TrackStatus.PLAYING))
        {
            mediaPlayer.stop();
        }

        clearTrackData();

        this.trackDetails.setTrackStatus(TrackStatus.IDLE);	//setting idle state

    }
    /**
     * Two independent checks that can both run in one call. A paused voice-over is resumed; a
     * paused, non-hint-card track is resumed along with a paused jingle. Each updates the
     * lock-screen state, broadcast and notification.
     */
    @Override
    public void resumeMusic()
    {
        //Check for VO if is in pause mode
        if(mVoiceOverController.getTrackStatus() == TrackStatus.PAUSED)
        {
            mVoiceOverController.resumeVoiceOver();
            this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            sendBroadCast("player_resume");
            updateNotificationPlayState(TrackStatus.PLAYING);
        }

        //Check if track in pause mode
        if(mediaPlayer != null && this.trackDetails.getTrackStatus() == TrackStatus.PAUSED &&
                (trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_1 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_2 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_3 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_4 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_5 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_6 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_7 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_8))
        {
            if(mJingleController.getTrackStatus() == TrackStatus.PAUSED)
            {
                mJingleController.resumeJingle();
            }

            FlurryAgent.logEvent(Constants.EVENT_PLAY_PRESS);
            mediaPlayer.setPlayWhenReady(true);
            this.trackDetails.setTrackStatus(TrackStatus.PLAYING);
            this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            // pauseMusic removed this runnable, so posting it once here restarts a single 500 ms
            // polling chain rather than adding a second one.
            handler.postDelayed(mProgressUpdater, 500);
            sendBroadCast("player_resume");

            updateNotificationPlayState(TrackStatus.PLAYING);
        }
    }

    /**
     * Mirror of resumeMusic. A playing voice-over is paused, and a playing non-hint-card track is
     * paused along with any playing jingle.
     */
    @Override
    public void pauseMusic()
    {
        //Check for VO if is in playing mode
        if(mVoiceOverController.getTrackStatus() == TrackStatus.PLAYING)
        {
            mVoiceOverController.pauseVoiceOver();
            this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            sendBroadCast("player_pause");
            updateNotificationPlayState(TrackStatus.PAUSED);
        }

        //Check if track in playing mode
        if(mediaPlayer != null && this.trackDetails.getTrackStatus() == TrackStatus.PLAYING &&
                (trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_1 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_2 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_3 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_4 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_5 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_6 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_7 &&
                 trackDetails.getUrl() != HintCardHelper.DUMMY_URL_HINT_8))
        {
            if(mJingleController.getTrackStatus() == TrackStatus.PLAYING)
            {
                mJingleController.pauseJingle();
            }


            FlurryAgent.logEvent(Constants.EVENT_PAUSE_PRESS);
            // setPlayWhenReady(false) pauses while keeping the buffered stream, so resume
            // continues from the same position.
            mediaPlayer.setPlayWhenReady(false);
            this.trackDetails.setTrackStatus(TrackStatus.PAUSED);
            this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            sendBroadCast("player_pause");
            // Stops polling so progress stays fixed and the half-way count and jingle checks
            // cannot fire while paused.
            handler.removeCallbacks(mProgressUpdater);

            updateNotificationPlayState(TrackStatus.PAUSED);
        }



    }

    /**
     * Swaps Play/Pause visibility in both layouts: PAUSED shows Play, PLAYING shows Pause. Any
     * other status re-posts the notification unchanged. Nothing happens before setForeground has
     * created the notification.
     */
    private void updateNotificationPlayState(TrackStatus playState)
    {
        if(mNotification != null)
        {
            if(playState == TrackStatus.PAUSED)
            {
                mNotification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                mNotification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                mNotification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
                mNotification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
            else if(playState == TrackStatus.PLAYING)
            {
                mNotification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                mNotification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
                mNotification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                mNotification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }

            mNotificationManager.notify(111, mNotification);
        }
    }

    /**
     *
     * Loading next insight in the current playlist
     */
    @Override
    public void goToNextTrack()
    {
        //Check if  more insight is left to be listened. If not and seek pressed, then do not record any action
        if(trackDetails.getTrackDuration() - trackDetails.getTrackProgress() > 1000 &&
            INSIGHT_NORMAL.equals(this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getInsightType()))
        {
            ArrayList<Integer> insightIds = new ArrayList<Integer>();
            insightIds.add(this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getInsightId());

            // Floats make the division fractional; with longs, 15000/60000 would be 0.
            float listenedPercentage = 0, listenedAmount = trackDetails.getTrackProgress(), totalLength = trackDetails.getTrackDuration();

            // A zero duration leaves the percentage at 0 instead of dividing by zero.
            if(trackDetails.getTrackDuration() != 0)
            {
                listenedPercentage = listenedAmount/totalLength * 100;
            }
            Log.v(TAG, "Listened % : "+listenedPercentage);
            //Recording user action for current insight, on next button clicked
            CommonUtility.recordAction(this.context, new UrlConstants(this.context), insightIds, 1, 2, Float.toString(listenedPercentage));
        }

        clearTrackData();
        // The last entry wraps to 0. Example: size 5, index 4 goes to 0, and index 2 goes to 3.
        // Using >= also sends an out-of-range index back to 0.
        if (trackDetails.getTrackIndex() >= trackDetails.getTrackSpecs().size() - 1)
        {
            this.trackDetails.setTrackIndex(0);
        }
        else
        {
            this.trackDetails.setTrackIndex(this.trackDetails.getTrackIndex() + 1);
        }

        sendBroadCast("player_next");
        FlurryAgent.logEvent(Constants.EVENT_NEXT_PRESSED);
        initialisePlayer();
    }

    /**
     *
     * getting previous insight in the current playlist
     */
    @Override
    public void goToPreviousTrack()
    {
        clearTrackData();

        if (this.trackDetails.getTrackIndex() == 0)
        {
            this.trackDetails.setTrackIndex(trackDetails.getTrackSpecs().size() - 1);
        }
        else
        {
            this.trackDetails.setTrackIndex(this.trackDetails.getTrackIndex() - 1);
        }

        sendBroadCast("player_previous");
        FlurryAgent.logEvent(Constants.EVENT_PREVIOUS_PRESSED);
        initialisePlayer();
    }

    @Override
    public void getReadyToNext()
    {
        clearTrackData();

        ArrayList<Integer> insightIds = new ArrayList<Integer>();

        // Reads the id at the old index, before the index is moved below.
        insightIds.add(this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getInsightId());
        //Recording user action for current insight, on next button clicked
        if (INSIGHT_NORMAL.equals(this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getInsightType()))
        {
            CommonUtility.recordAction(this.context, new UrlConstants(this.context), insightIds, 1, 2, "0");
        }

        // Same wrap rule as goToNextTrack: the last index goes back to 0.
        if (trackDetails.getTrackIndex() >= trackDetails.getTrackSpecs().size() - 1)
        {
            this.trackDetails.setTrackIndex(0);
        }
        else
        {
            this.trackDetails.setTrackIndex(this.trackDetails.getTrackIndex() + 1);
        }

        this.trackDetails.setTrackStatus(TrackStatus.IDLE);
        this.trackDetails.setUrl(this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getUrl());

        sendBroadCast("player_ready_next");
        FlurryAgent.logEvent(Constants.EVENT_NEXT_PRESSED);
        // The server-supplied duration is set so progress displays have a length before any player
        // reports one.
        this.trackDetails.setTrackDuration(trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getDuration());
    }


    /**
     * getting ready for previous insight
     */
    @Override
    public void getReadyForPrevious()
    {
        clearTrackData();

        if (this.trackDetails.getTrackIndex() == 0)
        {
            this.trackDetails.setTrackIndex(this.trackDetails.getTrackSpecs().size() - 1);
        }
        else
        {
            this.trackDetails.setTrackIndex(this.trackDetails.getTrackIndex() - 1);
        }

        this.trackDetails.setTrackStatus(TrackStatus.IDLE);
        this.trackDetails.setUrl(trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getUrl());

        sendBroadCast("player_ready_previous");
        FlurryAgent.logEvent(Constants.EVENT_PREVIOUS_PRESSED);
        this.trackDetails.setTrackDuration(trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getDuration());
    }

    /***
     * Adding insights to the playlist and playing the first one
     */
    @Override
    public void addToPlayList(ArrayList<TrackSpec> insights)
    {
        clearTrackData();
        this.trackDetails.clearAll();
        this.trackDetails.setTrackSpecs(insights);
        this.trackDetails.setTrackIndex(0);
        Log.v(TAG,"Adding items to playlist");
        if(Insight.INSIGHT_HINT_CARD.equals(insights.get(0).getInsightType())) //If first card is hint card, then delay initialising the player for 0.5 second
        {
            Log.v(TAG,"First card is hint card");
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    initialisePlayer();
                }
            }, 500);
        }
        else
        {
            initialisePlayer();
        }
    }

    /**
     * Called when user selects insight from listing
     * @param index position of the selected insight in the playlist
     *
     */
    @Override
    public void goToSelectedTrack(int index)
    {
        clearTrackData();
        this.trackDetails.setTrackIndex(index);
        initialisePlayer();
    }

    /**
     * Called from completedVO once the voice-over has finished. It starts the prepared player,
     * marks PLAYING and begins progress polling.
     */
    private void startPlay(ZalbevelMediaPlayer mediaPlayer)
    {
        mediaPlayer.setPlayWhenReady(true);
        this.trackDetails.setTrackStatus(TrackStatus.PLAYING);
        handler.postDelayed(mProgressUpdater, 500);
        sendBroadCast("player_play");

    }


    //Returning track details
    @Override
    public Track getTrackdetails()
    {
        return this.trackDetails;
    }

    /***
     * used to seek to position in audio playing
     * @param positionMs
     */
    @Override
    public void seekToPosition(long positionMs)
    {
        if(mediaPlayer != null && (this.trackDetails.getTrackStatus() == TrackStatus.PLAYING || this.trackDetails.getTrackStatus() == TrackStatus.PAUSED))
        {
            mediaPlayer.seekTo(positionMs);
            if(positionMs < trackDetails.getTrackProgress())
            {
                mJingleController.stopJingle();
                mStartedJingle = false;
            }
            this.trackDetails.setTrackProgress(positionMs);

            sendBroadCast("player_info");
        }
    }

    /**
     * Starts the entry at the current index. Hint-card URLs play a local resource immediately,
     * with status PLAYING. Other URLs may instead trigger the sign-up broadcast, or build an HLS
     * player that is prepared but not yet playing, with status PREPARING. On the HLS path, sound
     * begins only after the first READY starts the voice-over and completedVO calls startPlay.
     */
    private void initialisePlayer()
    {
        //getting insight url and details
        String audioUrl = this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getUrl();
        String audioTitle = this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getTitle();
        Log.v(TAG,"Current Played count : "+PreferenceHelper.getIntPref(this.context, Constants.PLAYED_INSIGHT_COUNT));
        int insightId = trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getInsightId();
        // Updated before any asynchronous work starts, so voice-over completions and artwork
        // responses for the previous entry no longer match.
        mCurrentInsightId = insightId;

        Log.v(TAG, "Audio url : " + audioUrl);
        Log.v(TAG, "Audio title : " + audioTitle);
        Log.v(TAG, "Audio index : " + trackDetails.getTrackIndex());


        //Resetting flags for new insight
        mStartedJingle = false;
        mIsInsightCounted = false;

        // The notification is posted before the branch, so it also appears when the sign-up
        // broadcast is sent and no player is created.
        setForeground(audioTitle); //Setting notification for current track

        if(audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_1) || audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_2) ||
           audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_3) || audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_4) ||
           audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_5) || audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_6) ||
           audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_7) || audioUrl.equals(HintCardHelper.DUMMY_URL_HINT_8)) //Checking for hint card, then start resource element
        {
            this.trackDetails.setUrl(audioUrl);

            //Setting flags to show currently loading
            this.trackDetails.setTrackStatus(TrackStatus.PREPARING);
            sendBroadCast("player_prepare"); //Showing progress rotator, while Pre track play

            // The hint-card URL is mapped to a bundled audio resource and played with the default
            // renderer, not HLS.
            Uri resourceUri = HintCardHelper.getHintVOResource(audioUrl,context);

            //Player for local mp3 file
            this.mediaPlayer =new ZalbevelMediaPlayer(getMp3RendererBuilder(resourceUri));
            this.mediaPlayer.addListener(this);

            // Unlike the streaming path, playWhenReady is set straight away, and no audio focus,
            // Wi-Fi lock or progress polling is set up.
            this.mediaPlayer.prepare();
            this.mediaPlayer.setPlayWhenReady(true);

            this.trackDetails.setTrackStatus(TrackStatus.PLAYING);
            sendBroadCast("player_play");
            try
            {
                // Uses the cached placeholder image as artwork; if that lookup throws, the catch
                // sets the title alone.
                Bitmap bm = mAQuery.getCachedImage(R.drawable.empty_profile);

                this.mRemoteControlClient.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getTitle())
                        .putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, bm)
                        .apply();
            }
            catch(Exception ex)
            {
                this.mRemoteControlClient.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getTitle())
                        .apply();
            }
            this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        else
        {
            this.trackDetails.setUrl(audioUrl);
            this.trackDetails.setTrackDuration(this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getDuration());

            //Checking if user as logged in else make him login after 10 insights
            int listenedInsightCount = PreferenceHelper.getIntPref(this.context, Constants.PLAYED_INSIGHT_COUNT);
            // Example: a logged-out user with a stored count of 10 gets "launch_sign_up" and no
            // player, while a count of 9 plays. The count is raised by mProgressUpdater.
            if(!CommonUtility.isUserLoggedIn(this.context) && listenedInsightCount >= 10)
            {
                sendBroadCast("launch_sign_up");
            }
            else
            {
                // prepare() starts buffering without playWhenReady, so the stream stays silent
                // until the voice-over completes.
                mediaPlayer = new ZalbevelMediaPlayer(getHLSRendererBuilder(audioUrl));
                mediaPlayer.addListener(this);
                this.mediaPlayer.prepare();

                WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
                // A new lock is made for each streamed entry. Callers reach here through
                // clearTrackData, which released the previous one.
                this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "HLSLock");

                if(!this.wifiLock.isHeld())
                {
                    this.wifiLock.acquire();
                }

                int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); //Requesting for audio focus
                if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                {
                    Log.v(TAG,"Audio focus request not granted");
                    //Audio focus not granted. Can not be played. Fail and clear everything.
                    clearTrackData();
                    this.trackDetails.setTrackStatus(TrackStatus.ERROR);
                    sendBroadCast("player_error");
                }
                else
                {
                    try
                    {
                        Bitmap bm = mAQuery.getCachedImage(R.drawable.empty_profile);

                        this.mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getTitle())
                                .putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, bm)
                                .apply();
                    }
                    catch(Exception ex)
                    {
                        this.mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getTitle())
                                .apply();
                    }

                    // Fifteen minutes in milliseconds, 1000 * 60 * 15 = 900000, used as the
                    // maximum age for a cached artwork image.
                    long timeToCache = 1000 * 60 * 15;
                    // Takes a copy of the static id at request time; the callback compares it with
                    // the then-current id.
                    final int currentInsightId = mCurrentInsightId;
                    this.mAQuery.ajax(this.trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getExpertImage(), Bitmap.class, timeToCache, new AjaxCallback<Bitmap>()
                    {
                        @Override
                        public void callback(String url, Bitmap object, AjaxStatus status)
                        {
                            //Only update artwork if the same insight is still current
                            if(currentInsightId == mCurrentInsightId)
                            {
                                // The title is read again from Track when the response arrives. It
                                // still belongs to the same entry because the id check passed.
                                mRemoteControlClient.editMetadata(true)
                                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, HLSMediaServiceController.this.trackDetails.getTrackSpecs().get(HLSMediaServiceController.this.trackDetails.getTrackIndex()).getTitle())
                                        .putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, object)
                                        .apply();
                            }

                        }
                    });

                    // The lock screen shows playing right away, while Track says PREPARING until
                    // the player reports its state.
                    this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

                    this.trackDetails.setTrackStatus(TrackStatus.PREPARING);
                    sendBroadCast("player_prepare");
                }
            }
        }
    }

    /**
     * Streams are built with the app's user agent; the third argument is passed through unchanged
     * to HlsRendererBuilder.
     */
    private ZalbevelMediaPlayer.RendererBuilder getHLSRendererBuilder(String url) {
        String userAgent = ZalbevelPlayerUtil.getUserAgent(context);
        return new HlsRendererBuilder(userAgent, url, Integer.toString(3));
    }

    /**
     * Plays a local content URI, used for hint-card resources.
     */
    private ZalbevelMediaPlayer.RendererBuilder getMp3RendererBuilder(Uri contentUri)
    {
        return new DefaultRendererBuilder(context, contentUri);
    }

    /**
     * Tears down everything tied to the current entry but keeps the playlist and index. It clears
     * voice-over players, calls stopForeground(true) on the service, and releases the player off
     * the calling thread. It also frees the Wi-Fi lock, cancels polling and any pending
     * auto-advance, clears per-entry Track data and resets the interruption and started flags.
     */
    public void clearTrackData()
    {
        mVoiceOverController.clearPlayers();
        ((MediaService) this.context).stopForeground(true);
        // The thread holds its own reference, so reassigning mediaPlayer in the following
        // initialisePlayer does not affect the release. Stop and release run without blocking the
        // caller.
        PlayerResetter playerResetter = new PlayerResetter(this.mediaPlayer);
        playerResetter.start();

        if(this.wifiLock != null && this.wifiLock.isHeld())
        {
            try
            {
                this.wifiLock.release();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        handler.removeCallbacks(mProgressUpdater);
        // Cancels an auto-advance scheduled by STATE_ENDED, so a user action within those 3.5
        // seconds is not followed by an extra skip.
        handler.removeCallbacks(mNextTracStarter);
        trackDetails.clearCurrentTrackDetails();
        this.mIsAudioInterrupted = false;
        this.mIsPlayerStarted = false;
    }

    /**
     * One thread is started per clearTrackData call. A null player, before the first entry, makes
     * run() do nothing, and an IllegalStateException from a player in the wrong state is printed
     * and ignored.
     */
    private class PlayerResetter extends Thread
    {
        ZalbevelMediaPlayer mediaPlayer;

        PlayerResetter(ZalbevelMediaPlayer mediaPlayer)
        {
            this.mediaPlayer = mediaPlayer;
        }

        public void run()
        {
            if (this.mediaPlayer != null)
            {
                try
                {
                    Log.v(TAG, "Reseting player");
                    this.mediaPlayer.stop();
                    this.mediaPlayer.release();
                }
                catch (IllegalStateException ise)
                {
                    ise.printStackTrace();
                }
            }
        }
    }


    /**
     * Polls every 500 ms. It updates Track progress, takes the player's duration when the server
     * gave 0, counts the insight once past half way, and starts the jingle once within the last 5
     * seconds. Hint cards are excluded from both checks.
     */
    private Runnable mProgressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if(mediaPlayer != null && trackDetails.getTrackStatus() == TrackStatus.PLAYING)
            {
                long position = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();

                trackDetails.setTrackProgress(position);

                if(trackDetails.getTrackDuration() == 0)
                {
                    trackDetails.setTrackDuration(duration);
                }

                Log.v(TAG, "Current position : "+position + " Duration from mediaplayer : "+duration+" Form server : "+trackDetails.getTrackDuration());

                //If progress is half or more the duration, then whether insight is attempted
                if(position != 0 && trackDetails.getTrackDuration() != 0 &&
                    ((trackDetails.getTrackDuration()/(float)position) < 2) && !mIsInsightCounted &&
                    !trackDetails.getTrackSpecs().get(trackDetails.getTrackIndex()).getInsightType().equals(INSIGHT_HINT_CARD))
                {
                    mIsInsightCounted = true;

                    //If user is not logged in storing played insight count
                    if(!CommonUtility.isUserLoggedIn(context))
                    {
                        int insightCount =PreferenceHelper.getIntPref(context, Constants.PLAYED_INSIGHT_COUNT);
                        // This stored count is what initialisePlayer checks against 10 before
                        // asking a logged-out user to sign up.
                        PreferenceHelper.storePrefInt(context, Constants.PLAYED_INSIGHT_COUNT, ++insightCount);
                    }
                }

                //if audio has only 5 seconds left and jingle is not yet started, then start jingle
                if(trackDetails.getTrackDuration() != 0 && position  != 0 &&
                        (trackDetails.getTrackDuration()-position <= 5000) && !mStartedJingle && !trackDetails.getTrackSpecs().get(trackDetails.getTrackIndex()).getInsightType().equals(INSIGHT_HINT_CARD))
                {
                    mStartedJingle = true;
                    Log.v(TAG,"Going to start mediaplayer :  Curr position : "+position+" Duration : "+trackDetails.getTrackDuration());
                    mJingleController.startJingle(mCurrentInsightId);
                }
            }

            // Reposts itself even when not playing, so only removeCallbacks in pauseMusic or
            // clearTrackData ends the chain.
            handler.postDelayed(this, 500);
        }

    };

    /**
     * Posted by STATE_ENDED with a 3500 ms delay, and cancelled by clearTrackData if the user
     * changes entry first.
     */
    private Runnable mNextTracStarter = new Runnable()
    {

        @Override
        public void run()
        {
            goToNextTrack();
        }
    };

    /**
     * Sends an implicit, action-only broadcast; receivers match on strings such as "player_play"
     * or "player_error" and then read the state from Track.
     */
    private void sendBroadCast(String message)
    {
        Intent intent = new Intent(message);
        this.context.sendBroadcast(intent);
    }

    /**
     * GAIN resumes only if a transient loss paused playback. A permanent LOSS pauses without
     * setting the flag, so regaining focus does not restart audio. In every loss case, PAUSED and
     * PREPARING are left alone, and other non-playing statuses such as IDLE or ERROR fully stop.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
            {
                Log.v(TAG,"Gained audio focus");
                if(mIsAudioFocusLost)
                {
                    mIsAudioFocusLost = false;
                    resumeMusic();
                }
            }break;

            case AudioManager.AUDIOFOCUS_LOSS:
            {
                Log.v(TAG,"Lost audio focus");
                if(trackDetails.getTrackStatus() == TrackStatus.PLAYING)
                {
                    pauseMusic();
                }
                else if(trackDetails.getTrackStatus() == TrackStatus.PAUSED || trackDetails.getTrackStatus() == TrackStatus.PREPARING)
                {

                }
                else
                {
                    stopMusic();
                }
            }
            break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            {
                Log.v(TAG,"Lost transient audio focus");
                if(trackDetails.getTrackStatus() == TrackStatus.PLAYING)
                {
                    mIsAudioFocusLost = true;
                    pauseMusic();
                }
                else if(trackDetails.getTrackStatus() == TrackStatus.PAUSED || trackDetails.getTrackStatus() == TrackStatus.PREPARING)
                {

                }
                else
                {
                    stopMusic();
                }
            }
            break;

            // Ducking is handled as a transient pause, not by lowering the volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            {
                Log.v(TAG,"Lost transient can duck audio focus");
                if(trackDetails.getTrackStatus() == TrackStatus.PLAYING)
                {
                    mIsAudioFocusLost = true;
                    pauseMusic();
                }
                else if(trackDetails.getTrackStatus() == TrackStatus.PAUSED || trackDetails.getTrackStatus() == TrackStatus.PREPARING)
                {

                }
                else
                {
                    stopMusic();
                }
            }
            break;

        }

    }

    /**
     * Stops the MediaService; a bound service keeps running until its clients also unbind.
     */
    @Override
    public void stopPlayerservice()
    {
        ((MediaService)this.context).stopSelf();
    }

    //Adding hint cards to the playlist
    @Override
    public void addHintTracks()
    {
        // Delegates to Track, which owns the playlist contents.
        this.trackDetails.addHintTracks();
    }

    @Override
    public void removeHintTracks(int cardId)
    {
        this.trackDetails.removeHintCard(cardId);
    }

    @Override
    public TrackStatus getVOStatus()
    {
        return this.mVoiceOverController.getTrackStatus();
    }

    /**
     * Returns null instead of a status; the jingle controller's state is not exposed through this
     * method.
     */
    @Override
    public TrackStatus getJingleStatus()
    {
        return null;
    }

    //If connection to internet is back then starting audio again
    @Override
    public void isConnectionOn()
    {
        Log.v(TAG,"Connection is on");
        if(this.mIsAudioInterrupted)
        {
            Log.v(TAG,"Connection is on : Starting audio again");
            clearTrackData();
            initialisePlayer();
            mIsAudioInterrupted = false;
        }


    }

    @Override
    public void isConnectionOff()
    {
        Log.v(TAG,"Connection is off");
    }

    /**
     * Maps player states to Track status. BUFFERING saves the current status and shows PREPARING.
     * The first READY starts the voice-over, and later READY events restore PAUSED or PLAYING.
     * ENDED either stops a hint card, auto-advances a normal entry, or settles to IDLE, or to
     * BLOCKED while sharing.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState)
    {
        switch(playbackState)
        {
            //Audio is buffering
            case ZalbevelMediaPlayer.STATE_BUFFERING:
            {
                // During the initial buffer this saves PREPARING. Neither restore branch matches
                // it, but that first READY is handled by the voice-over branch anyway.
                this.mPreviousStatus = trackDetails.getTrackStatus();

                this.trackDetails.setTrackStatus(TrackStatus.PREPARING);
                sendBroadCast("player_prepare");
            } break;

            //Audio is ready to play
            case ZalbevelMediaPlayer.STATE_READY:
            {
                if(!this.mIsPlayerStarted)
                {
                    this.mIsPlayerStarted = true;
                    // Runs once per player because the flag is only cleared in clearTrackData. The
                    // Track is passed in so the voice-over can work with the current entry.
                    mVoiceOverController.startVoiceOver(mCurrentInsightId, trackDetails);
                }
                else if(trackDetails.getTrackStatus() != TrackStatus.PLAYING && trackDetails.getTrackStatus() != TrackStatus.PAUSED)
                {
                    if(this.mPreviousStatus == TrackStatus.PAUSED)
                    {
                        this.trackDetails.setTrackStatus(TrackStatus.PAUSED);
                        sendBroadCast("player_pause");
                    }
                    else if(mPreviousStatus == TrackStatus.PLAYING)
                    {
                        this.trackDetails.setTrackStatus(TrackStatus.PLAYING);
                        sendBroadCast("player_play");
                    }
                }
            } break;

            //Audio was successfully played
            case ZalbevelMediaPlayer.STATE_ENDED:
            {
                // The spec at the current index is the one that just finished, since the index
                // only moves on a later command or auto-advance.
                TrackSpec currentTrack = trackDetails.getTrackSpecs().get(trackDetails.getTrackIndex());

                Log.v(TAG,"Completing audio with type : "+currentTrack.getInsightType());

                //If current track is hint card, then stop
                if(currentTrack.getInsightType().equals(INSIGHT_HINT_CARD))
                {
                    // Hint cards end without advancing; the broadcast lets clients move on from
                    // the card.
                    sendBroadCast("player_stop");

                    if(trackDetails.getUrl() == HintCardHelper.DUMMY_URL_HINT_1)
                    {
                    }


                }
                else if(this.trackDetails.getTrackStatus() != TrackStatus.ERROR && !ZalbevelHomeScreenActivity.mIsShareUp)
                {
                    //If audio failed to initialize. then dont move to the next insight
                    //Moving to the next insight after 3.5 seconds
                    ArrayList<Integer> insightIds = new ArrayList<Integer>();
                    //Recording insight played
                    insightIds.add(trackDetails.getTrackSpecs().get(this.trackDetails.getTrackIndex()).getInsightId());
                    // Records the completed play for this insight before the next entry is
                    // scheduled.
                    CommonUtility.recordAction(this.context, new UrlConstants(this.context), insightIds, 1, 5, null);

                    // The delay leaves a pause between entries and can be cancelled by any command
                    // that calls clearTrackData.
                    this.handler.postDelayed(mNextTracStarter, 3500); //If all set, then start next track
                }
                else
                {
                    // Reached when the status is ERROR or the share screen is open; the entry is
                    // not advanced in either case.
                    if(!ZalbevelHomeScreenActivity.mIsShareUp)
                    {
                        this.trackDetails.setTrackStatus(TrackStatus.IDLE);	//setting idle state
                    }
                    else if (ZalbevelHomeScreenActivity.mIsShareUp)
                    {
                        //share form is opened
                        this.trackDetails.setTrackStatus(TrackStatus.BLOCKED);	//setting blocked state
                    }

                }
            } break;

            default:break;
        }
    }
    /**
     * Tears down the player and marks ERROR. The interruption flag must be set after
     * clearTrackData, which resets it, so that isConnectionOn can restart the entry later.
     */
    @Override
    public void onError(Exception e)
    {
        clearTrackData();
        this.trackDetails.setTrackStatus(TrackStatus.ERROR);
        sendBroadCast("player_error");

        //Recording audio interrupted, because of network error
        this.mIsAudioInterrupted = true;
    }
    /**
     * Audio only, so video size changes are ignored.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio)
    {

    }

}
