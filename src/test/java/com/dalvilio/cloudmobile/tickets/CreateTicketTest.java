/*
 * Robolectric tests that drive the consolidated ticket creation flow screen by screen, then check
 * the request the app sent and what the ticket data in screens.api() ends up holding. Each test
 * gets its own AppTestSupport rule, whose current() controller tracks the screen on top, and a
 * TicketsScreens helper built on it for taps, text lookups and returning between screens.
 * fillInWithAFile is shared by both tests: it writes a real cache file, feeds its URI back as the
 * picker's result and confirms the details screen. That lets one test follow the upload to the
 * saved ticket while the other makes uploads fail.
 */
package com.dalvilio.cloudmobile.tickets;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.ctTickets.create.ConsolidatedTicketCreateActivity;
import com.dalvilio.cloudmobile.app.features.ctTickets.create.ConsolidatedTicketCreateIssueDetailsActivity;
import com.dalvilio.cloudmobile.standin.TicketsApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.dalvilio.cloudmobile.standin.CloudStandIn.JSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateTicketTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();
    /**
     * Field initializers run in declaration order, so the rule above already exists when this
     * helper is built on it.
     */
    private final TicketsScreens screens = new TicketsScreens(app);

    /** Subject, comment and a picked file on the issue details screen, then done. */
    private void fillInWithAFile(Activity details) throws Exception {
        // Granted up front so no permission request stands between the attachment tap and the
        // picker intent read below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real file in the app cache holds the bytes "disk full"; the success test compares the
        // uploaded content against exactly these bytes, so both must change together.
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "error.txt");
        Files.write(log.toPath(), "disk full".getBytes(StandardCharsets.UTF_8));
        ((EditText) details.findViewById(R.id.ticket_subject_et)).setText("Volume is full");
        ((EditText) details.findViewById(R.id.ticket_comment_et)).setText("vol-2 reports no space left.");
        screens.tap(details, R.id.ticket_attachment_iv);
        // Answers whatever the attachment tap started for a result with RESULT_OK and a file URI
        // of the cache file, as a picker would; if the tap started nothing for a result, reading
        // .intent throws a NullPointerException.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(log)));
        // Done is tapped only after the file result is in, so the details screen finishes holding
        // subject, comment and file.
        screens.tap(details, R.id.ct_ticket_issue_details_done);
    }

    /** Category, account, product, issue details with a file, submit; the ticket is listed and opens. */
    @Test
    public void createTicketWithAttachment() throws Exception {
        Activity main = screens.openTicketsTab(app.identity().cloudUser);
        // The main controller is kept so the flow can come back to it with returnTo once the
        // create screen is done.
        ActivityController<? extends Activity> mainScreen = app.current();

        screens.tap(main, R.id.menu_add);
        ActivityController<? extends Activity> createScreen = app.current();
        Activity create = createScreen.get();
        // The add menu item must open the consolidated create activity, which every later tap in
        // this test works on.
        assertTrue(create instanceof ConsolidatedTicketCreateActivity);

        screens.tap(create, R.id.ct_ticket_create_category_ll);
        screens.tapText(create, "Technical Incident");
        assertEquals("Technical Incident", TicketsScreens.text(create, R.id.ct_ticket_create_category_tv));

        screens.tap(create, R.id.ct_ticket_create_account_ll);
        screens.tapText(create, "Cloud 100001");
        screens.tapText(create, "Cloud Block Storage");
        assertEquals("Cloud 100001 / Cloud Block Storage", TicketsScreens.text(create, R.id.ct_ticket_create_account_tv));

        screens.tap(create, R.id.ct_ticket_create_issue_details_ll);
        ActivityController<? extends Activity> detailsScreen = app.current();
        Activity details = detailsScreen.get();
        assertTrue(details instanceof ConsolidatedTicketCreateIssueDetailsActivity);
        // The toolbar title is found by its text inside the toolbar view and must render in white.
        assertEquals(Color.WHITE, ((TextView) TicketsScreens.findText(details.findViewById(R.id.ct_ticket_toolbar), "Issue details")).getCurrentTextColor());
        // Before anything is typed, the recipients line already names the account's default
        // contact.
        assertEquals("Ada Lovelace", TicketsScreens.text(details, R.id.ticket_update_recipients_tv));
        fillInWithAFile(details);
        // The details result is handed back to the create screen, whose issue details row then
        // shows the subject as its summary.
        screens.returnTo(createScreen, detailsScreen);
        assertEquals("Volume is full", TicketsScreens.text(create, R.id.ct_ticket_create_issue_details_tv));

        screens.tap(create, R.id.ct_ticket_create_submit_btn);
        // The create request is read back as JSON from the last POST recorded by app.standIn; the
        // picked "Cloud 100001" goes out as "cloud:100001", and severity is "Normal" although no
        // severity was picked here.
        JsonNode sent = JSON.readTree(app.standIn.lastCall("POST", "/ticketing/tickets").body);
        assertEquals("cloud:100001", sent.path("accountId").asText());
        assertEquals("Normal", sent.path("severity").asText());
        assertEquals("c-1", sent.path("recipients").get(0).asText());
        // The new ticket's id is cut out of the last toast: the regex keeps only the first
        // digits-dash-digits run, so a toast reading "Ticket 7-8 created" yields "7-8"; digits
        // standing before that run would stay in the result.
        TicketsApi.Ticket created = screens.api().tickets.get(TicketsScreens.lastToast().replaceAll("\\D*(\\d+-\\d+).*", "$1"));
        assertEquals("Cloud Block Storage", created.subcategory);
        // The file travels as the first attachment of the ticket's first comment, referenced by
        // its uuid, and the upload stored under that uuid must equal the cache file's bytes.
        String uuid = (String) created.comments.get(0).attachments.get(0).get("uuid");
        assertEquals("disk full", screens.api().uploadedContent(uuid));

        // Back on the main screen, the new ticket is found in the list by its subject, and its
        // first comment row carries the text typed on the details screen.
        screens.returnTo(mainScreen, createScreen);
        screens.tapTicket(main, "Volume is full");
        assertEquals("vol-2 reports no space left.", TicketsScreens.commentRows(main).get(0)
                .<android.widget.TextView>findViewById(R.id.ticket_comment_tv).getText().toString());
    }

    /** A file whose upload fails still hands the issue details back, without the file. */
    @Test
    public void failedUploadStillReturnsTheIssueDetails() throws Exception {
        // Set before anything opens, so the upload started by the file pick fails.
        screens.api().failUploads = true;
        Activity main = screens.openTicketsTab(app.identity().cloudUser);
        screens.tap(main, R.id.menu_add);
        // No category or account is picked; the issue details screen opens straight from the empty
        // create form.
        screens.tap(app.current().get(), R.id.ct_ticket_create_issue_details_ll);
        Activity details = app.current().get();

        fillInWithAFile(details);
        // The failed upload must not keep the details screen open: it finishes with RESULT_OK, so
        // subject and comment still go back without the file.
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }
}
