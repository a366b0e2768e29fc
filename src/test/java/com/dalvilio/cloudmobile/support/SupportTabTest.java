/*
 * Robolectric tests of the support tab: the list of support phone numbers and the call dialog,
 * hiding the call row when there are none, and the intents each row starts. openSupportTab is
 * static so MultiFactorTest can reach the tab the same way; it signs in through AppTestSupport,
 * waits for the main screen and selects the support tab. tapForIntent leaves a started intent in
 * the queue for the test to read, where app.tap would have followed it.
 */
package com.dalvilio.cloudmobile.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.support.fragments.SupportFragment;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.dalvilio.cloudmobile.ui.AboutActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The support tab, its phone numbers and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SupportTabTest {

    /**
     * Gives each test a fresh server and cleared app state.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Signs in as the cloud user and opens the support tab from the bottom bar. */
    static Activity openSupportTab(AppTestSupport app) throws InterruptedException {
        Activity main = app.loginAs(app.identity().cloudUser).get();
        // A first sign-in in a fresh JVM can outlast the helper's settle: give it a little longer.
        for (int i = 0; i < 50 && !(main instanceof MainActivity); i++) {
            Thread.sleep(100);
            // follow() picks up any screen started since the last settle and returns where the app
            // now is.
            main = app.follow().get();
        }
        assertEquals(MainActivity.class, main.getClass());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_support);
        app.settle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof SupportFragment);
        return main;
    }

    /** Taps the view without following, so the intent it started can be read. */
    private Intent tapForIntent(Activity activity, int id) {
        // Clicks and settles without follow(), because follow() takes each started intent from the
        // queue and opens its activity.
        activity.findViewById(id).performClick();
        app.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void supportTabLoadsNumbersAndCallDialsTheChosenOne() throws Exception {
        Activity main = openSupportTab(app);
        // Opening the tab fetches the phone numbers, and the call row is shown because the list is
        // not empty.
        assertNotNull(app.standIn.lastCall("GET", "/support/phone-numbers"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.call_rackspace_btn).getVisibility());

        main.findViewById(R.id.call_rackspace_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Sorted: the primary number (US) first, then UK, then the rest.
        assertEquals("US Support", ((TextView) dialog.getListView().getAdapter()
                .getView(0, null, dialog.getListView()).findViewById(R.id.support_title)).getText().toString());
        // Item 1 is the second entry, the UK number after the primary US one, and choosing it
        // starts a dial intent.
        shadowOf(dialog).clickOnItem(1);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+442087342600", dial.getData().toString());
    }

    @Test
    public void noNumbersHidesTheCallRow() throws Exception {
        // Cleared before the tab opens, so its first fetch gets an empty list.
        app.standIn.support.phoneNumbers.clear();
        Activity main = openSupportTab(app);
        assertEquals(View.GONE, main.findViewById(R.id.call_rackspace_btn).getVisibility());
        // The divider is hidden together with the call row.
        assertEquals(View.GONE, main.findViewById(R.id.call_rackspace_divider).getVisibility());
    }

    @Test
    public void rowsOpenFeedbackAboutStatusAndDashboard() throws Exception {
        Activity main = openSupportTab(app);

        Intent mail = tapForIntent(main, R.id.support_feedback_tv);
        // A mailto with no address; the body carries the user's tenant id.
        assertEquals("mailto:", mail.getData().toString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.identity().cloudUser.tenantId));

        assertEquals(AboutActivity.class.getName(), tapForIntent(main, R.id.support_about_tv).getComponent().getClassName());

        Intent status = tapForIntent(main, R.id.support_system_status_tv);
        assertEquals(Intent.ACTION_VIEW, status.getAction());
        // The status page is opened under the server root.
        assertEquals(app.standIn.root() + "/status", status.getData().toString());

        Intent dashboard = tapForIntent(main, R.id.support_view_dashboard_tv);
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard row starts the main screen again with the support-dashboard flag set to
        // true.
        assertTrue(dashboard.getBooleanExtra(MainActivity.Companion.getPARAM_SUPPORT_VIEW_DASHBOARD(), false));
    }
}
