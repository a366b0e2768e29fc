/*
 * Checks three ways a signed-in session ends and returns to LoginActivityV2 with the
 * session_time_out toast. The first is idle time on the main looper. The second is clock time
 * passing while the activity is paused. The third is a sync-failure broadcast flagged as an auth
 * failure. Each test signs in clouduser through app.loginAs and reads the result from
 * app.follow(), from the latest toast and from the AccountManager.
 */
package com.dalvilio.cloudmobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session ends (idle timeout, resume after the session time, sync failure). */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());

    @Test
    public void idleWarnsAfter14MinutesThenLogsOutToTheLoginForm() {
        Activity main = app.loginAs(app.identity().cloudUser).get();
        // idleFor runs the main looper's delayed tasks for 14 minutes, which must bring up the
        // timeout warning dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.global_session_timeout_dialog_title_txt),
                shadowOf(warning).getTitle().toString());

        // Another 61 seconds, 15 minutes and 1 second in all, must end the session with no action
        // taken on the warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(app.follow().get() instanceof LoginActivityV2);
        assertEquals(main.getString(R.string.session_time_out), ShadowToast.getTextOfLatestToast());
        // The account had no saved password, so it is gone.
        assertEquals(0, accounts.getAccountsByType("com.dalvilio.cloudmobile").length);
    }

    @Test
    public void resumingAfterTheSessionTimeGoesBackToLogin() {
        Activity main = app.loginAs(app.identity().cloudUser).get();
        app.current().pause();
        // The clock moves 15 minutes while the activity is paused and the looper is not idled.
        // Resuming alone must then send the user to login.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        app.current().resume();
        assertTrue(app.follow().get() instanceof LoginActivityV2);
        assertEquals(main.getString(R.string.session_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authFailureInTheSyncLogsInAgain() {
        Activity main = app.loginAs(app.identity().cloudUser).get();
        assertTrue(main instanceof MainActivity);
        Account account = new Account("clouduser", "com.dalvilio.cloudmobile");
        // The broadcast goes through LocalBroadcastManager with the account and the authFailed
        // extra set to true; afterwards the clouduser account must be gone.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.dalvilio.cloudmobile.servers.syncfail")
                .putExtra("account", account).putExtra("com.dalvilio.cloudmobile.authFailed", true));
        assertTrue(app.follow().get() instanceof LoginActivityV2);
        assertEquals(main.getString(R.string.session_time_out), ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts.getAccountsByType("com.dalvilio.cloudmobile").length);
    }
}
