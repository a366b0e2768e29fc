/*
 * Robolectric tests that drive the multi-factor screens from the support tab through account
 * settings, checking both what the screens show and the per-user server state read through
 * state(). openMultiFactor must run first, since it stores the main screen's controller in mMain,
 * which reopenMultiFactor, settings() and deviceRows() all read. Each tap, enter and clickPositive
 * ends in settleRequests, so an assertion only runs once the screens' requests have finished.
 * Tests that need multi-factor already on call givenMultiFactorOn before openMultiFactor, so the
 * settings screen loads the seeded devices.
 */
package com.dalvilio.cloudmobile.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.authentication.MultiFactorLoginDialog;
import com.dalvilio.cloudmobile.app.features.support.activities.MFAConfigureActivity;
import com.dalvilio.cloudmobile.app.features.support.fragments.MFASettingsFragment;
import com.dalvilio.cloudmobile.standin.SupportApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.jboss.aerogear.security.otp.Totp;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Multi-factor set-up and settings, from account settings. */
@RunWith(RobolectricTestRunner.class)
public class MultiFactorTest {

    /**
     * Gives each test a fresh server and cleared app state, and stops the server afterwards.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Controller of the main screen that hosts the support tab and account settings; it stays
     * there while follow() moves the rule's current screen into activities started on top of it.
     */
    private ActivityController<? extends Activity> mMain;

    /** Support tab -> Manage account -> Account settings -> Multi-factor; returns where the app lands. */
    private Activity openMultiFactor() throws Exception {
        Activity main = SupportTabTest.openSupportTab(app);
        // Captured before the taps below, because follow() moves app.current() to any activity
        // that is started.
        mMain = app.current();
        tap(main, R.id.support_manage_account_tv);
        tap(main, R.id.support_manage_account_settings_tv);
        // When multi-factor is off this lands on MFAConfigureActivity; when it is on, the app
        // stays on the main screen with MFASettingsFragment in its container.
        return tap(main, R.id.account_settings_mfa_tv).get();
    }

    /** Back from the set-up activity to the account settings, and Multi-factor again. */
    private Activity reopenMultiFactor() {
        // follow() never brings an earlier activity back, so the main screen is restarted and
        // resumed here, as the system would do once the configure activity finishes.
        mMain.restart().resume();
        settleRequests();
        return tap(mMain.get(), R.id.account_settings_mfa_tv).get();
    }

    /** Settles until no request of the multi-factor screens is running (their progress dialog is gone). */
    private void settleRequests() {
        // At most 60 rounds of app.settle(); each round then checks again whether a request is
        // still shown as running.
        for (int i = 0; i < 60; i++) {
            app.settle();
            boolean busy = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Alert dialogs are left out because entry and confirmation dialogs stay open
                // waiting for the test; any other dialog still showing is taken as a request's
                // progress dialog. The shown-dialogs list can hold dismissed dialogs too, so
                // isShowing() is checked as well.
                busy |= !(dialog instanceof AlertDialog) && dialog.isShowing();
            }
            if (!busy) return;
        }
        fail("requests did not finish");
    }

    /**
     * app.tap already follows, but a request can still be running behind its progress dialog;
     * after waiting that out, follow() runs again to enter any activity the finished request
     * started.
     */
    private ActivityController<? extends Activity> tap(Activity activity, int id) {
        app.tap(activity, id);
        settleRequests();
        return app.follow();
    }

    private void clickPositive() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleRequests();
    }

    private SupportApi.UserState state() {
        // Server state is keyed by the signed-in cloud user's id, so it reflects what the app sent
        // for that user.
        return app.standIn.support.state(app.identity().cloudUser.id);
    }

    /**
     * Returns the latest alert dialog, so after a click that opens the next dialog it returns the
     * new one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's entry field and taps its positive button. */
    private void enter(int entryId, String text) {
        AlertDialog dialog = dialog();
        ((TextInputLayout) dialog.findViewById(entryId)).getEditText().setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleRequests();
    }

    @Test
    public void configureWithPhoneAddsSendsVerifiesAndEnablesSms() throws Exception {
        Activity config = openMultiFactor();
        assertTrue(config instanceof MFAConfigureActivity);

        // The SMS button opens the dialog that asks for a phone number.
        tap(config, R.id.mfa_config_sms_btn);
        enter(R.id.multifactor_number_name_entry_tv, "512 555 0100");
        assertEquals(1, state().phones.size());
        // The spaced ten-digit entry is stored by the server with a +1 prefix and no spaces.
        assertEquals("+15125550100", state().phones.get(0).get("number"));
        // The test reads the code the server sent to this phone's id, so the code never has to be
        // known in advance.
        String code = state().smsCodes.get((String) state().phones.get(0).get("id"));
        assertEquals("Enter the code sent to +15125550100", ((TextView) dialog().findViewById(R.id.verifySecondaryTxt_tv)).getText().toString());

        // Sending the right code verifies the phone, turns multi-factor on with SMS and finishes
        // the configure activity.
        enter(R.id.multifactor_code_entry_tv, code);
        assertEquals(true, state().phones.get(0).get("verified"));
        assertTrue(state().mfaEnabled);
        assertEquals("SMS", state().factorType);
        assertTrue(config.isFinishing());
        // Identity now challenges this user for a second factor at sign-in.
        assertEquals("SMS", app.identity().cloudUser.mfaFactor);

        // Multi-factor is now on, so opening it again shows the settings fragment instead of the
        // configure activity.
        reopenMultiFactor();
        MFASettingsFragment settings = (MFASettingsFragment) mMain.get().getFragmentManager().findFragmentById(R.id.container);
        assertEquals("Multi-factor authentication is on (SMS)",
                ((TextView) settings.getView().findViewById(R.id.mfa_settings_state_tv)).getText().toString());

        // Adding this login again now meets the two-factor challenge.
        mMain.get().getFragmentManager().popBackStackImmediate();
        // Two back-stack pops leave the settings screens for the one holding the add-login row
        // that the next tap needs.
        mMain.get().getFragmentManager().popBackStackImmediate();
        tap(mMain.get(), R.id.support_manage_add_login_tv);
        // The tap above followed into the login screen, so the current controller is now that
        // screen.
        Activity login = app.current().get();
        app.type(login, R.id.username_et, app.identity().cloudUser.name);
        app.type(login, R.id.password_et, app.identity().cloudUser.password);
        app.tap(login, R.id.login_btn);
        // The second-factor step appears as a dialog fragment tagged "DIALOG" on the login screen.
        assertTrue(login.getFragmentManager().findFragmentByTag("DIALOG") instanceof MultiFactorLoginDialog);
    }

    /**
     * Authenticator secrets are kept apart from the device maps, keyed by device id.
     */
    private String secretOf(Map<String, Object> otpDevice) {
        return state().otpSecrets.get((String) otpDevice.get("id"));
    }

    @Test
    public void configureWithAuthenticatorAppShowsTheKeyAndVerifies() throws Exception {
        Activity config = openMultiFactor();
        tap(config, R.id.mfa_config_otp_btn);
        // Continuing past the authenticator-app step opens the name entry, which uses the same
        // entry field id as the phone number.
        tap(config, R.id.mfa_other_apps_continue_btn);
        enter(R.id.multifactor_number_name_entry_tv, "Phone app");
        Map<String, Object> device = state().otpDevices.get(0);
        assertEquals("Phone app", device.get("name"));
        String secret = secretOf(device);
        // The key-display dialog's message has to contain the secret the server created for this
        // device.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(secret));
        // The positive button moves on from the key dialog to the code dialog.
        clickPositive();
        assertEquals("Enter the code shown by Phone app", ((TextView) dialog().findViewById(R.id.verifySecondaryTxt_tv)).getText().toString());

        // Totp builds the current code from the same secret the server holds, so it matches the
        // server's code for the current time step.
        enter(R.id.multifactor_code_entry_tv, new Totp(secret).now());
        // device is the map read before verification, so this expects the server to mark that same
        // map as verified.
        assertEquals(true, device.get("verified"));
        assertEquals("OTP", state().factorType);
        assertTrue(config.isFinishing());
    }

    @Test
    public void thisAppAsAuthenticatorKeepsTheSeedAndShowsTheLivePin() throws Exception {
        Activity config = openMultiFactor();
        tap(config, R.id.mfa_config_embedded_otp_btn);
        // Accepting is enough: this app becomes the authenticator, and the device is verified
        // without typing a code.
        clickPositive();
        Map<String, Object> device = state().otpDevices.get(0);
        assertEquals(config.getString(R.string.multifactor_embedded_otp_default_device_name_txt), device.get("name"));
        assertEquals(true, device.get("verified"));
        assertTrue(state().mfaEnabled);
        AccountManager am = AccountManager.get(config);
        // The first account of this type is the one just signed in.
        Account account = am.getAccountsByType("com.dalvilio.cloudmobile")[0];
        // The account's user data keeps the device id and the seed, so the app can later make
        // codes itself.
        assertEquals(device.get("id"), am.getUserData(account, "embeddedOtpDID"));
        assertNotNull(am.getUserData(account, "embeddedOtpSeed"));

        // The manage-account list shows this login's live PIN.
        mMain.restart().resume();
        settleRequests();
        // One pop leaves the settings screen for the manage-account list.
        mMain.get().getFragmentManager().popBackStackImmediate();
        app.settle();
        RecyclerView list = mMain.get().findViewById(R.id.support_manage_accounts_rv);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.eOtp_pin_area_switchlogins).getVisibility());
        // The PIN on the row must equal a code made from the server's secret, which shows the
        // stored seed matches it.
        assertEquals(new Totp(secretOf(device)).now(),
                ((TextView) row.findViewById(R.id.etotp_pin_switchlogins)).getText().toString());
    }

    /**
     * Builds a device map in the server's shape: either a "number" or a "name" key, plus
     * "verified" and "id".
     */
    private static Map<String, Object> device(String key, String value, String id, boolean verified) {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put(key, value);
        device.put("verified", verified);
        device.put("id", id);
        return device;
    }

    /** A user with multi-factor on by SMS, its phone and two authenticator apps. */
    private void givenMultiFactorOn() {
        state().phones.add(device("number", "+15125550100", "phone-a", true));
        state().otpDevices.add(device("name", "Tablet", "otp-a", true));
        state().otpDevices.add(device("name", "Laptop", "otp-b", false));
        // Only "otp-a" gets a secret; "Laptop" stays unverified so that status can be checked.
        state().otpSecrets.put("otp-a", "JBFHX9CSUMMI2IFV");
        state().mfaEnabled = true;
        state().factorType = "SMS";
    }

    /**
     * Only valid while the main screen's container holds the settings fragment.
     */
    private MFASettingsFragment settings() {
        return (MFASettingsFragment) mMain.get().getFragmentManager().findFragmentById(R.id.container);
    }

    private LinearLayout deviceRows() {
        return settings().getView().findViewById(R.id.mfa_settings_devices_ll);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsListRemoveSwitchBypassCodesAndDisable() throws Exception {
        givenMultiFactorOn();
        openMultiFactor();
        LinearLayout rows = deviceRows();
        // Three rows: the phone first, then the two authenticator apps in the order they were
        // added.
        assertEquals(3, rows.getChildCount());
        assertEquals("+15125550100", text(rows.getChildAt(0), R.id.multifactor_device_number_or_name_tv));
        assertEquals("Verified", text(rows.getChildAt(0), R.id.multifactor_device_status_txt));
        // The phone in use for SMS cannot be removed.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.multifactor_device_option_btn).getVisibility());
        // Row 2 is "Laptop", the unverified app.
        assertEquals("Not verified", text(rows.getChildAt(2), R.id.multifactor_device_status_txt));

        // Remove "Laptop" through its options menu and the confirmation.
        rows.getChildAt(2).findViewById(R.id.multifactor_device_option_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the delete item rather than tapping a
        // menu that is shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_device));
        clickPositive();
        assertEquals(1, state().otpDevices.size());
        // The row container is looked up again rather than reusing rows, which may have been
        // rebuilt.
        assertEquals(2, deviceRows().getChildCount());

        // Switch to the authenticator app.
        tap(mMain.get(), R.id.mfa_settings_type_tv);
        // The type row opens a list dialog; item 1 is the authenticator app, which sets the type
        // to OTP.
        shadowOf(dialog()).clickOnItem(1);
        settleRequests();
        assertEquals("OTP", state().factorType);
        assertEquals("Multi-factor authentication is on (OTP)", text(settings().getView(), R.id.mfa_settings_state_tv));

        // Bypass codes: ten, shown in the dialog.
        tap(mMain.get(), R.id.mfa_settings_bypass_codes_tv);
        assertEquals(10, state().bypassCodes.size());
        // Ten codes fill views mfa_bypass_code0 to mfa_bypass_code9, so index 9 is the last one.
        assertEquals(state().bypassCodes.get(9), ((TextView) dialog().findViewById(R.id.mfa_bypass_code9)).getText().toString());
        clickPositive();

        // Disable: identity stops asking for a second factor; bypass codes now only explain.
        tap(mMain.get(), R.id.mfa_settings_enable_tv);
        assertFalse(state().mfaEnabled);
        assertNull(app.identity().cloudUser.mfaFactor);
        assertEquals("Multi-factor authentication is off", text(settings().getView(), R.id.mfa_settings_state_tv));
        tap(mMain.get(), R.id.mfa_settings_bypass_codes_tv);
        assertEquals(mMain.get().getString(R.string.multifactor_bypass_codes_disabled_txt), shadowOf(dialog()).getMessage().toString());

        // Enable again, with the type in use.
        clickPositive();
        // Turning multi-factor back on keeps OTP, the type chosen before it was turned off.
        tap(mMain.get(), R.id.mfa_settings_enable_tv);
        assertTrue(state().mfaEnabled);
        assertEquals("OTP", app.identity().cloudUser.mfaFactor);
    }

    @Test
    public void addDeviceReplacesThePhoneAndKeepsFiveAppsAtMost() throws Exception {
        givenMultiFactorOn();
        // Three more apps on top of "Tablet" and "Laptop" make five, the most the screen allows.
        for (int i = 0; i < 3; i++) {
            state().otpDevices.add(device("name", "App " + i, "otp-x" + i, true));
        }
        openMultiFactor();
        Activity config = tap(mMain.get(), R.id.mfa_settings_add_device_tv).get();
        assertTrue(config instanceof MFAConfigureActivity);

        // Five apps: one has to go before another is added.
        tap(config, R.id.mfa_config_otp_btn);
        // With five apps a removal list comes first; item 1 is "Laptop" ("otp-b"), which is
        // removed.
        shadowOf(dialog()).clickOnItem(1);
        settleRequests();
        assertEquals(4, state().otpDevices.size());
        assertNull(findOtp("otp-b"));
        // The continue button being present shows the flow went on to the authenticator-app step
        // after the removal.
        assertNotNull(config.findViewById(R.id.mfa_other_apps_continue_btn));
        config.onBackPressed();
        settleRequests();

        // One phone only: the old number is removed before the new one is asked for.
        tap(config, R.id.mfa_config_sms_btn);
        // With a phone already set up, a confirmation comes first; accepting removes the old phone
        // before asking for a new number.
        clickPositive();
        assertTrue(state().phones.isEmpty());
        enter(R.id.multifactor_number_name_entry_tv, "512 555 0199");
        assertEquals("+15125550199", state().phones.get(0).get("number"));
    }

    /**
     * Looks a device up by id in the server's list; returns null when no device has that id.
     */
    private Map<String, Object> findOtp(String id) {
        for (Map<String, Object> device : state().otpDevices) {
            if (id.equals(device.get("id"))) return device;
        }
        return null;
    }

    @Test
    public void wrongCodeShowsTheMessageOfTheError() throws Exception {
        Activity config = openMultiFactor();
        tap(config, R.id.mfa_config_sms_btn);
        enter(R.id.multifactor_number_name_entry_tv, "512 555 0100");
        // Sends a code that cannot match the one sent: "000000", or "111111" if the sent code
        // happens to be "000000". There is only one phone, so the first stored code is its code.
        enter(R.id.multifactor_code_entry_tv, "000000".equals(state().smsCodes.values().iterator().next()) ? "111111" : "000000");
        // The toast shows the server's error message as it was returned.
        assertEquals("The provided pin is either invalid or expired.", ShadowToast.getTextOfLatestToast());
        assertEquals(false, state().phones.get(0).get("verified"));
        assertFalse(state().mfaEnabled);
        // Nothing is verified or enabled, and the configure activity stays open so another code
        // can be tried.
        assertFalse(config.isFinishing());
    }
}
