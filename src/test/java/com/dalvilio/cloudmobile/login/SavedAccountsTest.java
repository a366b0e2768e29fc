/*
 * Checks the saved-account list on the login screen. Each test first logs users in through the
 * form with saving on, then relaunches so that the list replaces the form. Rows are driven by
 * clicks, by long clicks, and by calling the list's swipe callback directly. Results are read back
 * from the AccountManager, from app.identity(), and from the activity app.follow() lands on.
 * Accounts are looked up by the account type "com.dalvilio.cloudmobile".
 */
package com.dalvilio.cloudmobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.standin.IdentityApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity;

import org.jboss.aerogear.security.otp.Totp;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Reads the accounts the app saves, so tests can check them and set user data such as
     * authenticatedBy before acting on a row.
     */
    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());

    /** Logs the user in with save-credentials on, then opens the app again as after a restart. */
    private Activity savedListAfterLoginOf(String... users) {
        // Each user gets its own pass through the form, and resetCurrentAccount runs between
        // passes. The final launch must then show the saved-accounts list, which is checked before
        // returning.
        for (String name : users) {
            Activity login = app.openLoginForm();
            ((android.widget.CheckBox) login.findViewById(R.id.save_user_credentials_cb)).setChecked(true);
            app.type(login, R.id.username_et, name);
            app.type(login, R.id.password_et, app.identity().users.get(name).password);
            // The tap must land on AccountRequiredFragmentActivity, so a failed login stops the
            // test here rather than at a later, less clear assertion.
            assertTrue(app.tap(login, R.id.login_btn).get() instanceof AccountRequiredFragmentActivity);
            RackspaceCloudApplication.resetCurrentAccount();
        }
        Activity login = app.launch().get();
        assertTrue(login instanceof LoginActivityV2);
        assertEquals(View.VISIBLE, login.findViewById(R.id.content_savedAccountsList).getVisibility());
        return login;
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out. An exact 720-pixel width
     * and up to 2000 pixels of height give it room to lay out rows, so getChildAt(0) returns the
     * first row.
     */
    private RecyclerView cloudList(Activity login) {
        RecyclerView list = login.findViewById(R.id.saved_accounts_cloud_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    @Test
    public void savedPasswordIsEncryptedAndTappingTheRowLogsIn() {
        Activity login = savedListAfterLoginOf("clouduser");
        Account account = new Account("clouduser", "com.dalvilio.cloudmobile");
        String stored = accounts.getPassword(account);
        // The stored value differs from the user's password, yet SecurityUtils.decrypt turns it
        // back into that password, so the account manager keeps only the encrypted form.
        assertNotEquals(app.identity().cloudUser.password, stored);
        assertEquals(app.identity().cloudUser.password, SecurityUtils.decrypt(stored));

        RecyclerView list = cloudList(login);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("clouduser", ((android.widget.TextView) row.findViewById(R.id.account_username)).getText().toString());
        row.findViewById(R.id.list_item_row).performClick();
        assertTrue(app.follow().get() instanceof MainActivity);
        // Two tokens in all: one from the form login in savedListAfterLoginOf and one from tapping
        // the saved row.
        assertEquals(2, app.identity().tokens.size());
    }

    @Test
    public void longPressForgetRemovesTheAccount() {
        Activity login = savedListAfterLoginOf("clouduser");
        View row = cloudList(login).getChildAt(0);
        // A long click reveals the forget button. Clicking it removes the only account, and with
        // no saved account left the screen falls back to the login form.
        row.findViewById(R.id.list_item_row).performLongClick();
        View forget = row.findViewById(R.id.forget_account_btn);
        assertEquals(View.VISIBLE, forget.getVisibility());
        forget.performClick();
        app.follow();
        assertEquals(0, accounts.getAccountsByType("com.dalvilio.cloudmobile").length);
        assertEquals(View.VISIBLE, login.findViewById(R.id.content_loginForm).getVisibility());
    }

    @Test
    public void swipeRemovesAnAccountAndAsksFirstForAMultiFactorOne() throws Exception {
        Activity login = savedListAfterLoginOf("clouduser");
        Account account = new Account("clouduser", "com.dalvilio.cloudmobile");
        RecyclerView list = cloudList(login);
        // The callback is called directly with onSwiped, so no touch events are needed.
        ItemTouchHelper.Callback callback = swipeCallback(list);

        // Marking the account as authenticated by password and passcode makes the swipe ask first.
        // The negative button keeps the account, so the count stays at 1.
        accounts.setUserData(account, "authenticatedBy", "PASSWORD, PASSCODE");
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, accounts.getAccountsByType("com.dalvilio.cloudmobile").length);

        // A second swipe confirmed with the positive button removes the account.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
        assertEquals(0, accounts.getAccountsByType("com.dalvilio.cloudmobile").length);
    }

    @Test
    public void dedicatedAccountsAreListedApartWithoutAsking() throws Exception {
        // Two users are saved: clouduser goes to the cloud list and dedicateduser to the dedicated
        // list, with one row each.
        Activity login = savedListAfterLoginOf("clouduser", "dedicateduser");
        RecyclerView dedicated = login.findViewById(R.id.saved_accounts_dedicated_list);
        assertEquals(1, cloudList(login).getAdapter().getItemCount());
        assertEquals(1, dedicated.getAdapter().getItemCount());
        // Same measure and layout as cloudList, so the dedicated list has a view holder at
        // position 0.
        dedicated.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        dedicated.layout(0, 0, 720, 2000);
        // A right swipe on the dedicated row removes it with no dialog shown; only clouduser
        // remains.
        swipeCallback(dedicated).onSwiped(dedicated.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        app.follow();
        Account[] left = accounts.getAccountsByType("com.dalvilio.cloudmobile");
        assertEquals(1, left.length);
        assertEquals("clouduser", left[0].name);
    }

    @Test
    public void expiredPasswordIsChangedOnTheRowAndTheNewOneIsKept() {
        Activity login = savedListAfterLoginOf("clouduser");
        // The expired flag is set after saving, so the saved password is still the old one when
        // the row is tapped.
        app.identity().cloudUser.passwordExpired = true;
        cloudList(login).getChildAt(0).findViewById(R.id.list_item_row).performClick();
        // The tap comes back to LoginActivityV2, and the row now shows its reset-password area.
        assertTrue(app.follow().get() instanceof LoginActivityV2);
        View row = cloudList(login).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.saved_account_reset_password).getVisibility());
        ((android.widget.EditText) row.findViewById(R.id.saved_account_password_et)).setText(IdentityApi.PASSWORD);
        ((android.widget.EditText) row.findViewById(R.id.saved_account_new_password_et)).setText("Brand-new-pass2");
        // The row takes the current password (IdentityApi.PASSWORD) and the new one; confirming
        // must log in to MainActivity.
        row.findViewById(R.id.saved_account_confirm_change_password_btn).performClick();
        assertTrue(app.follow().get() instanceof MainActivity);

        // The next open logs in with the new password, and the row no longer asks for one.
        RackspaceCloudApplication.resetCurrentAccount();
        Activity again = app.launch().get();
        View newRow = cloudList(again).getChildAt(0);
        assertEquals(View.GONE, newRow.findViewById(R.id.saved_account_reset_password).getVisibility());
        newRow.findViewById(R.id.list_item_row).performClick();
        assertTrue(app.follow().get() instanceof MainActivity);
    }

    @Test
    public void inAppOneTimePasswordShowsTheLivePin() {
        Activity login = savedListAfterLoginOf("clouduser");
        Account account = new Account("clouduser", "com.dalvilio.cloudmobile");
        // The row's PIN area is turned on by a fixed seed, stored encrypted under embeddedOtpSeed
        // together with a device id under embeddedOtpDID.
        String seed = "JBSWY3DPEHPK3PXP";
        accounts.setUserData(account, "embeddedOtpDID", "device-1");
        accounts.setUserData(account, "embeddedOtpSeed", SecurityUtils.encrypt(seed.getBytes()));
        // The code is computed both before and after the row is rebound, because the TOTP time
        // step can roll over in between. The shown pin must match one of the two.
        String before = new Totp(seed).now();
        RecyclerView list = login.findViewById(R.id.saved_accounts_cloud_list);
        // notifyItemChanged makes the adapter rebind row 0 so it reads the new user data;
        // cloudList then lays the list out again.
        list.getAdapter().notifyItemChanged(0);
        View row = cloudList(login).getChildAt(0);
        String after = new Totp(seed).now();
        assertEquals(View.VISIBLE, row.findViewById(R.id.eOtp_pin_area).getVisibility());
        String pin = ((android.widget.TextView) row.findViewById(R.id.etotp_pin)).getText().toString();
        assertTrue(pin, pin.equals(before) || pin.equals(after));
    }

    /** The swipe handler the screen attached to the list (an ItemTouchHelper is one of its decorations). */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // Returns the callback of the first ItemTouchHelper found, read by reflection from its
        // private mCallback field. A list without one fails the test with an AssertionError.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no swipe handler");
    }
}
