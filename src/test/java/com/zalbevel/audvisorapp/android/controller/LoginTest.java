/*
 * Drives LoginManagerActivity through Robolectric. Each test builds the screen with open, which
 * clicks a link to choose the sign-up or sign-in form, fills fields by id and presses a button. It
 * then reads the outcome from the newest alert dialog, or from the finished activity's result and
 * the stored preferences. The tap helper keeps the test in step with the screen: it records the
 * latest alert before the click and polls until a different one appears, so slow server replies
 * are awaited rather than slept on. Most tests call AppHost.start first, and tearDown stops it
 * after every test.
 */
package com.zalbevel.audvisorapp.android.controller;

import static com.zalbevel.audvisorapp.android.controller.HomeTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zalbevel.audvisorapp.android.AppHost;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign in, sign up and password recovery in LoginManagerActivity, opened as the settings
 * tab and the home open it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The activity under test. Each open call replaces it, so the helpers act on the screen opened
     * most recently.
     */
    private LoginManagerActivity screen;

    @After
    public void tearDown() {
        // Runs even when the test already stopped AppHost itself, as offlineAndServerDown does.
        AppHost.stop();
    }

    private void open(int link) {
        // setup takes the activity through create, start and resume, so its views exist before
        // findViewById. A new instance is built on each call, so text typed on an earlier screen
        // does not carry over.
        screen = Robolectric.buildActivity(LoginManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginManagerActivity.class)).setup().get();
        // The link chooses which form shows. The forgot-password text later switches the same
        // instance to the recovery form.
        screen.findViewById(link).performClick();
    }

    /**
     * Replaces the field's whole text, so repeated fills overwrite earlier values, and an empty
     * string clears the field.
     */
    private void type(int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /**
     * fieldChecksComeInTheirOrder relies on each call overwriting all three fields, so no value is
     * left over from the previous step.
     */
    private void signUpFields(String email, String password, String confirm) {
        type(R.id.txt_signup_emailid, email);
        type(R.id.txt_signup_password, password);
        type(R.id.txt_signup_confirm_password, confirm);
    }

    private void signInFields(String email, String password) {
        type(R.id.txt_login_email, email);
        type(R.id.txt_login_password, password);
    }

    /** Taps the button and returns the message of the alert that comes (after the server's reply). */
    private String tap(int button) {
        // getLatestAlertDialog keeps returning the last dialog ever shown, so a new alert can only
        // be told apart from the old one by identity. On the first tap this is null, and any new
        // dialog still differs from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(button).performClick();
        // Waits up to 5000 ms. Local validation alerts appear at once and server-backed ones come
        // after the reply, so both go through the same wait.
        assertTrue(AppHost.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != before));
        return alert();
    }

    private static void assertSays(String start, String shown) {
        // Server messages are checked by prefix. The shown text is passed as the failure message,
        // so a mismatch prints what the screen displayed.
        assertTrue(shown, shown.startsWith(start));
    }

    @Test
    public void signUpStoresTheUserAndReturns() throws Exception {
        Application app = AppHost.start();
        open(R.id.btn_signup_link);
        signUpFields("bea@example.com", "secret2", "secret2");
        // Without the age box ticked, sign-up stops at the age alert, as
        // fieldChecksComeInTheirOrder shows.
        screen.findViewById(R.id.check_age).performClick();
        screen.findViewById(R.id.btn_sign_up).performClick();
        // A successful sign-up finishes the activity instead of showing an alert, so the wait is
        // on isFinishing.
        assertTrue(AppHost.waitFor(5000, screen::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The email goes back to the caller as the email_id extra and is also stored under the
        // same preference key.
        assertEquals("bea@example.com", shadowOf(screen).getResultIntent().getStringExtra("email_id"));
        assertEquals("bea@example.com", PreferenceHelper.getPref(app, "email_id"));
        // The stand-in now holds the account under the stored id.
        int id = PreferenceHelper.getIntPref(app, "user_id");
        // The other tests treat 0 as no stored user, so a non-zero id shows the server's reply was
        // kept.
        assertTrue(id != 0);
        // Signs in over HTTP with the same credentials and compares the returned id, which proves
        // the server holds this account under that id.
        assertEquals(id, SettingsTest.consumer("signin", "bea@example.com", "secret2").get("id").getAsInt());
    }

    @Test
    public void fieldChecksComeInTheirOrder() throws Exception {
        Application app = AppHost.start();
        open(R.id.btn_signup_link);
        // With every field empty, the empty-fields check fires first.
        assertEquals(screen.getString(R.string.error_emmpty_fields), tap(R.id.btn_sign_up));
        // A dotless email with an empty confirm field still gives the empty-fields message, so
        // emptiness is checked before the email format.
        signUpFields("bea@example", "secret2", "");
        assertEquals(screen.getString(R.string.error_emmpty_fields), tap(R.id.btn_sign_up));
        // With all fields filled, the malformed email is reported ahead of the mismatched
        // passwords.
        signUpFields("bea@example", "secret2", "secret3");
        assertEquals(screen.getString(R.string.error_invalid_emailid), tap(R.id.btn_sign_up));
        signUpFields("bea@example.com", "secret2", "secret3");
        assertEquals(screen.getString(R.string.error_reenter_password), tap(R.id.btn_sign_up));
        signUpFields("bea@example.com", "secret2", "secret2");
        // Every field is valid but the age box is unticked.
        assertEquals(screen.getString(R.string.age_limit_alert), tap(R.id.btn_sign_up));
        // The age label ticks the box too; twice leaves it unticked.
        screen.findViewById(R.id.txt_age_label).performClick();
        screen.findViewById(R.id.txt_age_label).performClick();
        assertEquals(screen.getString(R.string.age_limit_alert), tap(R.id.btn_sign_up));

        open(R.id.txt_signin_link);
        signInFields("ann@example.com", "");
        assertEquals(screen.getString(R.string.error_emmpty_fields), tap(R.id.btn_sign_in));
        // The leading space alone makes this address fail the format check.
        signInFields(" ann@example.com", "secret1");
        assertEquals(screen.getString(R.string.error_invalid_emailid), tap(R.id.btn_sign_in));

        // The recovery form has its own empty-field message, error_empty_mail_id.
        screen.findViewById(R.id.txt_login_forgot_password).performClick();
        assertEquals(screen.getString(R.string.error_empty_mail_id), tap(R.id.btn_pr_submit));
        type(R.id.txt_recover_emailid, "ann");
        assertEquals(screen.getString(R.string.error_invalid_emailid), tap(R.id.btn_pr_submit));
        // No check let a request through.
        assertEquals(0, PreferenceHelper.getIntPref(app, "user_id"));
    }

    @Test
    public void serverErrorsAreShownByCode() throws Exception {
        Application app = AppHost.start();
        // Creates the account over HTTP before the screen opens, so the sign-up below collides
        // with it.
        SettingsTest.consumer("signup", "ann@example.com", "secret1");
        open(R.id.btn_signup_link);
        screen.findViewById(R.id.check_age).performClick();
        // The upper-case address is still rejected as taken, so the server compares emails without
        // regard to case.
        signUpFields("ANN@example.com", "secret1", "secret1");
        assertSays("The email you entered is already in use", tap(R.id.btn_sign_up));
        // Three characters pass the local checks, but the server rejects the password for its
        // length.
        signUpFields("bea@example.com", "abc", "abc");
        assertSays("Your password must be at least 6", tap(R.id.btn_sign_up));

        open(R.id.txt_signin_link);
        signInFields("ann@example.com", "secret9");
        assertSays("Your password is not valid", tap(R.id.btn_sign_in));
        // An unknown email. The recovery form below gets the same not-found message.
        signInFields("zed@example.com", "secret1");
        assertSays("We could not find your email", tap(R.id.btn_sign_in));

        screen.findViewById(R.id.txt_login_forgot_password).performClick();
        type(R.id.txt_recover_emailid, "zed@example.com");
        assertSays("We could not find your email", tap(R.id.btn_pr_submit));
        type(R.id.txt_recover_emailid, "ann@example.com");
        // A known email completes the recovery, and the screen finishes after its status alert.
        assertEquals(screen.getString(R.string.status_submit_complete), tap(R.id.btn_pr_submit));
        assertTrue(screen.isFinishing());
        assertEquals(0, PreferenceHelper.getIntPref(app, "user_id"));
    }

    @Test
    public void offlineAndServerDown() throws Exception {
        AppHost.start();
        // Started and stopped at once, so requests reach no server while the network is still
        // reported active.
        AppHost.stop();
        open(R.id.txt_signin_link);
        signInFields("ann@example.com", "secret1");
        // For the same dead server, sign-in shows error_network_error while recovery shows
        // error_response_error.
        assertEquals(screen.getString(R.string.error_network_error), tap(R.id.btn_sign_in));
        screen.findViewById(R.id.txt_login_forgot_password).performClick();
        type(R.id.txt_recover_emailid, "ann@example.com");
        assertEquals(screen.getString(R.string.error_response_error), tap(R.id.btn_pr_submit));

        // Once the default network is inactive, both forms show the offline message instead of the
        // server errors.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertEquals(screen.getString(R.string.error_internet_offline), tap(R.id.btn_pr_submit));
        // A newly opened sign-in screen reports offline too.
        open(R.id.txt_signin_link);
        signInFields("ann@example.com", "secret1");
        assertEquals(screen.getString(R.string.error_internet_offline), tap(R.id.btn_sign_in));
    }
}
