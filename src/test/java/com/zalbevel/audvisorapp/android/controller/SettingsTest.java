/*
 * Drives the menu's settings page and the screens it starts for a result. runForResult takes
 * Android's part: it picks up the intent the caller recorded, builds that activity and lets a
 * callback act on it. It then waits for the activity to finish and delivers its result code and
 * intent back, so the caller's result handling runs as it does in the app. consumer creates or
 * signs in accounts directly over HTTP, giving tests a known account without using the UI. The
 * shake test starts a second BackendServer to check that the home registers a user at a newly
 * picked base URL. tearDown stops AppHost after each test.
 */
package com.zalbevel.audvisorapp.android.controller;

import static com.zalbevel.audvisorapp.android.controller.HomeTest.alert;
import static com.zalbevel.audvisorapp.android.controller.HomeTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.media.Track;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.zalbevel.stub.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings tab of the menu, Twitter aside, and the server change by shaking, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Posts an email and password to the stand-in's consumer route, as another device would. */
    static JsonObject consumer(String route, String email, String password) {
        // The JSON body is built by joining strings, so the email and password must hold no quotes
        // or backslashes. Every call in these tests passes plain values.
        return HomeCardTest.http("POST", "/consumers/" + route,
                "{\"email_id\":\"" + email + "\",\"password\":\"" + password + "\"}").getAsJsonObject();
    }

    static TopicsExpertsActivity settingsTab(TopicsExpertsActivity menu) {
        menu.findViewById(R.id.tab_settings).performClick();
        // 1100 ms covers the tab switch before the settings views are read. The menu is returned
        // so the call can wrap openMenu.
        AppHost.advance(1100);
        return menu;
    }

    /** Runs the activity the menu started for a result and hands its result back, as Android does. */
    static <T extends Activity> T runForResult(Activity from, Class<T> type, Consumer<T> onScreen) {
        // Takes the next start-for-result the caller recorded, and fails if it is for a different
        // activity than the one expected.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        onScreen.accept(activity);
        // The wait's outcome is ignored here and asserted on the next line, so a timeout fails
        // through assertTrue.
        AppHost.waitFor(5000, activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The started intent identifies the request, so the shadow can match it to its request
        // code and deliver the result to the caller.
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    @Test
    public void loginShowsEmailAndLogoutRegistersTheDeviceAgain() throws Exception {
        Application app = AppHost.start();
        // Creates the account before the menu opens, so the sign-in below succeeds.
        consumer("signup", "ann@example.com", "secret1");
        TopicsExpertsActivity menu = settingsTab(MenuTest.openMenu(0));
        TextView login = menu.findViewById(R.id.settings_login_text);
        assertEquals(menu.getString(R.string.settings_login), login.getText().toString());

        menu.findViewById(R.id.settings_login).performClick();
        runForResult(menu, LoginManagerActivity.class, screen -> {
            screen.findViewById(R.id.txt_signin_link).performClick();
            ((TextView) screen.findViewById(R.id.txt_login_email)).setText("ann@example.com");
            ((TextView) screen.findViewById(R.id.txt_login_password)).setText("secret1");
            screen.findViewById(R.id.btn_sign_in).performClick();
        });
        // The returned result makes the login row show the signed-in email instead of the sign-in
        // text.
        assertEquals("ann@example.com", login.getText().toString());
        int accountId = PreferenceHelper.getIntPref(app, "user_id");
        assertNotEquals(0, accountId);

        // While signed in, the same row asks to confirm logout instead of opening the login
        // screen.
        menu.findViewById(R.id.settings_login).performClick();
        assertEquals(menu.getString(R.string.confirm_logout), alert());
        // After the confirmation, the label shows the sign-in text again and the stored email is
        // empty.
        assertEquals(menu.getString(R.string.settings_login), login.getText().toString());
        assertEquals("", PreferenceHelper.getPref(app, "email_id"));
        // The device gets its own consumer back, and then a GCM id.
        assertTrue(AppHost.waitFor(5000, () -> !PreferenceHelper.getPref(app, "gcm_reg_id").isEmpty()));
        int deviceId = PreferenceHelper.getIntPref(app, "user_id");
        assertNotEquals(0, deviceId);
        // The device's consumer is a new account, distinct from the one just signed out.
        assertNotEquals(accountId, deviceId);
    }

    @Test
    public void logoutWithTheServerDownShowsTheErrorInsteadOfTheSpinner() throws Exception {
        Application app = AppHost.start();
        // A signed-in user.
        PreferenceHelper.storePrefInt(app, "user_id", consumer("signup", "ann@example.com", "secret1").get("id").getAsInt());
        PreferenceHelper.storePrefString(app, "email_id", "ann@example.com");
        TopicsExpertsActivity menu = settingsTab(MenuTest.openMenu(0));
        // Stopped only after the menu has loaded, so the logout request is the only one that meets
        // a dead server.
        AppHost.stop();
        menu.findViewById(R.id.settings_login).performClick();
        assertEquals(menu.getString(R.string.confirm_logout), alert());
        // The network error replaces the confirmation as the latest dialog, and the wait is for
        // that dialog to be showing.
        assertTrue(AppHost.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(menu.getString(R.string.error_network_error), alert());
        // mProgressDialog is a private static field of CommonUtility, read by reflection. The
        // spinner must be gone once the error shows.
        assertFalse(((Dialog) ReflectionHelpers.getStaticField(CommonUtility.class, "mProgressDialog")).isShowing());
        // user_id is cleared even though the logout request failed.
        assertEquals(0, PreferenceHelper.getIntPref(app, "user_id"));
    }

    @Test
    public void stageTestFileHoldsTheApiOnce() throws Exception {
        Application app = AppHost.start();
        CommonUtility.createTestStageText(app, "https://stage.service.example");
        // The file must hold exactly the URL, with no newline or other text, because its whole
        // content is compared.
        assertEquals("https://stage.service.example", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "data/stagetest/MyTest.txt").toPath())));
    }

    @Test
    public void facebookConnectAndDisconnect() throws Exception {
        Application app = AppHost.start();
        // A new device has no Facebook session.
        Session.setActiveSession(null);
        TopicsExpertsActivity menu = settingsTab(MenuTest.openMenu(0));
        TextView facebook = menu.findViewById(R.id.settings_fb_text);
        assertEquals("Connect", facebook.getText().toString());

        menu.findViewById(R.id.settings_fb_connect).performClick();
        // The callback does nothing, because FacebookController finishes with a result on its own.
        runForResult(menu, FacebookController.class, screen -> { });
        assertEquals("Connected", facebook.getText().toString());
        // In these asserts, facebook_state is 1 when connected and 0 after disconnect.
        assertEquals(1, PreferenceHelper.getIntPref(app, "facebook_state"));
        assertTrue(Session.getActiveSession().isOpened());

        menu.findViewById(R.id.settings_fb_connect).performClick();
        // While connected, the row asks to confirm before disconnecting.
        assertEquals(menu.getString(R.string.confirm_disconnect), alert());
        assertEquals("Connect", facebook.getText().toString());
        assertEquals(0, PreferenceHelper.getIntPref(app, "facebook_state"));
        // Disconnect closes the active session rather than clearing it, so getActiveSession still
        // returns one.
        assertFalse(Session.getActiveSession().isOpened());
    }

    @Test
    public void playInBackgroundOffPausesWhenLeaving() throws Exception {
        Application app = AppHost.start();
        // The menu is opened over a playing home, so pausing the menu stands for leaving the app
        // while a track plays.
        ActivityController<TopicsExpertsActivity> menu = MenuTest.openMenuOverPlayingHome();
        settingsTab(menu.get());
        TextView row = menu.get().findViewById(R.id.txt_play_in_bg);
        assertEquals(Track.TrackStatus.PLAYING, track().getTrackStatus());

        // On (the default): leaving the app keeps playing.
        menu.pause();
        assertEquals(Track.TrackStatus.PLAYING, track().getTrackStatus());
        menu.resume();
        // Resuming and letting the app settle brings the menu back to the foreground before the
        // option is toggled.
        AppHost.settle(100);

        // Tapping the row turns the option off and greys its label.
        menu.get().findViewById(R.id.layout_play_in_bg).performClick();
        assertFalse(CommonUtility.isPlayInBackground(app));
        assertEquals(menu.get().getResources().getColor(R.color.grey), row.getCurrentTextColor());
        menu.pause();
        // With the option off, pausing the menu pauses the track.
        assertEquals(Track.TrackStatus.PAUSED, track().getTrackStatus());
    }

    @Test
    public void shakeOnSettingsTabPicksAServerAndTheHomeRegistersThere() throws Exception {
        Application app = AppHost.start();
        // A signed-in user.
        PreferenceHelper.storePrefInt(app, "user_id", consumer("signup", "ann@example.com", "secret1").get("id").getAsInt());
        PreferenceHelper.storePrefString(app, "email_id", "ann@example.com");
        ActivityController<ZalbevelHomeScreenActivity> home = AppHost.launchHome();
        home.get().findViewById(R.id.btn_menu).performClick();
        // The home is paused behind the menu it started, as openMenuOverPlayingHome does.
        home.pause();
        // The finally block stops this second server even when an assertion fails.
        BackendServer stage = BackendServer.start();
        try {
            runForResult(home.get(), TopicsExpertsActivity.class, menu -> {
                // Not on another tab.
                AppHost.waitFor(10000, () -> !menu.getTopics().isEmpty());
                shake(menu);
                // A shake on the topics page starts no activity.
                assertNull(shadowOf(menu).getNextStartedActivityForResult());
                settingsTab(menu);
                // On the settings page, the same shake opens ToggleApi.
                shake(menu);
                ToggleApi toggle = runForResult(menu, ToggleApi.class, screen -> {
                    ListView levels = screen.findViewById(R.id.api_list);
                    // Three server levels are listed, and row 1 is picked.
                    assertEquals(3, levels.getCount());
                    levels.performItemClick(levels.getChildAt(1), 1, 0);
                });
                assertEquals(Activity.RESULT_OK, shadowOf(toggle).getResultCode());
                // The listed stage URL is stored and the user cleared.
                assertEquals("https://stage.service.example", PreferenceHelper.getPref(app, "base_url"));
                assertEquals(2, PreferenceHelper.getIntPref(app, "base_url_id"));
                // api_change 1 marks the switch for the home, which sets it back to 0 once it has
                // registered.
                assertEquals(1, PreferenceHelper.getIntPref(app, "api_change"));
                assertEquals(0, PreferenceHelper.getIntPref(app, "user_id"));
                assertEquals("", PreferenceHelper.getPref(app, "email_id"));
                // The picked level's name leads to this machine: a second stand-in.
                PreferenceHelper.storePrefString(app, "base_url", stage.getBaseUrl());
                // Back closes the menu, so runForResult can deliver the menu's result to the home.
                menu.onBackPressed();
            });
            // The first server is stopped, so the new registration can only succeed at the second.
            AppHost.server.stop();
            home.resume();
            // On resume the home sees the change and registers a new consumer.
            assertTrue(AppHost.waitFor(10000, () -> PreferenceHelper.getIntPref(app, "user_id") != 0));
            assertEquals(0, PreferenceHelper.getIntPref(app, "api_change"));
            // Reads the second server's private consumers map to check that exactly one
            // registration reached it.
            assertEquals(1, ((java.util.Map<?, ?>) ReflectionHelpers.getField(stage, "consumers")).size());
        } finally {
            stage.stop();
        }
    }

    /** Shakes the phone: a few strong accelerometer readings, then stillness. */
    private static void shake(Activity activity) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // ShadowSensor makes a sensor object for the events. sendSensorEventToListeners delivers
        // them to listeners registered with the SensorManager.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Five readings swing x between +20 (i = 0, 2, 4) and -20 (i = 1, 3), while z holds 9.8.
        for (int i = 0; i < 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { i % 2 == 0 ? 20f : -20f, 0f, 9.8f }).build());
        }
        // 2500 ms lets any delayed response to the shake run before the caller looks for a started
        // activity.
        AppHost.advance(2500);
    }
}
