/*
 * Exercises the notifications tab under Robolectric against the CloudStandIn notifications API.
 * setUp seeds two categories, and each test adds its own notifications or devices. openTab signs
 * in a cloud or dedicated user and selects the tab. app.follow() then lets requests answer, and
 * list() forces a 720 by 1280 layout so view holders exist before rows are read. Tests check both
 * the shown rows and the query parameters of the last list request. They cover paging, search,
 * thread details, and the filter screen, which is opened for a result that the test hands back to
 * the main activity.
 */
package com.dalvilio.cloudmobile.notifications;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.base.BaseFilterActivity;
import com.dalvilio.cloudmobile.app.features.ctTickets.details.ConsolidatedTicketDetailsFragment;
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentV2;
import com.dalvilio.cloudmobile.app.features.notifications.details.NotificationDetailsFragment;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.standin.IdentityApi;
import com.dalvilio.cloudmobile.standin.NotificationsApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications tab against the stand-in: list, paging, search, thread details, filter screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Supplies sign-in, the identities, the CloudStandIn server and follow(), which runs the app
     * until pending work is done.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private NotificationsApi mApi;
    /**
     * The activity that hosts the tab. openTab sets it, and tests use it afterwards for fragments,
     * started activities and results.
     */
    private Activity mMain;

    @Before
    public void setUp() {
        mApi = app.standIn.notifications;
        // Notifications refer to these category ids. The filter screen lists them after a View All
        // row, giving three rows, and picking Incident sends category 2.
        mApi.addCategory(1, "Maintenance");
        mApi.addCategory(2, "Incident");
    }

    /** From the launcher: sign in, then the notifications tab of the bottom bar. */
    private NotificationsFragmentV2 openTab(IdentityApi.User user) {
        mMain = app.loginAs(user).get();
        if (mMain.findViewById(R.id.navigation) == null) {
            // the first sign-in of a run can answer after the helper has settled: let it finish
            mMain = app.follow().get();
        }
        ((BottomNavigationView) mMain.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_notifications);
        // follow() runs the tab's fragment transaction and its first list request, so the fragment
        // found below already has its data.
        app.follow();
        // a cloud user's tabs go into the container, a dedicated user's into the content frame
        return (NotificationsFragmentV2) mMain.getFragmentManager().findFragmentById(
                mMain instanceof MainActivity ? R.id.container : R.id.content_frame);
    }

    private static String tenant(IdentityApi.User user) {
        // Keeps the part after the first colon; a tenantId of acct:42 gives 42. With no colon,
        // indexOf returns -1 and the whole id is kept.
        return user.tenantId.substring(user.tenantId.indexOf(':') + 1);
    }

    private static RecyclerView list(Fragment tab) {
        // Takes the tab's recycler_view and lays it out. Tests call this again after each update
        // so that new rows get bound.
        return list((RecyclerView) tab.getView().findViewById(R.id.recycler_view));
    }

    /** Lays the list out on a phone-sized screen, so its rows exist. */
    private static RecyclerView list(RecyclerView list) {
        // EXACTLY specs fix the size whatever the layout params say, so the list binds as many
        // rows as fit in 1280 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private CloudStandIn.Call lastListCall() {
        // The latest recorded GET for the notifications list. Tests read its query map to see
        // which parameters the app sent.
        return app.standIn.lastCall("GET", "/notifications/accounts/");
    }

    @Test
    public void listShowsOneRowPerThreadWithItsBodyAndRefreshes() throws Exception {
        String tenant = tenant(app.identity().cloudUser);
        // Two notifications share thread th-1, so the list shows one row for that thread and one
        // for th-2. The row shows the later notification's subject.
        mApi.addNotification(tenant, "th-1", "Planned maintenance", "[b]Reboot[/b] at noon", 1, "2026-12-10T12:00:00", null);
        mApi.addNotification(tenant, "th-1", "Planned maintenance (done)", "All back", 1, "2026-12-10T14:00:00", null);
        mApi.addNotification(tenant, "th-2", "Network incident", "Packet loss", 2, "2026-12-09T09:00:00", null);
        NotificationsFragmentV2 tab = openTab(app.identity().cloudUser);

        RecyclerView list = list(tab);
        // Two rows for three notifications: one per thread.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Planned maintenance (done)", text(first, R.id.notification_subject));
        assertEquals("Dec 10, 2026", text(first, R.id.notification_date));
        assertEquals("Network incident", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.notification_subject));
        // The first page asks for 25 items.
        assertEquals("25", lastListCall().query.get("limit"));

        // a new thread arrives; pulling the list down shows it
        mApi.addNotification(tenant, "th-3", "Reboot scheduled", "[b]Reboot[/b] at noon", 1, "2026-12-11T08:00:00", null);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout);
        // mListener is private in SwipeRefreshLayout. Reflection fetches the registered listener
        // so a refresh can be triggered without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        app.follow();
        list = list(tab);
        assertEquals(3, list.getAdapter().getItemCount());
        // The new thread has the latest timestamp, so it becomes row 0.
        TextView body = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_body);
        // The [b] markers are removed from the shown text.
        assertEquals("Reboot at noon", body.getText().toString());
        // Exactly one StyleSpan overlaps the first six characters, the word Reboot that was
        // wrapped in [b] tags.
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, 6, StyleSpan.class).length);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        String tenant = tenant(app.identity().cloudUser);
        // Thirty threads with one notification each. The day of month cycles from 1 to 28, so
        // every timestamp string stays valid.
        for (int i = 0; i < 30; i++) {
            mApi.addNotification(tenant, "th-" + i, "Notice " + i, "Body", 1, String.format("2026-11-%02dT10:00:00", i % 28 + 1), null);
        }
        NotificationsFragmentV2 tab = openTab(app.identity().cloudUser);
        RecyclerView list = list(tab);
        // Only the first page of 25 is loaded before scrolling.
        assertEquals(25, list.getAdapter().getItemCount());

        // Scrolling far past the end brings the last row into view, which starts the next page
        // load.
        list.scrollBy(0, 100_000);
        app.follow();
        assertEquals(30, list(tab).getAdapter().getItemCount());
        // The second request starts at offset 25, and the 5 remaining threads bring the list to 30
        // rows.
        assertEquals("25", lastListCall().query.get("offset"));
    }

    @Test
    public void emptyResultShowsItsRowAndFailuresTheirMessages() {
        NotificationsFragmentV2 tab = openTab(app.identity().cloudUser);
        RecyclerView list = list(tab);
        // With no notifications, the adapter holds one placeholder row rather than zero items.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Passing row.toString() as the message shows which row was found if the text is missing.
        assertTrue(row.toString(), hasText(row, "Could not find matching notifications"));

        // After failNext(1), the search load below is expected to fail, and the tab reports it
        // with a toast.
        mApi.failNext(1);
        tab.getFeatureSearchView().setQuery("backup", true);
        app.follow();
        assertEquals("Could not load notifications. Please try again.", ShadowToast.getTextOfLatestToast());

        // the filter screen cannot work without its categories: it says so and closes
        mApi.failNext(2);
        tab.getFeatureFilterBtn().performClick();
        // The filter button only starts the activity for a result. The recorded intent is used
        // here to build and set up BaseFilterActivity by hand.
        BaseFilterActivity filter = Robolectric.buildActivity(BaseFilterActivity.class,
                shadowOf(mMain).getNextStartedActivityForResult().intent).setup().get();
        app.follow();
        assertTrue(ShadowToast.showedToast("Could not load notification categories."));
        // isFinishing shows that the filter activity closed itself after its category load failed.
        assertTrue(filter.isFinishing());

        // a load that fails after the tab was left is dropped
        mApi.failNext(1);
        tab.getFeatureSearchView().setQuery("backup", true);
        ((BottomNavigationView) mMain.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_support);
        mMain.getFragmentManager().executePendingTransactions();
        app.follow();
        // Only the detached state is asserted; a failed answer that threw while reaching the
        // detached tab would fail the test during follow().
        assertFalse(tab.isAdded());
    }

    @Test
    public void searchFiltersAndCancelGivesBackTheListOnce() {
        String tenant = tenant(app.identity().cloudUser);
        mApi.addNotification(tenant, "th-1", "Planned maintenance", "Reboot in window hv-1", 1, "2026-12-10T12:00:00", null);
        mApi.addNotification(tenant, "th-2", "Network incident", "Packet loss at AT&T in window hv-2", 2, "2026-12-09T09:00:00", null);
        NotificationsFragmentV2 tab = openTab(app.identity().cloudUser);

        // setQuery with submit true sends the text as the search parameter of a new list request.
        tab.getFeatureSearchView().setQuery("incident", true);
        app.follow();
        assertEquals("incident", lastListCall().query.get("search"));
        RecyclerView list = list(tab);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Network incident", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.notification_subject));

        // a space or an ampersand in the text stays in the search
        tab.getFeatureSearchView().setQuery("window hv-2", true);
        app.follow();
        // The phrase with a space matches only the second notification's body.
        assertEquals(1, list(tab).getAdapter().getItemCount());
        tab.getFeatureSearchView().setQuery("AT&T", true);
        app.follow();
        // The ampersand arrives intact in the parsed query, so it was encoded rather than
        // splitting the parameter.
        assertEquals("AT&T", lastListCall().query.get("search"));

        // emptying the text reloads everything; cancel then takes the list kept by the app, once
        tab.getFeatureSearchView().setQuery("", false);
        app.follow();
        tab.getCancelSearchFilterButton().performClick();
        app.follow();
        // Two rows rather than four: the list restored by cancel is not appended to what the
        // emptied search already reloaded.
        assertEquals(2, list(tab).getAdapter().getItemCount());
    }

    @Test
    public void rowOpensItsThreadAndTheLinkedTicket() {
        String tenant = tenant(app.identity().cloudUser);
        mApi.addNotification(tenant, "th-1", "Planned maintenance", "[b]Reboot[/b] at noon", 1, "2026-12-10T12:00:00", null);
        // addNotification returns the new notification's id, which the details screen shows. This
        // second notification also carries a ticket number.
        String last = mApi.addNotification(tenant, "th-1", "Maintenance done", "All back", 1, "2026-12-10T14:00:00", "201210-00042");
        NotificationsFragmentV2 tab = openTab(app.identity().cloudUser);

        // Row 0 is the th-1 thread.
        list(tab).findViewHolderForAdapterPosition(0).itemView.performClick();
        app.follow();
        // Opening a row loads the thread by its id.
        assertEquals("th-1", lastListCall().query.get("thread_id"));
        Fragment details = mMain.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(details instanceof NotificationDetailsFragment);
        assertEquals("Maintenance done", text(details.getView(), R.id.notification_subject));
        assertEquals("Notification ID: " + last, text(details.getView(), R.id.notification_id));
        // The details list holds both notifications of the thread.
        assertEquals(2, ((ListView) details.getView().findViewById(R.id.notification_detail_list_view)).getAdapter().getCount());

        View options = mMain.findViewById(R.id.options_menu_btn);
        assertEquals(View.VISIBLE, options.getVisibility());
        options.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is invoked directly with the view-ticket item, as a tap on
        // that item would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.notifications_view_ticket));
        app.follow();
        Fragment ticket = mMain.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(ticket instanceof ConsolidatedTicketDetailsFragment);
        // The ticket screen requested the ticket number that the notification carried.
        assertTrue(app.standIn.calls().stream().anyMatch(c -> c.path.contains("201210-00042")));
    }

    @Test
    public void filterScreenNarrowsTheListAndClearResetsIt() {
        IdentityApi.User user = app.identity().cloudUser;
        String tenant = tenant(user);
        // The extra last argument links a device id. All three notifications use dev-1, so the
        // device does not narrow this cloud-user list.
        mApi.addNotification(tenant, "th-1", "Web server patched", "Done", 1, "2026-12-01T12:00:00", null, "dev-1");
        mApi.addNotification(tenant, "th-2", "Load balancer incident", "Packet loss", 2, "2026-12-05T12:00:00", null, "dev-1");
        mApi.addNotification(tenant, "th-3", "Old incident", "Long ago", 2, "2026-10-05T12:00:00", null, "dev-1");
        NotificationsFragmentV2 tab = openTab(user);
        assertEquals(3, list(tab).getAdapter().getItemCount());

        tab.getFeatureFilterBtn().performClick();
        // The start request is kept because its intent both builds the filter activity and later
        // carries the result back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        BaseFilterActivity filter = Robolectric.buildActivity(BaseFilterActivity.class, request.intent).setup().get();
        app.follow();
        assertTrue(app.standIn.calls().stream().anyMatch(c -> c.path.endsWith("/categories")));
        // Opening the filter screen loads both the categories and the device list.
        assertTrue(app.standIn.calls().stream().anyMatch(c -> c.path.endsWith("/notification_filters/devices")));
        // device, device type and region rows are for dedicated users only
        assertEquals(View.GONE, filter.findViewById(R.id.notifications_device_filter_section).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.notifications_filter_region_rv).getVisibility());
        Toolbar toolbar = filter.findViewById(R.id.my_toolbar);
        // Apply stays hidden until a choice differs from the current filter.
        assertFalse(toolbar.getMenu().findItem(R.id.action_apply).isVisible());

        // category: Incident ("View All" comes first)
        RecyclerView categories = filter.findViewById(R.id.notifications_filter_categories_rv);
        // Three rows: View All, then the two categories from setUp.
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Incident", text(categories.findViewHolderForAdapterPosition(2).itemView, R.id.filter_item_title_tv));
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        // start date
        filter.findViewById(R.id.filter_start_date_ll).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 10 is the eleventh month, matching the 11/20 text
        // below.
        picker.updateDate(2026, 10, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
        assertEquals("11/20/2026", ((TextView) filter.findViewById(R.id.filter_start_date_text)).getText().toString());

        assertTrue(toolbar.getMenu().findItem(R.id.action_apply).isVisible());
        // performIdentifierAction runs the Apply item's handler, which sets the result and
        // finishes the activity.
        toolbar.getMenu().performIdentifierAction(R.id.action_apply, 0);
        assertTrue(filter.isFinishing());
        // The filter's result intent is delivered to the main activity by hand, against the
        // original request intent.
        shadowOf(mMain).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        app.follow();
        CloudStandIn.Call call = lastListCall();
        assertEquals("2", call.query.get("category"));
        // The start date is sent as midnight with a -05:00 offset in the from parameter.
        assertEquals("2026-11-20T00:00:00-05:00", call.query.get("from"));
        RecyclerView list = list(tab);
        // Only th-2 is both an Incident and after the start date; th-3 is an Incident but older.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Load balancer incident", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.notification_subject));

        // Clear on the filter screen gives back the default filter: Apply sends none of the parameters
        tab.getFeatureFilterBtn().performClick();
        request = shadowOf(mMain).getNextStartedActivityForResult();
        filter = Robolectric.buildActivity(BaseFilterActivity.class, request.intent).setup().get();
        app.follow();
        View clear = filter.findViewById(R.id.notification_clear_filter_ll);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Clear hides itself once the filter is back to the default.
        assertEquals(View.GONE, clear.getVisibility());
        ((Toolbar) filter.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_apply, 0);
        shadowOf(mMain).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        app.follow();
        call = lastListCall();
        // get returns null for a missing key, so this also passes when category is not sent at
        // all. from is checked as a missing key, and all three notifications come back.
        assertNull(call.query.get("category"));
        assertFalse(call.query.containsKey("from"));
        assertEquals(3, list(tab).getAdapter().getItemCount());
    }

    /** A device without a type or datacenter is listed, adds no region and is searched past. */
    @Test
    public void deviceWithoutTypeOrDatacenterIsSearchedPast() {
        IdentityApi.User user = app.identity().dedicatedUser;
        String tenant = tenant(user);
        // dev-1 has a null type and a null datacenter.
        mApi.addDevice(tenant, "dev-1", "web01", null, null);
        mApi.addDevice(tenant, "dev-2", "lb01", "load_balancer", "LON3");
        NotificationsFragmentV2 tab = openTab(user);
        tab.getFeatureFilterBtn().performClick();
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        BaseFilterActivity filter = Robolectric.buildActivity(BaseFilterActivity.class, request.intent).setup().get();
        app.follow();
        // Two region rows: All and the one region of dev-2, since dev-1 adds none.
        assertEquals(2, list(filter.findViewById(R.id.notifications_filter_region_rv)).getAdapter().getItemCount());

        filter.findViewById(R.id.filter_device_ll).performClick();
        app.follow();
        EditText search = filter.findViewById(R.id.devices_search_et);
        search.setText("lb");
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();
        // Searching for lb keeps only lb01. web01, which has no type or datacenter, is passed over
        // without failing.
        assertEquals(1, ((RecyclerView) filter.findViewById(R.id.ticket_devices_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void dedicatedUserFiltersByDeviceRegionAndDeviceType() {
        IdentityApi.User user = app.identity().dedicatedUser;
        String tenant = tenant(user);
        mApi.addDevice(tenant, "dev-1", "web01", "server", "IAD2");
        mApi.addDevice(tenant, "dev-2", "lb01", "load_balancer", "LON3");
        mApi.addNotification(tenant, "th-1", "Web server patched", "Done", 1, "2026-12-01T12:00:00", null, "dev-1");
        mApi.addNotification(tenant, "th-2", "Load balancer incident", "Packet loss", 2, "2026-12-05T12:00:00", null, "dev-2");
        NotificationsFragmentV2 tab = openTab(user);
        assertEquals(2, list(tab).getAdapter().getItemCount());

        tab.getFeatureFilterBtn().performClick();
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        BaseFilterActivity filter = Robolectric.buildActivity(BaseFilterActivity.class, request.intent).setup().get();
        app.follow();

        // device: the search narrows the list to lb01, which is ticked; back shows the count
        filter.findViewById(R.id.filter_device_ll).performClick();
        app.follow();
        RecyclerView devices = filter.findViewById(R.id.ticket_devices_list_view);
        // Both devices are listed before searching.
        assertEquals(2, devices.getAdapter().getItemCount());
        EditText search = filter.findViewById(R.id.devices_search_et);
        search.setText("lb");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();
        assertEquals(1, devices.getAdapter().getItemCount());
        View row = list(devices).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("lb01", text(row, R.id.filter_device_name_tv));
        // The region column shows LON for the datacenter LON3.
        assertEquals("LON", text(row, R.id.device_region_tv));
        ((CheckBox) row.findViewById(R.id.device_checkbox)).performClick();
        // Selecting android.R.id.home acts like tapping the up arrow, returning from the device
        // list to the filter screen with the tick kept.
        filter.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        app.follow();
        assertEquals("1 device", ((TextView) filter.findViewById(R.id.filter_device_name_tv)).getText().toString());

        // region: "All" and the regions of the devices
        RecyclerView regions = list(filter.findViewById(R.id.notifications_filter_region_rv));
        assertEquals(3, regions.getAdapter().getItemCount());
        // Row 0 is All, and the regions of the two devices follow, each named with its code in
        // parentheses.
        assertEquals("Northern Virginia (IAD)", text(regions.findViewHolderForAdapterPosition(1).itemView, R.id.filter_item_title_tv));
        assertEquals("London (LON)", text(regions.findViewHolderForAdapterPosition(2).itemView, R.id.filter_item_title_tv));
        regions.findViewHolderForAdapterPosition(2).itemView.performClick();

        // device type: the distinct types, sorted
        filter.findViewById(R.id.filter_deviceType_ll).performClick();
        app.follow();
        RecyclerView types = list(filter.findViewById(R.id.device_type_list_view));
        // Two types, one per device, with load_balancer sorted before server.
        assertEquals(2, types.getAdapter().getItemCount());
        assertEquals("load_balancer", text(types.findViewHolderForAdapterPosition(0).itemView, R.id.device_type_name_tv));
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        filter.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        app.follow();
        assertEquals("1 device type", ((TextView) filter.findViewById(R.id.notifications_filter_deviceType_name_tv)).getText().toString());

        ((Toolbar) filter.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_apply, 0);
        shadowOf(mMain).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        app.follow();
        CloudStandIn.Call call = lastListCall();
        // device holds the id of the ticked device.
        assertEquals("dev-2", call.query.get("device"));
        // Choosing London sends every datacenter code of that region as one comma-separated value,
        // not only the LON3 of the device.
        assertEquals("LON1,LON2,LON3,LON4,LON5", call.query.get("datacenter"));
        assertEquals("load_balancer", call.query.get("device_type"));
        RecyclerView list = list(tab);
        // Only th-2, linked to dev-2, passes the device, region and type filters together.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Load balancer incident", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.notification_subject));
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares against the TextView's CharSequence, so styled text matches by
        // its characters alone. The search stops at the first match, depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
