/*
 * Each test opens the login form through AppTestSupport, taps one link and checks where it leads.
 * The forgot-password link fires an outside VIEW intent, caught in app.lastOutsideIntent. The
 * privacy link opens AboutActivity, where the version text is checked, and the email setup link
 * opens its own screen.
 */
package com.dalvilio.cloudmobile.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.emailSetup.RackspaceEmailSetupActivity;
import com.dalvilio.cloudmobile.ui.AboutActivity;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The links on the login form. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void forgotPasswordOpensTheBrowser() {
        app.tap(app.openLoginForm(), R.id.forgot_password_btn);
        // The browser intent leaves the app, so the rule records it instead of starting an
        // activity; both the action and the data URL are checked.
        assertEquals(Intent.ACTION_VIEW, app.lastOutsideIntent.getAction());
        assertEquals("https://login.cloudvendor.example/reset", app.lastOutsideIntent.getDataString());
    }

    @Test
    public void privacyPolicyOpensAboutWithTheVersion() {
        Activity about = app.tap(app.openLoginForm(), R.id.privacy_policy_btn).get();
        assertTrue(about instanceof AboutActivity);
        assertEquals("Version 4.7.22", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void emailSetupOpensItsScreen() {
        Activity setup = app.tap(app.openLoginForm(), R.id.rackspace_email_setup_btn).get();
        assertTrue(setup instanceof RackspaceEmailSetupActivity);
    }
}
