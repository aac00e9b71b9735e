package com.zalbevel.audvisorapp.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.CustomProgressDialog;
import com.zalbevel.audvisorapp.android.common.JsonCreator;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.constants.UrlConstants;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;
import com.zalbevel.audvisorapp.android.gcm.GcmConstants;
import com.zalbevel.audvisorapp.android.model.NotificationMessage;
import com.zalbevel.audvisorapp.android.model.VersionUpdate;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Class which provides helper methods
 * 
 */
public class CommonUtility {

	public static final String TAG = CommonUtility.class.getSimpleName();
	private static AlertDialog mAlertDialog = null;
	private static CustomProgressDialog mProgressDialog = null;
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Method which check whether internet is connected or not
	 * 
	 * @param context
	 * @return true if internet connection is there otherwise false
	 */
	public static boolean isInternetAvailable(Context context) {
		boolean isConnection = false;
		ConnectivityManager connected = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connected != null) {
			NetworkInfo[] info = connected.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo networkInfo : info) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return isConnection;
	}

	/**
	 * Method which returns current app version
	 * 
	 * @param context
	 * @return int - app version
	 */
	public static int getAppVersion(Context context) {
		int appVersion = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Method which stores the flag whether the audio should play in background
	 * or not
	 * 
	 * @param context
	 * @param playInbackground
	 *            - true if need to play the audio in background otherwise
	 *            false
	 */
	public static void setPlayinbackground(Context context,
			boolean playInbackground) {
		SharedPreferences mSharedPref = context.getSharedPreferences(
				Constants.PREFERENCE_MEDIA_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mSharedPref.edit();
		edit.putBoolean(Constants.SHOULD_PLAY_IN_BACKGROUND, playInbackground);
		edit.commit();
	}

	/**
	 * Method which returns whether to play the audio in background or not
	 * 
	 * @param context
	 * @return true if need to play the audio in background or false
	 */
	public static boolean isPlayInBackground(Context context) {
		SharedPreferences mSharedPref = context.getSharedPreferences(
				Constants.PREFERENCE_MEDIA_SETTINGS, Context.MODE_PRIVATE);
		return mSharedPref.getBoolean(Constants.SHOULD_PLAY_IN_BACKGROUND,
				true);
	}

	/**
	 * Method to make api call for recording user actions
	 * 
	 * @param context
	 * @param urlContants
	 *            - urlconstants class object
	 * @param receiverIds
	 *            - episodes or channels id's
	 * @param receiverType
	 *            - receiver type means EPISODE or CHANNEL type
	 * @param actionId
	 *            - Action id like play,pause, completed,skip etc..
	 */
	public static void recordAction(Context context,
			UrlConstants urlContants,
			ArrayList<Integer> receiverIds, int receiverType, int actionId,
			String actionData) {
		JsonCreator creator = new JsonCreator();
		JSONArray jsonData = creator.getRecordActionJson(receiverIds,
				receiverType, actionId, actionData);
		String url = urlContants.getConsumerApi() + "/"
				+ getConsumerId(context) + "/" + "record_action";
		RequestHandler.getInstance().sendRequestWithArrayBody(Request.Method.PUT, url,
				TAG, jsonData, new RequestHandler.RequestCompletedCallback() {
					@Override
					public void onSuccess(String response) {
						Log.d(TAG, "recordAction Response :" + response);
					}

					@Override
					public void onFailure(VolleyError e) {
						Log.d(TAG, "recordAction Response VolleyError:"
								+ e.getMessage());
					}
				});
	}

	/**
	 * Method to generate md5 value for given string parameter
	 * 
	 * @param in
	 *            - string input
	 * @return return the md5 value in string format
	 */
	public static String md5(String in) {
		MessageDigest digest;
		String string = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			string = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Method for validating the device registration with application like user
	 * registered with this app before or not.
	 * 
	 * @param context
	 * @return true if the user already registered in zalbevel app
	 */
	public static boolean isDeviceRegistered(Context context) {
		boolean returnVal = false;
		int userId = PreferenceHelper.getIntPref(context,
				"user_id");
		if (userId > 0) {
			returnVal = true;
		}
		return returnVal;
	}
	
	/**
	 * Method for checking is app is registered after logout the application
	 * 
	 * @param context
	 * @return
	 * 		True if user registered after logout the app
	 */
	public static boolean isDeviceRegisteredAfterLogout(Context context)
	{
		boolean returnVal = false;
		int userId = PreferenceHelper.getIntPref(context,
				"user_id");
		if (userId > 0) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Method which checks the stored user id for this particular device
	 * 
	 * @param context
	 * @return true if the stored user id is not negative otherwise false
	 */
	public static boolean isUserIdChanged(Context context) {
		boolean returnVal = false;
		int userId = PreferenceHelper.getIntPref(context,
				"user_id");
		if (userId >= 0) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Method for checking whether the GCM is registered or not
	 * 
	 * @param context
	 * @return true or false
	 */
	public static boolean isGCMRegistered(Context context) {
		boolean returnVal = false;
		String gcmRegId = PreferenceHelper.getPref(context, GcmConstants.GCM_REG_ID);
		if (!TextUtils.isEmpty(gcmRegId)) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Method to validate whether parameter is empty or unknown or null
	 * 
	 * @param deviceId
	 * @return true if valid otherwise false
	 */
	private static boolean isValidId(String deviceId) {
		boolean returnVal = true;
		if (TextUtils.isEmpty(deviceId) || deviceId.equalsIgnoreCase("unknown")) {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Method which returns deviceid like imei id or macaddress or serial
	 * number
	 * Priority order 1.mac address 2.android_id 3.IMEI 4.Serial number.
	 * 
	 * @param context
	 * 
	 * @return string - deviceId
	 */
	public static String getDeviceId(Context context) {
		// 1.mac address
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String deviceId = wifiManager.getConnectionInfo().getMacAddress();
		if (!isValidId(deviceId)) {
			// 2.android id
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (!isValidId(deviceId)) {
				// 3.IMEI
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();
				if (!isValidId(deviceId)) {
					// 4. serial number
					deviceId = Build.SERIAL;
				}
			}
		}
		deviceId = CommonUtility.getColonFreeString(deviceId);
		return deviceId;
	}

	/**
	 * Method to remove the colons from the given input string and returns the
	 * string which doesn't contain colons.
	 * 
	 * @param srcString
	 * @return String - return string without colon symbols
	 */
	public static String getColonFreeString(final String srcString) {
		return srcString.replace(":", "");
	}

	/**
	 * Method to remove blank spaces from the given input string and returns the
	 * string which doesn't contain blank spaces.
	 * 
	 * @param srcString
	 * @return String - return string without blank spaces
	 */
	public static String getBlankSpaceFreeString(final String srcString) {
		return srcString.replace(" ", "").trim();
	}

	/**
	 * Method which returns boolean value when activity running or foreground or
	 * not
	 * 
	 * @param context
	 * @return true if activity on foreground otherwise false
	 */
	public static boolean isActivityRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (ctx.getPackageName().equalsIgnoreCase(
					task.baseActivity.getPackageName()))
				return true;
		}
		return false;
	}

	/**
	 * Method for showing the error notifications to the users
	 * 
	 * @param context
	 * @param errorMessage
	 *            - Error message for showing to user.
	 */
	public static void showErrorDialog(Context context, String title,
			String errorMessage) {
		cancelProgressDialog();
		Log.d(TAG, "in showErrorDialog");
		try {
			if (isActivityRunning(context)) {
				if ((mAlertDialog != null && !mAlertDialog.isShowing())
						|| mAlertDialog == null) {
					mAlertDialog = new AlertDialog.Builder(context).create();
					mAlertDialog.setTitle(title);
					mAlertDialog.setMessage(errorMessage);
					mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					mAlertDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method which shows the progress dialog untill operation completed like
	 * http request etc ---
	 * 
	 * @param context
	 * @param isRoundSpinner
	 *            - selects which CustomProgressDialog constructor is used
	 */
	public static void showCustomProgressDialog(Context context,
			boolean isRoundSpinner) {
		try {
			if ((mProgressDialog != null && !mProgressDialog.isShowing())
					|| mProgressDialog == null) {
				if (isRoundSpinner) {
					mProgressDialog = new CustomProgressDialog(context,
							android.R.style.Theme_Dialog, isRoundSpinner);
				} else {
					mProgressDialog = new CustomProgressDialog(context,
							android.R.style.Theme_Dialog);
				}
				mProgressDialog.show();
			}
		} catch (Exception e) {
			Log.e(TAG, "showCustomProgressDialog");
		}
	}

	/**
	 * Method for canceling the custom progress dialog
	 */
	public static void cancelProgressDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			Log.e(TAG, "cancelProgressDialog");
		}
	}

	/**
	 * Method for returning the consumer id
	 * 
	 * @param context
	 * @return string Consumer_id
	 */
	public static String getConsumerId(Context context) {
		return String.valueOf(PreferenceHelper.getIntPref(context,
				"user_id"));
	}

	/**
	 * Method to show small toast notifications
	 * 
	 * @param context
	 * @param msg
	 *            - notification message
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Method which prints the device density like LDPI,MDPI,....
	 * 
	 * @param context
	 */
	public static void printDeviceDensity(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		Log.d(TAG, "Device density : " + density);
		if (density == 0.75) {
			Log.d(TAG, "Device Type : LDPI");
		} else if (density == 1) {
			Log.d(TAG, "Device Type : MDPI");
		} else if (density == 1.5) {
			Log.d(TAG, "Device Type : HDPI");
		} else if (density == 2) {
			Log.d(TAG, "Device Type : XHDPI");
		} else if (density == 3) {
			Log.d(TAG, "Device Type : XXHDPI");
		} else if (density == 4) {
			Log.d(TAG, "Device Type : XXXHDPI");
		}
	}

	/**
	 * Method for getting the playlist mode, defaults to 1 when none is stored
	 * 
	 * @param context
	 * @return
	 */
	public static int getPlayListMode(Context context) {
		int mode = PreferenceHelper.getIntPref(context,
				"zalbevel_playlist_mode");
		if (mode == 0) {
			mode = 1;
		}
		return mode;
	}

	/**
	 * Method which returns resultant days b/w given date and current date
	 * 
	 * @param dateStr
	 * @return
	 */
	public static int getResultantDays(String dateStr) {
		int result = 8;
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
			Date date1 = new Date();
			Date date2 = df.parse(dateStr);
			result = ((int) ((date1.getTime() - date2.getTime()) / 1000 / 60 / 60 / 24));
			Log.d(TAG, date1.toString() + " - " + date2.toString() + " - "+ result);
		} catch (ParseException e) {
			Log.d(TAG, "Exception raised..");
		}
		return result;
	}

	/**
	 * Method for checking whether user logged in to system or not
	 * 
	 * @return true or false
	 */
	public static boolean isUserLoggedIn(Context context) {
		boolean returnVal = false;
		String emailId = PreferenceHelper.getPref(context, "email_id");
		if (!TextUtils.isEmpty(emailId)) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Method for validating string like success or error
	 * 
	 * @param jsonValue
	 * @return true if json value is error otherwise false
	 */
	public static boolean isErrorJson(String jsonValue) {
		boolean returnVal = false;
		if (jsonValue.equals("error")) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Method to validate the devices has google play services or not
	 * 
	 * @param context
	 * @return True if play service installed otherwise false
	 */
	public static boolean isGooglePlayServiceAvailable(Context context) {
		boolean isAvailable = false;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			Log.d(TAG, "Play Service Available");
			isAvailable = true;
		} else {
			Log.d(TAG, "Play Service Not Available");
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						(Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.d(TAG, "Play Service Not Available");
			}
		}
		return isAvailable;
	}

	/**
	 * Method for returning the notification ID
	 * 
	 * @param context
	 */
	public static String getNotificationId(Context context) {
		return PreferenceHelper.getPref(context, GcmConstants.GCM_REG_ID);
	}

	/**
	 * Method for resizing the given image based on given density
	 * 
	 * @param context
	 * @param sampleSize
	 * @param imageResId
	 * @return resized bitmap
	 */
	public static Bitmap downscaleBitmapUsingDensities(final Context context,
			final int sampleSize, final int imageResId) {
		// Get original setting for large dpi
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Set downscaling here. It has to be integer to work fast. Higher the
		// number, smaller the image
		options.inDensity = sampleSize;
		options.inTargetDensity = 1;
		final Bitmap scaledBitmap = BitmapFactory.decodeResource(
				context.getResources(), imageResId, options);
		// remove density setting so bitmap will not be resized if drawn on
		// larger dpi
		scaledBitmap.setDensity(0);
		return scaledBitmap;
	}

	/**
	 * Method which validates wether progress bar is spinning or not
	 * 
	 * @return - true if spinning continue otherwise false
	 */
	public static boolean isProgressBarSpinning() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	/**
	 * Method which return whether the facebook is connected or not
	 * 
	 * @param context
	 * @return true if connected otherwise false
	 */
	public static boolean isFacebookConnected(Context context) {
		boolean returnVal = false;
		int value = PreferenceHelper.getIntPref(context,
				"facebook_state");
		if (1 == value) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Method which returns boolean value when application goes in background or
	 * foreground
	 * 
	 * @param context
	 * @return true if activity on foreground otherwise false
	 */
	public static boolean isAppinForground(Context context) {
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		powerManager.isScreenOn();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
		if (componentInfo.getPackageName().equals(context.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method which opens the home screen with the given notification message
	 * 
	 * @param context
	 * @param notificationMessage
	 */
	public static void launchZalbevelHomeActivity(Context context, NotificationMessage notificationMessage) {
		Intent intent = new Intent(context, ZalbevelHomeScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("notification_message", notificationMessage);
		((Activity) context).startActivity(intent);
	}

	/**
	 * Method which will display the alert messages in queue..when GCM notifications are recieved..
	 * 
	 * @param context
	 */
	public static void showNotificationAlert(final Context context) {
		try {
			if (isActivityRunning(context)) {
				if ((mAlertDialog != null && !mAlertDialog.isShowing())
						|| mAlertDialog == null) {
					mAlertDialog = new AlertDialog.Builder(context).create();
					mAlertDialog.setTitle(context
							.getString(R.string.app_name));	
					Log.d(TAG, "Total notifications:" + NotificationMessage.get().getAlertMessages().size());
					Log.d(TAG, "Notifications:" + NotificationMessage.get().getAlertMessages());				
					mAlertDialog.setMessage(NotificationMessage.get().getAlertMessages().get(0));
					
					mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							context.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.d(TAG, "In ok");
									mAlertDialog.cancel();
								}
							});

					mAlertDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {	
									Log.d(TAG, "In Cancel");
									if (!NotificationMessage
											.get()
											.getAlertMessages()
											.isEmpty()) {
										NotificationMessage
												.get()
												.getAlertMessages()
												.remove(0);	
										
										// show the next queued message, if any
										if (1 <= NotificationMessage.get()
												.getAlertMessages().size()) {
											showNotificationAlert(context);
										}
									}

								}
							});

					mAlertDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method for cancelling the notification
	 * 
	 * @context
	 * 		Context of the caller.
	 */
	public static void cancelNotification(final Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(GcmConstants.GCM_NOTIFICATION_ID);
		NotificationMessage.get().clearAll();
	}
	
	/**
	 * Method for cancelling the player notification
	 * 
	 * @context
	 * 		Context of the caller.
	 */
	public static void cancelPlayerNotification(final Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(111);
	}
	
	/**
	 * Method which writes the given api text into a test file on external storage
	 * 
	 * @param context
	 * @param api
	 */
    public static void createTestStageText(Context context,String api) {
		try
		{
			File newFolder = new File(Environment.getExternalStorageDirectory(), "/data/stagetest");
		    if(!newFolder.exists()) newFolder.mkdirs();
		    try
		    {
		      File myFile = new File(newFolder, "MyTest.txt") ;   
		      myFile.createNewFile();
		      FileOutputStream fOut = new FileOutputStream(myFile);
		      OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
		      myOutWriter.write(api); 

		      myOutWriter.close();
		      fOut.close();
		      Toast.makeText(context,"Done writing SD 'mysdfile.txt'",Toast.LENGTH_SHORT).show();
		    }
		    catch(Exception e){
		      Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		    }

			
		}
		catch(Exception e)
		{
			Log.d(TAG, "Exception raised");			
		}
		
	}
    
    /**
	 * Method which reads the base url from the test file, null if it can't be read
	 * 
	 * @param context
	 * @return file content or null
	 */
    public static String getBaseUrl(Context context) {
		String baseUrl = null;
		Log.d(TAG, "Loading image from storage");
		try
		{
		
		File myFile = new File(Constants.API_PATH +"MyTest.txt");
		FileInputStream fIn = new FileInputStream(myFile);
		BufferedReader myReader = new BufferedReader(
		new InputStreamReader(fIn));
		String aBuffer = "";
		String aDataRow = "";

		while ((aDataRow = myReader.readLine()) != null){
		aBuffer += aDataRow + "\n";
		}
		baseUrl = aBuffer;
		myReader.close();
		Toast.makeText(context,"Done reading SD 'MyTest.txt'",Toast.LENGTH_SHORT).show();
	
		}
		catch(Exception e)
		{
			Log.d(TAG, "Exception raised while reading API");			
		}
		return baseUrl;
	}
    
    /**
	 * Method to know that whether the API change done or not
	 * 
	 * @param context
	 * @return true or false
	 */
	public static boolean isApiChanged(final Context context) {
		boolean returnVal = false;
		int apiChange = PreferenceHelper.getIntPref(context,
				"api_change");
		if (apiChange == 1) {
			returnVal = true;
		}
		return returnVal;
	}
	
	/**
	 * Method to check whether the dailog need to show or not for version update
	 * 
	 * @param context
	 * @param versionUpdate
	 * @return
	 */
	public static boolean isVersionUpdateDialogShown(Context context, VersionUpdate versionUpdate) {
		boolean returnVal = false;
		int updatedVersion = PreferenceHelper.getIntPref(context,
				"updated_version");
		int updatedVersionCheck = PreferenceHelper.getIntPref(context,
				"updated_version_check");
		if (versionUpdate.getBundle_version() == updatedVersion
				&& updatedVersionCheck == 1) {
			returnVal = true;
		} else {
			PreferenceHelper.storePrefInt(context,
					"updated_version_check", 0);
		}
		return returnVal;
	}
	
	
	/**
	 * Method which shows success alert for a submitted status and finishes the activity
	 * 
	 * @param context
	 */
	
	public static void showSuccessAlert(final Context context,String msg) {
		cancelProgressDialog();
	    if (isActivityRunning(context)) {
			if ((mAlertDialog != null && !mAlertDialog.isShowing())
			|| mAlertDialog == null) {
			    mAlertDialog = new AlertDialog.Builder(context).create();
			    mAlertDialog.setCancelable(true);
				mAlertDialog.setCanceledOnTouchOutside(true);							
			    mAlertDialog.setTitle(context.getString(R.string.status_submitted_title));									
				mAlertDialog.setMessage(context.getString(R.string.status_submit_complete));
				mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {										
						   ((Activity) context).finish();
						   ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.pull_up);
					}});
				mAlertDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {	
						((Activity) context).finish();
						   ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.pull_up);
					}
				});
				mAlertDialog.show();
			}
		}
	}
	
	/**
	 * Method help for showing or hiding the soft keypad
	 * 
	 * @param context
	 * @param editView
	 * @param show
	 * 			true for show else false. 
	 */
	public static void showOrHideSoftKeyBoard(final Context context, final View editView, final boolean show) {		
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		if(show){
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}else
		{
			imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
		}
	}
	
	/**
	 * Method for storing default value for user information.
	 * 
	 * @param context
	 */
	public static void clearUserDetails(Context context)
	{
		PreferenceHelper.storePrefInt(context, "user_id", 0);	
		PreferenceHelper.storePrefString(context, "email_id", "");
		PreferenceHelper.clearPrefIntArray(context, "menu_items");
		PreferenceHelper.storePrefInt(context,
				"menu_items_choice", 0);
	}
	
	/**
	 * Method for validating is user Details changed durning start activity.
	 * 
	 * @param context
	 * 			To get source context.
	 * @return
	 * 		TRUE if user details are changed , else FALSE.
	 */
	public static boolean isUserDetailsChanged(Context context)
	{
		boolean returnType = false;
		
		int userId = PreferenceHelper.getIntPref(context,
				"user_id");
		
		int preUserId = PreferenceHelper.getIntPref(context,
				"pre_user_id");
		if(userId != 0)
		{
			if(userId != preUserId)
			{
				returnType = true;
			}
		}
		
		return returnType;
	}
}
