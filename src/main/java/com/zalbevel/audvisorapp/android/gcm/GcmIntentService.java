/*
 * Handles incoming GCM intents on a worker thread. A regular message has its "aps" JSON extra
 * parsed into a NotificationMessage. If the app is in the foreground, the message is broadcast
 * locally. Otherwise it is appended to the shared NotificationMessage singleton's list and shown
 * in one inbox-style notification. A payload that does not parse falls back to a plain
 * notification carrying the raw extras text. The notification manager field is set in
 * onHandleIntent before either send method runs. getNotification reads the launch intent that each
 * send method sets just before calling it.
 */
package com.zalbevel.audvisorapp.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.JsonParser;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;
import com.zalbevel.audvisorapp.android.model.NotificationMessage;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonSyntaxException;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final String TAG = GcmIntentService.class.getSimpleName();
	private NotificationManager mNotificationManager;
	/**
	 * Overwritten by each send method right before getNotification wraps it in a PendingIntent.
	 */
	private Intent mLaunchActivity = null;
	private static final String GCM_DATA_TAG = "aps";

	public GcmIntentService() {
		// The string passed here only names the IntentService worker thread.
		super(GcmConstants.GCM_REGISTER_ID);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Send-error and deleted message types fall through with no action; only regular
			// messages are processed.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.d(TAG, "Received: " + extras.toString());
				NotificationMessage notificationMessage = null;
				// Must be assigned here because both send methods post through this field.
				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				try {
					// A JsonSyntaxException leaves the message null, which routes to the plain
					// fallback below.
					notificationMessage = (NotificationMessage) JsonParser.parseStringToObject(extras.getString(GCM_DATA_TAG), NotificationMessage.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (notificationMessage != null) {
					sendZalbevelNotification(notificationMessage);
				} else {
					Log.d(TAG, "Notification message is null");
					// The fallback uses the whole extras Bundle text as the notification line.
					notificationMessage = new NotificationMessage();
					notificationMessage.setCustom(extras.toString());
					sendSimpleNotification(notificationMessage);
				}

			}				// If it's a regular GCM message, do some work.
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Send zalbevel intent
	 */
	private void sendZalbevelNotification(final NotificationMessage notificationMessage) {
		Log.d(TAG, "Message: " + notificationMessage.getAlert().getBody());
		// In the foreground, the body goes to the alert list and a local broadcast instead of a
		// system notification.
		if (CommonUtility.isAppinForground(this)) {
			NotificationMessage.get().addToAlertMessagesList(notificationMessage.getAlert().getBody());
			Log.d(TAG, "Yes, App is in front");
			// push message for in app display
			Intent pushingList = new Intent("com.zalbevel.app.android.pendingList");
			// put extra string in Intent
			pushingList.putExtra("extra_message", notificationMessage);
			// send broadcast
			LocalBroadcastManager.getInstance(this).sendBroadcast(pushingList);

		} else {

			NotificationMessage.get().addMessageToList(notificationMessage.getAlert().getBody());
			Log.d(TAG, "No, App is NOT in front");
			NotificationMessage.get().setId(GcmConstants.GCM_NOTIFICATION_ID);
			mLaunchActivity = new Intent(this, ZalbevelHomeScreenActivity.class);
			mLaunchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
			mLaunchActivity.putExtra("notification_message", NotificationMessage.get());
			Notification notification = getNotification();
			// Every notify call uses the fixed id 1, so each new message replaces the previous
			// notification rather than adding another.
			mNotificationManager.notify(GcmConstants.GCM_NOTIFICATION_ID, notification);

		}
	}

	private Notification getNotification() {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap delivers the latest message snapshot.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mLaunchActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		// Sets a title for the Inbox style big view
		inboxStyle.setBigContentTitle(getString(R.string.app_name));
		inboxStyle.setSummaryText("Enjoy Listening to Zalbevel!");
		// Assumes the shared list is non-empty; both callers add a message first, since get(size -
		// 1) on an empty list would throw.
		Log.d(TAG, "Notification :" + NotificationMessage.get().getMessages().get(NotificationMessage.get().getMessages().size() - 1));

		// Logs the index of the newest entry, one less than the count.
		Log.d(TAG, "Notification Size:" + (NotificationMessage.get().getMessages().size() - 1));

		// Lines are added newest first. For messages [a, b, c] the inbox shows c, b, a, the
		// collapsed text is c and the number is 3.
		for (int i = NotificationMessage.get().getMessages().size() - 1; i >= 0; i--) {
			inboxStyle.addLine(NotificationMessage.get().getMessages().get(i));
		}
		Notification notification = new NotificationCompat.Builder(this).setContentIntent(contentIntent).setSmallIcon(R.drawable.zalbevel_logo)
				.setAutoCancel(true).setContentTitle(getString(R.string.app_name))
				.setContentText(NotificationMessage.get().getMessages().get(NotificationMessage.get().getMessages().size() - 1))
				.setNumber(NotificationMessage.get().getMessages().size()).setStyle(inboxStyle).build();
		notification.contentIntent = contentIntent;
		// Sound and lights are added to whatever defaults the builder already set.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		return notification;
	}

	private void sendSimpleNotification(final NotificationMessage notificationMsg) {

		NotificationMessage.get().addMessageToList(notificationMsg.getCustom());
		NotificationMessage.get().setId(GcmConstants.GCM_NOTIFICATION_ID);
		// Unlike the rich path, this launch intent gets no extra flags.
		mLaunchActivity = new Intent(this, ZalbevelHomeScreenActivity.class);
		mLaunchActivity.putExtra("notification_message", NotificationMessage.get());
		Notification notification = getNotification();
		mNotificationManager.notify(GcmConstants.GCM_NOTIFICATION_ID, notification);

	}

}
