/*
 * The app's start here: Robolectric is the host. Starts the cloud API stand-in on loopback, points
 * the app at it, opens the launcher activity and follows where the app goes by itself; optional
 * steps (-Dstart.steps) tap views and type text as a person would. After each screen it prints the
 * activity and the texts shown, and saves a PNG of it under target/start/. The stand-in holds two
 * servers, and each servers sync the app asks for is run as Android's sync manager would run it.
 *
 *   mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
 *       -Dstart.steps="tap:onboarding_page2_btn1;type:username_et=clouduser;type:password_et=Secret-pass1;tap:login_btn;tap:tab_servers"
 */
package com.dalvilio.cloudmobile.start;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.features.splashscreen.SplashScreenActivity;
import com.dalvilio.cloudmobile.app.utils.EspressoIdling;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.servers.ServersSyncService;
import com.dalvilio.cloudmobile.standin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int mScreen;

    @Test
    public void start() throws Exception {
        try (CloudStandIn standIn = new CloudStandIn()) {
            RackspaceCloudApplication.setAuthUri(standIn.authUri());
            standIn.compute.addServer("DFW", "web-1", "img-ubuntu", "general1-2");
            standIn.compute.addServer("ORD", "db-1", "img-centos", "general1-4");
            System.out.println("cloud API stand-in: " + standIn.root());
            // On a device the first WebView does this; Robolectric's WebView does not.
            CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
            Activity activity = follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
            String steps = System.getProperty("start.steps", "");
            for (String step : steps.split(";")) {
                if (step.isBlank()) {
                    continue;
                }
                String[] parts = step.trim().split(":", 2);
                String[] target = parts[1].split("=", 2);
                View view = activity.findViewById(activity.getResources().getIdentifier(target[0], "id", activity.getPackageName()));
                if (view == null) {
                    System.out.println("no view " + target[0] + " on " + activity.getClass().getSimpleName());
                    continue;
                }
                if (parts[0].equals("type")) {
                    ((TextView) view).setText(target[1]);
                } else {
                    view.performClick();
                }
                System.out.println("> " + step.trim());
                activity = follow(activity);
            }
        }
    }

    /** Lets the app run until it settles, moving into each activity it starts. */
    private Activity follow(Activity activity) throws Exception {
        while (true) {
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                show(activity);
                return activity;
            }
            Class<?> cls = Class.forName(next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity started = Robolectric.buildActivity((Class<Activity>) cls, next).setup().get();
            activity = started;
        }
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            if (EspressoIdling.INSTANCE.isIdle() && i > 2) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (runRequestedSync()) {
            settle();
        }
    }

    /** The sync manager's part: runs a servers sync the app asked for, through its service, off the main thread. */
    private boolean runRequestedSync() throws InterruptedException {
        for (Account account : AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.dalvilio.cloudmobile")) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, ServersConstants.AUTHORITY);
            if (status != null && status.syncRequests > 0) {
                status.syncRequests = 0;
                Robolectric.setupService(ServersSyncService.class).onBind(null);
                // Unlike Android's sync manager, which passes onPerformSync a
                // ContentProviderClient for the authority and the extras given to the sync
                // request, this call passes a null provider and an empty Bundle.
                Thread sync = new Thread(() -> ServersSyncService.adapter.onPerformSync(account, new Bundle(),
                        ServersConstants.AUTHORITY, null, new SyncResult()));
                sync.start();
                while (sync.isAlive()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(10);
                }
                return true;
            }
        }
        return false;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++mScreen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen saved: " + png.getPath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog on top: " + String.join(" | ", dialogTexts));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
