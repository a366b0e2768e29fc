/*
 * Checks the launch path. A first launch shows OnBoardingActivity, and either onboarding button
 * opens the login form and stores PREF_KEY_SAVE_USER_ACCOUNT in the default shared preferences. A
 * later launch goes straight to the form. A splash screen destroyed early starts no activity.
 * onboardingButton drives the first part, which three tests share.
 */
package com.dalvilio.cloudmobile.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.app.features.onboarding.OnBoardingActivity;
import com.dalvilio.cloudmobile.app.features.splashscreen.SplashScreenActivity;
import com.dalvilio.cloudmobile.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's first open, onboarding's two buttons, and a later open. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches the app, requires onboarding, taps the given button and requires the login form to
     * be visible.
     */
    private Activity onboardingButton(int button) {
        Activity onboarding = app.launch().get();
        assertTrue(onboarding instanceof OnBoardingActivity);
        Activity login = app.tap(onboarding, button).get();
        assertTrue(login instanceof LoginActivityV2);
        assertEquals(View.VISIBLE, login.findViewById(R.id.content_loginForm).getVisibility());
        return login;
    }

    @Test
    public void firstOpenShowsOnboardingAndSaveButtonOpensLoginWithSavingOn() {
        Activity login = onboardingButton(R.id.onboarding_page2_btn1);
        assertTrue(prefs().getBoolean("PREF_KEY_SAVE_USER_ACCOUNT", false));
        assertTrue(((CheckBox) login.findViewById(R.id.save_user_credentials_cb)).isChecked());
    }

    @Test
    public void skipButtonStoresNoSavingAndOpensLogin() {
        Activity login = onboardingButton(R.id.onboarding_page2_btn2);
        // contains, together with getBoolean with a default of true, tells a stored false from a
        // missing key: without the key, getBoolean would return true.
        assertTrue(prefs().contains("PREF_KEY_SAVE_USER_ACCOUNT"));
        assertFalse(prefs().getBoolean("PREF_KEY_SAVE_USER_ACCOUNT", true));
        assertFalse(((CheckBox) login.findViewById(R.id.save_user_credentials_cb)).isChecked());
    }

    @Test
    public void laterOpenWithoutSessionGoesToLoginForm() {
        onboardingButton(R.id.onboarding_page2_btn1);
        // The second launch, after onboarding was completed, skips onboarding.
        Activity again = app.launch().get();
        assertTrue(again instanceof LoginActivityV2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.content_loginForm).getVisibility());
    }

    @Test
    public void launcherClosedBeforeTheConfigAnswersOpensNothing() {
        // setup takes the splash activity through create, start and resume.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // closed right after its delayed redirect asks for the config
        new Handler(Looper.getMainLooper()).postDelayed(() -> splash.pause().stop().destroy(), 1000);
        // settle runs the pending work, including the destroy at 1000 ms. No activity may have
        // been started by then.
        app.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
