/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): as in the SDK, the activity's
 * callback listens to the active session while the activity is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) session.addCallback(mCallback);
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) session.removeCallback(mCallback);
    }

    public void onDestroy() {
    }

    /** The stand-in opens no login or dialog screen, so no result is ever for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
    }
}
