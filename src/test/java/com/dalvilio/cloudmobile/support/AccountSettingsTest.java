/*
 * Drives the support tab's manage-account and account-settings screens under Robolectric and
 * checks what the app started, stored and sent. Helpers reach each screen by tapping through from
 * the support tab, and tapForIntent returns the next activity a tap started. until keeps settling
 * the app, at most 40 rounds, until mStandIn shows a request's effect, so asynchronous calls have
 * finished before the assertions run.
 */
package com.dalvilio.cloudmobile.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.app.features.support.activities.PhonePinConfigActivity;
import com.dalvilio.cloudmobile.app.features.support.fragments.AccountSettingsFragment;
import com.dalvilio.cloudmobile.standin.SupportApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage account (saved logins, switch, add, logout) and account settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Set by openManageAccount; openAccountSettings taps onward from the same activity.
     */
    private Activity mMain;

    private Activity openManageAccount() throws Exception {
        // Starts from the activity that SupportTabTest.openSupportTab returns.
        mMain = SupportTabTest.openSupportTab(app);
        app.tap(mMain, R.id.support_manage_account_tv);
        return mMain;
    }

    private Activity openAccountSettings() throws Exception {
        openManageAccount();
        app.tap(mMain, R.id.support_manage_account_settings_tv);
        assertTrue(mMain.getFragmentManager().findFragmentById(R.id.container) instanceof AccountSettingsFragment);
        return mMain;
    }

    /**
     * Returns null when the tap started no activity, in which case a caller's getComponent throws.
     */
    private Intent tapForIntent(Activity activity, int id) {
        activity.findViewById(id).performClick();
        app.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Settles until the stand-in shows the request's effect (or gives up after a while). */
    private void until(BooleanSupplier done) {
        // At most 40 settle rounds. The extra settle afterwards runs whatever the last round
        // queued, even when done never became true, so callers still assert the outcome
        // themselves.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            app.settle();
        }
        app.settle();
    }

    /**
     * The state that mStandIn's support API keeps for the signed-in user's id.
     */
    private SupportApi.UserState state() {
        return app.standIn.support.state(app.identity().cloudUser.id);
    }

    @Test
    public void manageAccountListsLoginsAndSwitchesAddsAndLogsOut() throws Exception {
        Activity main = openManageAccount();
        RecyclerView list = main.findViewById(R.id.support_manage_accounts_rv);
        // A single sign-in leaves exactly one saved login.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.switch_username);
        assertEquals(app.identity().cloudUser.name, name.getText().toString());

        list.getChildAt(0).findViewById(R.id.row_switch_logins).performClick();
        Intent switchLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(switchLogin.getBooleanExtra("switchlogin", false));
        assertEquals(app.identity().cloudUser.name, ((Account) switchLogin.getParcelableExtra("account")).name);
        // Switching to this login passes no otpPin extra.
        assertNull(switchLogin.getStringExtra("otpPin"));

        Intent add = tapForIntent(main, R.id.support_manage_add_login_tv);
        assertEquals(LoginActivityV2.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("addlogin", false));

        Intent login = tapForIntent(main, R.id.support_manage_logout_tv);
        assertEquals(LoginActivityV2.class.getName(), login.getComponent().getClassName());
        // Logout finishes the main activity and clears the recent account.
        assertTrue(main.isFinishing());
        assertNull(RackspaceCloudApplication.getRecentAccount());
    }

    @Test
    public void changePasswordChecksTheNewOneAndSendsIt() throws Exception {
        Activity main = openAccountSettings();
        app.tap(main, R.id.account_settings_change_password_tv);
        ((EditText) main.findViewById(R.id.old_password_et)).setText(app.identity().cloudUser.password);
        ((EditText) main.findViewById(R.id.new_password_et)).setText("short");
        // The new password "short" is refused: the toast shows the validation text and no
        // /change-pwd request is sent.
        app.tap(main, R.id.password_change_submit_btn);
        assertEquals(main.getString(R.string.settings_fragment_valid_password_success_txt), ShadowToast.getTextOfLatestToast());
        assertNull(app.standIn.lastCall("POST", "/change-pwd"));

        ((EditText) main.findViewById(R.id.new_password_et)).setText("NewSecret-9");
        app.tap(main, R.id.password_change_submit_btn);
        // The change request returns asynchronously, so the test settles until mStandIn has
        // recorded the new password.
        until(() -> "NewSecret-9".equals(app.identity().cloudUser.password));
        assertEquals("NewSecret-9", app.identity().cloudUser.password);
        assertEquals(main.getString(R.string.settings_fragment_password_changed_txt), ShadowToast.getTextOfLatestToast());
        // The settings screen stays in the container after the change.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof AccountSettingsFragment);
    }

    @Test
    public void phonePinFollowsTheRulesAndIsSent() throws Exception {
        Activity main = openAccountSettings();
        // app.tap returns the controller of the activity the tap started.
        ActivityController<? extends Activity> pin = app.tap(main, R.id.account_settings_support_pin_tv);
        assertTrue(pin.get() instanceof PhonePinConfigActivity);

        ((EditText) pin.get().findViewById(R.id.pin_et)).setText("123498");
        // 123498 is refused: a toast shows the rule error, and the user endpoint receives no POST.
        shadowOf(pin.get()).clickMenuItem(R.id.action_save);
        app.settle();
        assertEquals(pin.get().getString(R.string.phone_pin_settings_not_valid_error_txt), ShadowToast.getTextOfLatestToast());
        assertNull(app.standIn.lastCall("POST", "/v2.0/users/" + app.identity().cloudUser.id));

        ((EditText) pin.get().findViewById(R.id.pin_et)).setText("258147");
        shadowOf(pin.get()).clickMenuItem(R.id.action_save);
        until(() -> pin.get().isFinishing());
        assertEquals("258147", state().phonePin);
        assertTrue(pin.get().isFinishing());
        // The saved PIN is also written to the account's phonePin user data.
        Account account = AccountManager.get(main).getAccountsByType("com.dalvilio.cloudmobile")[0];
        assertEquals("258147", AccountManager.get(main).getUserData(account, "phonePin"));
    }

    @Test
    public void lockedPinIsShownAndUnlocked() throws Exception {
        // The state is locked before the screen opens, so the view-pin popup offers the unlock
        // button.
        state().phonePinState = "LOCKED";
        Activity main = openAccountSettings();
        main.findViewById(R.id.account_settings_view_pin_tv).performClick();
        AlertDialog popUp = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        popUp.findViewById(R.id.account_settings_popup_unlock_btn).performClick();
        // The popup closes once the unlock request has returned.
        until(() -> !popUp.isShowing());
        assertEquals("ACTIVE", state().phonePinState);
        assertEquals(main.getString(R.string.support_pin_unlocked_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(popUp.isShowing());
    }

    @Test
    public void forgetLoginRemovesItAndReturnsToLogin() throws Exception {
        Activity main = openAccountSettings();
        Intent login = tapForIntent(main, R.id.account_settings_forget_login_tv);
        assertEquals(LoginActivityV2.class.getName(), login.getComponent().getClassName());
        // Forgetting the only login leaves no account of the app's type.
        assertEquals(0, AccountManager.get(main).getAccountsByType("com.dalvilio.cloudmobile").length);
    }
}
