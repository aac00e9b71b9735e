/*
 * Tests the home screen from launch under Robolectric against AppHost.server. It covers device
 * registration, the playlist with hint cards mixed in, the card controls, swiping through the
 * stack, the menu choice and the guest limit. Its static helpers are shared with HomeCardTest:
 * launch and playing drive AppHost's clock until the player plays, and swipe feeds a finger's
 * events to a view and then lets animations finish. playlist, track, top, text and image read back
 * the state that assertions compare. Tests that skip the tips call hintsSeen before launch, and
 * tearDown stops AppHost after each test.
 */
package com.zalbevel.audvisorapp.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.JsonParser;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.media.Track;
import com.zalbevel.audvisorapp.android.model.Insight;
import com.zalbevel.audvisorapp.android.views.ZalbevelStackView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen run from the launcher against the backend stand-in, with a finger's touches
 * on the card stack.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The title of insight 1, which becomes the first card once no hint card stands before it.
     */
    static final String INSIGHT_1 = "Start every meeting with the decision";

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A user who has seen the first tips (the hint cards' stored show flags). */
    public static void hintsSeen(int upTo) {
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences(
                Constants.PREFERENCE_MEDIA_SETTINGS, Context.MODE_PRIVATE).edit();
        // Hint_i is set to false for i from 1 to upTo. For example, upTo 7 leaves Hint_8 unset, so
        // that hint card still appears.
        for (int i = 1; i <= upTo; i++) {
            editor.putBoolean("Hint_" + i, false);
        }
        // commit writes synchronously, so the flags are stored before the home reads them.
        editor.commit();
    }

    /** Launches the home and waits until its first card plays. */
    public static ZalbevelHomeScreenActivity launch() {
        ZalbevelHomeScreenActivity home = AppHost.launchHome().get();
        // Fails the test if the first card does not reach PLAYING within the wait.
        assertTrue(playing());
        return home;
    }

    /** Runs the network and the clock in small steps until the player plays (after its voice-over). */
    public static boolean playing() {
        // Each poll moves the clock 20 so the voice-over and loading can finish. The result is
        // waitFor's, which is false if the player never plays in time.
        return AppHost.waitFor(15000, () -> {
            AppHost.advance(20);
            return track().getTrackStatus() == Track.TrackStatus.PLAYING;
        });
    }

    public static Track track() {
        return AppHost.player().getTrackdetails();
    }

    static ZalbevelStackView stack(Activity home) {
        return home.findViewById(R.id.stack_view);
    }

    static View top(Activity home) {
        ZalbevelStackView stack = stack(home);
        // Later children are drawn over earlier ones, so the last child is the visible top card.
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int image(View view, int id) {
        // Robolectric's shadow reports the resource id the drawable was created from, so icons can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger going down, moving in ten steps and lifting (a tap where it stays), then the animations run. */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        // Every event carries the DOWN time as the gesture's start. Moves are spread evenly; from
        // (60, 250) to (250, 250), the fifth move is at x = 155.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            AppHost.advance(16);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // Advancing, settling and advancing again after the lift lets the stack's animations and
        // the resulting track change complete.
        AppHost.advance(3000);
        AppHost.settle(300);
        AppHost.advance(600);
    }

    /** The player's playlist: insight ids, hint cards by url. */
    static List<String> playlist() {
        List<String> ids = new ArrayList<>();
        for (Track.TrackSpec spec : track().getTrackSpecs()) {
            // Hint cards carry a negative insight id, so they are identified by url (such as
            // "//hINT_1"), and insights by their id as text.
            ids.add(spec.getInsightId() < 0 ? spec.getUrl() : String.valueOf(spec.getInsightId()));
        }
        return ids;
    }

    /** Whether the media device was last given this res/raw file. */
    static boolean playsRaw(int raw) {
        // Only the last source handed to the media device is checked.
        return AppHost.mediaSources.get(AppHost.mediaSources.size() - 1).endsWith("android/" + raw);
    }

    /** Shows the latest alert's message and taps its OK, as the user does, then lets what follows run. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless an alert is currently showing.
        assertTrue(dialog != null && dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // Tapping OK lets whatever the dialog triggers run before the message is returned.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(10);
        AppHost.settle(100);
        return message;
    }

    @Test
    public void startRegistersDeviceLoadsPlaylistAndPlaysFirstHintCard() throws Exception {
        Application app = AppHost.start();
        ZalbevelHomeScreenActivity home = launch();

        // Starting registers the device and stores a positive user_id.
        int userId = PreferenceHelper.getIntPref(app, "user_id");
        assertTrue(userId > 0);
        String gcmId = PreferenceHelper.getPref(app, "gcm_reg_id");
        assertTrue(gcmId.startsWith("APA91"));
        // GcmRegTask's PATCH gave the consumer on the stand-in that id.
        Map<Integer, JsonObject> consumers = ReflectionHelpers.getField(AppHost.server, "consumers");
        // The notification id reaches the server through a separate request, so the test polls for
        // it.
        assertTrue(AppHost.waitFor(5000, () -> consumers.get(userId).has("notification_id")));
        assertEquals(gcmId, consumers.get(userId).get("notification_id").getAsString());

        // The server's twelve insights, with the two first hint cards in front.
        assertEquals(15, playlist().size());
        ZalbevelStackView stack = stack(home);
        assertEquals(3, stack.getChildCount());
        // Child 2 is the top of the three stacked views, so hint 1 is on top and hint 2 under it.
        assertEquals("//hINT_1", stack.getChildAt(2).getTag());
        assertEquals("//hINT_2", stack.getChildAt(1).getTag());
        assertEquals(INSIGHT_1, text(stack.getChildAt(0), R.id.text_insight_title));
        assertEquals("Dana Whitfield", text(stack.getChildAt(0), R.id.text_insight_expert_name));
        assertEquals("//hINT_1", track().getUrl());
        assertTrue(playsRaw(R.raw.hint_vo_1));
    }

    @Test
    public void cardControlsPauseResumeRewindAndForward() throws Exception {
        AppHost.start();
        hintsSeen(8);
        ZalbevelHomeScreenActivity home = launch();
        View card = top(home);
        AppHost.advance(1000);
        // The total of 1:35 is the 95000 track length used in the timer check below.
        assertEquals(R.drawable.pause_icon, image(card, R.id.btn_central_control));
        assertEquals("1:35", text(card, R.id.txt_timer_total));

        card.findViewById(R.id.btn_central_control).performClick();
        AppHost.advance(10);
        assertEquals(Track.TrackStatus.PAUSED, track().getTrackStatus());
        assertEquals(R.drawable.play_icon, image(card, R.id.btn_central_control));
        card.findViewById(R.id.btn_central_control).performClick();
        AppHost.advance(10);
        assertEquals(Track.TrackStatus.PLAYING, track().getTrackStatus());
        assertEquals(R.drawable.pause_icon, image(card, R.id.btn_central_control));

        AppHost.advance(40000);
        long position = track().getTrackProgress();
        card.findViewById(R.id.img_homepage_rewind).performClick();
        // After 40000 of playing, one rewind moves the position back by exactly 15000.
        assertEquals(position - 15000, track().getTrackProgress());
        AppHost.advance(500);
        // The played timer counts down what is left.
        long left = (95000 - track().getTrackProgress()) / 1000;
        assertEquals(left / 60 + ":" + String.format("%02d", left % 60), text(card, R.id.txt_timer_played));

        for (int i = 0; i < 6; i++) card.findViewById(R.id.img_homepage_forward).performClick();
        // Six forwards stop at 90000, 5000 short of the 95000 length, rather than at or past the
        // end.
        assertEquals(90000, track().getTrackProgress());
        for (int i = 0; i < 7; i++) card.findViewById(R.id.img_homepage_rewind).performClick();
        // Seven rewinds of 15000 total 105000, more than 90000, and the position clamps at 0.
        assertEquals(0, track().getTrackProgress());
    }

    @Test
    public void browseSwipesNextBackDownAndTapsListCard() throws Exception {
        AppHost.start();
        hintsSeen(8);
        ZalbevelHomeScreenActivity home = launch();
        ZalbevelStackView stack = stack(home);

        // Off to the right: the next card is on top and plays.
        swipe(stack, 60, 250, 250, 250);
        assertEquals(1, stack.getStackTopAdapterIndex());
        assertEquals("Remove one feature before you add one", text(top(home), R.id.text_insight_title));
        assertEquals(1, track().getTrackIndex());

        // Back to the left: the previous card again.
        swipe(stack, 250, 250, 60, 250);
        assertEquals(0, stack.getStackTopAdapterIndex());
        assertEquals(INSIGHT_1, text(top(home), R.id.text_insight_title));
        assertEquals(0, track().getTrackIndex());

        // Down: the unstacked list of cards.
        swipe(stack, 60, 60, 60, 400);
        // A drag down switches the stack to mode 1, the unstacked list, with nine child views.
        assertEquals(1, stack.getStackMode());
        assertEquals(9, stack.getChildCount());
        View picked = stack.getChildAt(7);
        // In list mode, each child's tag holds its adapter index as an Integer.
        int index = (Integer) picked.getTag();
        String title = text(picked, R.id.text_insight_title);
        // A tap 20 below the picked row's top selects it. The stack returns to mode 0 with that
        // card on top and playing.
        swipe(stack, 60, picked.getTop() + 20, 60, picked.getTop() + 20);
        assertEquals(0, stack.getStackMode());
        assertEquals(index, stack.getStackTopAdapterIndex());
        assertEquals(title, text(top(home), R.id.text_insight_title));
        assertEquals(index, track().getTrackIndex());
        assertTrue(playing());
    }

    @Test
    public void aPlaylistLoadedIntoTheListStartsItsWindowAtTheFirstCard() throws Exception {
        ZalbevelHomeScreenActivity home = HomeCardTest.home();
        ZalbevelStackView stack = stack(home);
        swipe(stack, 60, 60, 60, 400);
        // A slow drag down the list, which stops before it lifts, so the list does not fling.
        long down = SystemClock.uptimeMillis();
        stack.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 100, 0));
        for (int i = 1; i <= 10; i++) {
            AppHost.advance(16);
            stack.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 60, 100 + 30 * i, 0));
        }
        AppHost.advance(500);
        stack.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 60, 400, 0));
        AppHost.advance(16);
        stack.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 60, 400, 0));
        AppHost.advance(600);
        assertEquals(1, stack.getStackMode());
        // The slow drag scrolls the list so that its window no longer starts at index 0.
        assertTrue(stack.getStackTopAdapterIndex() > 0);
        HomeCardTest.pick(home, R.id.txt_newest, "5", "12", "2", "7", "10", "3", "9", "4", "11", "1", "6", "8");
        assertEquals(9, stack.getChildCount());
        // Loading a new playlist in list mode rebuilds nine children from adapter index 0.
        assertEquals(0, stack.getStackTopAdapterIndex());
    }

    @Test
    public void anInsightFromTheServerIsANormalCardWithTheIdsOfItsTopics() {
        // This parser is the app's own common.JsonParser. "Normal_card" marks a normal card, and
        // the topic objects reduce to their ids [2, 4].
        Insight insight = (Insight) JsonParser.parseStringToObject(
                "{\"id\":4,\"insightType\":\"Normal_card\",\"topics\":[{\"id\":2},{\"id\":4}]}", Insight.class);
        assertTrue(insight.isNormalCard());
        assertEquals(Arrays.asList(2, 4), insight.getTopic_ids());
    }

    @Test
    public void hintCardsPlayTheirVoiceOverAndAreShownOnceOnly() throws Exception {
        AppHost.start();
        ZalbevelHomeScreenActivity home = launch();
        // Two in front, one after each six insights.
        assertEquals(Arrays.asList("//hINT_1", "//hINT_2", "1", "2", "3", "4", "5", "6", "//hINT_3", "7"),
                playlist().subList(0, 10));

        swipe(stack(home), 60, 250, 250, 250);
        assertEquals("//hINT_2", top(home).getTag());
        assertEquals("//hINT_2", track().getUrl());
        // Hint 2's card plays the raw voice-over hint_vo_8.
        assertTrue(playsRaw(R.raw.hint_vo_8));
        swipe(stack(home), 60, 250, 250, 250);
        assertEquals(INSIGHT_1, text(top(home), R.id.text_insight_title));
        // Hint cards that have been passed leave the playlist, and hint 3 stays after the sixth
        // insight.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "//hINT_3"), playlist().subList(0, 7));

        // The next start shows neither again; the third tip, not yet seen, still comes.
        home = launch();
        assertEquals(INSIGHT_1, text(top(home), R.id.text_insight_title));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "//hINT_3", "7"), playlist().subList(0, 8));
    }

    @Test
    public void lastHintCardSignsUp() throws Exception {
        AppHost.start();
        // Only Hint_8 is left unseen, so it lands at index 6, after the first six insights.
        hintsSeen(7);
        ZalbevelHomeScreenActivity home = launch();
        assertEquals("//hINT_8", playlist().get(6));
        ZalbevelStackView stack = stack(home);
        swipe(stack, 60, 60, 60, 400);
        View hint = null;
        // Finds hint 8's row among the list's children by its tag.
        for (int i = 0; i < stack.getChildCount(); i++) {
            if ("//hINT_8".equals(stack.getChildAt(i).getTag())) {
                hint = stack.getChildAt(i);
            }
        }
        swipe(stack, 60, hint.getTop() + 20, 60, hint.getTop() + 20);
        assertEquals("//hINT_8", top(home).getTag());
        assertEquals("//hINT_8", track().getUrl());
        // Hint 8's card plays the raw voice-over hint_vo_7.
        assertTrue(playsRaw(R.raw.hint_vo_7));

        top(home).findViewById(R.id.btn_sign_up).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginManagerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void menuChoiceReloadsPlaylistAndIsRemembered() throws Exception {
        Application app = AppHost.start();
        hintsSeen(8);
        // The controller is kept so the home can be paused and resumed around the menu activity.
        ActivityController<ZalbevelHomeScreenActivity> controller = AppHost.launchHome();
        ZalbevelHomeScreenActivity home = controller.get();
        assertTrue(playing());
        home.findViewById(R.id.btn_menu).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Before any menu choice, the menu is opened with previous_choice 0.
        assertEquals(0, started.getIntExtra("previous_choice", -1));

        // The user picks the Money topic and plays it.
        controller.pause();
        TopicsExpertsActivity menu = Robolectric.buildActivity(TopicsExpertsActivity.class, started).setup().get();
        assertTrue(AppHost.waitFor(10000, () -> !menu.getTopics().isEmpty()));
        ListView topics = menu.findViewById(R.id.list_topics);
        // Row 3 is the topic whose insights are expected to be 4, 7, 8 and 12.
        topics.performItemClick(topics.getChildAt(3), 3, 0);
        AppHost.advance(1100);
        menu.findViewById(R.id.btn_play_now).performClick();
        // Robolectric does not carry a result between separately built activities, so the menu's
        // result is handed to the home here.
        shadowOf(home).receiveResult(started, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        controller.resume();

        assertTrue(AppHost.waitFor(10000, () -> playlist().equals(Arrays.asList("4", "7", "8", "12"))));
        assertEquals("Pay yourself on the first of the month", text(top(home), R.id.text_insight_title));
        // These stored values are what the next menu open sends back as previous_selection and
        // previous_choice.
        assertEquals("4", PreferenceHelper.getPref(app, "menu_items"));
        assertEquals(1, PreferenceHelper.getIntPref(app, "menu_items_choice"));

        home.findViewById(R.id.btn_menu).performClick();
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("previous_choice", -1));
        assertEquals(Arrays.asList(4), started.getIntegerArrayListExtra("previous_selection"));
    }

    @Test
    public void guestLimitAsksToSignUp() throws Exception {
        Application app = AppHost.start();
        hintsSeen(8);
        // A guest who has heard ten insights.
        PreferenceHelper.storePrefInt(app, Constants.PLAYED_INSIGHT_COUNT, 10);
        ZalbevelHomeScreenActivity home = AppHost.launchHome().get();
        assertTrue(AppHost.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(home.getString(R.string.sign_up_alert), alert());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginManagerActivity.class.getName(), started.getComponent().getClassName());
    }
}
