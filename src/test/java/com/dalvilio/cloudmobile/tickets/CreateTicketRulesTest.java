/*
 * Robolectric tests of the rules for creating a ticket: submitting is refused while steps are
 * missing, leaving a started ticket asks to discard it, the account search filters, and a
 * ticketing observer gets a permission popup instead of the create screen. Navigation goes through
 * TicketsScreens, built on the same AppTestSupport rule; openCreate opens the tickets tab as the
 * cloud user and taps add, returning the create screen the app moved into.
 */
package com.dalvilio.cloudmobile.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.ctTickets.create.ConsolidatedTicketCreateActivity;
import com.dalvilio.cloudmobile.standin.TicketsApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateTicketRulesTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();
    /**
     * Built when the test instance is made, before the rule has run; it is given the rule itself.
     */
    private final TicketsScreens screens = new TicketsScreens(app);

    /**
     * Works for a user allowed to create tickets; the tap follows into the create screen, which
     * app.current() then holds.
     */
    private Activity openCreate() {
        Activity main = screens.openTicketsTab(app.identity().cloudUser);
        screens.tap(main, R.id.menu_add);
        return app.current().get();
    }

    /** Submit is refused while a step is missing; leaving a started ticket asks first. */
    @Test
    public void submitRefusedAndLeavingAsksToDiscard() {
        Activity create = openCreate();

        screens.tap(create, R.id.ct_ticket_create_submit_btn);
        assertEquals("Pick a category, an account, a product and fill in the issue details first.", TicketsScreens.lastToast());
        // No ticket was posted to the server.
        assertNull(app.standIn.lastCall("POST", "/ticketing/tickets"));

        screens.tap(create, R.id.ct_ticket_create_category_ll);
        // Choosing a category is enough to make the ticket count as started, so going back now
        // asks first.
        screens.tapText(create, "Billing and Payments");
        create.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Discard ticket?", shadowOf(ask).getTitle().toString());
        // The negative button keeps the ticket and the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertFalse(create.isFinishing());
        create.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(create.isFinishing());
    }

    /** The account search filters the accounts by name or id, down to none. */
    @Test
    public void accountSearchFilters() {
        // Added before the create screen opens, so its account list includes this account, whose
        // id contains "777".
        screens.api().extraAccounts.add(TicketsApi.map("name", "Staging lab", "id", "cloud:100777", "rcn", "RCN-7",
                "type", TicketsApi.map("id", "cloud", "name", "Cloud"), "serviceLevel", "managed", "permission", "admin",
                "severities", TicketsApi.SEVERITIES, "tags", List.of()));
        Activity create = openCreate();
        screens.tap(create, R.id.ct_ticket_create_account_ll);
        EditText search = create.findViewById(R.id.accounts_search_et);

        // "777" appears only in this account's id, so a match by id leaves one row.
        search.setText("777");
        app.settle();
        assertEquals(1, ((RecyclerView) create.findViewById(R.id.ticket_accounts_list_view)).getAdapter().getItemCount());
        assertTrue(TicketsScreens.findText(create.getWindow().getDecorView(), "Staging lab") != null);

        // Text that matches no name or id leaves the list empty.
        search.setText("nothing like this");
        app.settle();
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.ticket_accounts_list_view)).getAdapter().getItemCount());
    }

    /** An observer gets the permission popup instead of the create screen. */
    @Test
    public void observerGetsThePopup() {
        // The role is added before the tickets tab is opened with this user.
        app.identity().cloudUser.roles.add("ticketing:observer");
        Activity main = screens.openTicketsTab(app.identity().cloudUser);

        main.findViewById(R.id.menu_add).performClick();
        app.follow();

        // The app did not move into the create screen.
        assertFalse(app.current().get() instanceof ConsolidatedTicketCreateActivity);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Permission needed", ((TextView) popup.findViewById(R.id.permissions_tv)).getText().toString());
        // The popup's OK button closes it.
        popup.findViewById(R.id.ok_button).performClick();
        app.settle();
        assertFalse(popup.isShowing());
    }
}
