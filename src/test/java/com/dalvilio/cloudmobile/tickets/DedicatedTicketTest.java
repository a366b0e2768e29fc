/*
 * Robolectric tests for a dedicated-account user, whose tickets live behind a bottom navigation
 * tab in DedicatedActivity. openDedicatedTickets signs that user in and waits out the delayed
 * ticket load. openDedicatedHostingProduct builds on it to reach the create form with the
 * Dedicated Hosting product picked, where the device list appears. The tests then search and pick
 * devices, hit the no-device-permission screen, filter the list by a device, and add a contact
 * group as recipients, checking both the screens and the requests recorded by app.standIn.
 */
package com.dalvilio.cloudmobile.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.authentication.DedicatedActivity;
import com.dalvilio.cloudmobile.standin.IdentityApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DedicatedTicketTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();
    private final TicketsScreens screens = new TicketsScreens(app);

    /** Signs a dedicated user in and opens its native tickets list. */
    private Activity openDedicatedTickets() {
        IdentityApi.User user = app.identity().dedicatedUser;
        // Both portal opt-ins are set on the dedicated identity before signIn; the sign-in must
        // then land on DedicatedActivity.
        user.userPortalOptIn = true;
        user.accountPortalOptIn = true;
        Activity dedicated = screens.signIn(user);
        assertTrue(dedicated instanceof DedicatedActivity);
        BottomNavigationView navigation = dedicated.findViewById(R.id.navigation);
        // setSelectedItemId fires the navigation listener just as a tap would, switching to the
        // tickets tab.
        navigation.setSelectedItemId(R.id.tab_tickets);
        // Dedicated accounts load their tickets after a 16 s pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        // Idling the main looper 17 s, one second past the pause, lets the delayed load post its
        // request before follow() is called.
        app.follow();
        return dedicated;
    }

    /** Opens the create screen's product list for the dedicated account. */
    private Activity openDedicatedHostingProduct() {
        // The list screen's add button opens the create form, which app.current() then returns.
        screens.tap(openDedicatedTickets(), R.id.menu_add);
        Activity create = app.current().get();
        screens.tap(create, R.id.ct_ticket_create_category_ll);
        // This category with account "Dedicated 200002" and product "Dedicated Hosting" is the
        // combination these tests expect to bring up the device list, or the no-device-permission
        // screen when the role lacks it.
        screens.tapText(create, "Technical Change Request");
        screens.tap(create, R.id.ct_ticket_create_account_ll);
        screens.tapText(create, "Dedicated 200002");
        screens.tapText(create, "Dedicated Hosting");
        return create;
    }

    /**
     * Types into the device search field and fires the keyboard's search action on it, as the IME
     * would, then calls app.follow() so the search's outcome can be checked.
     */
    private void searchDevices(Activity create, String text) {
        EditText search = create.findViewById(R.id.devices_search_et);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();
    }

    /** The devices of a Dedicated Hosting ticket are searched (also to nothing) and picked. */
    @Test
    public void devicesAreSearchedAndPicked() {
        Activity create = openDedicatedHostingProduct();
        RecyclerView devices = create.findViewById(R.id.ticket_devices_list_view);
        // Unfiltered, the dedicated account lists three devices.
        assertEquals(3, devices.getAdapter().getItemCount());

        searchDevices(create, "db01");
        // The search term goes to GET /resources as the q parameter, and only the one matching
        // device stays in the list.
        assertEquals("db01", app.standIn.lastCall("GET", "/resources").query.get("q"));
        assertEquals(1, devices.getAdapter().getItemCount());

        searchDevices(create, "nothing-here");
        // A search with no match is reported in a toast.
        assertEquals("No devices found", TicketsScreens.lastToast());

        ((EditText) create.findViewById(R.id.devices_search_et)).setText("");
        // Clearing the field and settling gives a list the db01.example.com row can be found in;
        // that row's checkbox sits in the same parent view as the host name text.
        app.settle();
        android.view.View db = TicketsScreens.findText(create.getWindow().getDecorView(), "db01.example.com");
        ((android.view.View) db.getParent()).findViewById(R.id.device_checkbox).performClick();
        // Done on the device picker's menu confirms the choice; the devices row then shows the
        // picked device's id, 200-2, not its host name.
        shadowOf(create).clickMenuItem(R.id.action_done);
        app.follow();
        assertEquals("200-2", TicketsScreens.text(create, R.id.ct_ticket_create_devices_tv));
    }

    /** Without device permission the flow shows the no-permission screen and its popup. */
    @Test
    public void ticketAdminGetsNoDevicePermissionScreen() {
        // The dedicated user gets the ticket-admin role in the api's permissions map; this test
        // expects that role to lack device permission, so the product pick shows the
        // no-device-permission screen instead of the device list.
        screens.api().permissions.put("dedicateduser", "ticket-admin");
        Activity create = openDedicatedHostingProduct();

        screens.tap(create, R.id.no_device_permission_more_btn);
        // The more button opens an AlertDialog; getLatestDialog returns the most recent dialog
        // Robolectric has seen.
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No device permission", ((TextView) popup.findViewById(R.id.permissions_tv)).getText().toString());
        popup.findViewById(R.id.ok_button).performClick();
        assertFalse(popup.isShowing());

        // Back leaves the no-permission screen and restores the create form with its submit button
        // and the picked account and product.
        screens.tap(create, R.id.no_device_permission_back_btn);
        assertNotNull(create.findViewById(R.id.ct_ticket_create_submit_btn));
        assertEquals("Dedicated 200002 / Dedicated Hosting", TicketsScreens.text(create, R.id.ct_ticket_create_account_tv));
    }

    /** A dedicated user filters the list by a device picked on the filter screen. */
    @Test
    public void filterByDevice() {
        // An extra open ticket on the same account that the device filter must leave out; only
        // "Firewall rule for db01" remains.
        screens.api().addTicket("hybrid:200002", "Patch web01", "Open", "Technical Change Request", "Dedicated Hosting", "Patch it.");
        Activity dedicated = openDedicatedTickets();
        // The list screen's controller is kept for returnTo after the filter screen.
        org.robolectric.android.controller.ActivityController<? extends Activity> dedicatedScreen = app.current();

        screens.tap(dedicated, R.id.feature_filter_btn);
        org.robolectric.android.controller.ActivityController<? extends Activity> filterScreen = app.current();
        Activity filter = filterScreen.get();
        screens.tap(filter, R.id.filter_device_ll);
        android.view.View db = TicketsScreens.findText(filter.getWindow().getDecorView(), "db01.example.com");
        ((android.view.View) db.getParent()).findViewById(R.id.device_checkbox).performClick();
        // The pick is followed before Apply, so the filter screen holds the device when it
        // applies.
        app.follow();
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        screens.returnTo(dedicatedScreen, filterScreen);

        // The device goes to the ticket list request as resourceID, the same 200-2 id the create
        // form shows.
        assertEquals("200-2", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("resourceID"));
        assertEquals(java.util.Arrays.asList("Firewall rule for db01"), TicketsScreens.subjects(dedicated));
    }

    /** A dedicated user adds a contact group's members as the ticket's recipients. */
    @Test
    public void contactGroupBecomesRecipients() {
        Activity dedicated = openDedicatedTickets();
        screens.tapTicket(dedicated, "Firewall rule for db01");
        // The options view opens a PopupMenu; its listener is called directly with the update
        // item, as a tap on that item would.
        dedicated.findViewById(R.id.ct_ticket_options_menu_view).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.ct_ticket_update));
        app.follow();
        org.robolectric.android.controller.ActivityController<? extends Activity> updateScreen = app.current();

        screens.tap(updateScreen.get(), R.id.ticket_update_recipients_update_iv);
        org.robolectric.android.controller.ActivityController<? extends Activity> recipientsScreen = app.current();
        Activity recipients = recipientsScreen.get();
        ((androidx.viewpager.widget.ViewPager) recipients.findViewById(R.id.view_pager)).setCurrentItem(1);
        app.settle();
        android.view.View group = TicketsScreens.findText(recipients.getWindow().getDecorView(), "Operations");
        ((android.view.View) group.getParent().getParent()).findViewById(R.id.recipient_group_checkbox).performClick();
        // Save is settled before returnTo, so its requests finish before the update screen takes
        // the result.
        shadowOf(recipients).clickMenuItem(R.id.action_save);
        app.settle();
        screens.returnTo(updateScreen, recipientsScreen);

        // Group members are resolved through a POST to the contact group query endpoint; the group
        // becomes two individual recipients on the ticket, shown by name and joined with ", ".
        assertNotNull(app.standIn.lastCall("POST", "/ticketing/contactgroups/query/"));
        assertEquals(2, screens.api().tickets.get("241215-00004").recipients.size());
        assertEquals("Dora Dedicated, Evan Ops", TicketsScreens.text(updateScreen.get(), R.id.ticket_update_recipients_tv));
    }
}
