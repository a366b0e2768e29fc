/*
 * Robolectric tests of the ticket details view on the cloud user's main screen for ticket
 * 241215-00001, plus the link that opens ticket 241215-00002. Each test reaches the ticket through
 * TicketsScreens and checks what the details render: header fields, comment rows with their
 * formatted text and authors, attachments, and the options left for a closed ticket. bootTicket
 * reads that ticket straight from the api's ticket map, so a test can change the data the app will
 * load before opening the screen.
 */
package com.dalvilio.cloudmobile.tickets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.standin.TicketsApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailsTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();
    private final TicketsScreens screens = new TicketsScreens(app);

    /**
     * Looked up anew on each call rather than kept in a field.
     */
    private TicketsApi.Ticket bootTicket() {
        return screens.api().tickets.get("241215-00001");
    }

    /** A tapped row opens the ticket with its comments, BBCode shown as markup, and attachments. */
    @Test
    public void detailsShowTheTicketAndItsComments() {
        // The file is attached to the second comment before the tab opens, so the details load
        // already includes it.
        screens.api().attachFile(bootTicket().comments.get(1), "boot.txt", "kernel panic at 03:12");
        Activity main = screens.openTicketsTab(app.identity().cloudUser);

        screens.tapTicket(main, "Server web-1 does not boot");

        // Tapping the row must issue a GET for that ticket's id.
        assertNotNull(app.standIn.lastCall("GET", "/ticketing/tickets/241215-00001"));
        assertEquals("Server web-1 does not boot", TicketsScreens.text(main, R.id.ticket_details_subject_tv));
        assertEquals("High", TicketsScreens.text(main, R.id.ticket_details_severity_tv));
        assertEquals("Ada Lovelace", TicketsScreens.text(main, R.id.ticket_details_recipients_tv));
        List<View> rows = TicketsScreens.commentRows(main);
        assertEquals(2, rows.size());
        // Row 1 is the second comment, the support reply that carries the attachment.
        TextView support = rows.get(1).findViewById(R.id.ticket_comment_tv);
        assertEquals("We are looking at it. See the console for status.", support.getText().toString());
        // The text is a Spanned: its plain text equals the string above, while formatting is kept
        // as spans, exactly one StyleSpan plus a URLSpan whose target is not part of the visible
        // text.
        Spanned markup = (Spanned) support.getText();
        assertEquals(1, markup.getSpans(0, markup.length(), StyleSpan.class).length);
        assertEquals("https://status.example.com", markup.getSpans(0, markup.length(), URLSpan.class)[0].getURL());
        assertEquals("From Support", ((TextView) rows.get(1).findViewById(R.id.comment_author_tv)).getText().toString());
        RecyclerView attachments = rows.get(1).findViewById(R.id.attachments_list);
        // The attachment list is a RecyclerView inside the comment row; its first child shows the
        // file name.
        assertEquals("boot.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.attachment_filename_tv)).getText().toString());
    }

    /** Tapping an attachment downloads it and offers it to a viewer. */
    @Test
    public void attachmentIsDownloadedAndOpened() throws Exception {
        screens.api().attachFile(bootTicket().comments.get(1), "boot.txt", "kernel panic at 03:12");
        Activity main = screens.openTicketsTab(app.identity().cloudUser);
        screens.tapTicket(main, "Server web-1 does not boot");
        RecyclerView attachments = TicketsScreens.commentRows(main).get(1).findViewById(R.id.attachments_list);

        // Clicking the attachment row starts the download; settle lets it finish before the
        // started intent is read.
        attachments.getChildAt(0).performClick();
        app.settle();

        // The file is offered through ACTION_VIEW with type text/plain and a content URI from the
        // app's FileProvider authority, whose last segment is the file name.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        Uri uri = view.getData();
        assertEquals("com.dalvilio.cloudmobile.fileprovider", uri.getAuthority());
        assertEquals("boot.txt", uri.getLastPathSegment());
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "tickets/241215-00001/boot.txt");
        assertEquals("kernel panic at 03:12", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /** A ticket link opens the app on that ticket. */
    @Test
    public void ticketLinkOpensTheTicket() {
        // openLink starts the app for the cloud user from a portal URL whose last segment is the
        // ticket id.
        Activity main = screens.openLink(app.identity().cloudUser, "https://portal.example.com/tickets/241215-00002");

        assertEquals("Resize the volume", TicketsScreens.text(main, R.id.ticket_details_subject_tv));
        assertEquals("Pending Customer", TicketsScreens.text(main, R.id.ticket_details_status_tv));

        // closed meanwhile: shown again, its options offer neither a comment nor a close
        screens.api().tickets.get("241215-00002").status = "Closed";
        // The status is changed in the api data first; pausing and resuming the current activity
        // then makes the screen load the ticket again.
        app.current().pause().resume();
        app.follow();
        // Options are read from the latest PopupMenu; findItem returns null only when the item is
        // absent from the menu, not when it is merely hidden.
        main.findViewById(R.id.ct_ticket_options_menu_view).performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.ct_ticket_update));
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.ct_ticket_close));
    }
}
