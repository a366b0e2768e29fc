package com.dalvilio.cloudmobile.tickets;

import android.app.Activity;

import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketsListTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();
    private final TicketsScreens screens = new TicketsScreens(app);

    /** Job 1: the list shows the account's open tickets, pages on scroll, refreshes, and reports a failure. */
    @Test
    public void listPagesRefreshesAndReportsFailure() throws Exception {
        for (int i = 1; i <= 26; i++) {
            screens.api().addTicket("cloud:100001", "Bulk ticket " + i, "Open", "Request for Information", "Other", "Text " + i);
        }
        Activity main = screens.openTicketsTab(app.identity().cloudUser);

        CloudStandIn.Call first = app.standIn.lastCall("GET", "/ticketing/tickets");
        assertEquals("Open", first.query.get("status"));
        assertEquals("25", first.query.get("limit"));
        assertEquals(25, TicketsScreens.list(main).getAdapter().getItemCount());
        assertEquals("Bulk ticket 26", TicketsScreens.subjects(main).get(0));

        screens.scrollToEnd(main);
        assertEquals("25", app.standIn.lastCall("GET", "/ticketing/tickets").query.get("offset"));
        assertEquals(27, TicketsScreens.list(main).getAdapter().getItemCount());

        screens.api().addTicket("cloud:100001", "Brand new problem", "Open", "Technical Incident", "Other", "New");
        screens.pullToRefresh(main);
        screens.scrollToTop(main);
        assertEquals("Brand new problem", TicketsScreens.subjects(main).get(0));
        assertEquals(25, TicketsScreens.list(main).getAdapter().getItemCount());

        screens.api().failTicketList = true;
        screens.pullToRefresh(main);
        assertEquals("Tickets could not be loaded.", TicketsScreens.lastToast());
    }
}
