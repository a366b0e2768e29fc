/*
 * Checks the login paths that need a second step: a user whose login shows the passcode dialog,
 * and a user whose password has expired. The tests act on the dialog's buttons and the form's
 * fields. They then read the requests recorded by app.standIn, the user data saved in the
 * AccountManager, and the state held by app.identity().
 */
package com.dalvilio.cloudmobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.standin.IdentityApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two-factor at login and the expired password. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorAndExpiredPasswordTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The passcode dialog the login shows after the 401 two-factor answer. */
    private AlertDialog passcodeDialog(Activity login) {
        // Takes the most recent AlertDialog Robolectric saw, so it must be called after the dialog
        // is shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.multi_factor_dialog_title_txt),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static EditText passcodeField(AlertDialog dialog) {
        // The passcode input is the first child of the dialog's android.R.id.custom frame, where
        // AlertDialog places a custom view.
        return (EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    @Test
    public void passcodeCompletesTheLoginWithTheSession() {
        IdentityApi.User user = app.identity().mfaUser;
        Activity login = app.loginAs(user).get();
        assertTrue(login instanceof LoginActivityV2);
        AlertDialog dialog = passcodeDialog(login);
        passcodeField(dialog).setText(user.passcode);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(app.follow().get() instanceof MainActivity);
        // The last POST to /v2.0/tokens carries the passcode and an X-SessionId header starting
        // with mfa-. The saved account records both factors under authenticatedBy.
        CloudStandIn.Call passcode = app.standIn.lastCall("POST", "/v2.0/tokens");
        assertTrue(passcode.body.contains("\"RAX-AUTH:passcodeCredentials\":{\"passcode\":\"" + user.passcode + "\"}"));
        assertTrue(passcode.header("X-SessionId").startsWith("mfa-"));
        assertEquals("PASSWORD, PASSCODE", AccountManager.get(RuntimeEnvironment.getApplication())
                .getUserData(new Account(user.name, "com.dalvilio.cloudmobile"), "authenticatedBy"));
    }

    @Test
    public void resendAsksAgainAndAWrongPasscodeShowsItsError() {
        IdentityApi.User user = app.identity().mfaUser;
        Activity login = app.loginAs(user).get();
        // The neutral button asks for a new code. A toast confirms it, and mfaSessions grows to
        // two: the first login plus the resend.
        passcodeDialog(login).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.follow();
        assertEquals(login.getString(R.string.multi_factor_sms_resending_code), ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.identity().mfaSessions.size());

        AlertDialog again = passcodeDialog(login);
        // A wrong code keeps the user on LoginActivityV2 and shows the wrong-code toast.
        passcodeField(again).setText("000000");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.follow().get() instanceof LoginActivityV2);
        assertEquals(login.getString(R.string.login_multifactor_saved_account_user_other_otp_code_error_txt),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredPasswordSwitchesTheFormAndLogsInWithTheNewOne() {
        IdentityApi.User user = app.identity().expiredUser;
        Activity login = app.loginAs(user).get();
        assertTrue(login instanceof LoginActivityV2);
        // For an expired password, the form shows the new-password field and the expired notice,
        // and the login button's text becomes the change-password confirm text.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_new_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_expired_tv).getVisibility());
        Button button = login.findViewById(R.id.login_btn);
        assertEquals(login.getString(R.string.login_change_pwd_confirm_btn_txt), button.getText().toString());

        app.type(login, R.id.new_password_et, "Brand-new-pass2");
        assertTrue(app.tap(login, R.id.login_btn).get() instanceof MainActivity);
        // The change-password request carries the new password, the identity now holds it as
        // user.password, and the last token request logs in with it.
        CloudStandIn.Call change = app.standIn.lastCall("POST", "/v2.0/users/RAX-AUTH/change-pwd");
        assertTrue(change.body.contains("\"newPassword\":\"Brand-new-pass2\""));
        assertEquals("Brand-new-pass2", user.password);
        assertTrue(app.standIn.lastCall("POST", "/v2.0/tokens").body.contains("Brand-new-pass2"));
    }
}
