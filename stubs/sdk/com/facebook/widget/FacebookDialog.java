/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): the result types of the
 * native share dialog, which the stand-in never opens.
 */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

    public static class PendingCall {
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static String getNativeDialogPostId(Bundle result) {
        return result != null ? result.getString("com.facebook.platform.extra.POST_ID") : null;
    }
}
