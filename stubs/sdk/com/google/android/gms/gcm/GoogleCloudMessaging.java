/*
 * Stand-in for Google Cloud Messaging of Google Play services (not served by any registry here):
 * registration gives an id fixed per app and senders; messages arrive as broadcasts whose extra
 * "message_type" (absent for a plain message) tells their kind.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * @return the registration id, the same for every call of this app with these senders
     */
    public String register(String... senderIds) throws IOException {
        return "APA91" + UUID.nameUUIDFromBytes((mContext.getPackageName() + Arrays.toString(senderIds))
                .getBytes("UTF-8")).toString().replace("-", "");
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
