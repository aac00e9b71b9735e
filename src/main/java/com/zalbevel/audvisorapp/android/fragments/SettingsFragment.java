/*
 * Runs a settings screen with four rows: account login, Facebook connect, Twitter connect and a
 * play-in-background switch. One shared click listener reads each row's current state and either
 * starts a connect or login flow or opens a confirmation dialog to disconnect or log out. Login
 * and Facebook connect run in separate activities, and their results come back through
 * onActivityResult, which redraws the matching row. Each row is redrawn by a set/reset pair that
 * looks views up through getView(), so those methods work only once the view exists. Confirming
 * logout posts a device registration to the server and, on a non-error reply, stores the returned
 * user id and starts GCM registration.
 */
package com.zalbevel.audvisorapp.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.JsonCreator;
import com.zalbevel.audvisorapp.android.common.JsonParser;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.constants.UrlConstants;
import com.zalbevel.audvisorapp.android.controller.FacebookController;
import com.zalbevel.audvisorapp.android.controller.LoginManagerActivity;
import com.zalbevel.audvisorapp.android.controller.TopicsExpertsActivity;
import com.zalbevel.audvisorapp.android.gcm.GcmRegTask;
import com.zalbevel.audvisorapp.android.intf.PostListener;
import com.zalbevel.audvisorapp.android.model.Consumer;
import com.zalbevel.audvisorapp.android.model.TwitterConnect;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment{
    /**
     * Request codes that onActivityResult uses to tell login results from Facebook results; the
     * two values must stay distinct.
     */
    private static final int REQ_CODE_LOGIN = 100;
    private final int REQ_CODE_FACEBOOK = 300;
    public static String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Shared by the logout, Facebook and Twitter dialogs: a new dialog is built only when this is
     * null or no longer showing, so a second tap while one is open just logs a message.
     */
    private AlertDialog mAlertDialog;
    /**
     * Created in onViewCreated; the Twitter toggle, connect flow and disconnect dialog all
     * dereference it, so they depend on the view having been created.
     */
    private TwitterConnect mTwitterConnect;

    /**
     * Attached in onViewCreated to the four setting rows and dispatched by the clicked view's id;
     * any other id is ignored.
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.settings_login:
                toggleLoginStatus();
                break;
            case R.id.settings_fb_connect:
                toggleFacebookStatus();
                break;
            case R.id.settings_tweet_connect:
                toggleTwitterStatus();
                break;
            // Flips the stored play-in-background flag and logs the event for the new state, then
            // redraws from the stored value; e.g. stored true logs the OFF event, stores false,
            // and the row turns to bg_play_off with grey text.
            case R.id.layout_play_in_bg:           			
            	if (CommonUtility.isPlayInBackground(getActivity())) {                      	                
            		FlurryAgent.logEvent(Constants.EVENT_SETTINGS_MENU_BACKGROUND_PLAY_OFF_BUTTON_PRESSED);                      
            		CommonUtility.setPlayinbackground(getActivity(), false);
            	} else {                
            		FlurryAgent.logEvent(Constants.EVENT_SETTINGS_MENU_BACKGROUND_PLAY_ON_BUTTON_PRESSED);                 
            		CommonUtility.setPlayinbackground(getActivity(), true);
            	}				
            	// The cast holds because this case is reached only for the row with id
            	// layout_play_in_bg, which onViewCreated looks up as a LinearLayout.
            	setPlayinBackgroundUI((LinearLayout) v);				
            	break; 
            default:
                break;
            }
        }
    };

    /**
     * Chooses by what mTwitterConnect reports: connected opens the disconnect confirmation,
     * otherwise a login attempt starts.
     */
    private void toggleTwitterStatus() {
        if (mTwitterConnect.isTwitterConnected()) {
            disconnectTwitter();
        } else {
            getConnectedToTwitter();
        }
    }

    /**
     * The listener is replaced on every connect attempt. Only the post-failure and login-success
     * callbacks refresh the row, to Connect and Connected; the success and logout callbacks do
     * nothing here.
     */
    private void getConnectedToTwitter() {
        mTwitterConnect.setTwitterListener(new PostListener() {
            
            @Override
            public void onPostSuccess() {
            }
            
            @Override
            public void onPostFail(int errorCode) {
                resetTwitterStatus();
            }
            
            @Override
            public void onTwitterLoginSuccess(String accTokenStr, String accTokanSecret) {
                setTwitterStatus();
            }
            
            @Override
            public void onLogoutSuccess() {
            }
        });
        // The listener is installed before the connectivity check, so even an offline tap replaces
        // the previous listener, though no login is started.
        if (CommonUtility.isInternetAvailable(getActivity())) {
            mTwitterConnect.loginTwitterAcc();
        } else {
            CommonUtility.showErrorDialog(getActivity(),
                    getString(R.string.error_offline),
                    getString(R.string.error_internet_offline));
        }
    }

    private void disconnectTwitter() {
        showTwitterDisconnectDialog();
    }

    /**
     * Connection state here comes from CommonUtility using the application context, while
     * onViewCreated and onResume check the active Facebook Session directly.
     */
    private void toggleFacebookStatus() {
        if (CommonUtility.isFacebookConnected(getActivity()
                .getApplicationContext())) {
            disconnectFacebook();
        } else {
            getConnectedToFacebook();
        }
    }

    private void getConnectedToFacebook() {
        if (CommonUtility.isInternetAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), FacebookController.class);
            startActivityForResult(intent, REQ_CODE_FACEBOOK);

            ((TopicsExpertsActivity) getActivity()).mIsAppGoingBackground = false;
        } else {
            CommonUtility.showErrorDialog(getActivity(),
                    getString(R.string.error_offline),
                    getString(R.string.error_internet_offline));
        }

    }

    private void disconnectFacebook() {
        showFacebookDisconnectDialog();
    }
	/**
	 * Reads the stored flag instead of taking it as an argument, so it must run after any write to
	 * that flag, as in the click handler; on shows bg_play_on with teal text, off shows
	 * bg_play_off with grey.
	 */
	private void setPlayinBackgroundUI(LinearLayout playInBackGround) {        
		boolean enable = CommonUtility.isPlayInBackground(getActivity());        
		ImageView headset = (ImageView) playInBackGround.findViewById(R.id.img_play_in_bg);        
		TextView textView = (TextView) playInBackGround.findViewById(R.id.txt_play_in_bg);        
		if (enable) {            
			headset.setImageResource(R.drawable.bg_play_on);            
			textView.setTextColor(getResources().getColor(R.color.secondary_teal));        
		} else {            
			headset.setImageResource(R.drawable.bg_play_off);            
			textView.setTextColor(getResources().getColor(R.color.grey));        
		}    
	}
    /**
     * Chooses by the stored login state: logged in goes to the logout confirmation, otherwise the
     * login activity opens.
     */
    private void toggleLoginStatus() {
        if (CommonUtility.isUserLoggedIn(getActivity()
                .getApplicationContext())) {
            logout();
        } else {
            launchLoginActivity();
        }
    }

    /**
     * Logs the login event, clears the host's mIsAppGoingBackground flag, then waits for the
     * result in onActivityResult under REQ_CODE_LOGIN.
     */
    private void launchLoginActivity() {
        FlurryAgent
                .logEvent(Constants.EVENT_SETTINGS_MENU_LOGIN_BUTTON_PRESSED);
        Intent intent = new Intent(getActivity(), LoginManagerActivity.class);

        ((TopicsExpertsActivity) getActivity()).mIsAppGoingBackground = false;

        startActivityForResult(intent, REQ_CODE_LOGIN);
    }

    /**
     * A login returning RESULT_OK must carry an "email_id" extra, since data is dereferenced
     * without a null check; other login result codes leave the row unchanged. For Facebook,
     * RESULT_OK draws Connected, RESULT_CANCELED draws Connect, and any other code changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQ_CODE_LOGIN:
            switch (resultCode) {
            case Activity.RESULT_OK:
                String emailId = data.getStringExtra("email_id");
                // The email is stored before setLoginStatus runs because that method reads it back
                // from preferences to fill the row.
                PreferenceHelper.storePrefString(getActivity(),
                        "email_id", emailId);
                setLoginStatus();
                break;

            default:
                break;
            }
            break;
        case REQ_CODE_FACEBOOK:
            switch (resultCode) {
            case Activity.RESULT_OK:
                setFacebookStatus();
                break;
            case Activity.RESULT_CANCELED:
                resetFacebookStatus();
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Logs the logout event only; user details are cleared and the row reset after the user
     * confirms with Yes.
     */
    private void logout() {
        FlurryAgent
                .logEvent(Constants.EVENT_SETTINGS_MENU_LOGOUT_BUTTON_PRESSED);
        showConfirmLogoutDialog();
    }

    /**
     * Needs both a connection and Google Play services; otherwise no task starts. The progress
     * dialog opened in registerDevice is dismissed here either way, right after the task starts,
     * not when it finishes.
     */
    private void gcmRegistration() {
        Log.d(TAG, "in gcmRegistration");
        if (CommonUtility.isInternetAvailable(getActivity())
                && CommonUtility.isGooglePlayServiceAvailable(getActivity())) {
            GcmRegTask gcmObject = new GcmRegTask(getActivity());
            gcmObject.execute();
        }
        CommonUtility.cancelProgressDialog();
    }

    /**
     * Offline, only the error dialog is shown and no request is sent. Online, the registration
     * JSON is built synchronously here, before the call returns, and then posted under this
     * fragment's TAG.
     */
    private void registerDevice() {
        if (CommonUtility.isInternetAvailable(getActivity())) {
            // The progress dialog is dismissed in gcmRegistration after a non-error response, and
            // by the error dialog otherwise.
            CommonUtility.showCustomProgressDialog(getActivity(), true);

            JsonCreator jsonCreator = new JsonCreator();
            JSONObject jsonObject = jsonCreator
                    .getDeviceRegistrationJson(getActivity());

            RequestHandler.getInstance().sendRequestWithBody(Request.Method.POST,
                    new UrlConstants(getActivity()).getDeviceRegistrationApi(),
                    TAG, jsonObject, new RequestHandler.JsonRequestCompletedCallback() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            String type = JsonParser.getJsonStringValue(
                                    "type", response);
                            // A response whose "type" marks an error only shows an error, so
                            // user_id and GCM registration stay untouched.
                            if (!CommonUtility.isErrorJson(type)) {
                                Consumer consumer = (Consumer) JsonParser
                                        .parseResponseToObject(response,
                                                Consumer.class);
                                // The parsed Consumer's id is stored as "user_id" before
                                // gcmRegistration starts, so GCM registration begins only after a
                                // non-error reply.
                                PreferenceHelper.storePrefInt(getActivity(),
                                        "user_id", consumer.getId());

                                gcmRegistration();
                            } else {
                                CommonUtility.showErrorDialog(getActivity(),
                                        getString(R.string.error_title),
                                        getString(R.string.error_response_error));
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            // A transport failure shows the network error dialog only; no
                            // preference is written and GCM registration is not attempted.
                            CommonUtility.showErrorDialog(getActivity(),
                                    getString(R.string.error_no_network_tittle),
                                    getString(R.string.error_network_error));
                        }
                    });
        } else {
            CommonUtility.showErrorDialog(getActivity(),
                    getString(R.string.error_offline),
                    getString(R.string.error_internet_offline));
        }
    }

    /**
     * The guard amounts to "no dialog yet, or the current one is not showing". Yes runs
     * registerDevice first, which builds its request body synchronously, then clears user details
     * and resets the row at once, so the row reads logged out before the server answers. No closes
     * without any change.
     */
    public void showConfirmLogoutDialog() {
        if ((mAlertDialog != null && !mAlertDialog.isShowing())
                || (mAlertDialog == null)) {
            mAlertDialog = new AlertDialog.Builder(getActivity()).create();
            mAlertDialog.setTitle(getString(R.string.confirm_logout_title));
            mAlertDialog.setMessage(getString(R.string.confirm_logout));
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            registerDevice();
                            CommonUtility.clearUserDetails(getActivity());
                            resetLoginStatus();
                        }
                    });
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mAlertDialog.show();
        } else {
            // Reached when another dialog from this fragment is still on screen; nothing new is
            // shown.
            Log.i(TAG, "An Alert message is already present...");
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * On each resume, the "facebook_state" preference (1 or 0) and the Facebook row are brought in
     * line with the active Session. The login row is only ever reset here, never set, so a logout
     * made elsewhere shows up, while setting the row happens in onViewCreated or onActivityResult.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Log.d(TAG, "session is valid");
            PreferenceHelper.storePrefInt(getActivity(),
                    "facebook_state", 1);
            setFacebookStatus();
        } else {
            PreferenceHelper.storePrefInt(getActivity(),
                    "facebook_state", 0);
            resetFacebookStatus();
            Log.d(TAG, "onResume : session s not accessible");
        }
        if (!CommonUtility.isUserLoggedIn(getActivity())) {
            resetLoginStatus();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    /**
     * Uses the same shared-dialog guard as the logout dialog. Yes always stores "facebook_state" 0
     * and redraws Connect; it also closes the session and clears its token when an active session
     * exists.
     */
    public void showFacebookDisconnectDialog() {
        if ((mAlertDialog != null && !mAlertDialog.isShowing())
                || (mAlertDialog == null)) {
            mAlertDialog = new AlertDialog.Builder(getActivity()).create();
            mAlertDialog.setTitle(getString(R.string.confirm_disconnect_title));
            mAlertDialog.setMessage(getString(R.string.confirm_disconnect));
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Session.getActiveSession() != null) {
                                Session.getActiveSession()
                                        .closeAndClearTokenInformation();
                                PreferenceHelper.storePrefInt(getActivity(),
                                        "facebook_state", 0);
                                resetFacebookStatus();

                            } else {
                                Log.d(TAG, "Session is null");
                                PreferenceHelper.storePrefInt(getActivity(),
                                        "facebook_state", 0);
                                resetFacebookStatus();
                            }
                        }
                    });
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mAlertDialog.show();
        } else {
            Log.i(TAG, "An Alert message is already present...");
        }
    }

    public void showTwitterDisconnectDialog() {
        if ((mAlertDialog != null && !mAlertDialog.isShowing())
                || (mAlertDialog == null)) {
            mAlertDialog = new AlertDialog.Builder(getActivity()).create();
            mAlertDialog.setTitle(getString(R.string.confirm_disconnect_title));
            mAlertDialog.setMessage(getString(R.string.confirm_disconnect));
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out through TwitterConnect and then redraws the row directly,
                            // without waiting for a PostListener callback.
                            mTwitterConnect.logout();
                            resetTwitterStatus();
                        }
                    });
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mAlertDialog.show();
        } else {
            Log.i(TAG, "An Alert message is already present...");
        }
    }

    /**
     * Returns null rather than an empty list, so callers must handle null for this fragment.
     */
    @Override
    public ArrayList<Integer> getSelectedIds() {
        return null;
    }

    public void shaked() {
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Always true for this fragment.
     */
    @Override
    public boolean shouldShowBottomBarFront() {
        return true;
    }
    
    /**
     * Inflates without attaching to the container; the rows are found and wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_settings, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the status checks below because the Twitter check calls it. Only
        // connected states are drawn here; otherwise each row keeps what the layout inflated.
        mTwitterConnect = new TwitterConnect(getActivity());
        if (CommonUtility.isUserLoggedIn(getActivity())) {
            setLoginStatus();
        }
        // Uses the Session-based check below, not the CommonUtility check used when the Facebook
        // row is tapped.
        if (isFacebookConnected()) {
            setFacebookStatus();
        }
        if(mTwitterConnect.isTwitterConnected()){
            setTwitterStatus();
        }
        
        LinearLayout layoutLogin = (LinearLayout) getView().findViewById(
                R.id.settings_login);
        layoutLogin.setOnClickListener(mBtnListener);
        
        LinearLayout layoutFacebook = (LinearLayout) getView().findViewById(
                R.id.settings_fb_connect);
        layoutFacebook.setOnClickListener(mBtnListener);

        LinearLayout layoutTwitter = (LinearLayout) getView().findViewById(
                R.id.settings_tweet_connect);
        layoutTwitter.setOnClickListener(mBtnListener);
        LinearLayout playInBackground = (LinearLayout) view
                .findViewById(R.id.layout_play_in_bg);
        playInBackground.setOnClickListener(mBtnListener);
        setPlayinBackgroundUI(playInBackground);
    }

    /**
     * True only when an active Session exists and is open; a null session counts as not connected.
     */
    private boolean isFacebookConnected() {
        boolean returnVal = false;
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Log.d(TAG, "session is valid");
            returnVal = true;
        }
        return returnVal;
    }
    /**
     * Draws the connected Twitter state: "Connected" in teal, the on icon and the close button. It
     * and resetTwitterStatus write the same three views.
     */
    private void setTwitterStatus() {
        Log.d(TAG, "setTwitterStatus");
        String status = "Connected";
        ImageView btnLogin = (ImageView) getView().findViewById(
                R.id.settings_tweet_status);
        TextView txtLoginState = (TextView) getView().findViewById(
                R.id.settings_tweet_text);
        ImageView imgLoginIcon = (ImageView) getView().findViewById(
                R.id.settings_tweet_icon);
        txtLoginState.setText(status);
        txtLoginState.setTextColor(getResources().getColor(
                R.color.secondary_teal));
        imgLoginIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.twitter_icon_on));
        btnLogin.setImageDrawable(getResources().getDrawable(
                R.drawable.close_icon_aqua));
    }
    /**
     * Draws the disconnected Twitter state: "Connect" in grey, the off icon and the add button. It
     * runs on logout and on a failed post callback.
     */
    private void resetTwitterStatus() {
        String status = "Connect";
        ImageView btnLogin = (ImageView) getView().findViewById(
                R.id.settings_tweet_status);
        TextView txtLoginState = (TextView) getView().findViewById(
                R.id.settings_tweet_text);
        ImageView imgLoginIcon = (ImageView) getView().findViewById(
                R.id.settings_tweet_icon);
        txtLoginState.setText(status);
        txtLoginState.setTextColor(getResources().getColor(R.color.grey));
        imgLoginIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.twitter_icon_off));
        btnLogin.setImageDrawable(getResources().getDrawable(
                R.drawable.add_icon));
    }
    /**
     * Shows the stored email as the row text, so "email_id" must be stored first; if it was never
     * stored, the text is whatever PreferenceHelper.getPref returns for a missing key.
     */
    private void setLoginStatus() {
        String emailId = PreferenceHelper.getPref(getActivity(),
                "email_id");
        ImageView btnLogin = (ImageView) getView().findViewById(
                R.id.settings_login_status);
        TextView txtLoginState = (TextView) getView().findViewById(
                R.id.settings_login_text);
        ImageView imgLoginIcon = (ImageView) getView().findViewById(
                R.id.settings_login_image);
        txtLoginState.setText(emailId);
        txtLoginState.setTextColor(getResources().getColor(
                R.color.secondary_teal));
        imgLoginIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.login_on));
        btnLogin.setImageDrawable(getResources().getDrawable(
                R.drawable.close_icon_aqua));
    }

    /**
     * Restores the logged-out row: the settings_login string in grey, login_off and the add
     * button.
     */
    private void resetLoginStatus() {
        ImageView btnLogin = (ImageView) getView().findViewById(
                R.id.settings_login_status);
        TextView txtLoginState = (TextView) getView().findViewById(
                R.id.settings_login_text);
        ImageView imgLoginIcon = (ImageView) getView().findViewById(
                R.id.settings_login_image);
        txtLoginState.setText(getString(R.string.settings_login));
        txtLoginState.setTextColor(getResources().getColor(R.color.grey));
        imgLoginIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.login_off));
        btnLogin.setImageDrawable(getResources().getDrawable(
                R.drawable.add_icon));
    }
    
    /**
     * Draws the Facebook connected state, the same three-view scheme as the Twitter row, with
     * "Connected" in teal.
     */
    private void setFacebookStatus() {
        Log.d(TAG, "setFacebookStatus");
        String status = "Connected";
        ImageView btnLogin = (ImageView) getView().findViewById(
                R.id.settings_fb_status);
        TextView txtFbState = (TextView) getView().findViewById(
                R.id.settings_fb_text);
        ImageView imgfbIcon = (ImageView) getView().findViewById(
                R.id.settings_fb_icon);
        txtFbState.setText(status);
        txtFbState.setTextColor(getResources().getColor(R.color.secondary_teal));
        imgfbIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.facebook_icon_on));
        btnLogin.setImageDrawable(getResources().getDrawable(
                R.drawable.close_icon_aqua));
    }

    /**
     * Draws the Facebook disconnected state with "Connect" in grey, the off icon and the add
     * button. It runs on cancel, on confirmed disconnect and on resume without an open session.
     */
    private void resetFacebookStatus() {
        String status = "Connect";
        ImageView btnLogin = (ImageView) getView().findViewById(
                R.id.settings_fb_status);
        TextView txtFbState = (TextView) getView().findViewById(
                R.id.settings_fb_text);
        ImageView imgfbIcon = (ImageView) getView().findViewById(
                R.id.settings_fb_icon);
        txtFbState.setText(status);
        txtFbState.setTextColor(getResources().getColor(R.color.grey));
        imgfbIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.facebook_icon_off));
        btnLogin.setImageDrawable(getResources().getDrawable(
                R.drawable.add_icon));
    }
    
}
