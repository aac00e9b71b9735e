/*
 * Drives GCM pushes through the app end to end under Robolectric. push sends the broadcast Play
 * services would send, lets the looper settle, then runs the services the receiver started, so
 * each message has passed through the app's receiver and intent service before a test checks
 * anything. Each test starts the host itself and tearDown stops it, so app is only valid after
 * AppHost.start. Whether the home is in front (launchHome) or behind another task (sendAppBehind)
 * decides between alerts and the inbox notification. A payload that is not JSON takes the simple
 * notification path.
 */
package com.zalbevel.audvisorapp.android.gcm;

import static com.zalbevel.audvisorapp.android.controller.HomeTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * GCM messages reach the app through GcmBroadcastReceiver and GcmIntentService, as alerts
 * in front and as a notification that opens the home behind.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set by each test from AppHost.start; push, sendAppBehind and the notification lookups read
     * it, so they must come after that call.
     */
    private Application app;

    @After
    public void tearDown() {
        // Stops the host after every test so the next test starts a fresh app.
        AppHost.stop();
    }

    /** Play services delivers a GCM message, and Android runs the service the receiver started. */
    private void push(String aps) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category is the app's package name, which addresses the broadcast to this app's
        // receiver.
        intent.addCategory(app.getPackageName());
        // The payload is the "aps" extra: JSON from message, or raw text when a test passes it
        // directly.
        intent.putExtra("aps", aps);
        app.sendBroadcast(intent);
        // Settle first so the receiver runs and starts its service; only after that can
        // deliverStartedServices hand the service its intent.
        AppHost.settle(50);
        AppHost.deliverStartedServices();
    }

    private static String message(String body) {
        // The body is placed into the JSON as is; message("First news") gives
        // {"alert":{"body":"First news","action-loc-key":"Open"}}.
        return "{\"alert\":{\"body\":\"" + body + "\",\"action-loc-key\":\"Open\"}}";
    }

    /** Another app's task is on top; the app's own runs behind it. */
    private void sendAppBehind() {
        // The other app's task is listed before the app's own, so it is on top and the app counts
        // as behind.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.baseActivity = new ComponentName("com.example.other", "com.example.other.Main");
        other.topActivity = other.baseActivity;
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.baseActivity = new ComponentName(app, ZalbevelHomeScreenActivity.class);
        own.topActivity = own.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other, own));
    }

    private static boolean alertShown() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // False both when no dialog was ever built and when the latest one is no longer showing.
        return alert != null && alert.isShowing();
    }

    @Test
    public void inFrontEachMessageIsAnAlertInTurn() throws Exception {
        app = AppHost.start();
        AppHost.launchHome();
        push(message("First news"));
        push(message("Second news"));
        // Each alert() call is expected to give the next message, in the order they arrived.
        assertEquals("First news", alert());
        assertEquals("Second news", alert());
        // Once both alerts are read none is left showing, and nothing was posted as a notification
        // while the home was in front.
        assertFalse(alertShown());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GcmConstants.GCM_NOTIFICATION_ID));
    }

    @Test
    public void behindAnInboxNotificationOpensTheHome() throws Exception {
        app = AppHost.start();
        sendAppBehind();
        push(message("Older"));
        push(message("Newer"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(GcmConstants.GCM_NOTIFICATION_ID);
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The inbox lines put the newest message first.
        assertEquals("[Newer, Older]", Arrays.toString(lines));

        // A tap opens the home with the messages, which shows them and clears the notification
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ZalbevelHomeScreenActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(ZalbevelHomeScreenActivity.class, open).setup();
        // Opening the home removes the notification, then its alerts come oldest first, the
        // reverse of the inbox lines.
        assertNull(shadowOf(manager).getNotification(GcmConstants.GCM_NOTIFICATION_ID));
        assertEquals("Older", alert());
        assertEquals("Newer", alert());
    }

    @Test
    public void aMessageThatIsNotJsonGetsTheSimpleNotification() throws Exception {
        app = AppHost.start();
        AppHost.launchHome();
        push("Plain words");
        assertFalse(alertShown());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmConstants.GCM_NOTIFICATION_ID);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Plain text is not parsed; the notification text is expected to hold the extra as
        // aps=Plain words.
        assertTrue(text, text.contains("aps=Plain words"));
        Robolectric.buildActivity(ZalbevelHomeScreenActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // The home opened from that notification shows the same text as an alert.
        assertEquals(text, alert());
    }
}
