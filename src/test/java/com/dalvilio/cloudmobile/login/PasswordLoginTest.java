/*
 * Password login tests run through AppTestSupport, which fills and submits the login form.
 * Assertions read the token request body recorded by app.standIn, AccountManager user data and
 * tokens under the app's account type, and the latest toast or dialog. The cases are a cloud user,
 * a dedicated user, a wrong password, a blank user name and an email-shaped user name. Each checks
 * what was or was not sent to /v2.0/tokens and whether an account was stored.
 */
package com.dalvilio.cloudmobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.authentication.DedicatedActivity;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in with user name and password from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Accounts are stored under the app's account type and named by the user name, as the Account
     * objects below assume.
     */
    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());

    @Test
    public void cloudUserLandsOnMainWithAccountCatalogRolesAndTokenStored() {
        IdentityApi.User user = app.identity().cloudUser;
        Activity main = app.loginAs(user).get();

        assertTrue(main instanceof MainActivity);
        CloudStandIn.Call call = app.standIn.lastCall("POST", "/v2.0/tokens");
        // The token request must carry the typed user name and password as passwordCredentials
        // JSON.
        assertTrue(call.body.contains("\"passwordCredentials\":{\"username\":\"clouduser\",\"password\":\"" + user.password + "\"}"));
        Account account = new Account("clouduser", "com.dalvilio.cloudmobile");
        // Catalog endpoints are stored per service, and per region for regional ones: the compute
        // endpoint for ORD sits under endpoint:cloudServersOpenStack:ORD.
        assertEquals(app.standIn.root() + "/compute/ORD/v2/100001",
                accounts.getUserData(account, "endpoint:cloudServersOpenStack:ORD"));
        assertEquals(app.standIn.root() + "/monitoring/v1.0/100001", accounts.getUserData(account, "endpoint:cloudMonitoring"));
        assertEquals("100001", accounts.getUserData(account, "tenantId"));
        // userType 1 for this cloud user; the dedicated test below expects 2.
        assertEquals("1", accounts.getUserData(account, "userType"));
        assertEquals("admin", accounts.getUserData(account, "role:monitoring"));
        assertEquals("ticketing:admin", accounts.getUserData(account, "userTicketingRole"));
        assertEquals("PASSWORD", accounts.getUserData(account, "authenticatedBy"));
        // The stored auth token must be one the identity side issued to this same user.
        String token = accounts.peekAuthToken(account, "com.dalvilio.cloudmobile");
        assertEquals(user, app.identity().tokens.get(token));
        // Saving credentials is off by default: no password is kept.
        assertNull(accounts.getPassword(account));
    }

    @Test
    public void dedicatedUserLandsOnDedicatedActivity() {
        Activity dedicated = app.loginAs(app.identity().dedicatedUser).get();
        assertTrue(dedicated instanceof DedicatedActivity);
        assertEquals("2", accounts.getUserData(new Account("dedicateduser", "com.dalvilio.cloudmobile"), "userType"));
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() {
        Activity login = app.openLoginForm();
        app.type(login, R.id.username_et, "clouduser");
        app.type(login, R.id.password_et, "not-the-password");
        // A rejected login stays on LoginActivityV2, toasts the credentials error and stores no
        // account.
        assertTrue(app.tap(login, R.id.login_btn).get() instanceof LoginActivityV2);
        assertEquals(login.getString(R.string.authenticator_error_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts.getAccountsByType("com.dalvilio.cloudmobile").length);
    }

    @Test
    public void blankUserNameShowsItsOwnErrorAndSendsNothing() {
        Activity login = app.openLoginForm();
        // A whitespace-only name counts as empty: its own error is toasted and no token request is
        // recorded, so lastCall returns null.
        app.type(login, R.id.username_et, "   ");
        app.type(login, R.id.password_et, "secret");
        app.tap(login, R.id.login_btn);
        assertEquals(login.getString(R.string.fragment_authenticator_error_username_empty), ShadowToast.getTextOfLatestToast());
        assertNull(app.standIn.lastCall("POST", "/v2.0/tokens"));
    }

    @Test
    public void emailAsUserNameAsksFirstAndContinueSendsTheLogin() {
        Activity login = app.openLoginForm();
        // An email-shaped user name brings up a confirmation dialog before anything is sent; only
        // its positive button lets the login go ahead.
        app.type(login, R.id.username_et, "someone@example.com");
        app.type(login, R.id.password_et, "secret");
        app.tap(login, R.id.login_btn);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_email_username_alert_dialog_desc_txt),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertNull(app.standIn.lastCall("POST", "/v2.0/tokens"));
        // After the positive button and app.follow(), the deferred login runs and the recorded
        // body includes the email.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
        assertTrue(app.standIn.lastCall("POST", "/v2.0/tokens").body.contains("someone@example.com"));
    }
}
