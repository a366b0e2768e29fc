package com.dalvilio.cloudmobile.tickets;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.standin.TicketsApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketUpdateTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();
    private final TicketsScreens screens = new TicketsScreens(app);

    /** A document provider the file picker's answer points at. */
    public static class Documents extends ContentProvider {
        /**
         * Returning true marks the provider as loaded; it keeps no data of its own.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Every URI is reported as text/plain.
         */
        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Fetched on each call, so assertions see changes the app made through the api.
     */
    private TicketsApi.Ticket bootTicket() {
        return screens.api().tickets.get("241215-00001");
    }

    /**
     * Opens the cloud user's tickets tab, then that ticket's details on the same main activity,
     * which it returns.
     */
    private Activity openBootTicket() {
        Activity main = screens.openTicketsTab(app.identity().cloudUser);
        screens.tapTicket(main, "Server web-1 does not boot");
        return main;
    }

    /** Picks an option of the ticket's options popup. */
    private void chooseOption(Activity main, String title) {
        // Opens the options popup and calls its click listener with the first item whose title
        // matches, as a tap would; contentEquals compares the String against the CharSequence
        // title.
        main.findViewById(R.id.ct_ticket_options_menu_view).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                app.follow();
                return;
            }
        }
        // Reached only when no item matched, as happens once a closed ticket drops an option.
        throw new AssertionError("No option " + title);
    }

    /** The star marks the ticket as a favourite and unmarks it. */
    @Test
    public void starTogglesFavorite() {
        Activity main = openBootTicket();

        // Each tap flips the favourite flag; the last recorded request is PUT when marking and
        // DELETE when unmarking.
        screens.tap(main, R.id.ticket_favorite_iv);
        assertTrue(bootTicket().favorite);
        assertEquals("PUT", app.standIn.calls().get(app.standIn.calls().size() - 1).method);

        screens.tap(main, R.id.ticket_favorite_iv);
        assertFalse(bootTicket().favorite);
        assertEquals("DELETE", app.standIn.calls().get(app.standIn.calls().size() - 1).method);
    }

    /** Opens the add-comment screen of the boot ticket, writes the text and picks notes.txt. */
    private ActivityController<? extends Activity> commentWithPickedFile(Activity main, String text) {
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        Uri picked = Uri.parse("content://test.documents/notes.txt");
        // The shadow content resolver supplies the bytes read from that URI, which later come back
        // as the uploaded content.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream("step 1: reboot".getBytes(StandardCharsets.UTF_8)));
        // Granted before the attach menu item, so the picker is started without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseOption(main, "Add comment");
        ActivityController<? extends Activity> updateScreen = app.current();
        Activity update = updateScreen.get();
        ((EditText) update.findViewById(R.id.ticket_comment_et)).setText(text);
        // Attach starts the picker for a result; after settling, that intent is answered with
        // RESULT_OK and the picked URI.
        shadowOf(update).clickMenuItem(R.id.ct_ticket_add_attachment);
        app.settle();
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        // Send is clicked and settled; the controller is returned so callers can check the
        // finished screen or returnTo it.
        shadowOf(update).clickMenuItem(R.id.ct_ticket_send);
        app.settle();
        return updateScreen;
    }

    /** A comment with a picked file is uploaded and sent, and shows on the ticket after. */
    @Test
    public void commentWithAttachmentShowsOnTheTicket() {
        Activity main = openBootTicket();
        ActivityController<? extends Activity> mainScreen = app.current();

        // The add-comment screen is returned from and its result handed to the main screen, which
        // then lists the new comment.
        screens.returnTo(mainScreen, commentWithPickedFile(main, "Rebooted, [i]still[/i] down."));

        // The sent comment is the last one in the ticket's comment list.
        TicketsApi.Comment sent = bootTicket().comments.get(bootTicket().comments.size() - 1);
        // Attachments are maps: filename comes from the provider's DISPLAY_NAME, and uuid keys the
        // uploaded bytes.
        Map<String, Object> attachment = sent.attachments.get(0);
        assertEquals("notes.txt", attachment.get("filename"));
        assertEquals("step 1: reboot", screens.api().uploadedContent((String) attachment.get("uuid")));
        // Row 2 is the new comment after the ticket's two existing ones; the [i] tags do not
        // appear in the shown text.
        assertEquals("Rebooted, still down.", TicketsScreens.commentRows(main).get(2)
                .<android.widget.TextView>findViewById(R.id.ticket_comment_tv).getText().toString());
    }

    /** When the (last) upload fails, the comment is still sent, without that file. */
    @Test
    public void failedUploadStillSendsTheComment() {
        // With uploads failing, the update screen still finishes, and the comment is stored with
        // its text and an empty attachment list.
        screens.api().failUploads = true;
        Activity main = openBootTicket();

        ActivityController<? extends Activity> updateScreen = commentWithPickedFile(main, "Logs did not upload.");

        assertTrue(updateScreen.get().isFinishing());
        TicketsApi.Comment sent = bootTicket().comments.get(bootTicket().comments.size() - 1);
        assertEquals("Logs did not upload.", sent.text);
        assertTrue(sent.attachments.isEmpty());
    }

    /** A recipient known only by e-mail is listed, checked, on the recipients screen. */
    @Test
    public void emailOnlyRecipientIsListed() {
        // A recipient map with only an email key, added before the ticket is opened so the app
        // loads it.
        bootTicket().recipients.add(TicketsApi.map("email", "ops@example.com"));
        Activity main = openBootTicket();
        chooseOption(main, "Add comment");
        screens.tap(app.current().get(), R.id.ticket_update_recipients_update_iv);
        Activity recipients = app.current().get();

        // The checkbox sits two parents up from the e-mail text; it starts checked because the
        // address is already a recipient.
        android.view.View row = (android.view.View) TicketsScreens.findText(recipients.getWindow().getDecorView(), "ops@example.com").getParent().getParent();
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.recipient_checkbox)).isChecked());
    }

    /** Closing with a score sends the status and rating; the ticket then shows as closed. */
    @Test
    public void closeWithRating() {
        Activity main = openBootTicket();
        ActivityController<? extends Activity> mainScreen = app.current();

        // The close option opens a separate close screen whose toolbar title must be white.
        chooseOption(main, "Close ticket");
        ActivityController<? extends Activity> closeScreen = app.current();
        Activity close = closeScreen.get();
        assertEquals(Color.WHITE, ((TextView) TicketsScreens.findText(close.findViewById(R.id.toolbar), "Close ticket")).getCurrentTextColor());
        RadioGroup scores = close.findViewById(R.id.nps_cbs);
        // The child at index 9 is checked and the rating then holds score 9, so here the child
        // index and the score agree.
        scores.check(scores.getChildAt(9).getId());
        ((EditText) close.findViewById(R.id.nps_comment_et)).setText("Quick fix");
        screens.tap(close, R.id.ticket_close_btn);
        // Closing reports success in a toast before the main screen is returned to.
        assertEquals("The ticket was closed.", TicketsScreens.lastToast());
        screens.returnTo(mainScreen, closeScreen);

        // Status and rating are stored on the ticket; rating is a map with score and comment keys.
        assertEquals("Closed", bootTicket().status);
        assertEquals(9, bootTicket().rating.get("score"));
        assertEquals("Quick fix", bootTicket().rating.get("comment"));
        assertEquals("Closed", TicketsScreens.text(main, R.id.ticket_details_status_tv));
        // a closed ticket offers neither a comment nor a second close
        main.findViewById(R.id.ct_ticket_options_menu_view).performClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.ct_ticket_update));
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.ct_ticket_close));
    }

    /** A contact checked on the recipients screen is saved on the ticket and shown. */
    @Test
    public void recipientsAreSavedOnTheTicket() {
        Activity main = openBootTicket();
        chooseOption(main, "Add comment");
        ActivityController<? extends Activity> updateScreen = app.current();

        // The recipients screen loads contacts for the ticket's account, sent as accountID
        // cloud:100001.
        screens.tap(updateScreen.get(), R.id.ticket_update_recipients_update_iv);
        ActivityController<? extends Activity> recipientsScreen = app.current();
        Activity recipients = recipientsScreen.get();
        assertEquals("cloud:100001", app.standIn.lastCall("GET", "/ticketing/contacts/").query.get("accountID"));
        android.view.View brian = TicketsScreens.findText(recipients.getWindow().getDecorView(), "Brian Kernighan");
        ((android.view.View) brian.getParent().getParent()).findViewById(R.id.recipient_checkbox).performClick();
        shadowOf(recipients).clickMenuItem(R.id.action_save);
        // Settling after save lets the recipient update finish before returnTo.
        app.settle();
        screens.returnTo(updateScreen, recipientsScreen);

        assertEquals(2, bootTicket().recipients.size());
        assertEquals("c-2", bootTicket().recipients.get(1).get("id"));
        assertEquals("Ada Lovelace, Brian Kernighan", TicketsScreens.text(updateScreen.get(), R.id.ticket_update_recipients_tv));
    }
}
