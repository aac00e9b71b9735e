/*
 * Builds the JSON request bodies for device registration, sign-in, insight id, recommendations,
 * consumer id, password recovery and recorded actions. Each builder writes into one of two
 * instance fields and returns that same object or array. As a result, several builders called on
 * one instance add their keys to one shared object or array. When a JSONException occurs it is
 * printed, and the object is returned with whatever keys were already put.
 */
package com.zalbevel.audvisorapp.android.common;

import android.content.Context;
import android.text.TextUtils;

import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.util.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCreator {

	/**
	 * Shared by every JSONObject builder of this instance; keys from an earlier call stay unless a
	 * later call overwrites them.
	 */
	JSONObject mJsonObject = new JSONObject();
	/**
	 * Collects the entries added by getRecordActionJson and keeps them across calls on the same
	 * instance.
	 */
	JSONArray mJsonArray = new JSONArray();

	public JSONObject getDeviceRegistrationJson(Context context) {

		try {
			// The registration account is derived from the device id: the email is the id plus a
			// fixed domain, and the password is the id itself.
			String deviceId = CommonUtility.getDeviceId(context);
			String notId = CommonUtility.getNotificationId(context);
			mJsonObject.put("email_id", deviceId + "@example.com");
			mJsonObject.put("password", deviceId);
			mJsonObject.put("device_id", deviceId);
			// platform_id is the fixed value 2, here and in getConsumerSigninJson.
			mJsonObject.put("platform_id", 2);
			mJsonObject.put("notification_id", notId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject;
	}

	public JSONObject getInsightIdJson(Context context, int id) {

		try {
			mJsonObject.put("insight_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject;
	}

    public JSONObject getRecommendationJsonObject(Context context, ArrayList<Integer> menuItemIds, int menuChoice) {

        try {
            // Both keys are always present. They stay empty when the list is empty or when menuChoice
            // is neither 1 nor 2.
            mJsonObject.put("topic_ids", new JSONArray());
            mJsonObject.put("expert_ids", new JSONArray());
            if (menuItemIds.size() > 0) {
                // For example, ids [4, 9] with menuChoice 2 give expert_ids [4, 9] and leave
                // topic_ids as an empty array.
                switch (menuChoice) {
                    case 1:    //Topic
                        mJsonObject.put("topic_ids", new JSONArray(menuItemIds));
                        break;

                    case 2:  //Expert
                        mJsonObject.put("expert_ids", new JSONArray(menuItemIds));
                        break;
                }
            }
            // The consumer id comes from the int preference user_id.
            int consumerId = PreferenceHelper.getIntPref(context,
                    "user_id");
            mJsonObject.put("consumer_id", consumerId);
            mJsonObject.put("mode", Constants.MODE_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject;
    }

    public JSONObject getConsumerSigninJson(Context context,
                                            String email, String pass) {
        try {
            String deviceId = CommonUtility.getDeviceId(context);
            String notId = CommonUtility.getNotificationId(context);
            mJsonObject.put("email_id", email);
            mJsonObject.put("password", pass);

            mJsonObject.put("device_id", deviceId);
            mJsonObject.put("platform_id", 2);
            mJsonObject.put("notification_id", notId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject;
    }

    public JSONObject getConsumerIdJson(Context context) {

        int consumerId = PreferenceHelper.getIntPref(context,
                "user_id");
        // A stored id of 0 or below, such as an unset preference, is sent as consumer 1.
        if (consumerId <= 0) {
            consumerId = 1;
        }
        try {
            mJsonObject.put("consumer_id", consumerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject;
    }

    public JSONObject getPassRecoveryJson(String mail) {

        try {
            mJsonObject.put("email_id", mail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject;
    }

    public JSONArray getRecordActionJson(ArrayList<Integer> receiverIds,
                                         int receiverType, int actionId, String actionData) {

        try {
            // Adds one object per receiver id to the shared array; an empty list returns the array
            // unchanged.
            for (Integer id : receiverIds) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("receiver_id", id);
                jsonObject.put("receiver_type", receiverType);
                jsonObject.put("action_id", actionId);
                // A null or empty actionData is sent as an empty string.
                if (TextUtils.isEmpty(actionData)) {
                    actionData = "";
                }
                jsonObject.put("action_data", actionData);
                mJsonArray.put(jsonObject);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonArray;
    }
}
