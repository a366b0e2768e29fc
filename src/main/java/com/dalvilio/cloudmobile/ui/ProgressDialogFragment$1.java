package com.dalvilio.cloudmobile.ui;

import android.graphics.drawable.AnimationDrawable;

public class ProgressDialogFragment$1 implements Runnable {
    public final ProgressDialogFragment outer;
    public ProgressDialogFragment$1(ProgressDialogFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // This is read when the runnable runs, not when it is built, so an animation that was
        // cleared or never set is skipped instead of started.
        AnimationDrawable mCloudAnimation = outer.mCloudAnimation;
        if (mCloudAnimation != null) {
            mCloudAnimation.start();
        }
    }
}
