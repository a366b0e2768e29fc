/*
 * Tests for organisation login. federatedLogin walks the whole flow: email entry in
 * IdentityProviderActivity, the federation web view, then the token check and token login the app
 * sends, returning the activity reached. One test checks that the flow lands on MainActivity and
 * that the application maps the email to the user name. The other relaunches to the login screen,
 * swipes the saved federation row away, and checks that the list, AccountManager and the
 * application's federation record are all emptied and the label hidden.
 */
package com.dalvilio.cloudmobile.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.features.login.IdentityProviderActivity;
import com.dalvilio.cloudmobile.app.features.login.IdentityWebviewActivity;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Organisation login. The web view runs no page here, so the test plays the
 * federation page's part: it finishes loading and its 'auth_token' element holds a token the
 * stand-in issued; from there the app's own code runs.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationLoginTest {

    private static final String EMAIL = "someone@org.example";

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private Activity federatedLogin() {
        Activity provider = app.tap(app.openLoginForm(), R.id.organization_login_btn).get();
        assertTrue(provider instanceof IdentityProviderActivity);
        app.type(provider, R.id.usernameEmail, EMAIL);
        Activity web = app.tap(provider, R.id.submit).get();
        assertTrue(web instanceof IdentityWebviewActivity);
        WebView webView = web.findViewById(R.id.identity_web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://login.dalvilio.com/federate/to/" + EMAIL, shadow.getLastLoadedUrl());

        // Finishing the page makes the app evaluate JavaScript to read the token; the callback is
        // answered with the token in quotes, because evaluateJavascript returns JSON-encoded
        // values.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // A token genuinely issued for the cloud user, so the app's later check of it on the
        // server succeeds.
        String token = app.identity().issueToken(app.identity().cloudUser);
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + token + "\"");
        Activity main = app.follow().get();

        // The app first validates the token with a GET that carries it in both the path and the
        // X-Auth-Token header, then logs in by token with a POST naming tenant 100001.
        CloudStandIn.Call check = app.standIn.lastCall("GET", "/v2.0/tokens/" + token);
        assertEquals(token, check.header("X-Auth-Token"));
        assertTrue(app.standIn.lastCall("POST", "/v2.0/tokens").body.contains("\"tenantId\":\"100001\""));
        return main;
    }

    @Test
    public void emailPageTokenCheckAndTokenLoginLandOnMain() {
        assertTrue(federatedLogin() instanceof MainActivity);
        RackspaceCloudApplication app = (RackspaceCloudApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getFederationAccount().contains(EMAIL));
        assertEquals("clouduser", app.loadMap().get(EMAIL));
    }

    @Test
    public void federationAccountIsListedAndSwipeRemovesItAndItsAccount() throws Exception {
        federatedLogin();
        // Clears the current account so that launching again shows LoginActivityV2 rather than the
        // main screen.
        RackspaceCloudApplication.resetCurrentAccount();
        Activity login = app.launch().get();
        assertTrue(login instanceof LoginActivityV2);
        RecyclerView list = login.findViewById(R.id.saved_accounts_federation_list);
        // Nothing lays out views here on its own; measuring and laying out at 720 wide creates the
        // row views, so position 0 has a view holder to swipe.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 2000);
        assertEquals(1, list.getAdapter().getItemCount());

        // Only the ItemTouchHelper decoration is acted on; any other decoration is skipped.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper keeps its callback private, so reflection reaches it to call
                // onSwiped directly, as a completed left swipe would.
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                ((ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
            }
        }
        app.follow();
        // After the swipe's work runs, the row, the stored account and the federation record are
        // gone, and with no federation account left, the federation label is hidden.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, AccountManager.get(login).getAccountsByType("com.dalvilio.cloudmobile").length);
        assertTrue(((RackspaceCloudApplication) RuntimeEnvironment.getApplication()).getFederationAccount().isEmpty());
        assertEquals(View.GONE, login.findViewById(R.id.federation_label).getVisibility());
    }
}
