package com.dalvilio.cloudmobile.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalvilio.cloudmobile.R;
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
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 12: multi-factor set-up and settings, from account settings. */
@RunWith(RobolectricTestRunner.class)
public class MultiFactorTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private ActivityController<? extends Activity> mMain;

    /** Support tab -> Manage account -> Account settings -> Multi-factor; returns where the app lands. */
    private Activity openMultiFactor() throws Exception {
        Activity main = SupportTabTest.openSupportTab(app);
        mMain = app.current();
        app.tap(main, R.id.support_manage_account_tv);
        app.tap(main, R.id.support_manage_account_settings_tv);
        return app.tap(main, R.id.account_settings_mfa_tv).get();
    }

    /** Back from the set-up activity to the account settings, and Multi-factor again. */
    private Activity reopenMultiFactor() {
        mMain.restart().resume();
        app.settle();
        return app.tap(mMain.get(), R.id.account_settings_mfa_tv).get();
    }

    private SupportApi.UserState state() {
        return app.standIn.support.state(app.identity().cloudUser.id);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Types into the dialog's entry field and taps its positive button. */
    private void enter(int entryId, String text) {
        AlertDialog dialog = dialog();
        ((TextInputLayout) dialog.findViewById(entryId)).getEditText().setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void configureWithPhoneAddsSendsVerifiesAndEnablesSms() throws Exception {
        Activity config = openMultiFactor();
        assertTrue(config instanceof MFAConfigureActivity);

        app.tap(config, R.id.mfa_config_sms_btn);
        enter(R.id.multifactor_number_name_entry_tv, "512 555 0100");
        assertEquals(1, state().phones.size());
        assertEquals("+15125550100", state().phones.get(0).get("number"));
        String code = state().smsCodes.get((String) state().phones.get(0).get("id"));

        enter(R.id.multifactor_code_entry_tv, code);
        assertEquals(true, state().phones.get(0).get("verified"));
        assertTrue(state().mfaEnabled);
        assertEquals("SMS", state().factorType);
        assertTrue(config.isFinishing());

        reopenMultiFactor();
        MFASettingsFragment settings = (MFASettingsFragment) mMain.get().getFragmentManager().findFragmentById(R.id.container);
        assertEquals("Multi-factor authentication is on (SMS)",
                ((TextView) settings.getView().findViewById(R.id.mfa_settings_state_tv)).getText().toString());
    }
}
