/*
 * Checks MainActivity after sign-in. It covers which bottom-navigation tabs an account gets and
 * which one it starts on, and the links and dashboard tiles that open a tab. It also covers the
 * dashboard's counts and lists built from ticket, notification and monitoring data added to
 * app.standIn, and the empty, failure and paging behaviour of the tabbed lists. Helpers sign in,
 * select a tab, find the fragment in R.id.container and read views by id. Tests add their data
 * before signIn so the dashboard's first load sees it.
 */
package com.dalvilio.cloudmobile.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.dashboard.DashboardFragment;
import com.dalvilio.cloudmobile.app.features.ctTickets.ConsolidatedTicketsFragmentV2;
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringFragment;
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentV2;
import com.dalvilio.cloudmobile.app.features.support.fragments.SupportFragment;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.standin.IdentityApi;
import com.dalvilio.cloudmobile.standin.MonitoringApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.dalvilio.cloudmobile.ui.ServersListFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after a sign-in: its tab host, the dashboard, and the tabbed lists they share. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Account id given to every ticket the tests add; its number, 100001, is also used for
     * notifications and is expected in the feedback body.
     */
    private static final String ACCOUNT = "cloud:100001";

    private MainActivity signIn(IdentityApi.User user) {
        Activity activity = app.loginAs(user).get();
        // the first sign-in of a run can answer after the helper has settled
        for (int i = 0; i < 10 && !(activity instanceof MainActivity); i++) {
            activity = app.follow().get();
        }
        // After ten follows, the cast fails with ClassCastException if MainActivity never came up.
        return (MainActivity) activity;
    }

    private static BottomNavigationView bar(Activity activity) {
        return activity.findViewById(R.id.navigation);
    }

    private Fragment openTab(Activity activity, int tab) {
        // Selecting the item switches the fragment; settle lets the switch and its loads finish
        // before the container is read.
        bar(activity).setSelectedItemId(tab);
        app.settle();
        return shown(activity);
    }

    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stand-in's tickets of the account in a status (it holds some of its own). */
    private int tickets(String status) {
        // Counts every ticket of ACCOUNT in the given status, including ones the test did not add.
        // This is why tests compare against this count rather than against the number they added.
        return (int) app.standIn.tickets.tickets.values().stream()
                .filter(t -> t.accountId.equals(ACCOUNT) && t.status.equals(status)).count();
    }

    private void alarm(String entity, String label, String state, long timestamp) {
        // Each alarm gets its own entity, a ping check named ch- plus the entity, and an alarm
        // named al- plus the entity. The timestamp of the state change decides its place in the
        // dashboard's newest-first list.
        MonitoringApi monitoring = app.standIn.monitoring;
        monitoring.addEntity(entity, label, "https://" + label);
        monitoring.addCheck(entity, "ch-" + entity, "ping", "remote.ping");
        monitoring.addAlarm(entity, "al-" + entity, "ch-" + entity, "ping alarm");
        monitoring.changeAlarmState(entity, "al-" + entity, state, timestamp);
    }

    /** The list shown on the current page of a tabbed feature screen. */
    private static RecyclerView list(Fragment fragment, int page) {
        // Takes the pager child at index page and the recycler_view inside it.
        ViewPager pager = fragment.getView().findViewById(R.id.feature_view_pager);
        return (RecyclerView) pager.getChildAt(page).findViewById(R.id.recycler_view);
    }

    @Test
    public void tabHostShowsTheAccountsTabsAndOpensEachOne() {
        MainActivity main = signIn(app.identity().cloudUser);

        assertTrue(ShadowToast.showedToast("Signed in as clouduser"));
        BottomNavigationView bar = bar(main);
        // Five items for clouduser, one for each tab opened below, with the dashboard shown first.
        assertEquals(5, bar.getMenu().size());
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, bar.getLabelVisibilityMode());
        assertTrue(shown(main) instanceof DashboardFragment);

        assertTrue(openTab(main, R.id.tab_tickets) instanceof ConsolidatedTicketsFragmentV2);
        assertTrue(openTab(main, R.id.tab_notifications) instanceof NotificationsFragmentV2);
        assertTrue(openTab(main, R.id.tab_monitoring) instanceof MonitoringFragment);
        assertTrue(openTab(main, R.id.tab_servers) instanceof ServersListFragment);
        assertTrue(openTab(main, R.id.tab_support) instanceof SupportFragment);
    }

    @Test
    public void accountWithoutTicketingGetsFourTabsStartingOnMonitoring() {
        IdentityApi.User user = app.identity().cloudUser;
        // Removing the ticketing:admin role drops the tickets item, leaving four, and the start
        // tab moves to monitoring.
        user.roles.remove("ticketing:admin");
        MainActivity main = signIn(user);

        BottomNavigationView bar = bar(main);
        assertEquals(4, bar.getMenu().size());
        assertNull(bar.getMenu().findItem(R.id.tab_tickets));
        assertEquals(R.id.tab_monitoring, bar.getSelectedItemId());
        assertTrue(shown(main) instanceof MonitoringFragment);
    }

    @Test
    public void ticketLinkOpensTheTicketsTabWithThatTicket() {
        String id = app.standIn.tickets.addTicket(ACCOUNT, "Disk full", "Open", "Servers", "Disk", "It is full").ticketId;
        signIn(app.identity().cloudUser);

        // The explicit class sends the view link straight to MainActivity. The ticket id from the
        // path must reach the tickets fragment as the PassedTicket argument and be fetched.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.standIn.root() + "/tickets/" + id))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        app.settle();

        assertEquals(R.id.tab_tickets, bar(main).getSelectedItemId());
        Fragment tickets = shown(main);
        assertTrue(tickets instanceof ConsolidatedTicketsFragmentV2);
        assertEquals(id, tickets.getArguments().getString("PassedTicket"));
        assertNotNull(app.standIn.lastCall("GET", "/ticketing/tickets/" + id));
    }

    @Test
    public void dashboardShowsCountsFromTheServicesAndEachTileOpensItsTab() {
        // The tests add three Pending Customer tickets and one Open ticket, two notifications in
        // category 1, and three alarms with falling timestamps: CRITICAL newest, then WARNING,
        // then OK.
        for (int i = 1; i <= 3; i++) {
            app.standIn.tickets.addTicket(ACCOUNT, "Waiting on you " + i, "Pending Customer", "Servers", "Disk", "Please reply");
        }
        app.standIn.tickets.addTicket(ACCOUNT, "Being worked on", "Open", "Servers", "Disk", "We are on it");
        app.standIn.notifications.addCategory(1, "Maintenance");
        app.standIn.notifications.addNotification("100001", "th-1", "Reboot tonight", "A reboot", 1, "2026-12-01T10:00:00", null);
        app.standIn.notifications.addNotification("100001", "th-2", "Network work", "Some work", 1, "2026-12-02T10:00:00", null);
        alarm("en-db", "db-1", "CRITICAL", 3_000_000_000_000L);
        alarm("en-web", "web-1", "WARNING", 2_000_000_000_000L);
        alarm("en-cache", "cache-1", "OK", 1_000_000_000_000L);

        MainActivity main = signIn(app.identity().cloudUser);
        View dashboard = shown(main).getView();

        // The dashboard's ticket request filters on Pending Customer. The expected count comes
        // from tickets(), since app.standIn may hold more than the three added.
        assertEquals("Pending Customer", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("status"));
        int pending = tickets("Pending Customer");
        assertTrue(pending > 2);
        assertEquals(String.valueOf(pending), text(dashboard, R.id.pending_ticket_count));
        // With more than two pending tickets, the list shows two rows and the expand arrow is
        // visible.
        assertEquals(2, ((RecyclerView) dashboard.findViewById(R.id.pendingCustomerRecyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.arrow).getVisibility());
        assertEquals("2", text(dashboard, R.id.notification_ticket_count));
        assertEquals("1", text(dashboard, R.id.critical_alarm_count));
        assertEquals("1", text(dashboard, R.id.warning_alarm_count));
        assertEquals("1", text(dashboard, R.id.ok_alarm_count));
        // Three alarms are added but the recent-alert list holds two. db-1, with the largest
        // timestamp (3_000_000_000_000), comes first.
        RecyclerView alerts = dashboard.findViewById(R.id.monitoringRecyclerview);
        assertEquals(2, alerts.getAdapter().getItemCount());
        // newest first
        assertEquals("db-1", text(alerts.getChildAt(0), R.id.state_text));

        // expanding the tickets shows up to five
        dashboard.findViewById(R.id.arrow).performClick();
        assertEquals(Math.min(pending, 5), ((RecyclerView) dashboard.findViewById(R.id.pendingCustomerRecyclerview)).getAdapter().getItemCount());

        // Each row pairs a dashboard tile with the tab it must select. screens holds the fragment
        // class expected for the same row, so all three alarm tiles land on MonitoringFragment.
        int[][] tiles = {
                {R.id.pendingTicketLayout, R.id.tab_tickets},
                {R.id.notificationsLayout, R.id.tab_notifications},
                {R.id.criticalAlarmLayout, R.id.tab_monitoring},
                {R.id.warningAlarmLayout, R.id.tab_monitoring},
                {R.id.okAlarmLayout, R.id.tab_monitoring},
        };
        Class<?>[] screens = {ConsolidatedTicketsFragmentV2.class, NotificationsFragmentV2.class,
                MonitoringFragment.class, MonitoringFragment.class, MonitoringFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            dashboard.findViewById(tiles[i][0]).performClick();
            // A tile click starts a MainActivity intent with the PARAM_EVENT_CLICk extra set to
            // true. The test builds that activity itself to see which tab it opens.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertTrue(next.getBooleanExtra(MainActivity.Companion.getPARAM_EVENT_CLICk(), false));
            MainActivity tab = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            app.settle();
            assertEquals(tiles[i][1], bar(tab).getSelectedItemId());
            assertEquals(screens[i], shown(tab).getClass());
        }
        // the pending tile asks the tickets tab for the pending tickets only
        assertEquals("Pending Customer", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("status"));
    }

    @Test
    public void dashboardListsAlertsOfTheSameTimeOnce() {
        // Two CRITICAL alarms share a timestamp. After the monitoring arrow expands the list, all
        // three alarms are listed.
        alarm("en-db", "db-1", "CRITICAL", 3_000_000_000_000L);
        alarm("en-db2", "db-2", "CRITICAL", 3_000_000_000_000L);
        alarm("en-web", "web-1", "WARNING", 2_000_000_000_000L);

        View dashboard = shown(signIn(app.identity().cloudUser)).getView();
        dashboard.findViewById(R.id.arrowMonitoring).performClick();

        assertEquals(3, ((RecyclerView) dashboard.findViewById(R.id.monitoringRecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void vmwareUserStartsOnTheTicketsTab() {
        // Adding the vmc role moves the start tab to tickets.
        app.identity().cloudUser.roles.add("vmc");
        MainActivity main = signIn(app.identity().cloudUser);

        assertEquals(R.id.tab_tickets, bar(main).getSelectedItemId());
        assertTrue(shown(main) instanceof ConsolidatedTicketsFragmentV2);
    }

    @Test
    public void dashboardWithFailingServicesShowsItsEmptyMessagesAndClosesTheProgress() {
        // Ticket list requests fail, and the next notifications request fails once.
        app.standIn.tickets.failTicketList = true;
        app.standIn.notifications.failNext(1);

        MainActivity main = signIn(app.identity().cloudUser);
        View dashboard = shown(main).getView();

        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noPendingTickets).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.pendingCustomerRecyclerview).getVisibility());
        // The failed notifications load shows the unknown-count text in place of a number.
        assertEquals(main.getString(R.string.dashboard_count_unknown_txt), text(dashboard, R.id.notification_ticket_count));
        // no monitored entity: no recent alert
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noMonitoringTickets).getVisibility());
        // Each dialog shown must be either an AlertDialog or no longer showing, so no other kind
        // of dialog is left open after the failed loads.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(!(dialog instanceof AlertDialog) && dialog.isShowing());
        }
    }

    @Test
    public void feedbackOpensAnEmailWithTheAccountOrSaysNoAppCanSendIt() {
        MainActivity main = signIn(app.identity().cloudUser);
        View feedback = shown(main).getView().findViewById(R.id.feedback);

        // The recorded mailto intent's body names the user and the account number, and its first
        // recipient is feedback_email_address.
        feedback.performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto:", email.getDataString());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("clouduser") && body.contains("100001"));
        assertEquals(main.getString(R.string.feedback_email_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // checkActivities(true) makes Robolectric fail startActivity when no activity handles the
        // intent, so the second click must show the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        feedback.performClick();
        assertEquals(main.getString(R.string.settings_fragment_app_feedback_no_supported_apps_error_txt),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListsShowTheirEmptyRow() {
        MainActivity main = signIn(app.identity().cloudUser);

        // With no alarms added, page 0 of monitoring shows one empty row with the CRITICAL message
        // and no detail; notifications shows both a message and a detail.
        Fragment monitoring = openTab(main, R.id.tab_monitoring);
        View row = list(monitoring, 0).getChildAt(0);
        assertEquals("There are no CRITICAL monitoring alerts", text(row, R.id.empty_message_tv));
        assertEquals(View.GONE, row.findViewById(R.id.empty_detail_tv).getVisibility());

        Fragment notifications = openTab(main, R.id.tab_notifications);
        row = list(notifications, 0).getChildAt(0);
        assertEquals(main.getString(R.string.notifications_could_not_find_matching_notifications), text(row, R.id.empty_message_tv));
        assertEquals(main.getString(R.string.no_results_found_), text(row, R.id.empty_detail_tv));
    }

    @Test
    public void longListLoadsItsNextPageOnScroll() {
        // Thirty Open tickets are more than the first page, which holds 25.
        for (int i = 1; i <= 30; i++) {
            app.standIn.tickets.addTicket(ACCOUNT, "Ticket " + i, "Open", "Servers", "Disk", "Text " + i);
        }
        MainActivity main = signIn(app.identity().cloudUser);
        Fragment tickets = openTab(main, R.id.tab_tickets);
        RecyclerView list = list(tickets, 0);
        assertEquals(25, list.getAdapter().getItemCount());

        // Scrolling far past the end must trigger the next request, at offset 25. Afterwards the
        // list holds every Open ticket of the account.
        list.scrollBy(0, 100_000);
        app.settle();

        assertEquals("25", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("offset"));
        assertEquals(tickets("Open"), list.getAdapter().getItemCount());
    }
}
