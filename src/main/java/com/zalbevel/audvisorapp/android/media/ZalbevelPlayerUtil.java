package com.zalbevel.audvisorapp.android.media;

import android.content.Context;
import android.os.Build;

import com.zalbevel.audvisorapp.android.BuildConfig;

public class ZalbevelPlayerUtil {

    /**
     * The app's user agent for stream requests, e.g. "com.example/1.0 (Linux;Android 5.0)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + BuildConfig.VERSION_NAME + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
