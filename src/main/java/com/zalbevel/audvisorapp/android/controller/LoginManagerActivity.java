package com.zalbevel.audvisorapp.android.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zalbevel.audvisorapp.android.model.Consumer;
import com.zalbevel.audvisorapp.android.model.ErrorHandler;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.flurry.android.FlurryAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * LoginManagerActivity is the activity which controls the views for login page and signup page
 * and consumer backend services such as login, signup and password recovery
 *
 */
public class LoginManagerActivity extends ZalbevelBaseActivity {

    /**
     * TAG of the current class
     */
    private static final String TAG = LoginManagerActivity.class.getSimpleName();

    /**
     * UrlCostants is used to retrieve the backend api urls based on the sent request
     */
    private UrlConstants mUrlConstants;

    /**
     * Intent which will carry the backend response to LoginManager's caller activity
     */
    private Intent mIntent;

    /**
     * boolean indicator as to whether consumer age is below the age limit
     * This value must be 'false' to proceed with the sign up service against backend
     */
    private boolean mUserBelowAge = true;

    /**
     * Error handler that translates any backend error code to corresponding constant message
     */
    private ErrorHandler mError;


    /**
     * mBtnListener is the onclick listener for all the Buttons in the LoginManagerActivity
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        // One listener serves all three layouts. Each setContentView replaces every view, so each
        // show*Screen method must bind this listener again through its own init method, or the new
        // buttons do nothing.
        @Override
        public void onClick(View view){
            switch (view.getId()){
                /** Finish current activity when Close button is pressed */
                case R.id.img_close:
                    // mIntent has no extras on this path; only storeDetails fills it.
                    setResult(RESULT_CANCELED, mIntent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.pull_up);
                    break;

                /** Sign in to explore when SignIn button is pressed */
                case R.id.btn_sign_in:
                    consumerSignIn();
                    break;

                /** Display password recovery view */
                case R.id.txt_login_forgot_password:
                    showPasswordRecoveryScreen();
                    break;

                /**
                 * Display sign up view when sign up button is pressed
                 * Log FlurryAgent
                 */
                case R.id.btn_signup_link:
                    FlurryAgent.logEvent(Constants.EVENT_SIGN_UP_SCREEN_SIGN_UP_BTN_PRESSED);
                    showSignupScreen();
                    break;

                /** Display sign in view when sign in link is pressed */
                case R.id.txt_signin_link:
                    FlurryAgent.logEvent(Constants.EVENT_SIGN_UP_SCREEN_HAVE_ACCOUNT);
                    showLoginScreen();
                    break;

                /** Call for sign up service when sign_up button is pressed */
                case R.id.btn_sign_up:
                    consumerSignUp();
                    break;

                /** Send password recovery request when submit button is pressed */
                case R.id.btn_pr_submit:
                    submitMailId();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * This method will validate the mail id entered in the forgot password page
     * and submit the password recovery request.
     */
    private void submitMailId(){
        EditText txtUser = (EditText) findViewById(R.id.txt_recover_emailid);

        // The empty check comes first so a blank field gets its own message. matches() requires
        // the whole text to be an address, so surrounding spaces fail.
        if(TextUtils.isEmpty(txtUser.getText())){
            CommonUtility.showErrorDialog(this, getString(R.string.error_title),
                    getString(R.string.error_empty_mail_id));
        }else {
            if (Patterns.EMAIL_ADDRESS.matcher(txtUser.getText().toString()).matches()){
                submitPasswordRecoveryRequest(txtUser.getText().toString());
            }else {
                CommonUtility.showErrorDialog(this, getString(R.string.error_title),
                        getString(R.string.error_invalid_emailid));
            }
        }
    }

    /**
     * This method will call the JsonCreator to create a password recovery request json.
     * Then the created json will make a password recovery request call to server.
     * @param emailId
     *                is the mail id that need to pass on to backend
     */
    private void submitPasswordRecoveryRequest(String emailId) {
        // The progress dialog opens only after the connectivity check, so the offline branch shows
        // no dialog.
        if(CommonUtility.isInternetAvailable(this)) {
            CommonUtility.showCustomProgressDialog(this, true);

            JSONObject jsonObject = new JsonCreator().getPassRecoveryJson(emailId);
            RequestHandler.getInstance().sendRequestWithBody(Request.Method.PUT, mUrlConstants
                    .getPasswordRecoveryApi(), TAG, jsonObject, new RequestHandler
                    .JsonRequestCompletedCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    if(CommonUtility.isErrorJson(JsonParser.getJsonStringValue("type", response))){
                        handleError(response.toString());
                    }else {
                        CommonUtility.showSuccessAlert(LoginManagerActivity.this, getString(R.string
                                .status_submit_complete));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // Any transport or HTTP failure shows the same generic message; the error
                    // details are not shown.
                    CommonUtility.showErrorDialog(LoginManagerActivity.this, getString(R.string
                            .error_offline), getString(R.string.error_response_error));
                }
            });
        }else {
            CommonUtility.showErrorDialog(this, getString(R.string.error_offline), getString(R
                    .string.error_internet_offline));
        }
    }

    /**
     * This method will display the UI for forgot password.
     */
    private void showPasswordRecoveryScreen() {
        // The new layout drops the previous views. initButtons must follow to bind the close and
        // submit buttons of this layout.
        setContentView(R.layout.forgot_password_page);
        // Window attributes are applied on every screen switch: top gravity, LoginAnimation and
        // full width.
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_VERTICAL;
        getWindow().getAttributes().windowAnimations = R.style.LoginAnimation;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        initButtons();
    }


    /**
     * This method will register the click listener to buttons in forgot password view.
     */
    private void initButtons() {
        ImageView btnClose = (ImageView) findViewById(R.id.img_close);
        btnClose.setOnClickListener(mBtnListener);

        Button btnSubmit = (Button) findViewById(R.id.btn_pr_submit);
        btnSubmit.setOnClickListener(mBtnListener);
    }

    /**
     * This method will process the consumer sign up request.
     * First it will valid all the data from input fields,
     * if success then it will proceed to sign up service.
     */
    private void consumerSignUp() {

        // The checks run in this order: empty fields, email format, password match, age. The first
        // one that fails shows its dialog and stops.
        EditText txtUser = (EditText) findViewById(R.id.txt_signup_emailid);
        EditText txtPass = (EditText) findViewById(R.id.txt_signup_password);
        EditText txtConfirmPass = (EditText) findViewById(R.id.txt_signup_confirm_password);

        if(TextUtils.isEmpty(txtUser.getText()) || TextUtils.isEmpty(txtPass.getText()) || TextUtils.isEmpty(txtConfirmPass
                .getText())){
            CommonUtility.showErrorDialog(this, getString(R.string.error_title), getString(R.string
                            .error_emmpty_fields));
        }else {
            if (Patterns.EMAIL_ADDRESS.matcher(txtUser.getText().toString()).matches()) {
                final String emailId = txtUser.getText().toString();
                final String password = txtPass.getText().toString();
                String confirmPassword = txtConfirmPass.getText().toString();
                // This is an exact, case-sensitive comparison with no trimming.
                if(confirmPassword.equals(password)){
                    // mUserBelowAge starts true, so sign-up stays blocked until the age checkbox
                    // or its label sets it false.
                    if(mUserBelowAge) {
                        CommonUtility.showErrorDialog(LoginManagerActivity.this, getString(R
                                        .string.error_title),
                                getString(R.string.age_limit_alert));

                    }else {
                        proceedToSignUp(emailId, password);
                    }
                }else {
                    CommonUtility.showErrorDialog(LoginManagerActivity.this, getString(R.string
                            .error_title), getString(R.string.error_reenter_password));
                }
            }else{
                CommonUtility.showErrorDialog(LoginManagerActivity.this, getString(R.string
                        .error_title), getString(R.string.error_invalid_emailid));
            }
        }
    }

    /**
     * This method will process sign up service request to backend with user details.
     * @param email_id
     *                 is the user email id to be sent to backend
     * @param password
     *                 is the  user password to be sent to backend
     */
    private void proceedToSignUp(String email_id, String password) {
        CommonUtility.showCustomProgressDialog(this, true);
        if(CommonUtility.isInternetAvailable(this)) {
            // Sign-up reuses getConsumerSigninJson for its body; only the endpoint differs from
            // sign-in.
            JSONObject signInJson = new JsonCreator().getConsumerSigninJson(this, email_id, password);
            RequestHandler.getInstance().sendRequestWithBody(Request.Method.POST,
                    mUrlConstants.getConsumerSignupApi(),
                    TAG, signInJson, new RequestHandler.JsonRequestCompletedCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    // The server can report a failure in a successful HTTP response. A "type"
                    // value accepted by isErrorJson sends the body to handleError instead of being
                    // parsed as a Consumer.
                    if(CommonUtility.isErrorJson(JsonParser.getJsonStringValue("type", response))){
                        handleError(response.toString());
                    }else {
                        Consumer consumer = (Consumer) JsonParser.parseResponseToObject(response, Consumer.class);
                        storeDetails(consumer);
                        CommonUtility.cancelProgressDialog();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    CommonUtility.showErrorDialog(LoginManagerActivity.this, getString(R.string
                                    .error_no_network_tittle),
                            getString(R.string.error_network_error));
                }
            });
        }else {
            CommonUtility.showErrorDialog(this, getString(R.string.error_offline),
                    getString(R.string.error_internet_offline));
        }
    }

    /**
     * This method will process the consumer sign in request.
     * First it will valid all the data from input fields,
     * if success then it will proceed to sign in service.
     */
    private void consumerSignIn() {

        EditText txtUser = (EditText) findViewById(R.id.txt_login_email);
        EditText txtPass = (EditText) findViewById(R.id.txt_login_password);

        // Sign-in checks only emptiness and email format; the password has no further rule here.
        if(TextUtils.isEmpty(txtUser.getText()) || TextUtils.isEmpty(txtPass.getText())){
            CommonUtility.showErrorDialog(this, getString(R.string.error_title),
                    getString(R.string.error_emmpty_fields));
        }else {
            if (Patterns.EMAIL_ADDRESS.matcher(txtUser.getText().toString()).matches()) {
                final String emailId = txtUser.getText().toString();
                final String password = txtPass.getText().toString();
                proceedToSignIn(emailId, password);

            }else {
                CommonUtility.showErrorDialog(LoginManagerActivity.this, getString(R.string
                        .error_title), getString(R.string.error_invalid_emailid));
            }
        }
    }


    /**
     * This method will process sign in service request to backend with user details.
     * @param email_id
     *                 is the user email id to be sent to backend
     * @param password
     *                 is the  user password to be sent to backend
     */
    private void proceedToSignIn(String email_id, String password) {
        CommonUtility.showCustomProgressDialog(this, true);
        if(CommonUtility.isInternetAvailable(this)) {
            // This uses the same body builder as sign-up, sent to the sign-in endpoint.
            JSONObject signInJson = new JsonCreator().getConsumerSigninJson(this, email_id, password);
            RequestHandler.getInstance().sendRequestWithBody(Request.Method.POST,
                    mUrlConstants.getConsumerSigninApi(),
                    TAG, signInJson, new RequestHandler.JsonRequestCompletedCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    if(CommonUtility.isErrorJson(JsonParser.getJsonStringValue("type", response))){
                        handleError(response.toString());
                    }else {
                        Consumer consumer = (Consumer) JsonParser.parseResponseToObject(response, Consumer.class);
                        storeDetails(consumer);
                        CommonUtility.cancelProgressDialog();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    CommonUtility.showErrorDialog(LoginManagerActivity.this, getString(R.string
                                    .error_no_network_tittle),
                            getString(R.string.error_network_error));
                }
            });
        }else {
                CommonUtility.showErrorDialog(this, getString(R.string.error_offline),
                        getString(R.string.error_internet_offline));
        }
    }

    /**
     * This method will store the details of consumer obtained from backend response in device
     * localstorage.
     * @param consumer
     *                 is the instance of {@see com.zalbevel.audvisorapp.android.model.Consumer}
     *                 which holds details of consumer.
     */
    private void storeDetails(Consumer consumer) {
        // user_id and email_id are persisted before returning. The caller receives only email_id
        // in the result intent.
        PreferenceHelper.storePrefInt(this, "user_id", consumer.getId());
        PreferenceHelper.storePrefString(this, "email_id",consumer.getEmailId());

        mIntent.putExtra("email_id", consumer.getEmailId());
        setResult(RESULT_OK, mIntent);
        // finish only schedules the close, so the caller's cancelProgressDialog still runs after
        // this returns.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.pull_up);
    }

    /**
     * This method will display sign up UI and register onClickListeners for buttons to handle
     * sign up activity.
     */
    private void showSignupScreen() {
        setContentView(R.layout.sign_up_page);

        // Checked means the user is at or above the age limit. The flag is not reset when this
        // layout is inflated again; it keeps the last value set.
        final CheckBox checkBox = (CheckBox) findViewById(R.id.check_age);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mUserBelowAge = false;
                }else {
                    mUserBelowAge = true;
                }
            }
        });

        TextView txtAge = (TextView) findViewById(R.id.txt_age_label);
        txtAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked also fires the listener above, so both paths leave the flag matching
                // the box.
                if (checkBox.isChecked()){
                    checkBox.setChecked(false);
                    mUserBelowAge = true;
                }else {
                    checkBox.setChecked(true);
                    mUserBelowAge = false;
                }
            }
        });

        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_VERTICAL;
        getWindow().getAttributes().windowAnimations = R.style.LoginAnimation;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        initSignUpButtons();
    }

    /**
     * This method will register the onClick listeners for the buttons in Sign up view.
     */
    private void initSignUpButtons(){
        ImageView btnClose = (ImageView) findViewById(R.id.img_close);
        btnClose.setOnClickListener(mBtnListener);

        Button btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(mBtnListener);
    }


    /**
     * This method will display sign in UI and register onClickListeners for buttons to handle
     * user sign in service.
     */
    private void showLoginScreen() {
        // These attributes belong to the window, not the layout, so setting them before
        // setContentView gives the same result as setting them after.
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_VERTICAL;
        getWindow().getAttributes().windowAnimations = R.style.LoginAnimation;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setContentView(R.layout.sign_in_page);
        initSignInButtons();

    }

    /**
     * This method will register the onClick listeners for the buttons in Sign in view.
     */
    private void initSignInButtons(){
        Log.d(TAG, "initSignInButtons");
        ImageView btnClose = (ImageView) findViewById(R.id.img_close);
        btnClose.setOnClickListener(mBtnListener);

        Button btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(mBtnListener);

        TextView passwordRecoveryText = (TextView) findViewById(R.id.txt_login_forgot_password);
        passwordRecoveryText.setOnClickListener(mBtnListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first layout offers only the links to the sign-in and sign-up screens, plus close.
        setContentView(R.layout.sign_in_into_page);

        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_VERTICAL;
        getWindow().getAttributes().windowAnimations = R.style.LoginAnimation;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // Both are created before any listener can fire. The request methods read mUrlConstants,
        // and the close, back and success paths use mIntent.
        mUrlConstants = new UrlConstants(this);
        mIntent = new Intent();
        init();
    }

    /**
     * This method will register the onclick listeners for the buttons in the login manager
     */
    private void init() {
        TextView txtLogin = (TextView) findViewById(R.id.txt_signin_link);
        txtLogin.setOnClickListener(mBtnListener);

        Button btnSignUp = (Button) findViewById(R.id.btn_signup_link);
        btnSignUp.setOnClickListener(mBtnListener);

        ImageView btnClose = (ImageView) findViewById(R.id.img_close);
        btnClose.setOnClickListener(mBtnListener);
    }

    /**
     * This method handle any error response from backend.
     * First it parse the error response string to {@see com.zalbevel.audvisorapp.android
     * .model.ErrorHandler} object and check the key in it to find the corresponding error message.
     * Then it display that error message in new Alert.
     * And if the error key didn't match with the pre stored keys show default error message.
     * @param response
     *                 has the backend error response string
     */
    private void handleError(String response) {
        // The progress dialog is cancelled here, which covers the error path of every request
        // callback.
        mError = (ErrorHandler) JsonParser.parseStringToObject(response, ErrorHandler.class);
        CommonUtility.cancelProgressDialog();
        Log.d(TAG, "Response Error has Occurred");

        int errorCode = mError.getCode();
        boolean handled = false;

        Map<Integer, String> errorCodes = mError.getErrorCodes();
        // Integer keys unbox against the int errorCode, so values are compared, not references.
        // Map keys are unique, so at most one dialog is shown.
        for (Map.Entry<Integer, String> error : errorCodes.entrySet()) {

            if (error.getKey() == errorCode) {
                handled = true;
                CommonUtility.showErrorDialog(this, getString(R.string.error_title), error.getValue());
            }
        }
        // A code with no entry in the map falls back to the generic response error message.
        if(!handled) {
            CommonUtility.showErrorDialog(this,
                    getString(R.string.error_title), getResources().getString(R
                            .string.error_response_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, mIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.pull_up);
    }
}
