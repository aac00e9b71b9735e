package com.zalbevel.audvisorapp.android.controller;

import static com.zalbevel.audvisorapp.android.controller.HomeTest.alert;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.text;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.media.Track;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a card's insight on Facebook and Twitter, and Twitter connect on the settings
 * tab, against the backend stand-in's Twitter routes and the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static ZalbevelHomeScreenActivity home;

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Starts the home of a user past the opening tips, so an insight card is on top and plays. */
    private View insightOnTop() throws Exception {
        AppHost.start();
        HomeTest.hintsSeen(2);
        home = HomeTest.launch();
        return top(home);
    }

    /** Facebook's button runs FacebookController, whose result the home shows on the page. */
    private static String shareOnFacebook(View card, String shareText) {
        card.findViewById(R.id.btn_share_facebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(shareText, started.intent.getStringExtra("extra_message"));
        ActivityController<FacebookController> facebook = Robolectric.buildActivity(FacebookController.class, started.intent).setup();
        assertTrue(AppHost.waitFor(5000, () -> facebook.get().isFinishing()));
        shadowOf(home).receiveResult(started.intent, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
        return text(card, R.id.text_share_result);
    }

    @Test
    public void facebookShare() throws Exception {
        View card = insightOnTop();
        card.findViewById(R.id.img_homepage_share).performClick();
        assertTrue(ZalbevelHomeScreenActivity.mIsShareUp);
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_card_share).getVisibility());
        String shareText = text(card, R.id.text_share_desc);
        assertEquals("Just listened to " + text(card, R.id.text_insight_title) + " by "
                + text(card, R.id.text_insight_expert_name) + "! Hear more short insights from experts.", shareText);
        // The share page holds auto-next: the track that ends stays, blocked
        Track track = HomeTest.track();
        int index = track.getTrackIndex();
        AppHost.advance(track.getTrackDuration() + 5000);
        assertEquals(Track.TrackStatus.BLOCKED, track.getTrackStatus());
        assertEquals(index, track.getTrackIndex());

        assertEquals(home.getString(R.string.share_success_facebook), shareOnFacebook(card, shareText));
        // Facebook refuses the same post again, and says so on the page
        assertEquals("We had trouble sending your message. Try again in a few minutes.", shareOnFacebook(card, shareText));

        card.findViewById(R.id.btn_share_back).performClick();
        assertFalse(ZalbevelHomeScreenActivity.mIsShareUp);
    }

    /** Waits for Twitter's authorize page in its dialog. */
    private static boolean authorizePageShown() {
        return AppHost.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
    }

    /** The user allows access on the authorize page. */
    private static void signInOnAuthorizePage() throws Exception {
        assertTrue(authorizePageShown());
        AppHost.browseLatestDialog();
    }

    /** Waits until the share page shows an outcome other than the one before. */
    private String nextResult(View card, String before) {
        AppHost.waitFor(10000, () -> !text(card, R.id.text_share_result).equals(before));
        return text(card, R.id.text_share_result);
    }

    @Test
    public void twitterShareSignsInThenRefusesRepeatAndOffline() throws Exception {
        View card = insightOnTop();
        card.findViewById(R.id.img_homepage_share).performClick();
        card.findViewById(R.id.btn_share_twitter).performClick();
        // Not connected yet: the authorize page comes first, then the post
        signInOnAuthorizePage();
        String result = nextResult(card, "");
        assertEquals(home.getString(R.string.share_success_twitter), result);

        card.findViewById(R.id.btn_share_twitter).performClick();
        result = nextResult(card, result);
        assertEquals(home.getString(R.string.error_twitter_duplicate), result);

        AppHost.stop();
        card.findViewById(R.id.btn_share_twitter).performClick();
        assertEquals(home.getString(R.string.error_network_error), nextResult(card, result));
    }

    @Test
    public void twitterConnectAndDisconnectOnSettings() throws Exception {
        AppHost.start();
        TopicsExpertsActivity topics = SettingsTest.settingsTab(MenuTest.openMenu(0));
        TextView row = (TextView) topics.findViewById(R.id.settings_tweet_text);
        assertEquals("Connect", row.getText().toString());

        topics.findViewById(R.id.settings_tweet_connect).performClick();
        signInOnAuthorizePage();
        assertTrue(AppHost.waitFor(10000, () -> row.getText().toString().equals("Connected")));

        topics.findViewById(R.id.settings_tweet_connect).performClick();
        alert();
        assertTrue(AppHost.waitFor(2000, () -> row.getText().toString().equals("Connect")));
        // The tokens are gone: connecting asks for sign-in again
        topics.findViewById(R.id.settings_tweet_connect).performClick();
        assertTrue(authorizePageShown());
    }
}
