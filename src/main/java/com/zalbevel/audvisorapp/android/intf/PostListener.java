/*
 * Reports post, Twitter login and logout outcomes to the caller.
 */
package com.zalbevel.audvisorapp.android.intf;

public interface PostListener {
	void onPostSuccess();
	void onPostFail(int resourceId);
	void onTwitterLoginSuccess(String token, String secret);
	void onLogoutSuccess();
}
