/*
 * Drives the app under Robolectric against the compute API that mStandIn serves. Each test seeds
 * servers, signs in through the login form, then runs the servers sync adapter by hand on a worker
 * thread, because Robolectric starts no sync on its own. Helpers open the servers tab or a
 * server's detail fragment, tap views, and idle the main looper until the app's asynchronous
 * requests finish. Assertions check both sides: what the app stored in the servers content
 * provider or shows on screen, and which HTTP calls with which bodies reached mStandIn. tearDown
 * resets static singletons so the next test builds them again.
 */
package com.dalvilio.cloudmobile.servers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.DbHelper;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RSSyncAdapter;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.RemoveAccountDataService;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.authenticator.AccountAuthenticator;
import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.dalvilio.cloudmobile.ui.ChangePasswordDialogFragment;
import com.dalvilio.cloudmobile.ui.PingResultsDialogFragment;
import com.dalvilio.cloudmobile.ui.TracerouteDialogFragment;
import com.dalvilio.cloudmobile.ui.ErrorAlert;
import com.dalvilio.cloudmobile.ui.RenameServerDialogFragment;
import com.dalvilio.cloudmobile.ui.ServerDetailFragment;
import com.dalvilio.cloudmobile.ui.ServersListFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The servers tab against the compute stand-in: sync, list, details and actions. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    /**
     * The rule supplies everything the tests lean on: mStandIn, the test identity, and the helpers
     * that log in, follow, tap and settle activities.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private CloudStandIn mStandIn;
    /**
     * Set by signIn to the app's most recent account; runSync passes it to the adapter and checks
     * sync requests against it.
     */
    private Account mAccount;
    /**
     * Null until signIn runs, so every helper that reads it needs signIn called first.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mStandIn = app.standIn;
    }

    @After
    public void tearDown() {
        // Static state survives between tests in the same JVM; clearing the database helper, the
        // sync adapter and the version-check flag makes the next test create them anew instead of
        // reusing this test's instances.
        DbHelper.instance = null;
        ServersSyncService.adapter = null;
        RSSyncAdapter.sDbVersionChecked = false;
    }

    /** From the launcher through the login form; the login asks for a sync of the servers. */
    private void signIn() {
        // runSync asserts the sync request this login makes, so every test calls signIn before
        // runSync.
        app.loginAs(app.identity().cloudUser);
        // a cold start may still be waiting for the token answer
        for (int i = 0; i < 5 && !(app.current().get() instanceof MainActivity); i++) {
            // follow is called at most five times; if MainActivity is still not current after
            // that, the cast below fails with a ClassCastException.
            app.follow();
        }
        mActivity = (MainActivity) app.current().get();
        // Read after login so it names the account that was just signed in.
        mAccount = RackspaceCloudApplication.getRecentAccount();
    }

    /** Runs the sync adapter as the sync manager does: bound through its service, on a thread of its own. */
    private SyncResult runSync() throws Exception {
        // the app asked for this sync
        assertTrue(ShadowContentResolver.getStatus(mAccount, ServersConstants.AUTHORITY).syncRequests > 0);
        // ServersSyncService.adapter is read only after setupService and onBind, since tearDown
        // leaves it null between tests.
        ServersSyncService service = Robolectric.setupService(ServersSyncService.class);
        assertNotNull(service.onBind(null));
        SyncResult result = new SyncResult();
        // The sync runs off the main thread, as under the sync manager, while waitFor keeps idling
        // the main looper so anything the sync posts there still runs.
        Thread sync = new Thread(() -> ServersSyncService.adapter.onPerformSync(mAccount, new Bundle(),
                ServersConstants.AUTHORITY, null, result));
        sync.start();
        // If the thread is still alive when waitFor gives up, waitFor's assertion fails the test.
        waitFor(() -> !sync.isAlive());
        // Zeroing the count makes the next runSync demand a fresh request, such as the explicit
        // requestSync before the second sync in syncStoresServersThenAppliesChangesSince.
        ShadowContentResolver.getStatus(mAccount, ServersConstants.AUTHORITY).syncRequests = 0;
        return result;
    }

    /**
     * Polls up to 2000 times; each round advances the main looper's clock by 50 ms and sleeps 10
     * ms of real time, so a background thread gets about 20 s of wall time and the app about 100 s
     * of looper time. The final idle runs whatever the last round posted, and then the condition
     * must hold or the test fails.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the stored name of the server whose remote id is rsId, or null when no row matches;
     * the delete test relies on that null.
     */
    private String storedName(String rsId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ServersConstants.SERVERS_URI,
                new String[]{"servers_name"}, "servers_rs_id=?", new String[]{rsId}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The cast assumes a String id; the first-gen server in the sync test is read with
     * String.valueOf instead.
     */
    private static String id(Map<String, Object> server) {
        return (String) server.get("id");
    }

    /**
     * Idles after selecting the tab so the fragment transaction commits before the container is
     * read.
     */
    private ServersListFragment openServersTab() {
        ((BottomNavigationView) mActivity.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_servers);
        shadowOf(Looper.getMainLooper()).idle();
        return (ServersListFragment) mActivity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Clicks each row whose cursor column 1 equals name. With no match nothing is clicked, the
     * list stays in the container, and the cast at the end throws.
     */
    private ServerDetailFragment openDetails(String name) {
        ServersListFragment list = openServersTab();
        ListView listView = list.getView().findViewById(android.R.id.list);
        for (int i = 0; i < listView.getCount(); i++) {
            if (name.equals(((Cursor) listView.getItemAtPosition(i)).getString(1))) {
                listView.performItemClick(null, i, listView.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (ServerDetailFragment) mActivity.getFragmentManager().findFragmentById(R.id.container);
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click puts the dialogs and fragment changes it triggers in place before the
     * caller looks for them.
     */
    private void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This is the most recent AlertDialog shown anywhere in the test, not necessarily one from the
     * current screen.
     */
    private AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Waits until the action's progress dialog is gone, i.e. the compute API has answered. */
    private void waitForAction() throws InterruptedException {
        // the progress dialog of the tapped action is shown first
        shadowOf(Looper.getMainLooper()).idle();
        // Must follow a tap that shows the dialog; with no action pending it returns at once,
        // because no fragment carries the tag.
        waitFor(() -> mActivity.getFragmentManager().findFragmentByTag("progressDialog") == null);
        // and the request queue has finished with the request
        app.settle();
    }

    @Test
    public void syncStoresServersThenAppliesChangesSince() throws Exception {
        // Seeds two next-generation servers in different regions and one first-gen server, and
        // adds the legacyCompute:admin role to the user before signing in.
        Map<String, Object> web = mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        Map<String, Object> db = mStandIn.compute.addServer("ORD", "db-1", "img-centos", "general1-4");
        Map<String, Object> legacy = mStandIn.compute.addFirstGenServer("ORD", "legacy-1");
        app.identity().cloudUser.roles.add("legacyCompute:admin");
        // a flavor without extra specs is stored like the others
        Map<String, Object> bare = new LinkedHashMap<>(mStandIn.compute.mFlavors.get(0));
        bare.remove("OS-FLV-WITH-EXT-SPECS:extra_specs");
        bare.put("id", "bare-1");
        mStandIn.compute.mFlavors.add(bare);
        // The description set on the returned volume map is read back from VOLUMES_URI after the
        // sync.
        mStandIn.compute.addVolume("DFW", "data-vol", 200, false).put("display_description", "nightly dumps");
        signIn();
        // the first-gen endpoint a legacy account's catalog holds
        AccountManager.get(mActivity).setUserData(mAccount, Constants.getEndpointKey("cloudServers", null),
                mStandIn.root() + "/cloudServers/v1.1/" + app.identity().cloudUser.tenantId);
        // Runs after the first-gen endpoint is stored, so this sync can also reach the first-gen
        // server.
        SyncResult first = runSync();

        assertFalse(first.hasError());
        assertEquals("web-1", storedName(id(web)));
        assertEquals("db-1", storedName(id(db)));
        assertEquals("legacy-1", storedName(String.valueOf(legacy.get("id"))));
        // The first sync of the account asks for the full list: its /servers/detail call carries
        // no changes-since parameter.
        assertEquals(null, mStandIn.lastCall("GET", "/servers/detail").query.get("changes-since"));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ServersConstants.VOLUMES_URI,
                new String[]{"volumes_display_description"}, "volumes_name=?", new String[]{"data-vol"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("nightly dumps", c.getString(0));
        }

        // cache-1 exists only after the first sync, so a stored row for it can come only from the
        // second sync.
        Map<String, Object> cache = mStandIn.compute.addServer("DFW", "cache-1", "img-ubuntu", "general1-1");
        ContentResolver.requestSync(mAccount, ServersConstants.AUTHORITY, new Bundle());
        // the second sync asks only for what changed since the first, and keeps the rest
        runSync();
        // The call to the DFW region's servers/detail in the second sync carries a changes-since
        // value.
        assertNotNull(mStandIn.lastCall("GET", "/compute/DFW/v2/" + app.identity().cloudUser.tenantId + "/servers/detail").query.get("changes-since"));
        assertEquals("cache-1", storedName(id(cache)));
        // web-1 is still stored, so rows the partial answer left out were kept.
        assertEquals("web-1", storedName(id(web)));
    }

    @Test
    public void forgettingTheLoginClearsItsServersAndTellsTheScreens() throws Exception {
        mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        signIn();
        runSync();
        ContentResolver resolver = mActivity.getContentResolver();
        try (Cursor c = resolver.query(ServersConstants.SERVERS_URI, null, null, null, null)) {
            c.moveToFirst();
            // Copies the synced row under another owner; the _id is removed so the insert makes a
            // new row rather than reusing the existing key.
            ContentValues other = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, other);
            other.remove("_id");
            other.put("servers_owner", "otheruser");
            resolver.insert(ServersConstants.SERVERS_URI, other);
        }
        ((BottomNavigationView) mActivity.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_support);
        app.settle();
        // Goes from the support tab to manage account and then to settings, where the forget-login
        // button lives.
        app.tap(mActivity, R.id.support_manage_account_tv);
        app.tap(mActivity, R.id.support_manage_account_settings_tv);
        mActivity.findViewById(R.id.account_settings_forget_login_tv).performClick();
        // the system asks the account type's authenticator before it removes the account
        new AccountAuthenticator(RuntimeEnvironment.getApplication()).getAccountRemovalAllowed(null, mAccount);
        // The removal check sends ACTION_ACCOUNT_REMOVED with the account as the first broadcast
        // and starts RemoveAccountDataService. The test runs that service's onHandleIntent itself,
        // because Robolectric does not run started services.
        Intent removed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Constants.ACTION_ACCOUNT_REMOVED, removed.getAction());
        assertEquals(mAccount, removed.getParcelableExtra(Constants.EXTRA_ACCOUNT));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.setupService(RemoveAccountDataService.class).onHandleIntent(started);
        try (Cursor c = resolver.query(ServersConstants.SERVERS_URI, new String[]{"servers_owner"}, null, null, null)) {
            // Only the other owner's row survives, so the cleanup deletes by owner rather than
            // clearing the table.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("otheruser", c.getString(0));
        }
    }

    @Test
    public void syncWithRejectedTokenBroadcastsFailureAndLeadsToRelogin() throws Exception {
        mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        signIn();
        // Tokens are revoked after sign-in, so the login succeeds but the sync's calls are
        // rejected.
        mStandIn.compute.revokeTokens();

        SyncResult result = runSync();

        // The adapter counts the rejection in numAuthExceptions, and the app then moves on to
        // LoginActivityV2.
        assertTrue(result.stats.numAuthExceptions > 0);
        assertTrue(app.follow().get() instanceof LoginActivityV2);
    }

    @Test
    public void serverListShowsEmptyViewThenRefreshedServersAndOpensDetails() throws Exception {
        // Synced with no servers, so the empty view shows first.
        signIn();
        runSync();
        ServersListFragment list = openServersTab();
        assertEquals(View.VISIBLE, list.getView().findViewById(android.R.id.empty).getVisibility());

        mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.listContainer);
        // Set by hand as a swipe gesture would; the check after the sync proves the list turned it
        // off again.
        swipe.setRefreshing(true);
        // Calling the listener directly makes the sync request that runSync asserts before running
        // the adapter.
        new ServersListFragment.RefreshListener(list).onRefresh();
        runSync();

        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, list.getView().findViewById(android.R.id.empty).getVisibility());
        ListView listView = list.getView().findViewById(android.R.id.list);
        assertEquals(1, listView.getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("web-1", ((TextView) row.findViewById(R.id.server_list_name)).getText().toString());
        assertEquals("Active", ((TextView) row.findViewById(R.id.server_list_status)).getText().toString());
        // The DFW server shows its region as Dallas and its ACTIVE status as Active.
        assertEquals("Dallas", ((TextView) row.findViewById(R.id.server_list_region)).getText().toString());

        listView.performItemClick(row, 0, listView.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getFragmentManager().findFragmentById(R.id.container) instanceof ServerDetailFragment);
    }

    @Test
    public void serverDetailsShowTheStoredServer() throws Exception {
        Map<String, Object> web = mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        signIn();
        runSync();

        ServerDetailFragment details = openDetails("web-1");

        assertEquals("web-1", text(details, R.id.server_name));
        assertEquals("Active", text(details, R.id.status_view));
        // Image and size texts come from mStandIn's catalog entries for img-ubuntu and general1-2.
        assertEquals("Ubuntu 22.04 LTS (Jammy Jellyfish) (PVHVM)", text(details, R.id.image));
        assertEquals("2 GB General Purpose v1 (2 GB RAM)", text(details, R.id.size));
        assertEquals("Dallas", text(details, R.id.region));
        assertEquals("Next generation cloud server", text(details, R.id.server_type));
        assertEquals(id(web), text(details, R.id.server_uuid));
        // An active server offers Stop; the reboot test shows the label becoming Start server once
        // a sync stores the SHUTOFF status.
        assertEquals("Stop server", text(details, R.id.start_stop_server));
        assertEquals(View.GONE, details.getView().findViewById(R.id.monitoring_details).getVisibility());
    }

    /** Taps the details' first address and the option of the sheet it opens. */
    private DialogFragment pickAddressOption(ServerDetailFragment details, int option, String tag) throws InterruptedException {
        ((ViewGroup) details.getView().findViewById(R.id.server_addresses)).getChildAt(0).performClick();
        // The address sheet is an androidx dialog on the support fragment manager, while the
        // result dialogs are platform fragments on getFragmentManager, so each is looked up on its
        // own manager.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                ((AppCompatActivity) mActivity).getSupportFragmentManager().findFragmentByTag("addressOptions");
        // Sheet options are tagged with their string resource ids, so option is
        // R.string.server_ping or R.string.server_traceroute.
        sheet.getView().findViewWithTag(option).performClick();
        // The result dialog appears only after the check's request returns, so this polls rather
        // than idling once.
        waitFor(() -> mActivity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Row text comes from String.valueOf on the adapter item, so it depends on the item's
     * toString.
     */
    private String row(DialogFragment dialog, int position) {
        ListView list = dialog.getDialog().findViewById(android.R.id.list);
        return String.valueOf(list.getAdapter().getItem(position));
    }

    @Test
    public void pingAndTracerouteAServerAddress() throws Exception {
        mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        signIn();
        runSync();
        ServerDetailFragment details = openDetails("web-1");
        assertEquals("Public: 10.0.0.10",
                ((TextView) ((ViewGroup) details.getView().findViewById(R.id.server_addresses)).getChildAt(0)).getText().toString());

        DialogFragment ping = pickAddressOption(details, R.string.server_ping, PingResultsDialogFragment.TAG);
        assertEquals("mzdfw: 12 ms", row(ping, 0));
        assertEquals(3, ((ListView) ping.getDialog().findViewById(android.R.id.list)).getAdapter().getCount());
        // The test-check POST carries the tapped address as target_hostname.
        assertTrue(mStandIn.lastCall("POST", "/test-check").body.contains("\"target_hostname\":\"10.0.0.10\""));
        ping.dismiss();

        DialogFragment trace = pickAddressOption(details, R.string.server_traceroute, TracerouteDialogFragment.TAG);
        assertEquals("Traceroute to 10.0.0.10", ((TextView) trace.getDialog().findViewById(R.id.header)).getText().toString());
        // Hops are numbered from 1, so row index 2 shows hop 3.
        assertEquals("3. 10.0.0.10 (8 ms)", row(trace, 2));

        // the sheet that the system restores after a rotation closes
        trace.dismiss();
        ((ViewGroup) details.getView().findViewById(R.id.server_addresses)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is reopened first so there is one to restore. The lookup uses app.current()
        // because recreate replaces the activity instance.
        app.current().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((AppCompatActivity) app.current().get()).getSupportFragmentManager().findFragmentByTag("addressOptions"));
    }

    @Test
    public void renameAndChangePasswordReachTheComputeApi() throws Exception {
        Map<String, Object> web = mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        signIn();
        runSync();
        ServerDetailFragment details = openDetails("web-1");

        click(details, R.id.rename_server);
        DialogFragment rename = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(RenameServerDialogFragment.TAG);
        ((EditText) rename.getDialog().findViewById(R.id.server_name)).setText("web-renamed");
        rename.getDialog().findViewById(R.id.save_name_btn).performClick();
        waitForAction();
        assertEquals("{\"server\":{\"name\":\"web-renamed\"}}", mStandIn.lastCall("PUT", "/servers/" + id(web)).body);
        // A sync runs before the detail check, so the name shown is the stored row's.
        runSync();
        assertEquals("web-renamed", text(details, R.id.server_name));

        click(details, R.id.change_root_password);
        DialogFragment password = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(ChangePasswordDialogFragment.TAG);
        EditText confirm = password.getDialog().findViewById(R.id.confirm_pwd_view);
        ((EditText) password.getDialog().findViewById(R.id.pwd_view)).setText("n3w-Secret");
        // The confirmation differs only in its last character, so the dialog must refuse before
        // sending anything.
        confirm.setText("n3w-Secrex");
        password.getDialog().findViewById(R.id.save_pwd_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The passwords do not match.", confirm.getError().toString());
        // No /action call at all shows that the mismatch stopped the request.
        assertEquals(null, mStandIn.lastCall("POST", "/action"));

        confirm.setText("n3w-Secret");
        password.getDialog().findViewById(R.id.save_pwd_btn).performClick();
        waitForAction();
        // mStandIn keeps the password it received as the server's adminPass.
        assertEquals("n3w-Secret", mStandIn.compute.server(id(web)).get("adminPass"));
    }

    @Test
    public void rebootStopStartAndARefusedActionShowsTheError() throws Exception {
        Map<String, Object> web = mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        signIn();
        runSync();
        ServerDetailFragment details = openDetails("web-1");

        click(details, R.id.reboot_server);
        // The positive button sends the SOFT reboot shown in the body below.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAction();
        assertEquals("{\"reboot\":{\"type\":\"SOFT\"}}", mStandIn.lastCall("POST", "/action").body);
        assertEquals("Rebooting (100%)", text(details, R.id.status_view));

        // rebooting again before the first one ends is refused by the compute API
        click(details, R.id.reboot_server);
        // The neutral button also asks for a reboot. The compute API refuses it, and the app shows
        // the refusal in an ErrorAlert tagged errorAlert.
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForAction();
        ErrorAlert error = (ErrorAlert) mActivity.getFragmentManager().findFragmentByTag("errorAlert");
        assertNotNull(error);
        assertTrue(((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString().contains("Cannot 'reboot'"));
        error.dismiss();

        // After this sync the stored status is ACTIVE again and shows as Active.
        runSync();
        assertEquals("Active", text(details, R.id.status_view));
        // The status changes on mStandIn's side first; the button label flips only after the
        // following sync stores SHUTOFF.
        click(details, R.id.start_stop_server);
        waitForAction();
        assertEquals("SHUTOFF", mStandIn.compute.server(id(web)).get("status"));
        runSync();
        assertEquals("Start server", text(details, R.id.start_stop_server));
        click(details, R.id.start_stop_server);
        waitForAction();
        // Starting sends an os-start action and returns the server to ACTIVE.
        assertTrue(mStandIn.lastCall("POST", "/action").body.startsWith("{\"os-start\""));
        assertEquals("ACTIVE", mStandIn.compute.server(id(web)).get("status"));
    }

    @Test
    public void resizeRebuildAndDelete() throws Exception {
        Map<String, Object> web = mStandIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
        signIn();
        runSync();
        ServerDetailFragment details = openDetails("web-1");

        click(details, R.id.size_block);
        latestAlert().getListView().performItemClick(null, 2, 2); // flavors by RAM: 1, 2, 4 GB
        waitForAction();
        // Position 2 in the RAM-ordered list is the 4 GB flavor, so the resize asks for
        // general1-4.
        assertEquals("{\"resize\":{\"flavorRef\":\"general1-4\"}}", mStandIn.lastCall("POST", "/action").body);
        runSync();
        // Tapping the size block again while a resize waits offers to confirm it; the positive
        // button sends confirmResize.
        click(details, R.id.size_block);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAction();
        assertEquals("{\"confirmResize\":null}", mStandIn.lastCall("POST", "/action").body);
        runSync();
        assertEquals("4 GB General Purpose v1 (4 GB RAM)", text(details, R.id.size));

        click(details, R.id.image_block);
        // Position 0 picks img-centos, and the positive button then confirms the rebuild.
        latestAlert().getListView().performItemClick(null, 0, 0); // images by name: CentOS first
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAction();
        assertEquals("{\"rebuild\":{\"imageRef\":\"img-centos\"}}", mStandIn.lastCall("POST", "/action").body);
        // The alert after the rebuild shows the new adminPass that mStandIn set on the server.
        assertTrue(((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString()
                .contains((String) mStandIn.compute.server(id(web)).get("adminPass")));
        runSync();
        assertEquals("CentOS 7 (PVHVM)", text(details, R.id.image));

        // Delete needs a confirmed alert. Once a sync drops the row, the app shows the servers
        // list again.
        click(details, R.id.delete_server);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAction();
        assertNotNull(mStandIn.lastCall("DELETE", "/servers/" + id(web)));
        runSync();
        assertEquals(null, storedName(id(web)));
        assertTrue(mActivity.getFragmentManager().findFragmentById(R.id.container) instanceof ServersListFragment);
    }
}
