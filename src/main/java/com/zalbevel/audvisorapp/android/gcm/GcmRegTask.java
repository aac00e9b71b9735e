/*
 * Registers the device with GCM on a background thread and saves the returned id and the app
 * version code in preferences. Back on the main thread, it sends that id with the device id to the
 * consumer API as a PATCH request. The upload happens only when registration produced a non-empty
 * id and the stored consumer id is not "0". The request callbacks only log the result.
 */
package com.zalbevel.audvisorapp.android.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.constants.UrlConstants;
import com.zalbevel.audvisorapp.android.intf.DownloadStatusListener;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegTask extends AsyncTask<Void,Void,Void>{
	
	/**
	 * Stays empty if registration throws, which makes onPostExecute skip the upload.
	 */
	private String mGcmRegId="";
	private Context mContext;
	private GoogleCloudMessaging mGcm;
	public static final String TAG = GcmRegTask.class.getSimpleName();
	private DownloadStatusListener mListener;
	
	public GcmRegTask(Context context) {
		mContext = context;
 mGcm = GoogleCloudMessaging.getInstance(context);
	}
	
	@Override
	protected Void doInBackground(Void... voids) {
		
		try {
			// register is a blocking network call, which is why it runs in doInBackground.
			mGcmRegId = mGcm.register(GcmConstants.GCM_REGISTER_ID);
			int versionCode = CommonUtility.getAppVersion(mContext);
			if (!TextUtils.isEmpty(mGcmRegId)) {
				Log.d(TAG, "GCM registration is complete.");
				PreferenceHelper.storePrefString(mContext, GcmConstants.GCM_REG_ID, mGcmRegId);
				// The version code is stored together with the id, and only after a non-empty
				// registration.
				PreferenceHelper.storePrefInt(mContext, "app_version", versionCode);
			}		
		} catch (IOException e) {
			Log.e(TAG, "IOException:" + e);
			
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		JSONObject requestJson = new JSONObject();
		if(!TextUtils.isEmpty(mGcmRegId)){
			try {
				requestJson.put("notification_id", mGcmRegId);
				requestJson.put("device_id",CommonUtility.getDeviceId(mContext));
				requestJson.put("platform_id",2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A consumer id of "0" skips the PATCH entirely.
			if(!CommonUtility.getConsumerId(mContext).equalsIgnoreCase("0")){
				UrlConstants mUrlConstants = new UrlConstants(mContext);
				// For a consumer id of 42, the URL is the consumer API base followed by "/42".
				String url = mUrlConstants.getConsumerApi()+"/"+CommonUtility.getConsumerId(mContext);
				Log.d(TAG,"preparing for patch.."+ url +"->"+requestJson );
			RequestHandler.getInstance().sendRequestWithBody(Method.PATCH, url, "", requestJson, new RequestHandler.JsonRequestCompletedCallback() {
				
				@Override
				public void onSuccess(JSONObject response) {
					Log.d(TAG,"Response :"+response);
					
				}
				
				@Override
				public void onFailure(VolleyError error) {
					Log.d(TAG,"Response :"+error.getCause());
					
				}
			});
		  }
	} 
}
}
