/*
 * Robolectric tests of the cloud user's tickets list: paging, pull to refresh, a failing load,
 * text search, the filter screen, and the dashboard tile for pending tickets. Each test seeds or
 * changes tickets through screens.api(), drives the main screen, and checks both the rows shown
 * and the query parameters of the last GET /ticketing/tickets recorded by app.standIn.
 */
package com.dalvilio.cloudmobile.tickets;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;

import com.dalvilio.cloudmobile.R;

import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketsListTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();
    private final TicketsScreens screens = new TicketsScreens(app);

    /** The list shows the account's open tickets, pages on scroll, refreshes, and reports a failure. */
    @Test
    public void listPagesRefreshesAndReportsFailure() throws Exception {
        // 26 extra open tickets on the account, more than one page of 25, so scrolling to the end
        // has to fetch a second page.
        for (int i = 1; i <= 26; i++) {
            screens.api().addTicket("cloud:100001", "Bulk ticket " + i, "Open", "Request for Information", "Other", "Text " + i);
        }
        Activity main = screens.openTicketsTab(app.identity().cloudUser);

        // The first load asks for status Open with limit 25, and the newest ticket, the last one
        // added, is the first row.
        CloudStandIn.Call first = app.standIn.lastCall("GET", "/ticketing/tickets");
        assertEquals("Open", first.query.get("status"));
        assertEquals("25", first.query.get("limit"));
        assertEquals(25, TicketsScreens.list(main).getAdapter().getItemCount());
        assertEquals("Bulk ticket 26", TicketsScreens.subjects(main).get(0));

        // Scrolling to the end requests offset 25; the count 27 is the 25 rows already shown plus
        // 2 from that page.
        screens.scrollToEnd(main);
        assertEquals("25", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("offset"));
        assertEquals(27, TicketsScreens.list(main).getAdapter().getItemCount());

        // After a ticket is added on the api side, a refresh reloads from the start: the new
        // ticket comes first, and the list is back to one page of 25 instead of growing past 27.
        screens.api().addTicket("cloud:100001", "Brand new problem", "Open", "Technical Incident", "Other", "New");
        screens.pullToRefresh(main);
        screens.scrollToTop(main);
        assertEquals("Brand new problem", TicketsScreens.subjects(main).get(0));
        assertEquals(25, TicketsScreens.list(main).getAdapter().getItemCount());

        // With the list request failing, a refresh shows an error toast.
        screens.api().failTicketList = true;
        screens.pullToRefresh(main);
        assertEquals("Tickets could not be loaded.", TicketsScreens.lastToast());
    }

    /** Text search, then the filter screen's status and classification; the list shows what matched. */
    @Test
    public void searchAndFilter() {
        Activity main = screens.openTicketsTab(app.identity().cloudUser);
        ActivityController<? extends Activity> mainScreen = app.current();

        SearchView search = main.findViewById(R.id.feature_search_view);
        // setQuery with submit true sends the search; the text goes out as the text parameter, and
        // only the matching ticket stays.
        search.setQuery("web-1", true);
        app.follow();
        assertEquals("web-1", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("text"));
        assertEquals(Arrays.asList("Server web-1 does not boot"), TicketsScreens.subjects(main));
        // The search is cleared first, so the filter part starts from the unsearched list.
        main.findViewById(R.id.cancel_search_filter_button).performClick();
        app.follow();

        screens.tap(main, R.id.feature_filter_btn);
        ActivityController<? extends Activity> filterScreen = app.current();
        Activity filter = filterScreen.get();
        // Tapping the labels picks a status and a classification; Apply then closes the filter
        // screen, and returnTo hands its result to the main screen.
        screens.tapText(filter, "Pending Customer");
        screens.tapText(filter, "Service Request");
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        screens.returnTo(mainScreen, filterScreen);

        // The picks go out as status and classification, and the header text names the status
        // being viewed.
        CloudStandIn.Call filtered = app.standIn.lastCall("GET", "/ticketing/tickets");
        assertEquals("Pending Customer", filtered.query.get("status"));
        assertEquals("Service Request", filtered.query.get("classification"));
        assertEquals(Arrays.asList("Resize the volume"), TicketsScreens.subjects(main));
        assertEquals("Viewing Pending Customer tickets", TicketsScreens.text(main, R.id.feature_filter_tv));
    }

    /** The dashboard's pending tile opens the list of tickets waiting on the customer. */
    @Test
    public void dashboardPendingTileOpensPendingTickets() {
        // signIn lands on the dashboard; its pending tile opens a ticket list loaded with status
        // Pending Customer.
        Activity main = screens.signIn(app.identity().cloudUser);

        screens.tap(main, R.id.pendingTicketLayout);
        Activity pending = app.current().get();

        assertEquals("Pending Customer", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("status"));
        assertEquals(Arrays.asList("Resize the volume"), TicketsScreens.subjects(pending));
        // The opened row shows its details, status included, in the same activity.
        screens.tapTicket(pending, "Resize the volume");
        assertEquals("Pending Customer", TicketsScreens.text(pending, R.id.ticket_details_status_tv));
    }
}
