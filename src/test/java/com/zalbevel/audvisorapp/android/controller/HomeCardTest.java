/*
 * Tests the home screen's playlist modes, likes, favourites and card info page under Robolectric
 * while AppHost.server answers the app's requests. home() starts AppHost and launches with the
 * tips marked seen. http() reaches the server directly to seed or read data, as another client of
 * the same user would. slider, pick and click wrap taps with settle and advance so the work they
 * post runs before assertions. HomeTest reuses home() and pick(), and each test's tearDown stops
 * AppHost so server data does not carry over.
 */
package com.zalbevel.audvisorapp.android.controller;

import static com.zalbevel.audvisorapp.android.controller.HomeTest.alert;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.image;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.launch;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.playlist;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.stack;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.swipe;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.text;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.top;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.CustomBottomUpSlider;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home's playlist modes, like and my playlist and the card's info page, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardTest {

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Starts the host and the home of a user who has seen the tips. */
    static ZalbevelHomeScreenActivity home() throws Exception {
        AppHost.start();
        // Marks Hint_1 to Hint_8 as shown, so the playlist holds only the server's insights. It
        // comes before launch() so the flags are in place when the playlist is built.
        HomeTest.hintsSeen(8);
        return launch();
    }

    static int user() {
        // The id the app stored on registering, so requests sent here act for the same consumer.
        return PreferenceHelper.getIntPref(RuntimeEnvironment.getApplication(), "user_id");
    }

    /** A request to the stand-in, as another device of the user (or the test, reading) sends it. */
    static JsonElement http(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            // Only a non-null body opens the output stream. The GET and DELETE calls here pass
            // null.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection's getInputStream throws on an error status. That surfaces as
            // UncheckedIOException, so callers, including waitFor conditions, need no throws
            // clause.
            return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The insights the server keeps as the user's likes. */
    static String likes() {
        // Returns the insight_ids array of likeList as JSON text, for example "[1]" after liking
        // insight 1 or "[]" with none.
        return http("POST", "/playlist", "{\"consumer_id\":" + user() + "}").getAsJsonObject()
                .get("likeList").getAsJsonObject().get("insight_ids").toString();
    }

    /** How many favourites the server keeps for the user (it answers 321 for none). */
    static int favorites() {
        JsonElement reply = http("GET", "/favorites/" + user(), null);
        // A reply that is not an array counts as zero favourites.
        return reply.isJsonArray() ? reply.getAsJsonArray().size() : 0;
    }

    static String mode(ZalbevelHomeScreenActivity home) {
        return ((TextView) home.findViewById(R.id.btn_playlist_mode)).getText().toString();
    }

    static void click(View view) {
        // Settling, then advancing the clock, lets the handlers and network replies posted by the
        // click run before the caller reads the UI.
        view.performClick();
        AppHost.settle(300);
        AppHost.advance(10);
    }

    /** Opens the mode slider with the mode button. */
    static Dialog slider(ZalbevelHomeScreenActivity home) {
        click(home.findViewById(R.id.btn_playlist_mode));
        // Takes the most recently shown dialog and checks that the mode button opened the bottom
        // slider and not some other dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomBottomUpSlider && dialog.isShowing());
        return dialog;
    }

    static boolean lit(Dialog slider, int id) {
        // The current mode is recognised by its entry's text being drawn in R.color.white.
        return ((TextView) slider.findViewById(id)).getCurrentTextColor()
                == slider.getContext().getResources().getColor(R.color.white);
    }

    /** Picks an entry of the slider and waits for the playlist to become the given one. */
    static void pick(ZalbevelHomeScreenActivity home, int id, String... ids) {
        Dialog dialog = slider(home);
        // Choosing an entry must close the slider before the reload.
        click(dialog.findViewById(id));
        assertFalse(dialog.isShowing());
        // The ids list fixes both content and order: the wait ends only when playlist() equals it
        // exactly.
        assertTrue(AppHost.waitFor(10000, () -> playlist().equals(Arrays.asList(ids))));
    }

    @Test
    public void modeSliderReloadsInNewestPopularAndMyPlaylistOrder() throws Exception {
        ZalbevelHomeScreenActivity home = home();
        // Plays by other listeners, and two favourites kept from another device of the user.
        http("PUT", "/consumers/" + user() + "/record_action", "[{\"receiver_id\":9,\"receiver_type\":1,\"action_id\":5},"
                + "{\"receiver_id\":9,\"receiver_type\":1,\"action_id\":5},{\"receiver_id\":3,\"receiver_type\":1,\"action_id\":5}]");
        // Insight 9 is played twice and 3 once, so POPULAR is expected as 9, 3, then the rest in
        // id order. The two favourites, 6 and 11, make up MY PLAYLIST.
        http("POST", "/favorites", "{\"consumer_id\":" + user() + ",\"insight_id\":6}");
        http("POST", "/favorites", "{\"consumer_id\":" + user() + ",\"insight_id\":11}");
        // A fresh start uses RECOMMENDED, and only its slider entry is lit.
        assertEquals("RECOMMENDED", mode(home));
        Dialog dialog = slider(home);
        assertTrue(lit(dialog, R.id.txt_recommended));
        assertFalse(lit(dialog, R.id.txt_newest) || lit(dialog, R.id.txt_favorites));
        // Cancelling closes the slider without a choice, so the mode stays.
        dialog.cancel();

        pick(home, R.id.txt_newest, "5", "12", "2", "7", "10", "3", "9", "4", "11", "1", "6", "8");
        assertEquals("NEWEST", mode(home));
        // Switching modes reloads the playlist and plays its new first card.
        assertTrue(HomeTest.playing());
        assertEquals("Praise in public, correct in private", text(top(home), R.id.text_insight_title));
        assertTrue(lit(dialog = slider(home), R.id.txt_newest));
        dialog.cancel();

        pick(home, R.id.txt_popular, "9", "3", "1", "2", "4", "5", "6", "7", "8", "10", "11", "12");
        assertEquals("POPULAR", mode(home));

        // MY PLAYLIST holds only the two favourites stored above, 6 then 11.
        pick(home, R.id.txt_favorites, "6", "11");
        assertEquals("MY PLAYLIST", mode(home));
        assertTrue(HomeTest.playing());
        assertEquals("Watch one customer use your app", text(top(home), R.id.text_insight_title));
        // The more icon opens the card's info page, and back closes it before the slider is
        // reopened.
        click(top(home).findViewById(R.id.img_homepage_more));
        assertEquals("Design / Sales", text(top(home), R.id.text_info_topics));
        click(top(home).findViewById(R.id.btn_info_back));
        assertTrue(lit(dialog = slider(home), R.id.txt_favorites));
        assertFalse(lit(dialog, R.id.txt_popular));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void longNamesShrinkToTheirSizesOnTheCardAndInTheMenu() throws Exception {
        AppHost.start();
        HomeTest.hintsSeen(8);
        // Names past the card's 24 and the rows' 21 characters, in the server's data.
        rename("experts", "Dana Whitfield-Montgomery Jr");
        // The renames edit the server's data before launch, so the card and the menu both draw the
        // long names.
        rename("topics", "Leadership for New Managers");
        ZalbevelHomeScreenActivity home = launch();
        // Long names are expected at textsize_1 on the card and at textsize_2 in the menu's topic
        // and expert rows.
        float small = home.getResources().getDimension(R.dimen.textsize_1);
        float smaller = home.getResources().getDimension(R.dimen.textsize_2);
        assertEquals(small, ((TextView) top(home).findViewById(R.id.text_insight_expert_name)).getTextSize(), 0.5f);
        TopicsExpertsActivity menu = MenuTest.openMenu(0);
        assertEquals(smaller, size(menu.findViewById(R.id.list_topics)), 0.5f);
        assertEquals(smaller, size(menu.findViewById(R.id.list_experts)), 0.5f);
    }

    /** Gives the first expert or topic of the stand-in's data another name. */
    private static void rename(String list, String title) {
        // ReflectionHelpers reads the server's private field by name and returns its own
        // JsonArray, so the title is changed in place.
        JsonArray items = ReflectionHelpers.getField(AppHost.server, list);
        items.get(0).getAsJsonObject().addProperty("title", title);
    }

    private static float size(ListView list) {
        // Reads the title size of the first row the list has laid out, so the list needs at least
        // one child.
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_menu_item_title)).getTextSize();
    }

    @Test
    public void emptyMyPlaylistShows321AndKeepsThePlaylist() throws Exception {
        ZalbevelHomeScreenActivity home = home();
        Dialog dialog = slider(home);
        click(dialog.findViewById(R.id.txt_favorites));
        // The favourites request is answered asynchronously, so this waits for the alert before
        // reading it.
        assertTrue(AppHost.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertTrue(alert().startsWith("Your Playlist is empty."));
        assertEquals("RECOMMENDED", mode(home));
        // The failed switch keeps the twelve insights loaded at start; no hint cards are present
        // because the tips were marked seen.
        assertEquals(12, playlist().size());
    }

    @Test
    public void likeTogglesAndItsBarAddsOrRemovesTheFavouriteOrHidesOnATouchAbove() throws Exception {
        ZalbevelHomeScreenActivity home = home();
        // The like icon belongs to the top card, while the add-to-playlist bar belongs to the home
        // layout.
        View like = top(home).findViewById(R.id.img_homepage_like);
        View bar = home.findViewById(R.id.layout_add_to_playlist);
        click(like);
        assertEquals(R.drawable.like_teal, image(like, R.id.img_homepage_like));
        // The top card is insight 1, so liking it stores [1] on the server.
        assertEquals("[1]", likes());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(home.mAddPlaylstIndicator);

        // A touch on the card above the band only hides the bar.
        View root = home.findViewById(R.id.home_root);
        // DOWN and UP at the same point (60, 250) of the root form a tap on the card above the
        // bar's band.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 250, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 60, 250, 0));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(home.mAddPlaylstIndicator);

        // Unliked, then liked again.
        click(like);
        assertEquals(R.drawable.like_off, image(like, R.id.img_homepage_like));
        assertEquals("[]", likes());
        click(like);
        // After an unlike and a new like, the bar's button adds the favourite and hides the bar.
        // The server is polled because the request completes asynchronously.
        click(home.findViewById(R.id.btn_add_to_playlist));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(AppHost.waitFor(5000, () -> favorites() == 1));
        // Liked again, the bar's button takes the favourite away.
        click(like);
        click(like);
        click(home.findViewById(R.id.btn_add_to_playlist));
        assertTrue(AppHost.waitFor(5000, () -> favorites() == 0));
    }

    @Test
    public void likeErrorsAreShownAndKeepTheIcon() throws Exception {
        ZalbevelHomeScreenActivity home = home();
        View like = top(home).findViewById(R.id.img_homepage_like);
        // Liked meanwhile from another device: the like is refused (323).
        http("POST", "/likes", "{\"consumer_id\":" + user() + ",\"insight_id\":1}");
        // The app still shows the card as unliked, so this tap tries to like. The refused request
        // leaves the icon at like_off.
        click(like);
        assertTrue(alert().startsWith("We had trouble changing the Like status."));
        assertEquals(R.drawable.like_off, image(like, R.id.img_homepage_like));

        // Unliked there after a like here: the unlike is refused (324).
        http("DELETE", "/likes/" + user() + "/1", null);
        click(like);
        assertEquals(R.drawable.like_teal, image(like, R.id.img_homepage_like));
        http("DELETE", "/likes/" + user() + "/1", null);
        click(like);
        assertTrue(alert().startsWith("We had trouble changing the Like status."));
        assertEquals(R.drawable.like_teal, image(like, R.id.img_homepage_like));
    }

    @Test
    public void moreAndExpertImageTurnTheCardToItsInfoPageAndSwipesWait() throws Exception {
        ZalbevelHomeScreenActivity home = home();
        View card = top(home);
        click(card.findViewById(R.id.img_homepage_more));
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_card_info).getVisibility());
        assertTrue(text(card, R.id.text_info_bio).startsWith("Dana has coached team leads"));
        assertEquals("Leadership / Productivity", text(card, R.id.text_info_topics));
        // A non-zero page state marks the info page as open.
        assertTrue(home.getPageState() != 0);

        // While the info page is open, a right swipe that would normally move to the next card
        // leaves both the stack and the track at index 0.
        swipe(stack(home), 60, 250, 250, 250);
        assertEquals(0, stack(home).getStackTopAdapterIndex());
        assertEquals(0, track().getTrackIndex());

        click(card.findViewById(R.id.btn_info_back));
        assertEquals(View.GONE, card.findViewById(R.id.layout_card_info).getVisibility());
        // Back resets the page state to 0, so the same swipe then advances to index 1.
        assertEquals(0, home.getPageState());
        swipe(stack(home), 60, 250, 250, 250);
        assertEquals(1, stack(home).getStackTopAdapterIndex());

        // A tap on the expert's image as a finger makes it.
        View second = top(home);
        View expert = second.findViewById(R.id.homepage_expert_image);
        // The image's centre is converted from window coordinates to the stack's own, because
        // swipe dispatches to the stack. For example, an image at window (100, 300) in a stack at
        // (0, 80) is tapped at (100 + w/2, 220 + h/2).
        int[] at = new int[2], origin = new int[2];
        expert.getLocationInWindow(at);
        stack(home).getLocationInWindow(origin);
        float x = at[0] - origin[0] + expert.getWidth() / 2f, y = at[1] - origin[1] + expert.getHeight() / 2f;
        // Equal start and end points make the swipe a tap.
        swipe(stack(home), x, y, x, y);
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout_card_info).getVisibility());
        assertTrue(text(second, R.id.text_info_bio).startsWith("Marcus designs apps"));
        assertEquals("Design", text(second, R.id.text_info_topics));
    }
}
