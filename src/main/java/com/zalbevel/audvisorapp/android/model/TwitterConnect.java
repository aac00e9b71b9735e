package com.zalbevel.audvisorapp.android.model;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.intf.PostListener;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth 1.0a, the authorize page in a WebView dialog) and status posts through
 * twitter4j, which takes its OAuth and REST addresses from its own twitter4j.* settings. Network
 * calls run on a worker thread; the listener is called on the main thread. The Context must be an
 * Activity, because the authorize page is a Dialog.
 */
public class TwitterConnect {

	private static final String TAG = TwitterConnect.class.getSimpleName();
	private static final String CONSUMER_KEY = "zalbevel_consumer_key";
	private static final String CONSUMER_SECRET = "zalbevel_consumer_secret";
	private static final String CALLBACK_URL = "zalbevel://twitter_callback";
	private static final String PREF_TOKEN = "twitter_access_token";
	private static final String PREF_SECRET = "twitter_access_secret";
	/** Twitter's code for a status that repeats an earlier one. */
	private static final int ERROR_DUPLICATE_STATUS = 187;

	private Context mContext;
	private PostListener mListener;
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private Dialog mDialog;
	/** Text to post once a sign-in started by postTweet succeeds. */
	private String mPendingStatus;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public TwitterConnect(Context context) {
		mContext = context;
	}

	public void setTwitterListener(PostListener listener) {
		mListener = listener;
	}

	public boolean isTwitterConnected() {
		return !TextUtils.isEmpty(PreferenceHelper.getPref(mContext, PREF_TOKEN))
				&& !TextUtils.isEmpty(PreferenceHelper.getPref(mContext, PREF_SECRET));
	}

	/**
	 * Gets a request token and shows its authorize page. The redirect to CALLBACK_URL carries the
	 * verifier, which is traded for the access token.
	 */
	public void loginTwitterAcc() {
		mTwitter = new TwitterFactory(newConfig().build()).getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					// RequestToken.getAuthorizationURL reads twitter4j's first-loaded settings, not mTwitter's
					final String url = mTwitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token="
							+ mRequestToken.getToken();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showAuthorizePage(url);
						}
					});
				} catch (TwitterException e) {
					notifyFailure(e);
				}
			}
		}).start();
	}

	private void showAuthorizePage(String url) {
		WebView webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null || !url.startsWith(CALLBACK_URL)) {
					return false;
				}
				mDialog.dismiss();
				getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(webView);
		mDialog.show();
		webView.loadUrl(url);
	}

	/**
	 * A refused authorization comes back without a verifier and ends the sign-in quietly.
	 */
	private void getAccessToken(final String verifier) {
		if (TextUtils.isEmpty(verifier)) {
			Log.d(TAG, "Authorization refused");
			mPendingStatus = null;
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final AccessToken token = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					PreferenceHelper.storePrefString(mContext, PREF_TOKEN, token.getToken());
					PreferenceHelper.storePrefString(mContext, PREF_SECRET, token.getTokenSecret());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onTwitterLoginSuccess(token.getToken(), token.getTokenSecret());
							}
							if (mPendingStatus != null) {
								postTweet(mPendingStatus);
							}
						}
					});
				} catch (TwitterException e) {
					notifyFailure(e);
				}
			}
		}).start();
	}

	/**
	 * Posts the text as a status with the stored tokens, signing in first when there are none.
	 */
	public void postTweet(final String status) {
		if (!isTwitterConnected()) {
			mPendingStatus = status;
			loginTwitterAcc();
			return;
		}
		mPendingStatus = null;
		final Twitter twitter = new TwitterFactory(newConfig().build()).getInstance(new AccessToken(
				PreferenceHelper.getPref(mContext, PREF_TOKEN), PreferenceHelper.getPref(mContext, PREF_SECRET)));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					twitter.updateStatus(status);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onPostSuccess();
							}
						}
					});
				} catch (TwitterException e) {
					notifyFailure(e);
				}
			}
		}).start();
	}

	/** Drops the stored tokens. */
	public void logout() {
		PreferenceHelper.storePrefString(mContext, PREF_TOKEN, "");
		PreferenceHelper.storePrefString(mContext, PREF_SECRET, "");
		if (mListener != null) {
			mListener.onLogoutSuccess();
		}
	}

	/** A new builder starts from twitter4j's own settings (twitter4j.* system properties). */
	private ConfigurationBuilder newConfig() {
		return new ConfigurationBuilder().setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET);
	}

	/**
	 * Reports a failure as a string resource: a repeated status, a network problem, or any other
	 * refusal.
	 */
	private void notifyFailure(TwitterException e) {
		Log.e(TAG, "Twitter failed: " + e);
		final int resId = e.getErrorCode() == ERROR_DUPLICATE_STATUS ? R.string.error_twitter_duplicate
				: e.isCausedByNetworkIssue() ? R.string.error_network_error : R.string.error_response_error;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPendingStatus = null;
				if (mListener != null) {
					mListener.onPostFail(resId);
				}
			}
		});
	}
}
