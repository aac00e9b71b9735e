/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves: the calls the app makes,
 * writing each event to the log instead of sending it.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        if (sLogEnabled) Log.i(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(String eventId) {
        if (sLogEnabled) Log.i(TAG, "event " + eventId);
    }
}
