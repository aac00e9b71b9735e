/*
 * Runs a Facebook login, or posts a text message to the user's feed, and reports the outcome to
 * the calling activity through setResult and finish. onCreate picks the mode from the
 * "extra_message" extra: a non-empty message means share, otherwise just connect. Both modes open
 * a Session whose status callback drives the rest. In connect mode an opened session ends the
 * activity with RESULT_OK. In share mode control moves through publishStory and
 * checkSessionAndPost until the session holds publish_actions, then publishAction posts to
 * me/feed. A closed session ends the activity with RESULT_CANCELED, and each opened or closed
 * state is stored as facebook_state 1 or 0.
 */
package com.zalbevel.audvisorapp.android.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Facebook;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookController extends ZalbevelBaseActivity {

    private static final String TAG = FacebookController.class.getSimpleName();
    private Intent mIntent;
    private ArrayList<Integer> mRecieverId;
    private UiLifecycleHelper uiHelper;
    private String mMeassge;
    /**
     * Static, so one value is shared by every instance of this activity; onCreate sets it on each
     * launch, onDestroy clears it, and the status callback reads it to choose between sharing and
     * finishing.
     */
    private static boolean mShare = false;
    ProgressDialog dialog;
    private List<String> permissions;
    private Facebook facebook;
    /**
     * Runs on every state change of a session it was added to, so it re-enters after each login
     * and each permission request. onSessionStateChange handles a closed state first; the branches
     * below act only on an opened session.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d(TAG, "In CALL");
            onSessionStateChange(state);
            if (session != null && state.isOpened()) {
                if (mShare) {
                    Log.d(TAG, "Session is opened" + session.getPermissions());
                    // In share mode a read-only login comes back here without publish_actions.
                    // publishStory then finds the session open and asks for publish permission,
                    // and the grant brings control back to this check, which now posts.
                    if (session.getPermissions().contains("publish_actions")) {
                        Log.d(TAG, "Starting share");
                        publishAction(session);
                    } else {
                        Log.d(TAG, "Session dont have permissions");
                        publishStory();
                    }
                } else {
                    Log.d(TAG, "Share state is false");
                    mIntent = new Intent();
                    // In connect mode an opened session is all the caller needs, so an empty
                    // intent is returned with RESULT_OK.
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                }
            } else {
                Log.d(TAG, "Invalid fb Session");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mIntent = new Intent();
        // The same extra key carries the outgoing message here and the result text in the intent
        // handed back.
        mMeassge = getIntent().getStringExtra("extra_message");
        if (!TextUtils.isEmpty(mMeassge)) {
            mShare = true;
            Log.d(TAG, "Sharing Text is:" + mMeassge);
        } else {

            mShare = false;
        }

        // Neither back nor an outside touch can cancel it, so it stays up until the request
        // callback in publishAction dismisses it.
        dialog = new ProgressDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The helper gets the status callback and receives each lifecycle call below, including
        // onActivityResult, so the session follows this activity.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        // me/feed needs publish_actions; email is removed again in checkSessionAndPost before the
        // publish request.
        permissions = new ArrayList<String>();
        permissions.add("publish_actions");
        permissions.add("email");
        facebook = new Facebook(getResources().getString(R.string.facebook_app_id));


        if (mShare) {
            shareThroughFacebook();
        } else {
            getConnectedToFacebook();
        }
    }

    private void publishStory() {
        Log.d(TAG, "Inside publishStory()");
        // An already open session is reused; otherwise a read login starts, and the status
        // callback returns here once the session opens.
        Session session = Session.getActiveSession();
        if (session != null && session.getState().isOpened()) {
            Log.d(TAG, "Session is NOT null");
            Log.d(TAG, "Session info - " + session);
            checkSessionAndPost();
        } else {
            Log.d(TAG, "Session is null");

            Session currentSession = new Session(FacebookController.this);
            Session.setActiveSession(currentSession);
            currentSession.addCallback(callback);
            Log.d(TAG, "Session info - " + currentSession);
            try {
                Log.d(TAG, "Opening session for read");
                // An UnsupportedOperationException is only logged, and the activity stays open
                // with no result set.
                currentSession.openForRead(new Session.OpenRequest(FacebookController.this));
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
                Log.d(TAG, "Exception Caught");
            }
        }

    }

    private void checkSessionAndPost() {
        Log.d(TAG, "checkSessionAndPost ");
        Session currentSession = Session.getActiveSession();
        currentSession.addCallback(callback);
        Log.d(TAG, "Session Permissions Are - " + currentSession.getPermissions());
        // Posting to me/feed needs publish_actions. Without it, new publish permissions are
        // requested and the callback runs again when the request completes. A publish request
        // takes no read permission, so email is left out of it.
        if (currentSession.getPermissions().contains("publish_actions")) {
            publishAction(currentSession);
        } else {
            permissions.remove("email");
            currentSession
                    .requestNewPublishPermissions(new Session.NewPermissionsRequest(FacebookController.this, permissions));
        }
    }


    private void publishAction(Session currentSession) {

        Log.d(TAG, "Inside publishAction()");
        dialog.setMessage("Please wait...");
        dialog.show();

        // The post carries the app name and the message taken from the launching intent.
        final Bundle postParams = new Bundle();
        postParams.putString("name", getString(R.string.app_name));
        postParams.putString("message", mMeassge);
        Request.Callback callback = new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                dialog.dismiss();
                FacebookRequestError error = response.getError();
                // On error, Facebook's user-facing text is returned when present, else the fixed
                // fallback below, under extra_message with RESULT_CANCELED.
                if (error != null) {
                    Log.d(TAG, "Facebook error - " + error.getErrorMessage());
                    Log.d(TAG, "Error code - " + error.getErrorCode());
                    Log.d(TAG, "JSON Response - " + error.getRequestResult());
                    Log.d(TAG, "Error Category - " + error.getCategory());
                    String errMessage = error.getErrorUserMessage();
                    if (TextUtils.isEmpty(errMessage)) {
                        errMessage = "We had trouble sending your message. Try again in a few minutes.";

                    }
                    mIntent = new Intent();
                    mIntent.putExtra("extra_message", errMessage);
                    setResult(RESULT_CANCELED, mIntent);
                    Log.d(TAG, "Duplicate sharing");
                    finish();

                } else {
                    Log.d(TAG, "Sharing success");
                    mIntent = new Intent();
                    mIntent.putExtra("extra_message", getString(R.string.share_success_facebook));
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                }
            }
        };

        // The POST runs on a background task; the callback above runs when it completes and
        // finishes the activity on success and on error alike.
        Request request = new Request(currentSession, "me/feed", postParams, HttpMethod.POST, callback);

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    public void shareThroughFacebook() {
        publishStory();
    }

    private void getConnectedToFacebook() {
        Session currentSession = new Session(FacebookController.this);
        Session.setActiveSession(currentSession);
        currentSession.addCallback(callback);
        Log.d(TAG, "Session info - " + currentSession);
        try {
            Log.d(TAG, "Opening session for read");
            currentSession.openForRead(new Session.OpenRequest(FacebookController.this));
            Log.d(TAG, "Printing this line...");
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
            Log.d(TAG, "Exception Caught");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Session session = Session.getActiveSession();
        // Stores facebook_state again when the screen returns while a session is already open.
        if (session != null && session.isOpened()) {
            onSessionStateChange(session.getState());
        }
        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShare = false;
        Log.d(TAG, "onDestroy");
        uiHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login and permission screens report back here; the helper passes the result to the
        // active session so the status callback can run. The dialog callback only logs.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e(TAG, String.format("Error: %s", error.toString()));
                String postId = FacebookDialog.getNativeDialogPostId(data);
                Log.d(TAG, "POST ID: " + postId);
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i(TAG, "FaceBook Sharing Success!");
            }
        });
    }

    /**
     * Opened stores 1 and closed stores 0 under "facebook_state"; any other state stores nothing.
     * A closed session also ends the activity with RESULT_CANCELED and "interrupted", in either
     * mode.
     */
    private void onSessionStateChange(SessionState state) {
        Log.d(TAG, "onSessionStateChange");
        if (state.isOpened()) {
            Log.d(TAG, "Logged in... STATE : " + state.name());
            PreferenceHelper.storePrefInt(getApplicationContext(), "facebook_state", 1);

        } else if (state.isClosed()) {
            Log.d(TAG, "Logged out.. STATE : " + state.name());
            PreferenceHelper.storePrefInt(getApplicationContext(), "facebook_state", 0);
            mIntent = new Intent();
            mIntent.putExtra("extra_message", "interrupted");
            setResult(Activity.RESULT_CANCELED, mIntent);
            finish();

        }
    }
}
