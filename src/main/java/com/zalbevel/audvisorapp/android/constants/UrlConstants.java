/*
 * Builds the backend endpoint addresses from one base url, read when the object is constructed, so
 * a server picked later is seen only by new instances. The home screen creates a fresh one for
 * each request.
 */
package com.zalbevel.audvisorapp.android.constants;

import android.content.Context;
import android.text.TextUtils;

import com.zalbevel.audvisorapp.android.common.PreferenceHelper;

/**
 * Addresses of the backend api. The base is the server picked in ToggleApi (stored as
 * base_url), or the production server when none was picked.
 */
public class UrlConstants {
	private static final String PRODUCTION_URL = "https://api.service.example";
	private String mBaseUrl;

	public UrlConstants(Context context) {
		// getPref gives "" for a missing key, which isEmpty catches, so an unset base_url falls
		// back to production. Each getter appends a path starting with a slash, so a stored base
		// ending in one yields a double slash.
		mBaseUrl = PreferenceHelper.getPref(context, "base_url");
		if (TextUtils.isEmpty(mBaseUrl)) {
			mBaseUrl = PRODUCTION_URL;
		}
	}

	public String getConsumerApi() {
		return mBaseUrl + "/consumers";
	}

	public String getConsumerSignupApi() {
		return mBaseUrl + "/consumers/signup";
	}

	public String getConsumerSigninApi() {
		return mBaseUrl + "/consumers/signin";
	}

	public String getPasswordRecoveryApi() {
		return mBaseUrl + "/consumers/password_recovery";
	}

	public String getDeviceRegistrationApi() {
		return mBaseUrl + "/consumers/register_device";
	}

	public String getExpertsApi() {
		return mBaseUrl + "/experts";
	}

	public String getTopicsApi() {
		return mBaseUrl + "/topics";
	}

	public String getInsightDetailsUrl() {
		return mBaseUrl + "/insights";
	}

	public String getPlaylistApi() {
		return mBaseUrl + "/playlist";
	}

	public String getLikeApi() {
		return mBaseUrl + "/likes";
	}

	public String getFavoritesApi() {
		return mBaseUrl + "/favorites";
	}
}
