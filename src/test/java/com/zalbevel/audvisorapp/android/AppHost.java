package com.zalbevel.audvisorapp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.controller.FacebookController;
import com.zalbevel.audvisorapp.android.controller.TopicsExpertsActivity;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;
import com.zalbevel.audvisorapp.android.gcm.GcmIntentService;
import com.zalbevel.audvisorapp.android.intf.MediaController;
import com.zalbevel.audvisorapp.android.media.HLSMediaServiceController;
import com.zalbevel.audvisorapp.android.media.MediaService;
import com.zalbevel.audvisorapp.android.model.NotificationMessage;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.zalbevel.audvisorapp.android.views.HintCardCache;
import com.zalbevel.audvisorapp.android.views.InsightCardCache;
import com.zalbevel.audvisorapp.android.views.Stack;
import com.zalbevel.audvisorapp.android.views.UnStack;
import com.zalbevel.stub.BackendServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run, as Android and the outside world would do it: the backend stand-in,
 * the media devices, the task list and the service binding. It does none of the app's own work.
 */
public final class AppHost {

    public static BackendServer server;
    public static ServiceController<MediaService> service;
    /** Every data source the media devices were given in this run, in order. */
    public static final java.util.List<String> mediaSources = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AppHost() {
    }

    /** Starts the backend stand-in and points the app's base_url (and twitter4j) at it. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        server = BackendServer.start();
        String base = server.getBaseUrl();
        PreferenceHelper.storePrefString(app, "base_url", base);
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/twitter/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/twitter/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "/twitter/1.1/");

        // Every data source plays for as long as its media says, as the device would decode it.
        mediaSources.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String data = ReflectionHelpers.getField(source, "dataSource");
            mediaSources.add(data);
            return new ShadowMediaPlayer.MediaInfo(mediaLength(data), 50);
        });

        // The app's task runs in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, ZalbevelHomeScreenActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        // Binding to MediaService reaches the real service.
        service = Robolectric.buildService(MediaService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class),
                service.get().onBind(new Intent(app, MediaService.class)));
        return app;
    }

    /**
     * A run starts in a new process: the app's static state is as its classes declare it, not as
     * an earlier test in this JVM left it.
     */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(InsightCardCache.class, "sharedCache", null);
        ReflectionHelpers.setStaticField(HintCardCache.class, "sharedCache", null);
        ReflectionHelpers.setStaticField(NotificationMessage.class, "mNotificationMessage", null);
        ReflectionHelpers.setStaticField(CommonUtility.class, "mAlertDialog", null);
        ReflectionHelpers.setStaticField(CommonUtility.class, "mProgressDialog", null);
        ReflectionHelpers.setStaticField(UnStack.class, "mIsTransitionRunning", false);
        ReflectionHelpers.setStaticField(Stack.class, "isViewLockedForSwipeDown", false);
        ReflectionHelpers.setStaticField(HLSMediaServiceController.class, "mCurrentInsightId", 0);
        ReflectionHelpers.setStaticField(FacebookController.class, "mShare", false);
        ReflectionHelpers.setStaticField(TopicsExpertsActivity.class, "mCurrentIndex", 0);
    }

    /** The player that the bound service runs. */
    public static MediaController player() {
        return ((HLSMediaServiceController) service.get().onBind(null)).getMediaController();
    }

    /**
     * Hands the services that the app started (Robolectric only records them) to the running
     * MediaService, or runs a GcmIntentService for them, as Android would.
     */
    public static void deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String target = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
            if (target.equals(GcmIntentService.class.getName())) {
                Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
            } else if (target.equals(MediaService.class.getName()) || intent.getAction() != null
                    && intent.getAction().startsWith("com.zalbevel.audvisorapp.android.media.")) {
                service.get().onStartCommand(intent, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the browser for the WebView of the latest dialog (Robolectric's loads nothing): fetches
     * its last loaded URL without following redirects and hands the redirect to its WebViewClient.
     */
    public static void browseLatestDialog() throws Exception {
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        web.getWebViewClient().shouldOverrideUrlLoading(web, location);
    }

    /** Launches the home screen as the launcher does and lets it load. */
    public static ActivityController<ZalbevelHomeScreenActivity> launchHome() {
        ActivityController<ZalbevelHomeScreenActivity> home =
                Robolectric.buildActivity(ZalbevelHomeScreenActivity.class).setup();
        settle(3000);
        return home;
    }

    /** Runs the main looper and lets the network work, until the condition holds or time runs out. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Lets the network and the main looper run for the given real time. */
    public static void settle(long millis) {
        waitFor(millis, () -> false);
    }

    /** Moves the device clock (players, delayed posts) forward. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Length in ms of a media file: an HLS playlist's segments, a WAV's samples; 2 s where unreadable. */
    static int mediaLength(String source) {
        try (InputStream in = new URL(source.startsWith("/") ? "file:" + source : source).openStream()) {
            byte[] data = in.readAllBytes();
            if (source.endsWith(".m3u8")) {
                double seconds = 0;
                for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8, line.indexOf(',')));
                    }
                }
                return (int) (seconds * 1000);
            }
            ByteBuffer wav = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            return (int) ((data.length - 44) * 1000L / wav.getInt(28));
        } catch (Exception e) {
            return 2000;
        }
    }

    /** Stops the backend stand-in. */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
