/*
 * Runs the monitoring screens under Robolectric against a CloudStandIn server that setUp seeds
 * with two entities. web1 has an HTTP check whose alarm moves through OK, WARNING and CRITICAL
 * over the last three hours and carries three duration series. db1 has a single alarm that is OK.
 * Each test signs in through AppTestSupport and opens the monitoring tab. Helpers then walk from a
 * tab list to an entity, a check and an alarm, settling the main looper and forcing a 720 by 2400
 * layout so RecyclerView rows exist. Assertions read both the shown views and the requests the
 * server recorded, so call counts matter as much as texts.
 */
package com.dalvilio.cloudmobile.monitoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.dashboard.DashboardFragment;
import com.dalvilio.cloudmobile.app.features.monitoring.Alarm.AlarmDetailFragment;
import com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail.MonitoringCheckDetailsFragment;
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringEntityDetailsFragment;
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringFragment;
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringListAdapterV2;
import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.standin.MonitoringApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.dalvilio.cloudmobile.widget.CheckBlock;
import com.dalvilio.cloudmobile.widget.GraphBlock;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The monitoring tab against the monitoring stand-in: overview, entity, check with graphs, alarm history. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /**
     * Milliseconds in one hour. Alarm changes and metric points are placed whole hours before
     * mNow, so their order and X values are predictable.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Supplies the signed-in app, the CloudStandIn server (standIn), the identities and settling;
     * as a JUnit rule it wraps every test in this class.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private CloudStandIn mStandIn;
    private MonitoringApi mApi;
    private Activity mActivity;
    /**
     * Captured once per test instance, so setUp and the graph assertions measure from the same
     * instant; the first X value asserted later, mNow - 3 * HOUR, matches exactly what was seeded.
     */
    private final long mNow = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        mStandIn = app.standIn;
        mApi = mStandIn.monitoring;
        // web1: its HTTP check's alarm is critical now; its ping check has no alarm
        mApi.addEntity("en-web", "web1", "https://dfw.servers.api.example/v2/1234/servers/srv-web");
        mApi.addCheck("en-web", "ch-http", "Website", "remote.http");
        mApi.addCheck("en-web", "ch-ping", "Ping", "remote.ping");
        mApi.addAlarm("en-web", "al-http", "ch-http", "Website down");
        // Three changes one hour apart leave CRITICAL as the latest state. That is why web1 lands
        // in the Critical tab and why the alarm history later lists three rows.
        mApi.changeAlarmState("en-web", "al-http", "OK", mNow - 3 * HOUR);
        mApi.changeAlarmState("en-web", "al-http", "WARNING", mNow - 2 * HOUR);
        mApi.changeAlarmState("en-web", "al-http", "CRITICAL", mNow - HOUR);
        long[] times = {mNow - 3 * HOUR, mNow - 2 * HOUR, mNow - HOUR};
        // All three series share the same three times. Across them the largest value is 130 and
        // the smallest is 60, which the graph test expects as its Max and Min labels.
        mApi.addMetricPoints("en-web", "ch-http", "mzdfw.duration", times, new double[]{120, 130, 125});
        mApi.addMetricPoints("en-web", "ch-http", "mzord.duration", times, new double[]{80, 90, 85});
        mApi.addMetricPoints("en-web", "ch-http", "mzlon.duration", times, new double[]{60, 65, 70});
        // db1: all fine
        mApi.addEntity("en-db", "db1", "https://dfw.databases.api.example/v1.0/1234/instances/db");
        mApi.addCheck("en-db", "ch-mysql", "MySQL", "remote.mysql-banner");
        mApi.addAlarm("en-db", "al-mysql", "ch-mysql", "MySQL down");
        // db1 gets a single OK change, so the Critical and OK tabs each count one entity and
        // Warning counts none.
        mApi.changeAlarmState("en-db", "al-mysql", "OK", mNow - HOUR);
    }

    /** Signs in from the launcher (the cloud user lands on the dashboard) and taps the monitoring tab. */
    private MonitoringFragment openMonitoringTab() {
        // loginAs returns an activity controller; get() gives the activity the cloud user lands
        // on, which holds the bottom navigation.
        mActivity = app.loginAs(app.identity().cloudUser).get();
        ((BottomNavigationView) mActivity.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_monitoring);
        // Settling after the tab switch lets the fragment transaction run and the overview request
        // answer before the container is read.
        settle();
        return (MonitoringFragment) shown(R.id.container);
    }

    /** Lets the app run until it settles, then lays the screen out so lists bind their rows. */
    private void settle() {
        // The order matters. app.settle() runs pending work, then the forced measure and layout
        // give RecyclerViews a size so they create and bind child rows, and the final idle runs
        // anything the layout posted. Without the layout pass, getChildAt on a list finds no rows.
        app.settle();
        View root = mActivity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown(int containerId) {
        // Looks the fragment up through the framework FragmentManager. Callers cast the result to
        // the screen they expect, so a different screen fails with a ClassCastException.
        return mActivity.getFragmentManager().findFragmentById(containerId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects the non-empty texts of a view tree depth first, in child order. Any view that is
     * not VISIBLE is skipped together with its whole subtree. Callers can therefore compare a row
     * against a list literal or take get(0) as the first shown text.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Depth-first search that returns the first view that is an instance of type, counting the
     * root itself. It returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list page of one state's tab, after showing that tab. */
    private RecyclerView tabList(MonitoringFragment fragment, MonitoringConstantsV2.AlarmState state) {
        // Tabs are paged in AlarmState ordinal order, so the ordinal selects the page. Passing
        // false switches pages at once instead of with a smooth scroll.
        ViewPager pager = fragment.getView().findViewById(R.id.feature_view_pager);
        pager.setCurrentItem(state.ordinal(), false);
        settle();
        // The pager's children are not matched to tabs by index. Instead, each page's adapter
        // state decides which list belongs to the requested tab.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (((MonitoringListAdapterV2) list.getAdapter()).mState == state) {
                return list;
            }
        }
        // Reached when no page for the wanted state exists among the pager's children.
        throw new AssertionError("no list for " + state);
    }

    private long overviewCalls() {
        // Counts recorded requests whose path ends with the overview view of tenant 100001. The
        // refresh test compares the count before and after to prove exactly one new load.
        return mStandIn.calls().stream().filter(c -> c.path.endsWith("/monitoring/v1.0/100001/views/overview")).count();
    }

    private String tabTitle(MonitoringFragment fragment, int index) {
        TabLayout tabs = fragment.getView().findViewById(R.id.feature_tab_layout);
        // Tab titles carry the entity count in parentheses; after setUp the first tab reads
        // Critical (1).
        return tabs.getTabAt(index).getText().toString();
    }

    /**
     * Clicks every row of the Critical tab whose texts contain label, so the entity must currently
     * be critical. After settling, the detail screen is read from the feature fragment container.
     */
    private MonitoringEntityDetailsFragment openEntity(MonitoringFragment fragment, String label) {
        RecyclerView list = tabList(fragment, MonitoringConstantsV2.AlarmState.CRITICAL);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                list.getChildAt(i).performClick();
            }
        }
        settle();
        return (MonitoringEntityDetailsFragment) shown(R.id.feature_fragment_container);
    }

    private MonitoringCheckDetailsFragment openCheck(MonitoringEntityDetailsFragment entity, int row) {
        RecyclerView checks = entity.getView().findViewById(R.id.entity_details_checks_rv);
        // row is a child index of the laid-out checks list. Row 0 is the alarming HTTP check,
        // since alarming checks come first.
        checks.getChildAt(row).performClick();
        settle();
        return (MonitoringCheckDetailsFragment) shown(R.id.monitoring_check_details_fragment_host);
    }

    @Test
    public void overviewFillsTheThreeTabsAndPullToRefreshReloads() throws Exception {
        MonitoringFragment fragment = openMonitoringTab();

        assertEquals("Critical (1)", tabTitle(fragment, 0));
        assertEquals("Warning (0)", tabTitle(fragment, 1));
        assertEquals("OK (1)", tabTitle(fragment, 2));
        assertEquals("web1", texts(tabList(fragment, MonitoringConstantsV2.AlarmState.CRITICAL).getChildAt(0)).get(0));
        assertEquals("db1", texts(tabList(fragment, MonitoringConstantsV2.AlarmState.OK).getChildAt(0)).get(0));
        // the empty warning tab shows its placeholder row, with the icon looked up by name
        View empty = tabList(fragment, MonitoringConstantsV2.AlarmState.WARNING).getChildAt(0);
        assertEquals("There are no WARNING monitoring alerts", text(empty, R.id.empty_message_tv));
        assertNotNull(((android.widget.ImageView) empty.findViewById(R.id.empty_icon_iv)).getDrawable());

        // the alarm calms down to a warning; pulling a tab down asks for the overview again
        mApi.changeAlarmState("en-web", "al-http", "WARNING", mNow);
        // Taken after the state change and before the refresh, so only the request made by
        // onRefresh is counted.
        long overviews = overviewCalls();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tabList(fragment, MonitoringConstantsV2.AlarmState.WARNING).getParent();
        // SwipeRefreshLayout offers no public way to fire its listener. Reflection therefore reads
        // the private mListener field, and the test invokes it directly as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();

        assertEquals(overviews + 1, overviewCalls());
        // With the latest change now WARNING, web1 moves from Critical to Warning, while db1 stays
        // in OK.
        assertEquals("Critical (0)", tabTitle(fragment, 0));
        assertEquals("Warning (1)", tabTitle(fragment, 1));
        assertEquals("web1", texts(tabList(fragment, MonitoringConstantsV2.AlarmState.WARNING).getChildAt(0)).get(0));
    }

    @Test
    public void entityDetailsListTheChecksWithTheirLatestStates() throws Exception {
        // a second alarm of the same check, now OK, leaves the check listed once with its worst state
        mApi.addAlarm("en-web", "al-http-slow", "ch-http", "Website slow");
        mApi.changeAlarmState("en-web", "al-http-slow", "OK", mNow - HOUR);
        MonitoringEntityDetailsFragment entity = openEntity(openMonitoringTab(), "web1");

        RecyclerView checks = entity.getView().findViewById(R.id.entity_details_checks_rv);
        // Two rows although the HTTP check now has two alarms: one for Website and one for Ping.
        assertEquals(2, checks.getChildCount());
        // the alarming check comes first
        assertEquals(List.of("Critical", "Website", "remote.http"), texts(checks.getChildAt(0)));
        // The ping check has no alarm, so its state reads Nostate. Each row's texts come in view
        // order: state, label, then check type.
        assertEquals(List.of("Nostate", "Ping", "remote.ping"), texts(checks.getChildAt(1)));
        assertEquals("web1", text(entity.getView(), R.id.entity_details_name_tv));
    }

    @Test
    public void checkDetailsPlotTheMetricsTheApiSendsBack() throws Exception {
        // Opens web1 from the Critical tab, then its first check row, which is the HTTP check.
        MonitoringCheckDetailsFragment details = openCheck(openEntity(openMonitoringTab(), "web1"), 0);

        View root = details.getView();
        assertEquals("Critical", text(root, R.id.details_check_state_tv));
        // CheckBlock is searched for anywhere inside checks_block, so wrapper views around it do
        // not matter.
        CheckBlock block = find(root.findViewById(R.id.checks_block), CheckBlock.class);
        assertEquals("Critical", block.mCheckStateText.getText().toString());
        assertEquals("Website down", text(block.mAlarmsBlock.getChildAt(0), R.id.alarm_name));
        // three metric names come on two pages, then one multiplot asks for all three
        assertEquals(2, mStandIn.calls().stream().filter(c -> c.path.endsWith("/entities/en-web/checks/ch-http/metrics")).count());
        // The multiplot request body is parsed as JSON. Its metrics array must name all three
        // series in a single request.
        assertEquals(3, CloudStandIn.JSON.readTree(mStandIn.lastCall("POST", "/__experiments/multiplot").body).get("metrics").size());

        GraphBlock graph = find(block.mViewPager, GraphBlock.class);
        // The chart is the GraphicalView nested in the GraphBlock's container, and its dataset
        // holds one series per metric.
        XYMultipleSeriesDataset dataset = find(graph.mGraphBlock, GraphicalView.class).getDataset();
        assertEquals(3, dataset.getSeriesCount());
        assertEquals("DFW (ms)", dataset.getSeriesAt(0).getTitle());
        assertEquals(3, dataset.getSeriesAt(0).getItemCount());
        // X values are the seeded timestamps in milliseconds. The first point of series 0
        // therefore sits three hours before mNow, with the value 120.
        assertEquals(mNow - 3 * HOUR, (long) dataset.getSeriesAt(0).getX(0));
        assertEquals(120.0, dataset.getSeriesAt(0).getY(0), 0.001);
        // Series 2 is the third seeded metric, and its last point is 70.
        assertEquals(70.0, dataset.getSeriesAt(2).getY(2), 0.001);
        // The labels span all series. 130 is the highest value (second point of series 0) and 60
        // the lowest (first point of series 2), each printed with two decimals.
        assertEquals("Max: 130.00 ms", graph.mMaxView.getText().toString());
        assertEquals("Min: 60.00 ms", graph.mMinView.getText().toString());
        assertEquals("Check duration by region", graph.mTitleView.getText().toString());

        // coming back to the screen shows the same one check block, loaded again
        app.current().pause().resume();
        settle();
        // One child means the resume replaced the check block rather than adding a second one.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.checks_block)).getChildCount());
        // Four metric-list calls: the two pages from the first display plus two more after the
        // resume.
        assertEquals(4, mStandIn.calls().stream().filter(c -> c.path.endsWith("/entities/en-web/checks/ch-http/metrics")).count());
    }

    @Test
    public void aRefusedPlotShowsTheErrorAlertAndAnEmptyGraph() throws Exception {
        // With the server allowing at most two metrics per multiplot, the three-metric request is
        // refused.
        mApi.multiplotMaxMetrics = 2;
        MonitoringCheckDetailsFragment details = openCheck(openEntity(openMonitoringTab(), "web1"), 0);

        // The error dialog fragment is tagged tag_error in the details screen's child
        // FragmentManager. ShadowAlertDialog then gives the latest dialog, whose message carries
        // the server's refusal text.
        assertNotNull(details.getChildFragmentManager().findFragmentByTag("tag_error"));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A multiplot takes at most 2 metrics", shadowOf(alert).getMessage().toString());
        CheckBlock block = find(details.getView().findViewById(R.id.checks_block), CheckBlock.class);
        // The graph area falls back to its empty message instead of showing a chart.
        assertEquals("The graph could not be loaded.", block.mEmptyGraphMessageView.getText().toString());
    }

    @Test
    public void alarmHistoryListsTheStateChangesOfAllPages() throws Exception {
        MonitoringCheckDetailsFragment details = openCheck(openEntity(openMonitoringTab(), "web1"), 0);
        CheckBlock block = find(details.getView().findViewById(R.id.checks_block), CheckBlock.class);
        // The first alarm row of the check block is the Website down alarm.
        block.mAlarmsBlock.getChildAt(0).performClick();
        settle();

        // The alarm screen replaces the check details in the same host container.
        AlarmDetailFragment alarm = (AlarmDetailFragment) shown(R.id.monitoring_check_details_fragment_host);
        View root = alarm.getView();
        assertEquals("Website down", text(root, R.id.name));
        assertEquals("CRITICAL", text(root, R.id.alarm_status_tv));
        assertEquals("web1", text(root, R.id.entity));
        // the changelog of the entity comes on two pages; its rows are newest first
        List<CloudStandIn.Call> pages = new ArrayList<>();
        mStandIn.calls().stream().filter(c -> c.path.endsWith("/changelogs/alarms")).forEach(pages::add);
        assertEquals(2, pages.size());
        // The changelog request is filtered by the entity id in its query.
        assertEquals("en-web", pages.get(0).query.get("entityId"));
        // Each row's state_text sits two levels below the LinearLayout that stacks the rows. That
        // grandparent is taken from the first match, and every child of it is read.
        LinearLayout rows = (LinearLayout) root.findViewById(R.id.state_text).getParent().getParent();
        List<String> states = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            states.add(text(rows.getChildAt(i), R.id.state_text));
        }
        // Newest first: CRITICAL an hour ago, WARNING two hours ago, OK three hours ago.
        assertEquals(List.of("Critical", "Warning", "OK"), states);
        assertEquals("Alarm state changes over the last 7 days", text(root, R.id.title));
    }

    @Test
    public void aFailedAlarmHistoryShowsTheSyncErrorAndTheAlert() {
        MonitoringCheckDetailsFragment details = openCheck(openEntity(openMonitoringTab(), "web1"), 0);
        // the entity is deleted while its cached overview is still shown
        mApi.removeEntity("en-web");
        // The alarm row is still shown because the check details loaded before the removal.
        // Clicking it requests the history of an entity the server no longer has.
        find(details.getView().findViewById(R.id.checks_block), CheckBlock.class).mAlarmsBlock.getChildAt(0).performClick();
        settle();

        AlarmDetailFragment alarm = (AlarmDetailFragment) shown(R.id.monitoring_check_details_fragment_host);
        // texts searches the whole visible tree, so the message may sit in any visible TextView of
        // the alarm screen.
        assertTrue(texts(alarm.getView()).contains("The alarm history could not be loaded."));
        assertNotNull(alarm.getChildFragmentManager().findFragmentByTag("tag_error"));
        assertEquals("Entity en-web does not exist", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void dashboardAlarmTilesOpenTheMonitoringTab() {
        // The activity the cloud user lands on is kept as the dashboard host. mActivity is set to
        // it so that settle and shown read from it.
        Activity dashboardHost = app.loginAs(app.identity().cloudUser).get();
        mActivity = dashboardHost;
        settle();
        assertTrue(shown(R.id.container) instanceof DashboardFragment);
        // The dashboard counts come from the seeded alarms: one critical (web1) and one OK (db1).
        assertEquals("1", text(dashboardHost.getWindow().getDecorView(), R.id.critical_alarm_count));
        assertEquals("1", text(dashboardHost.getWindow().getDecorView(), R.id.ok_alarm_count));

        // Each tile is tapped on the same dashboard host, and app.tap returns a controller for the
        // activity the tap starts.
        for (int tile : new int[]{R.id.criticalAlarmLayout, R.id.warningAlarmLayout, R.id.okAlarmLayout}) {
            mActivity = app.tap(dashboardHost, tile).get();
            settle();
            // Every tile starts a new MainActivity rather than changing the dashboard host, and
            // that activity opens on the monitoring tab.
            assertTrue(mActivity instanceof MainActivity && mActivity != dashboardHost);
            assertEquals(R.id.tab_monitoring, ((BottomNavigationView) mActivity.findViewById(R.id.navigation)).getSelectedItemId());
            // The Critical title reads the same for every tile; which pager page is selected is
            // not checked.
            assertEquals("Critical (1)", tabTitle((MonitoringFragment) shown(R.id.container), 0));
        }
    }
}
