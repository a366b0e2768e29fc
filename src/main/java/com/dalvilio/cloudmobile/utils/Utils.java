/*
 * Collects stateless static helpers for the UI: a density scale, a connectivity check, text
 * normalising and tiled bitmap backgrounds. It also builds two looping nine-frame loading
 * animations, which rely on the fixBackground helpers to load and tile each frame, plus a short
 * fade animation. Each method takes its Context or Resources from the caller.
 */
package com.dalvilio.cloudmobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.dalvilio.cloudmobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper methods.
 */
public class Utils {

    /**
     * Three characters built from numeric codes, with the first and last the same code, so a
     * middle character is flanked by matching characters.
     */
    public static final String SEPARATOR = Character.toString((char) 32)
            + Character.toString((char) 8226) + Character.toString((char) 32);

    /**
     * Multiplies by the display density and truncates toward zero. At density 2.0, 10 gives 20; at
     * 1.5, 3 gives 4.5, which is returned as 4.
     */
    public static int pxToDP(Context context, int px) {
        Resources r = context.getResources();
        int size = (int) (px * r.getDisplayMetrics().density);
        return size;
    }

    /**
     * Test to see if network is connected.
     */
    public static boolean networkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no default network is active, which counts as not connected below; a
        // network that exists but is still connecting also returns false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Turn a given string into proper case: every lowercase letter at the
     * start of a word is uppercased, the rest is left unchanged.
     */
    public static String toProperCase(String s) {
        if (s == null) {
            return null;
        }
        // \b followed by a lowercase letter matches a letter that starts a word after a non-word
        // character or at the string start. So "hello world-x" becomes "Hello World-X", while
        // "1st" and "a_b" keep their later letters because digits and underscores are word
        // characters.
        Matcher matcher = Pattern.compile("\\b([\\p{javaLowerCase}])", Pattern.UNICODE_CASE).matcher(s);
        StringBuffer sb = new StringBuffer(s.length());
        while (matcher.find()) {
            // toUpperCase uses the default locale, so output can vary with the device language,
            // and one letter may widen to several.
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String formatDate(final String InputString){

        if (InputString == null) {
            return null;
        }

        // parse(String) stops once the pattern is consumed and ignores what follows, so a trailing
        // "Z" or fraction is dropped rather than rejected. Input that does not fit the pattern
        // returns null below.
        SimpleDateFormat serverDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat appDate = new SimpleDateFormat("MMM dd, yyyy, h:mm a", Locale.US);
        Calendar c = Calendar.getInstance();
        // Both formatters work in the device's default zone (appDate by default, serverDate set
        // here), so the clock time is shown unchanged: hour 14 and minute 30 print as 2:30 PM.
        serverDate.setTimeZone(c.getTimeZone());

        try {
            Date newDate = serverDate.parse(InputString);
            String newFormattedDate = appDate.format(newDate);
            return newFormattedDate;
        } catch (ParseException e) {
            return null;
        }
    }
    
    public static String validatedString(String s) {
        String s_validated = "";
        // TextUtils.isEmpty covers both null and "", so the method never returns null;
        // whitespace-only input passes through as is.
        if (TextUtils.isEmpty(s)) {
            s_validated = "";
        } else {
            s_validated = s;
        }
        return s_validated;
    }

    /*
     * Returns a mutated copy of a bitmap drawable that repeats in both
     * directions, or null if the resource is not a bitmap.
     */
    public static Drawable fixBackgroundRepeatXY(Resources res, int resource_id) {
        Drawable backgroundDrawable = res.getDrawable(resource_id);
        if (backgroundDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) backgroundDrawable;
            bitmapDrawable.mutate(); // make sure that we aren't sharing state anymore
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            return bitmapDrawable;
        }
        return null;
    }

    public static Drawable fixBackgroundRepeatY(Resources res, int resource_id) {
        Drawable backgroundDrawable = res.getDrawable(resource_id);
        if (backgroundDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) backgroundDrawable;
            bitmapDrawable.mutate(); // make sure that we aren't sharing state anymore
            bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
            return bitmapDrawable;
        }
        return null;
    }

    public static AnimationDrawable getHorizontalLoadingAnimationDrawable(Resources res) {
        AnimationDrawable progress_drawable = new AnimationDrawable();

        // Each of the nine frames lasts 71 ms, so one cycle takes 9 × 71 = 639 ms, with frames
        // played in the order they were added.
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress01),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress02),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress03),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress04),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress05),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress06),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress07),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress08),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatXY(res, R.drawable.horizontal_progress09),
                71);
        // With one-shot off, the animation loops until it is stopped; nothing here calls start().
        progress_drawable.setOneShot(false);
        return progress_drawable;
    }

    public static AnimationDrawable getVerticalLoadingAnimationDrawable(Resources res) {
        AnimationDrawable progress_drawable = new AnimationDrawable();

        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress01),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress02),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress03),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress04),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress05),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress06),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress07),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress08),
                71);
        progress_drawable.addFrame(fixBackgroundRepeatY(res, R.drawable.progress09),
                71);
        progress_drawable.setOneShot(false);
        return progress_drawable;
    }
    
    /*
     * Blink animation.
     */
    public static Animation getBlinkAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        // Two repeats in REVERSE mode give three 300 ms passes (fade out, fade in, fade out), 900
        // ms in all. With fillAfter left off, the view returns to its own opacity when the
        // animation ends.
        anim.setRepeatCount(2);
        anim.setRepeatMode(AlphaAnimation.REVERSE);
        return anim;
    }


}
