/*
 * Configures process-wide services at startup: the request handler, AQuery's network and bitmap
 * cache limits along with its cache directory, and Flurry analytics. On low memory it drops
 * AQuery's in-memory bitmap cache.
 */
package com.zalbevel.audvisorapp.android.common;

import android.app.Application;
import android.os.Environment;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.flurry.android.FlurryAgent;

import java.io.File;

public class ZalbevelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RequestHandler.initiate(this);
        initAquery();
        initFlurry();
    }

    private void initAquery() {
        // Allows up to 8 concurrent requests, 20 cached icons and 20 cached bitmaps, a per-bitmap
        // limit of 400 × 400 = 160,000 pixels and a total limit of 3,000,000 pixels.
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(20);
        BitmapAjaxCallback.setCacheLimit(20);
        BitmapAjaxCallback.setPixelLimit(400 * 400);
        BitmapAjaxCallback.setMaxPixelLimit(3000000);
        initCacheFolder();
    }

    private void initFlurry() {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    public void initCacheFolder() {
        File cacheDir;
        // Uses the thumbnail folder when external storage is mounted and the app's internal cache
        // directory otherwise; the voice-over folder is created in either case.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Constants.THUMBNAIL_FOLDER);
        else
            cacheDir = getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        File voiceOverDir = new File(Constants.VOICE_OVER_FOLDER);
        if (!voiceOverDir.exists())
            voiceOverDir.mkdirs();

        AQUtility.setCacheDir(cacheDir);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // Frees cached bitmaps before the default low-memory handling runs.
        BitmapAjaxCallback.clearCache();
        super.onLowMemory();
    }

}
