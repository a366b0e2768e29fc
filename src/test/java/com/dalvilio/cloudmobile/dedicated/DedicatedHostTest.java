/*
 * Robolectric tests that log a dedicated user in through the AppTestSupport rule and drive
 * DedicatedActivity. Server requests are read back through app.standIn.lastCall. The loaded page
 * is read as the content web view's last loaded URL through its shadow, and the session as
 * CookieManager cookies for the server root. Tabs are switched through the bottom navigation, and
 * the screen is checked by the fragment in content_frame. The web view fetches nothing under
 * Robolectric, so page-finished and HTTP-error callbacks are fired by hand on its WebViewClient.
 */
package com.dalvilio.cloudmobile.dedicated;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.ctTickets.ConsolidatedTicketsFragmentV2;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentV2;
import com.dalvilio.cloudmobile.app.features.support.fragments.SupportFragment;
import com.dalvilio.cloudmobile.authentication.DedicatedActivity;
import com.dalvilio.cloudmobile.standin.IdentityApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A dedicated user's host screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DedicatedHostTest {

    /**
     * JUnit builds a new test instance, and with it a new AppTestSupport, for each test method.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Fails the test at once unless login reaches DedicatedActivity, so the cast and the later
     * view lookups hold.
     */
    private DedicatedActivity login(IdentityApi.User user) {
        Activity activity = app.loginAs(user).get();
        assertTrue(activity instanceof DedicatedActivity);
        return (DedicatedActivity) activity;
    }

    /**
     * Returns the URL last passed to the content web view, read from Robolectric's shadow; nothing
     * is actually fetched.
     */
    private String lastUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.content_web_view)).getLastLoadedUrl();
    }

    /**
     * Setting the selected item fires the navigation listener as a tap would; app.follow() runs
     * before the caller checks the URL or fragment.
     */
    private void select(Activity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        app.follow();
    }

    @Test
    public void portalSessionOpensTheTicketsPageWithItsCookies() {
        DedicatedActivity dedicated = login(app.identity().dedicatedUser);
        // The token the app sent with the portal sign-in request must map back to the dedicated
        // user in the identity tokens table, so the session was opened with that user's own token.
        String token = app.standIn.lastCall("GET", "/portal/auth/signinIdentityToken").header("X-Auth-Token");
        assertEquals(app.identity().dedicatedUser, app.identity().tokens.get(token));
        String root = app.standIn.root();
        // The landing page is the ticket list; every portal URL in these tests carries
        // mobile=true.
        assertEquals(root + "/portal/ticket/list?mobile=true", lastUrl(dedicated));
        String cookies = CookieManager.getInstance().getCookie(root);
        // The cookie string doubles as the failure message, so a mismatch shows what was actually
        // set; the session id must be the first portal session created.
        assertTrue(cookies, cookies.contains("JSESSIONID=" + app.identity().portalSessions.get(0)));
        assertTrue(cookies, cookies.contains("BIGipServerPOOL-portal=1.20480.0000"));
        assertTrue(cookies, cookies.contains("deviceType=android"));
    }

    @Test
    public void ticketLinkDevicesAndCallSupportLoadTheirPages() {
        DedicatedActivity dedicated = login(app.identity().dedicatedUser);
        String root = app.standIn.root();
        // A ticket link opens the running screen: new intent, then resume.
        app.current().pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(root + "/portal/ticket/detail/240517-00042")));
        app.current().resume();
        app.follow();
        // Same path as the link, with mobile=true appended.
        assertEquals(root + "/portal/ticket/detail/240517-00042?mobile=true", lastUrl(dedicated));

        select(dedicated, R.id.tab_devices);
        assertEquals(root + "/portal/device/list?mobile=true", lastUrl(dedicated));

        // Support tab, Call Support: the portal's page, shown as the devices page is, once it has loaded
        select(dedicated, R.id.tab_support);
        // Tapping the call button must load the portal's phone page in the same web view.
        app.tap(dedicated, R.id.call_rackspace_btn);
        WebView webView = dedicated.findViewById(R.id.content_web_view);
        assertEquals(root + "/portal/support/phone?mobile=true", lastUrl(dedicated));
        // The page never really loads here, so onPageFinished is called by hand; only after it is
        // the web view expected visible and content_frame hidden.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl(dedicated));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, dedicated.findViewById(R.id.content_frame).getVisibility());
        // Switching tabs and pages keeps the first portal session's cookie; no new session was
        // opened.
        assertTrue(CookieManager.getInstance().getCookie(root).contains("JSESSIONID=" + app.identity().portalSessions.get(0)));
    }

    @Test
    public void pageNotFoundRenewsTheSessionWhileTheAppSessionIsActive() {
        DedicatedActivity dedicated = login(app.identity().dedicatedUser);
        WebView webView = dedicated.findViewById(R.id.content_web_view);
        Uri page = Uri.parse(lastUrl(dedicated));
        // A 404 for the current page, sent through onReceivedHttpError on a main-frame request,
        // should make the app open a new portal session.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, new Request(page),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        app.follow();
        // Two sessions now exist, the login one and the renewal, and the cookie must carry the
        // second (index 1).
        assertEquals(2, app.identity().portalSessions.size());
        assertTrue(CookieManager.getInstance().getCookie(app.standIn.root())
                .contains("JSESSIONID=" + app.identity().portalSessions.get(1)));
    }

    @Test
    public void failedPortalSessionLogsOutWithItsMessage() {
        // Makes the portal session request fail, so the dedicated login cannot complete.
        app.identity().portalDown = true;
        Activity landed = app.loginAs(app.identity().dedicatedUser).get();
        assertTrue(landed instanceof LoginActivityV2);
        // The user lands back on the login screen, and the session-timeout string is the latest
        // toast.
        assertEquals(landed.getString(R.string.session_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userOptedInForNativeTicketsGetsTheTicketList() {
        // A user-level opt-in makes the app show native tickets instead of the web portal and
        // store the ticketing flags in the account's user data.
        app.identity().dedicatedUser.userPortalOptIn = true;
        DedicatedActivity dedicated = login(app.identity().dedicatedUser);
        Account account = new Account("dedicateduser", "com.dalvilio.cloudmobile");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        assertEquals("true", accounts.getUserData(account, "dedicatedCtTicketingRole"));
        assertEquals("true", accounts.getUserData(account, "dedicatedUserHasTicketRole"));
        assertEquals("admin", accounts.getUserData(account, ""));
        assertTrue(dedicated.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ConsolidatedTicketsFragmentV2);
    }

    @Test
    public void withoutAUserPreferenceTheAccountPreferenceDecides() {
        // Only the account-level flag is set; the app must ask the portal-access preference
        // endpoint with the account's Account-ID header and then show native tickets.
        app.identity().dedicatedUser.accountPortalOptIn = true;
        DedicatedActivity dedicated = login(app.identity().dedicatedUser);
        assertEquals("hybrid:200002",
                app.standIn.lastCall("GET", "/ticketing/account-preferences/portal-access").header("Account-ID"));
        assertTrue(dedicated.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ConsolidatedTicketsFragmentV2);
    }

    @Test
    public void notificationsAndSupportTabsOpenTheirScreens() {
        DedicatedActivity dedicated = login(app.identity().dedicatedUser);
        select(dedicated, R.id.tab_notifications);
        assertTrue(dedicated.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationsFragmentV2);
        select(dedicated, R.id.tab_support);
        assertTrue(dedicated.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SupportFragment);
    }

    /** The web view's request for a page. */
    private static class Request implements WebResourceRequest {
        private final Uri mUrl;

        Request(Uri url) {
            mUrl = url;
        }

        @Override public Uri getUrl() { return mUrl; }
        /**
         * Every request reports itself as a main-frame GET with no redirect, gesture or headers,
         * so the error concerns the page itself rather than a subresource.
         */
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    }
}
