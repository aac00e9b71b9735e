/*
 * Holds a push notification's alert, custom text and message lists, shared through a single
 * instance that get() creates on first use. parseResponseJSONObject copies the alert fields and
 * the custom value from a notification JSON payload into that instance. The message and
 * alert-message lists grow through the add methods and are created on first access.
 */
package com.zalbevel.audvisorapp.android.model;

import android.text.TextUtils;

import com.zalbevel.audvisorapp.android.common.JsonParser;
import com.zalbevel.audvisorapp.android.common.Log;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage implements Serializable {
	/**
	 * Created on the first call to get() and reused after that. Nothing here resets it, so its
	 * fields persist between notifications.
	 */
	private static NotificationMessage mNotificationMessage=null;

	public class Alert implements Serializable {
		private String body;
		/**
		 * Gson annotations map the hyphenated JSON keys onto these fields.
		 */
		@SerializedName("action-loc-key")	
		private String actionLocKey;
		@SerializedName("loc-key")
		private String locKey;
		@SerializedName("loc-args")
		private ArrayList<String> locArgs;

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getActionLocKey() {
			return actionLocKey;
		}

		public void setActionLocKey(String actionLocKey) {
			this.actionLocKey = actionLocKey;
		}

		public String getLocKey() {
			return locKey;
		}

		public void setLocKey(String locKey) {
			this.locKey = locKey;
		}
		public ArrayList<String> getLocArgs() {
			return locArgs;
		}
		
		public void setLocArgs(ArrayList<String> locArgs) {
			this.locArgs = locArgs;
		}
	}

	public static NotificationMessage get() {
		if (mNotificationMessage == null)
			mNotificationMessage = new NotificationMessage();
		return mNotificationMessage;
	}

	public Alert getAlert() {
		return alert;
	}

	public void setAlert(Alert alert) {
		this.alert = alert;
	}

	public String getCustom() {
		// A null or empty custom value is replaced by a default text and stored, so later reads
		// return that text too.
		if (TextUtils.isEmpty(custom)) {
			custom = "Custom Zalbevel message";
		}
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private Alert alert;
	private static final String TAG = NotificationMessage.class.getSimpleName();
	private int id;
	private ArrayList<String> alertMessages;

	private String custom;
	private static final String ALERT = "alert";
	private static final String BODY = "body";
	private static final String LOC_KEY = "loc-key";
	private static final String ACTION_LOC_KEY = "action-loc-key";
	private static final String CUSTOM = "custom";
	
	private String message;
	private ArrayList<String> messages;

	/**
	 * An Alert is created only when the payload has an alert key, and only the keys present in it
	 * are copied; loc-args is not read here. If getJSONObject throws, the previous alert stays,
	 * the exception is printed, and the custom key is still processed.
	 */
	public void parseResponseJSONObject(JSONObject responseJSON) {
		JSONObject alertJson;
		Log.d(TAG, "Parsing Offer details.");
		if(responseJSON.has(ALERT)){
			try {
				alertJson = responseJSON.getJSONObject(ALERT);
				setAlert(new Alert());
				if(alertJson.has(ACTION_LOC_KEY)){
					getAlert().setActionLocKey(JsonParser.getJsonStringValue(ACTION_LOC_KEY, alertJson));
				}
				if(alertJson.has(BODY)){
					getAlert().setBody(JsonParser.getJsonStringValue(BODY, alertJson));
				}
				if(alertJson.has(LOC_KEY)){
					getAlert().setLocKey(JsonParser.getJsonStringValue(LOC_KEY, alertJson));
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
		}if(responseJSON.has(CUSTOM)){
			setCustom(JsonParser.getJsonStringValue(CUSTOM, responseJSON));
		}
	}

	
	public ArrayList<String> getMessages() {
		if (messages == null)
			messages = new ArrayList<String>();
		return messages;
	}

	/**
	 * Appends to the message list, creating it on first use.
	 */
	public void addMessageToList(String message) {
		getMessages().add(message);
	}
	
	public void addToAlertMessagesList(String message) {
		getAlertMessages().add(message);
	}
	public void clearMessageList() {
		getMessages().clear();
	}

	/**
	 * Drops only the message list, and getMessages() creates a new empty one next time. Alert
	 * messages and the other fields are kept.
	 */
	public void clearAll() {
		messages = null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Created on first use, like the message list, so this getter never returns null.
	 */
	public ArrayList<String> getAlertMessages() {
		if(alertMessages==null){
			alertMessages = new ArrayList<String>();
		}
		return alertMessages;
	}
	public void setAlertMessages(ArrayList<String> alertMessages) {
		this.alertMessages = alertMessages;
	}


}
