/*
 * Drives the server-creation wizard end to end under Robolectric. Each test signs in through
 * AppTestSupport, runs the servers sync on a thread of its own, opens ServerCreateActivity from
 * the servers list, and walks its steps by clicking views and tapping list rows found by their
 * text. The helpers share the main activity, the wizard, its controller and the launch intent, so
 * signInAndSync must run before openWizardFromTheList, and that before any view lookup. The POST
 * /servers request that CloudStandIn records is parsed with Jackson and checked field by field.
 * The wizard's result is then handed back to MainActivity, which leads to another sync.
 */
package com.dalvilio.cloudmobile.servercreate;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvilio.cloudmobile.DbHelper;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RSSyncAdapter;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.features.server.create.ServerCreateActivity;
import com.dalvilio.cloudmobile.app.features.server.create.create.ServerCreateFragment;
import com.dalvilio.cloudmobile.app.model.server.CloudServer;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.servers.ServersSyncService;
import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.dalvilio.cloudmobile.ui.ServerDetailFragment;
import com.dalvilio.cloudmobile.ui.ServersListFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The create-server wizard, started from the servers tab after a sign-in and a sync, against the compute stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCreateTest {

    /**
     * JUnit applies this rule around every test; it supplies the CloudStandIn, the test identity
     * and the login, navigation and settle helpers used throughout.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private CloudStandIn mStandIn;
    /**
     * The account the login stored; runSync needs it to check and then clear the pending sync
     * requests.
     */
    private Account mAccount;
    /**
     * Set by signInAndSync; the wizard's result is delivered to it, and its fragment container is
     * inspected afterwards.
     */
    private MainActivity mMain;
    /**
     * Kept so restoringTheWizardGivesBackItsChoices can save state and destroy the running wizard
     * before it builds a new one.
     */
    private ActivityController<ServerCreateActivity> mWizardController;
    private ServerCreateActivity mWizard;
    /**
     * The launch intent captured from MainActivity; it is reused to rebuild the wizard and to hand
     * the result back through receiveResult.
     */
    private Intent mStarted;

    @Before
    public void setUp() {
        mStandIn = app.standIn;
        // Every test gets this Debian image. Its last argument is a comma-separated list of build
        // options, which the first test's advanced switches draw from.
        mStandIn.compute.addImage("img-debian", "Debian 12 (Bookworm) (PVHVM)", "linux", "debian", 20, 512,
                "monitoring_defaults,monitoring_agent_only,backup_defaults,backup_agent_only,updates");
    }

    @After
    public void tearDown() {
        // what the test left in flight lands before the database and sync adapter are let go
        app.settle();
        // Clearing these statics keeps this test's database helper, sync adapter and schema-check
        // flag from carrying over into the next test in the same JVM.
        DbHelper.instance = null;
        ServersSyncService.adapter = null;
        RSSyncAdapter.sDbVersionChecked = false;
    }

    /** From the launcher through the login form, then the servers sync the login asked for. */
    private void signInAndSync() throws Exception {
        // Login may pass through several activities before MainActivity comes up.
        app.loginAs(app.identity().cloudUser);
        // Follows at most five started activities. If MainActivity is still not reached, the cast
        // below throws ClassCastException.
        for (int i = 0; i < 5 && !(app.current().get() instanceof MainActivity); i++) {
            app.follow();
        }
        mMain = (MainActivity) app.current().get();
        mAccount = RackspaceCloudApplication.getRecentAccount();
        runSync();
    }

    /** Runs the sync the app asked for as the sync manager does: bound through its service, on a thread of its own. */
    private void runSync() throws Exception {
        // Fails unless the app itself requested at least one servers sync for this account, so the
        // test proves the request instead of forcing a sync.
        assertTrue(ShadowContentResolver.getStatus(mAccount, ServersConstants.AUTHORITY).syncRequests > 0);
        // The service is created and bound as the sync manager would do it. The adapter is then
        // read from the static ServersSyncService.adapter.
        ServersSyncService service = Robolectric.setupService(ServersSyncService.class);
        assertNotNull(service.onBind(null));
        SyncResult result = new SyncResult();
        // onPerformSync runs off the main thread, as a real sync does. Any work it posts to the
        // main looper is drained by waitFor while the thread lives.
        Thread sync = new Thread(() -> ServersSyncService.adapter.onPerformSync(mAccount, new Bundle(),
                ServersConstants.AUTHORITY, null, result));
        sync.start();
        // Polls for up to about ten seconds, 1000 rounds of 10 ms each, for the sync thread to
        // end.
        waitFor(() -> !sync.isAlive());
        // Clears the request count so that the next runSync only sees requests made after this
        // point, such as the one made after the wizard returns.
        ShadowContentResolver.getStatus(mAccount, ServersConstants.AUTHORITY).syncRequests = 0;
        // hasError is true when the adapter recorded any error counts in the SyncResult.
        assertFalse(result.hasError());
    }

    /**
     * Alternates draining the main looper with 10 ms sleeps, for up to 1000 rounds. This lets
     * background threads post results that only land when the main looper runs. A last idle and
     * assertion fail the test if the condition still does not hold.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This last drain covers work that was posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs every task queued on Robolectric's paused main looper; the test must drain that queue
     * itself.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Servers tab, "Add server": the wizard the list starts, on its name step. */
    private ServersListFragment openWizardFromTheList() {
        ((BottomNavigationView) mMain.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_servers);
        idle();
        // The servers tab puts ServersListFragment into the container, and the cast fails if the
        // tab did not switch.
        ServersListFragment list = (ServersListFragment) mMain.getFragmentManager().findFragmentById(R.id.container);
        list.getView().findViewById(R.id.add_server_btn).performClick();
        // The button starts the wizard for a result. Robolectric only records the start, so the
        // intent is taken here and the wizard is built from it by hand.
        mStarted = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // Consumes the same start as it was recorded on the application, so it is not left queued
        // there.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServerCreateActivity.class.getName(), mStarted.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the name step is on
        // screen before any lookup.
        mWizardController = Robolectric.buildActivity(ServerCreateActivity.class, mStarted).setup();
        mWizard = mWizardController.get();
        return list;
    }

    /**
     * When the id is not in the current layout, the failure message is the resource entry name,
     * for example server_create_name_et, which shows which step is missing.
     */
    private View view(int id) {
        View found = mWizard.findViewById(id);
        assertNotNull(mWizard.getResources().getResourceEntryName(id), found);
        return found;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * The fragment in the frame layout is the step now on screen; tests compare it to
     * ServerCreateFragment, the summary.
     */
    private Fragment shown() {
        return mWizard.getFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Types a name and presses continue; a blank name leaves the button unclickable, as
     * emptyNameIsRefusedAndBackFromTheSummaryAsksToDiscard shows.
     */
    private void name(String name) {
        ((EditText) view(R.id.server_create_name_et)).setText(name);
        click(R.id.server_create_name_continue);
    }

    /** The rows a list step shows, each as the texts it holds. */
    private List<String> rows(int listId) {
        // Measures and lays out the whole window at 720 by 2560 so that list views create their
        // row children. Without a layout pass, an adapter-backed list has no children to read.
        View root = mWizard.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        ViewGroup list = (ViewGroup) view(listId);
        List<String> rows = new ArrayList<>();
        // Only rows that fit the laid-out height become children, so a very long list would be cut
        // at what 2560 pixels hold.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Flattens a row into one string, depth first. A TextView gives its text, and a group joins
     * its children's texts in child order. A region row holding 'Dallas (DFW)' and 'Virtual server
     * & OnMetal server' gives 'Dallas (DFW) | Virtual server & OnMetal server'. Any other view
     * gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // The separator goes in only after existing text and before a non-empty part, so
                // empty views neither start it nor double it.
                all.append(all.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
            }
        }
        return all.toString();
    }

    /**
     * Clicks the first row whose flattened text contains the given substring; 'DFW' matches the
     * Dallas row. A substring shared by several rows picks the earliest.
     */
    private void tapRow(int listId, String text) {
        List<String> rows = rows(listId);
        // Child index i lines up with rows index i because both come from the same laid-out list,
        // with no layout in between.
        ViewGroup list = (ViewGroup) view(listId);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The failure message lists every row, to show what the step offered instead.
        fail("no row " + text + " in " + rows);
    }

    /**
     * Dallas, then the virtual server option, after which the summary shows the region.
     */
    private void regionDfwVirtual() {
        click(R.id.region_ll);
        tapRow(R.id.region_list_view, "DFW");
        click(R.id.server_region_virtual_rl);
    }

    /**
     * Walks the three image lists in order: OS type, then distribution, then image, each row
     * matched by substring.
     */
    private void image(String osType, String distro, String image) {
        click(R.id.image_ll);
        tapRow(R.id.os_type_list_view, osType);
        tapRow(R.id.distro_type_list_view, distro);
        tapRow(R.id.image_list_view, image);
    }

    /** The flavor step: the tab of a class, the seek bar at a position (1 = the class's smallest). */
    private void flavorStep(String classTab, int position) {
        // The summary only opens this step once an image is chosen. In General Purpose, position 2
        // sends general1-2 and position 3 sends general1-4.
        click(R.id.flavor_ll);
        ((TabHost) view(R.id.flavor_tab_host)).setCurrentTabByTag(classTab);
        ((SeekBar) view(R.id.flavor_seek_bar)).setProgress(position);
        // Drains the looper so that views updated from the tab and seek bar show the new flavor
        // before tests read them.
        idle();
    }

    /** The dialog that shows the new server's admin password, once the create call has answered. */
    private AlertDialog adminPassDialog() {
        // Returns the latest dialog only if it is showing and holds admin_pass_tv. A discard
        // prompt or a closed dialog counts as none, so createCall can wait for either success or a
        // toast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.admin_pass_tv) != null ? dialog : null;
    }

    /**
     * Presses create and waits for the password dialog or a toast, so it serves both a successful
     * and a refused create. It then checks that the request went to the DFW compute path of the
     * user's tenant and used that user's token, and returns the body's server object.
     */
    private JsonNode createCall() throws Exception {
        // Reset first, so that a toast from an earlier step does not end the wait at once.
        ShadowToast.reset();
        click(R.id.server_create_btn);
        waitFor(() -> adminPassDialog() != null || ShadowToast.getLatestToast() != null);
        CloudStandIn.Call call = mStandIn.lastCall("POST", "/servers");
        assertNotNull(call);
        assertEquals("/compute/DFW/v2/" + app.identity().cloudUser.tenantId + "/servers", call.path);
        // Looks up the sent token's owner in the identity's token table, which proves the request
        // used the signed-in user's token.
        assertEquals(app.identity().cloudUser, app.identity().tokens.get(call.header("X-Auth-Token")));
        // path returns a missing node instead of null, so absent fields can be checked with
        // isMissingNode.
        return CloudStandIn.JSON.readTree(call.body).path("server");
    }

    @Test
    public void createVirtualServerFromTheServerList() throws Exception {
        // Both key pairs exist before sign-in, and the SSH key list later shows them in this
        // order.
        mStandIn.compute.addKeyPair("laptop");
        mStandIn.compute.addKeyPair("build-box");
        signInAndSync();
        openWizardFromTheList();

        name("web-2");
        // the summary opens steps in order: the flavor row does nothing before an image
        click(R.id.flavor_ll);
        assertTrue(shown() instanceof ServerCreateFragment);

        click(R.id.region_ll);
        // Each region row flattens to the city with its code, then the server kinds that region
        // offers.
        assertEquals(List.of("Dallas (DFW) | Virtual server & OnMetal server", "Chicago (ORD) | Virtual server",
                "Northern Virginia (IAD) | Virtual server & OnMetal server"), rows(R.id.region_list_view));
        tapRow(R.id.region_list_view, "DFW");
        click(R.id.server_region_virtual_rl);
        assertEquals("DFW (Dallas)", text(R.id.region_value_tv));
        assertEquals("Virtual server", text(R.id.region_desc_tv));

        click(R.id.image_ll);
        assertEquals(List.of("Linux", "Windows"), rows(R.id.os_type_list_view));
        tapRow(R.id.os_type_list_view, "Linux");
        assertEquals(List.of("CentOS", "Debian", "Ubuntu"), rows(R.id.distro_type_list_view));
        tapRow(R.id.distro_type_list_view, "Debian");
        assertEquals(List.of("Debian 12 (Bookworm) (PVHVM)"), rows(R.id.image_list_view));
        tapRow(R.id.image_list_view, "Debian 12");
        assertEquals("Linux", text(R.id.image_value_tv));
        assertEquals("Debian 12 (Bookworm) (PVHVM)", text(R.id.image_desc_tv));

        flavorStep("General Purpose", 2);
        assertEquals("2", text(R.id.tv_server_create_flavor_cpu_value));
        click(R.id.server_create_flavor_done);
        assertEquals("2 GB General Purpose v1", text(R.id.flavor_value_tv));
        assertEquals(View.VISIBLE, view(R.id.server_create_btn).getVisibility());

        // advanced options the image offers, and an SSH key from the account's key pairs
        click(R.id.adv_options_header_rl);
        ((android.widget.Switch) view(R.id.monitoring_switch)).setChecked(true);
        ((android.widget.Switch) view(R.id.auto_updates_switch)).setChecked(true);
        click(R.id.ssh_key_rl);
        // Key pairs load in the background, so the test waits for the list before reading it.
        assertEquals(List.of("laptop", "build-box"), waitRows(R.id.ssh_key_list_view, 2));
        tapRow(R.id.ssh_key_list_view, "build-box");
        assertEquals("build-box", text(R.id.ssh_key_value_tv));

        JsonNode sent = createCall();
        assertEquals("web-2", sent.path("name").asText());
        assertEquals("general1-2", sent.path("flavorRef").asText());
        assertEquals("img-debian", sent.path("imageRef").asText());
        assertEquals("build-box", sent.path("key_name").asText());
        // Only the options behind the two switches appear here: the monitoring pair and
        // auto_updates. None of the image's backup options are sent.
        assertEquals("monitoring_defaults,monitoring_agent_only,auto_updates", sent.path("metadata").path("build_config").asText());
        // Booting from the image's local disk sends no block device mapping.
        assertTrue(sent.path("block_device_mapping_v2").isMissingNode());

        // the admin password the stand-in gave, then back to the list, which shows the new server
        AlertDialog dialog = adminPassDialog();
        String id = (String) mStandIn.compute.servers.get(0).get("id");
        String adminPass = (String) mStandIn.compute.servers.get(0).get("adminPass");
        assertEquals(adminPass, ((TextView) dialog.findViewById(R.id.admin_pass_tv)).getText().toString());
        // The negative button closes the dialog and ends the wizard with RESULT_OK and the new
        // server's id.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(mWizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mWizard).getResultCode());
        Intent result = shadowOf(mWizard).getResultIntent();
        assertEquals(id, result.getStringExtra(ServersConstants.EXTRA_SERVER_RS_ID));
        // Robolectric does not pass results between activities, so the result is given to
        // MainActivity together with the original launch intent.
        shadowOf(mMain).receiveResult(mStarted, Activity.RESULT_OK, result);
        // Handling the result requests a new sync. runSync asserts that request and runs it, so
        // the new server reaches the database that the query below reads.
        runSync();
        idle();
        Fragment details = mMain.getFragmentManager().findFragmentById(R.id.container);
        // The list is replaced by the new server's details, which carry the admin password as an
        // argument.
        assertTrue(details instanceof ServerDetailFragment);
        assertEquals(adminPass, details.getArguments().getString(ServersConstants.EXTRA_ADMIN_PASS));
        try (Cursor c = mMain.getContentResolver().query(ServersConstants.SERVERS_URI, new String[]{"servers_name"},
                "servers_rs_id=?", new String[]{id}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("web-2", c.getString(0));
        }
    }

    @Test
    public void bootFromABootableVolume() throws Exception {
        // A non-bootable volume sits beside the bootable one, so the image list can show that it
        // is filtered out.
        mStandIn.compute.addVolume("DFW", "data-vol", 200, false);
        String volumeId = (String) mStandIn.compute.addVolume("DFW", "boot-vol", 100, true).get("id");
        signInAndSync();
        openWizardFromTheList();
        name("vol-1");
        regionDfwVirtual();

        click(R.id.image_ll);
        assertEquals(List.of("Linux", "Windows", "Bootable Volumes"), rows(R.id.os_type_list_view));
        tapRow(R.id.os_type_list_view, "Bootable Volumes");
        // only the bootable volume can boot a server
        assertEquals(List.of("boot-vol"), rows(R.id.image_list_view));
        tapRow(R.id.image_list_view, "boot-vol");
        assertEquals("Bootable Volumes", text(R.id.image_value_tv));
        flavorStep("General Purpose", 1);
        click(R.id.server_create_flavor_done);

        JsonNode sent = createCall();
        // With a volume as the boot source, imageRef is empty and the volume becomes the only boot
        // device, at boot index 0.
        assertEquals("", sent.path("imageRef").asText());
        assertEquals(1, sent.path("block_device_mapping_v2").size());
        JsonNode boot = sent.path("block_device_mapping_v2").get(0);
        assertEquals("0", boot.path("boot_index").asText());
        assertEquals(volumeId, boot.path("uuid").asText());
        assertEquals("volume", boot.path("source_type").asText());
        assertEquals("volume", boot.path("destination_type").asText());
        // The default of true would make this fail if the field were absent, so it proves that
        // false was sent. An existing volume is sent without a volume_size.
        assertFalse(boot.path("delete_on_termination").asBoolean(true));
        assertTrue(boot.path("volume_size").isMissingNode());
    }

    @Test
    public void flavorBootingFromAVolumeOfTheImageSendsItsSizeKeptWithinLimits() throws Exception {
        signInAndSync();
        openWizardFromTheList();
        name("big-disk");
        regionDfwVirtual();
        image("Linux", "Ubuntu", "Ubuntu 22.04");
        flavorStep("General Purpose", 1);
        // Local disk is the boot source a freshly chosen flavor shows.
        assertEquals("Local disk", text(R.id.boot_source_title));

        click(R.id.flavor_bootsource_layout);
        assertEquals("Local disk, 20 GB", text(R.id.server_flavor_local_tv));
        click(R.id.server_flavor_bootsource_bootable_volume_cloud_rl);
        ((EditText) view(R.id.bootable_volume_value_et)).setText("2000");
        // Back leaves the boot source screen and carries the entered size to the flavor step.
        mWizard.onBackPressed();
        idle();
        // 2000 GB is more than a boot volume may have: the flavor step keeps 1024
        assertEquals("Bootable volume", text(R.id.boot_source_title));
        assertEquals("1024 GB", text(R.id.tv_server_create_flavor_bootsource_value));
        click(R.id.server_create_flavor_done);

        JsonNode sent = createCall();
        assertEquals("", sent.path("imageRef").asText());
        JsonNode boot = sent.path("block_device_mapping_v2").get(0);
        // For an image-backed volume, the image id moves into the boot device as its uuid, with
        // source image and destination volume, and volume_size carries the kept 1024.
        assertEquals("img-ubuntu", boot.path("uuid").asText());
        assertEquals("image", boot.path("source_type").asText());
        assertEquals("volume", boot.path("destination_type").asText());
        assertEquals("1024", boot.path("volume_size").asText());
    }

    @Test
    public void onMetalAsksForAnSshKeyAndAnEmptyKeyListShowsItsToast() throws Exception {
        signInAndSync();
        openWizardFromTheList();
        name("metal-1");
        click(R.id.region_ll);
        tapRow(R.id.region_list_view, "DFW");

        ShadowToast.reset();
        // With no key pairs in DFW, choosing OnMetal shows a toast and stays on the region step.
        click(R.id.server_region_on_metal_rl);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No SSH keys were found in this region.", ShadowToast.getTextOfLatestToast());
        assertNotNull(mWizard.findViewById(R.id.server_region_on_metal_rl));

        // A key pair added now is listed on the next tap, so the keys are fetched again instead of
        // reusing the earlier empty answer.
        mStandIn.compute.addKeyPair("ops");
        click(R.id.server_region_on_metal_rl);
        assertEquals(List.of("ops"), waitRows(R.id.ssh_key_list_view, 1));
        tapRow(R.id.ssh_key_list_view, "ops");
        assertTrue(shown() instanceof ServerCreateFragment);
        assertEquals("DFW (Dallas)", text(R.id.region_value_tv));
        assertEquals("OnMetal server", text(R.id.region_desc_tv));
        click(R.id.image_ll);
        // The summary's arguments hold the server being built as a Parcelable, under this key.
        CloudServer.Server server = shown().getArguments().getParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO");
        assertEquals("ops", server.getSshKeyName());
        // Choosing OnMetal marks the region as not virtual.
        assertEquals(Boolean.FALSE, server.isRegionVirtual());

        // the OnMetal image and flavor, then the create call: the wizard closes with the new server's id
        tapRow(R.id.os_type_list_view, "Linux");
        tapRow(R.id.distro_type_list_view, "Ubuntu");
        assertEquals(List.of("OnMetal - Ubuntu 22.04 LTS (Jammy Jellyfish)"), rows(R.id.image_list_view));
        tapRow(R.id.image_list_view, "OnMetal");
        flavorStep("Compute v1", 1);
        click(R.id.server_create_flavor_done);
        click(R.id.server_create_btn);
        waitFor(() -> !mStandIn.compute.servers.isEmpty());
        app.settle();
        JsonNode sent = CloudStandIn.JSON.readTree(mStandIn.lastCall("POST", "/servers").body).path("server");
        assertEquals("img-onmetal", sent.path("imageRef").asText());
        assertEquals("onmetal-compute1", sent.path("flavorRef").asText());
        assertEquals("ops", sent.path("key_name").asText());
        assertTrue(mWizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mWizard).getResultCode());
        assertEquals(mStandIn.compute.servers.get(0).get("id"), shadowOf(mWizard).getResultIntent().getStringExtra(ServersConstants.EXTRA_SERVER_RS_ID));
    }

    @Test
    public void refusedKeyListAndRefusedCreateShowTheirToasts() throws Exception {
        signInAndSync();
        openWizardFromTheList();
        name("web-3");
        regionDfwVirtual();
        image("Linux", "Ubuntu", "Ubuntu 22.04");
        flavorStep("General Purpose", 1);
        click(R.id.server_create_flavor_done);
        // Revoking the tokens after the choices are made means the next key list and create calls
        // are refused.
        mStandIn.compute.revokeTokens();

        click(R.id.adv_options_header_rl);
        ShadowToast.reset();
        click(R.id.ssh_key_rl);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The SSH keys could not be loaded.", ShadowToast.getTextOfLatestToast());
        // A failed key load keeps the summary on screen.
        assertTrue(shown() instanceof ServerCreateFragment);

        // createCall's own checks still hold: the refused POST was recorded with the same path and
        // token.
        createCall();
        assertEquals("The server could not be created. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(mWizard.isFinishing());
        assertTrue(mStandIn.compute.servers.isEmpty());
    }

    @Test
    public void emptyNameIsRefusedAndBackFromTheSummaryAsksToDiscard() throws Exception {
        signInAndSync();
        openWizardFromTheList();
        ((EditText) view(R.id.server_create_name_et)).setText("   ");
        click(R.id.server_create_name_continue);
        // A whitespace-only name counts as empty: continue is no longer clickable, and the name
        // step stays.
        assertFalse(view(R.id.server_create_name_continue).isClickable());
        assertNotNull(mWizard.findViewById(R.id.server_create_name_et));

        name("app-1");
        mWizard.onBackPressed();
        idle();
        // Back from the summary asks before discarding.
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard this server? The choices you made will be lost.", shadowOf(discard).getMessage().toString());
        // The negative button keeps the wizard and its summary.
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(mWizard.isFinishing());
        assertTrue(shown() instanceof ServerCreateFragment);

        mWizard.onBackPressed();
        idle();
        // The positive button confirms the discard, so the wizard finishes with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mWizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mWizard).getResultCode());
    }

    @Test
    public void restoringTheWizardGivesBackItsChoices() throws Exception {
        signInAndSync();
        openWizardFromTheList();
        name("kept-1");
        regionDfwVirtual();
        image("Linux", "Ubuntu", "Ubuntu 22.04");

        // the saved state goes through a parcel, as when the process is ended in the background
        Bundle saved = new Bundle();
        // State is saved first, then the activity is torn down in the order Android uses.
        mWizardController.saveInstanceState(saved).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back forces every saved value to be
        // parcelled, which an in-memory Bundle would not do.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the app's Parcelable classes in the restored bundle be loaded by this class loader.
        restored.setClassLoader(getClass().getClassLoader());
        // A new wizard built from the same launch intent and set up with the restored state.
        mWizardController = Robolectric.buildActivity(ServerCreateActivity.class, mStarted).setup(restored);
        mWizard = mWizardController.get();
        idle();

        assertTrue(shown() instanceof ServerCreateFragment);
        assertEquals("DFW (Dallas)", text(R.id.region_value_tv));
        assertEquals("Linux", text(R.id.image_value_tv));
        assertEquals("Ubuntu 22.04 LTS (Jammy Jellyfish) (PVHVM)", text(R.id.image_desc_tv));
        CloudServer.Server server = shown().getArguments().getParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO");
        assertEquals(ServersConstants.OSType.LINUX, server.getOsType());
        assertEquals(ServersConstants.OSDistro.UBUNTU, server.getDistroType().getOsDistro());
        // The enum choices survive the round trip through the parcel.
        assertEquals(ServersConstants.OSDistro.UBUNTU, server.getServerImage().getOsDistro().getOsDistro());
        flavorStep("General Purpose", 3);
        click(R.id.server_create_flavor_done);
        JsonNode sent = createCall();
        assertEquals("kept-1", sent.path("name").asText());
        assertEquals("img-ubuntu", sent.path("imageRef").asText());
        // The choices made before the restore reach the request, along with the flavor picked
        // after it.
        assertEquals("general1-4", sent.path("flavorRef").asText());
    }

    /**
     * Waits until the list shows at least count rows, laying the window out on each check, then
     * returns the rows. More rows than count still pass the wait.
     */
    private List<String> waitRows(int listId, int count) throws InterruptedException {
        waitFor(() -> rows(listId).size() >= count);
        return rows(listId);
    }
}
