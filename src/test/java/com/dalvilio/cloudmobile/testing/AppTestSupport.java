/*
 * Shared test helper: runs the app from its launcher against the cloud API stand-in.
 *
 *   @Rule public final AppTestSupport app = new AppTestSupport();
 *
 *   Activity main = app.loginAs(app.identity().cloudUser).get();     // MainActivity
 *   Activity dedicated = app.loginAs(app.identity().dedicatedUser).get(); // DedicatedActivity
 *   Activity first = app.launch().get();   // a first open: OnBoardingActivity
 *   Activity form = app.openLoginForm();   // LoginActivityV2 with its form shown
 *   app.tap(activity, R.id.x); app.follow(); app.current().get();
 *   app.lastOutsideIntent                  // e.g. the ACTION_VIEW a link sent to the browser
 *
 * Before each test it starts a fresh CloudStandIn (app.standIn), points
 * RackspaceCloudApplication.setAuthUri at it and clears the app's static state; after, it stops it.
 * follow() lets the main looper and the network run until the app settles (EspressoIdling idle
 * and no new stand-in call), and moves into every activity the app starts, the way the system
 * would (the previous one is paused and stopped, and destroyed when it finished). loginAs(user)
 * marks onboarding as done, opens the launcher (splash -> ... -> LoginActivityV2, past its saved
 * accounts list), types the user name and password, taps "Log in" and returns the controller of
 * the screen it lands on.
 */
package com.dalvilio.cloudmobile.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.features.splashscreen.SplashScreenActivity;
import com.dalvilio.cloudmobile.app.utils.EspressoIdling;
import com.dalvilio.cloudmobile.standin.CloudStandIn;
import com.dalvilio.cloudmobile.standin.IdentityApi;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

public class AppTestSupport extends ExternalResource {

    /** -Dapp.trace=true prints each screen the app moves to and each settle. */
    private static final boolean TRACE = Boolean.getBoolean("app.trace");

    public CloudStandIn standIn;
    /** The last intent the app sent outside itself (e.g. ACTION_VIEW to a browser). */
    public Intent lastOutsideIntent;
    private ActivityController<? extends Activity> mCurrent;

    @Override
    protected void before() throws Throwable {
        standIn = new CloudStandIn();
        RackspaceCloudApplication.setAuthUri(standIn.authUri());
        // The stand-in's first answer is slow (the JDK loads its date formats): get it over with
        // here, not inside the app's request timeout.
        try {
            new URL(standIn.root() + "/warm-up").openStream().close();
        } catch (IOException expected) {
            // 404
        }
        RackspaceCloudApplication.resetCurrentAccount();
        RackspaceCloudApplication.resetLastActiveTime();
        // On a device the first WebView does this; Robolectric's WebView does not.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        // The idling counter is static: a web page that never finishes loading here leaves it up.
        Field counter = EspressoIdling.class.getDeclaredField("counter");
        counter.setAccessible(true);
        ((AtomicInteger) counter.get(EspressoIdling.INSTANCE)).set(0);
    }

    @Override
    protected void after() {
        // Let calls still in flight land now: their answers would otherwise reach the next test's
        // main looper.
        settle();
        standIn.close();
    }

    public IdentityApi identity() {
        return standIn.identity;
    }

    /** The screen the app is on. */
    public ActivityController<? extends Activity> current() {
        return mCurrent;
    }

    /** Opens the launcher and follows the app until it settles. */
    public ActivityController<? extends Activity> launch() {
        mCurrent = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return follow();
    }

    /** Marks onboarding as done, so the launcher goes on to the sign-in. */
    public void skipOnboarding() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("PREF_KEY_APP_FIRST_LAUNCH", false).commit();
    }

    /** From the launcher to LoginActivityV2's form (past the saved accounts, if any are listed). */
    public Activity openLoginForm() {
        skipOnboarding();
        Activity login = launch().get();
        if (login.findViewById(R.id.content_savedAccountsList).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.toggle_login_view_btn).performClick();
        }
        return login;
    }

    /** From the launcher, signs in with the user's name and password on the login form. */
    public ActivityController<? extends Activity> loginAs(IdentityApi.User user) {
        Activity login = openLoginForm();
        type(login, R.id.username_et, user.name);
        type(login, R.id.password_et, user.password);
        return tap(login, R.id.login_btn);
    }

    public void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view and follows the app. */
    public ActivityController<? extends Activity> tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return follow();
    }

    /** Runs the app until it settles, moving into each activity it starts; returns where it is. */
    @SuppressWarnings("unchecked")
    public ActivityController<? extends Activity> follow() {
        while (true) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return mCurrent;
            }
            if (next.getComponent() == null) {
                // Handled outside the app (browser, store): kept for the test to look at.
                lastOutsideIntent = next;
                continue;
            }
            Class<Activity> cls;
            try {
                cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ActivityController<? extends Activity> previous = mCurrent;
            if (previous != null && !previous.get().isDestroyed()) {
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            mCurrent = Robolectric.buildActivity(cls, next).setup();
            if (TRACE) {
                System.out.println("[app] -> " + cls.getSimpleName() + " " + next.getExtras());
            }
        }
    }

    /**
     * Idles the main looper (time moves on) until no thread is inside a network call, nothing is
     * due on the main looper within 2 s, the stand-in got no new call for a few rounds and
     * EspressoIdling is idle (or stays busy for ~2 s: a web
     * page here never reports that it finished).
     */
    public void settle() {
        int calls = -1;
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < (EspressoIdling.INSTANCE.isIdle() ? 3 : 40); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            int now = standIn.calls().size();
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            boolean dueSoon = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < 2000;
            quiet = now != calls || dueSoon || networkBusy() ? 0 : quiet + 1;
            calls = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (TRACE) {
            System.out.println("[app] settled: calls=" + calls + " idle=" + EspressoIdling.INSTANCE.isIdle());
        }
    }

    /** True while some thread is sending a request or waiting for the identity answer. */
    private static boolean networkBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                String name = frame.getClassName();
                if (name.equals("com.android.volley.toolbox.BasicNetwork")
                        || name.equals("com.dalvilio.cloudmobile.authenticator.AuthenticatorClient")) {
                    return true;
                }
            }
        }
        return false;
    }
}
