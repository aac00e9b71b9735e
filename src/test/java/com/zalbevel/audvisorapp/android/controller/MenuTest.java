/*
 * Exercises TopicsExpertsActivity, whose ViewPager holds pages for topics (0), experts (1) and
 * settings (2). A menu is built either directly with the extras the home sends (openMenu) or from
 * the intent the home itself started (openMenuOverPlayingHome). Either way the helper waits until
 * topics load or an alert appears. Tab changes, the bottom bar's flip and the bio card's slide are
 * animated, so the tests move the clock with AppHost.advance before reading views. The static
 * helpers are shared with SettingsTest and ShareTest, which open the menu the same ways.
 */
package com.zalbevel.audvisorapp.android.controller;

import static com.zalbevel.audvisorapp.android.controller.HomeTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.views.CustomScrollView;
import com.zalbevel.audvisorapp.android.views.ZalbevelEqualiser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The menu and the expert bio, opened as the home opens it. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void tearDown() {
        // Stops AppHost after every test, so each test begins again with AppHost.start.
        AppHost.stop();
    }

    /** Opens the menu with the extras the home sends and lets it load. */
    static TopicsExpertsActivity openMenu(int choice, Integer... selection) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsExpertsActivity.class);
        // In these tests, choice 1 restores checks on the topics list and choice 2 on the experts
        // list. Choice 0 goes with an empty selection.
        intent.putExtra("previous_choice", choice);
        // openMenu(1, 2) checks topic row 1 and openMenu(2, 3) checks expert row 2, so each value
        // here is one more than the row it checks.
        intent.putIntegerArrayListExtra("previous_selection", new ArrayList<>(Arrays.asList(selection)));
        TopicsExpertsActivity menu = Robolectric.buildActivity(TopicsExpertsActivity.class, intent).setup().get();
        // The wait's outcome is not asserted, so a menu that never loads is still returned and the
        // caller's checks catch it. An alert counts as done, which lets the offline tests open the
        // menu.
        AppHost.waitFor(10000, () -> !menu.getTopics().isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return menu;
    }

    /**
     * Opens the menu with the home's menu button while an insight plays (past the opening tips,
     * which do not pause), the home paused behind it, and lets it load.
     */
    static ActivityController<TopicsExpertsActivity> openMenuOverPlayingHome() {
        HomeTest.hintsSeen(2);
        ActivityController<ZalbevelHomeScreenActivity> home = AppHost.launchHome();
        assertTrue(HomeTest.playing());
        home.get().findViewById(R.id.btn_menu).performClick();
        // Reuses the intent the home really started, so the menu gets the extras the app builds
        // rather than hand-made ones.
        Intent intent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        // The home is paused before the menu is set up, the order Android uses when one activity
        // covers another.
        home.pause();
        // Returns the controller rather than the activity, so callers can drive pause, stop and
        // destroy.
        ActivityController<TopicsExpertsActivity> menu = Robolectric.buildActivity(TopicsExpertsActivity.class, intent).setup();
        AppHost.waitFor(10000, () -> !menu.get().getTopics().isEmpty());
        return menu;
    }

    /** Taps a row of a list as the user does, and lets the bar finish its flip. */
    static void tapRow(ListView list, int position) {
        // performItemClick goes through the list's own click handling and toggles the check as a
        // touch would. The 1100 ms covers the bar's flip.
        list.performItemClick(list.getChildAt(position), position, 0);
        AppHost.advance(1100);
    }

    static boolean playNowShown(Activity menu) {
        // Play now counts as shown only when its view is found in the hierarchy.
        return menu.findViewById(R.id.btn_play_now) != null;
    }

    static String title(ListView list, int position) {
        // getChildAt indexes laid-out children, so positions match adapter rows only while the
        // list is unscrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_menu_item_title)).getText().toString();
    }

    @Test
    public void pickExpertsAndPlayNow() throws Exception {
        AppHost.start();
        TopicsExpertsActivity menu = openMenu(1, 2);
        ListView topics = menu.findViewById(R.id.list_topics);
        assertEquals(5, topics.getCount());
        assertEquals("Leadership", title(topics, 0));
        // The previous topic pick comes back checked, with Play now up.
        assertTrue(topics.isItemChecked(1));
        assertEquals(View.VISIBLE, topics.getChildAt(1).findViewById(R.id.img_menu_selected).getVisibility());
        // The bar flips only after its animation time, so Play now appears once the clock has
        // moved.
        AppHost.advance(1100);
        assertTrue(playNowShown(menu));

        // Tapping the checked row unchecks it. With nothing checked, the bar flips back and Play
        // now goes.
        tapRow(topics, 1);
        assertFalse(topics.isItemChecked(1));
        assertFalse(playNowShown(menu));
        // Scrolled off and back, the row is bound again and stays unchecked.
        topics.getAdapter().getView(1, topics.getChildAt(1), topics);
        assertFalse(topics.isItemChecked(1));

        menu.findViewById(R.id.tab_experts).performClick();
        AppHost.advance(1100);
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.viewpager_topics_experts)).getCurrentItem());
        ListView experts = menu.findViewById(R.id.list_experts);
        assertEquals("Priya Raman", title(experts, 2));
        tapRow(experts, 2);
        // Rows 2 and then 0 are checked on the experts list, which brings Play now back.
        tapRow(experts, 0);
        assertTrue(playNowShown(menu));

        menu.findViewById(R.id.btn_play_now).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        Intent result = shadowOf(menu).getResultIntent();
        // The rows were tapped as 2 then 0, yet the list reads 1, 3, so it does not follow tap
        // order.
        assertEquals(Arrays.asList(1, 3), result.getIntegerArrayListExtra("List"));
        // Identifier 2 marks the experts list, the same value as the previous_choice that restores
        // expert checks.
        assertEquals(2, result.getIntExtra("Identifier", 0));
    }

    @Test
    public void previousExpertsChoiceChecksExpertsOnly() throws Exception {
        AppHost.start();
        TopicsExpertsActivity menu = openMenu(2, 3);
        ListView topics = menu.findViewById(R.id.list_topics);
        ListView experts = menu.findViewById(R.id.list_experts);
        assertEquals(0, topics.getCheckedItemCount());
        // Only the experts list gets the restored check when the choice is 2.
        assertTrue(experts.isItemChecked(2));
        // The topics page has nothing checked, so the bar keeps its front face.
        AppHost.advance(1100);
        assertFalse(playNowShown(menu));
    }

    @Test
    public void expertBioSlidesUpFollowsScrollAndCloses() throws Exception {
        AppHost.start();
        TopicsExpertsActivity menu = openMenu(0);
        menu.findViewById(R.id.tab_experts).performClick();
        AppHost.advance(1100);
        ListView experts = menu.findViewById(R.id.list_experts);
        View card = menu.findViewById(R.id.menu_bio_card);
        assertEquals(View.INVISIBLE, card.getVisibility());

        // The info icon on row 1 opens that expert's bio. 800 ms lets the card finish sliding up
        // to a translation of 0.
        experts.getChildAt(1).findViewById(R.id.img_menu_info).performClick();
        AppHost.advance(800);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(0f, card.getTranslationY(), 0f);
        assertEquals("Marcus Oyelaran", ((TextView) menu.findViewById(R.id.txt_menu_bio_title)).getText().toString());
        assertTrue(((TextView) menu.findViewById(R.id.txt_menu_expert_bio)).getText().toString()
                .startsWith("Marcus designs apps"));
        // The bio (8x16) and promo (16x8) images come from the stand-in.
        ImageView bio = menu.findViewById(R.id.img_menu_bio_expert);
        ImageView promo = menu.findViewById(R.id.img_menu_bio_product);
        // The images load in the background, so their heights are polled. Seeing 16 and 8 shows
        // that each view got its own image and not the other's.
        assertTrue(AppHost.waitFor(5000, () -> height(bio) == 16 && height(promo) == 8));
        assertEquals(View.VISIBLE, promo.getVisibility());

        // More time so the scroll view is laid out before its sizes are read.
        AppHost.advance(600);
        CustomScrollView scroll = menu.findViewById(R.id.bio_scroll_view);
        View up = menu.findViewById(R.id.bio_upper_arrow);
        View down = menu.findViewById(R.id.bio_lower_arrow);
        // The text must overflow the scroll view, or the arrows would have nothing to track.
        assertTrue(scroll.getChildAt(0).getHeight() > scroll.getHeight());
        assertEquals(View.INVISIBLE, up.getVisibility());
        assertEquals(View.VISIBLE, down.getVisibility());
        // Any scroll away from the top shows the up arrow as well as the down arrow.
        scroll.scrollTo(0, 10);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(View.VISIBLE, down.getVisibility());
        // The oversized offset is clamped to the end of the content, where the down arrow hides.
        scroll.scrollTo(0, 100000);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(View.INVISIBLE, down.getVisibility());

        // Close slides the card down and keeps the menu open.
        menu.findViewById(R.id.bottom_bar_close).performClick();
        AppHost.advance(800);
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertFalse(menu.isFinishing());
        // With no card up, a second close finishes the menu as cancelled.
        menu.findViewById(R.id.bottom_bar_close).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
    }

    @Test
    public void theEqualiserStopsWithTheMenuThatShowsIt() throws Exception {
        AppHost.start();
        ActivityController<TopicsExpertsActivity> menu = openMenuOverPlayingHome();
        ZalbevelEqualiser equaliser = menu.get().findViewById(R.id.equaliser);
        // handler and runnable are private fields read by reflection, so the test can check the
        // posted tick itself.
        Handler handler = ReflectionHelpers.getField(equaliser, "handler");
        Runnable tick = ReflectionHelpers.getField(equaliser, "runnable");
        AppHost.advance(300);
        // While the home plays, the equaliser keeps its tick posted on the handler.
        assertTrue(equaliser.isPlaying() && handler.hasCallbacks(tick));
        // After destroy the tick must no longer be posted. Moving the clock afterwards would run
        // any tick left behind.
        menu.pause().stop().destroy();
        AppHost.advance(300);
        assertFalse(handler.hasCallbacks(tick));
    }

    @Test
    public void offlineShowsErrorsAndStillPages() throws Exception {
        AppHost.start();
        AppHost.stop();
        // With the server down, openMenu returns on the alert rather than on loaded topics.
        TopicsExpertsActivity menu = openMenu(0);
        assertEquals(menu.getString(R.string.error_response_error), alert());
        menu.findViewById(R.id.tab_settings).performClick();
        // The pager still changes pages while the lists are empty.
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.viewpager_topics_experts)).getCurrentItem());
        assertEquals(0, ((ListView) menu.findViewById(R.id.list_topics)).getCount());

        // With the network off, the next menu shows the offline message instead of the response
        // error.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        menu = openMenu(0);
        assertEquals(menu.getString(R.string.error_internet_offline), alert());
    }

    private static int height(ImageView view) {
        // Returns -1 while the view holds no bitmap, so the caller's wait keeps polling.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() : -1;
    }
}
