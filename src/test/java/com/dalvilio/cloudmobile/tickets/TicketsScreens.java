package com.dalvilio.cloudmobile.tickets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.authentication.MainActivity;
import com.dalvilio.cloudmobile.standin.IdentityApi;
import com.dalvilio.cloudmobile.standin.TicketsApi;
import com.dalvilio.cloudmobile.testing.AppTestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tickets tests do on the app's screens, the way a user would. */
class TicketsScreens {

    final AppTestSupport app;

    TicketsScreens(AppTestSupport app) {
        this.app = app;
    }

    TicketsApi api() {
        return app.standIn.tickets;
    }

    /**
     * Signs in from the launcher. The first sign-in of a run can answer after the app looks
     * settled, so this waits (up to 5 s) for the app to leave the login screen.
     */
    Activity signIn(IdentityApi.User user) {
        Activity screen = app.loginAs(user).get();
        for (int i = 0; i < 50 && screen instanceof LoginActivityV2; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            screen = app.follow().get();
        }
        return screen;
    }

    /** Signs in from the launcher and opens the tickets tab; returns the main screen. */
    Activity openTicketsTab(IdentityApi.User user) {
        Activity main = signIn(user);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.tab_tickets);
        app.follow();
        return main;
    }

    /** The comment rows of the details screen: author, text (as shown) and attachment names. */
    static List<View> commentRows(Activity activity) {
        RecyclerView comments = activity.findViewById(R.id.ticket_comments_list_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < comments.getChildCount(); i++) {
            rows.add(comments.getChildAt(i));
        }
        return rows;
    }

    /** Signs in, then opens a ticket link with the app. */
    Activity openLink(IdentityApi.User user, String link) {
        Activity main = signIn(user);
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link), main, MainActivity.class));
        return app.follow().get();
    }

    /** Taps the first view under root whose text is this (a list row or a button). */
    void tapText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("Nothing shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.follow();
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        app.follow();
    }

    /**
     * The child screen has finished: hands its result to the screen that started it (as the
     * system would) and brings that screen back.
     */
    void returnTo(ActivityController<? extends Activity> parent, ActivityController<? extends Activity> child) {
        Activity finished = child.get();
        assertTrue(finished.isFinishing());
        org.robolectric.shadows.ShadowActivity result = shadowOf(finished);
        shadowOf(parent.get()).receiveResult(new Intent(parent.get(), finished.getClass()),
                result.getResultCode(), result.getResultIntent());
        if (!finished.isDestroyed()) {
            child.pause().stop().destroy();
        }
        parent.restart().resume();
        app.settle();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The subjects of the rows on screen, top first. */
    static List<String> subjects(Activity activity) {
        RecyclerView list = list(activity);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subject = list.getChildAt(i).findViewById(R.id.ticket_subject_tv);
            if (subject != null) {
                subjects.add(subject.getText().toString());
            }
        }
        return subjects;
    }

    /** Taps the row showing this subject. */
    void tapTicket(Activity activity, String subject) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.ticket_subject_tv);
            if (text != null && subject.equals(text.getText().toString())) {
                row.performClick();
                app.follow();
                return;
            }
        }
        throw new AssertionError("No row " + subject + " in " + subjects(activity));
    }

    /** Pulls the list down to refresh it. */
    void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        app.follow();
    }

    /** Scrolls the list back to its top. */
    void scrollToTop(Activity activity) {
        list(activity).scrollToPosition(0);
        app.follow();
    }

    /** Scrolls the list to its end. */
    void scrollToEnd(Activity activity) {
        RecyclerView list = list(activity);
        list.scrollBy(0, 100000);
        app.follow();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }
}
