/*
 * A dialog that cannot be cancelled, showing a message from its arguments beside a looping loading
 * animation. onCreateView fetches the animation drawable, sets it on the image and posts a
 * StartAnimationRunnable to start it. onDestroyView stops and clears the drawable before unbinding
 * the views. Callers find the shown instance again by TAG in order to dismiss it.
 */
package com.dalvilio.cloudmobile.ui;

import android.app.DialogFragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.utils.Utils;
import com.dalvilio.cloudmobile.widget.AppTextView;

import butterknife.ButterKnife;

/**
 * A modal "working" dialog: a message and the looping loading animation, shown while a server
 * action runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "progressDialog";

    AppTextView mMessageView;
    ImageView mCloudImage;
    AnimationDrawable mCloudAnimation;

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ServersConstants.EXTRA_PROGRESS_MESSAGE, message);
        fragment.setArguments(args);
        // Back presses and outside taps do not close it, so it stays until code dismisses it.
        // Every path that shows it therefore has to dismiss it on both success and failure.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_dialog, container, false);
        ButterKnife.inject(this, view);
        mMessageView.setText(getArguments().getString(ServersConstants.EXTRA_PROGRESS_MESSAGE));
        mCloudAnimation = Utils.getHorizontalLoadingAnimationDrawable(getResources());
        mCloudImage.setImageDrawable(mCloudAnimation);
        // Deferred with post so that start runs on a later pass of the main loop, not while the
        // view is still being built.
        mCloudImage.post(new StartAnimationRunnable(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopped and nulled before the views are unbound, so a runnable still queued from
        // onCreateView finds nothing to start.
        if (mCloudAnimation != null) {
            mCloudAnimation.stop();
            mCloudAnimation = null;
        }
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public static class StartAnimationRunnable implements Runnable {
        /**
         * Holds the fragment rather than the drawable, so the field is read at run time.
         */
        public final ProgressDialogFragment outer;
        public StartAnimationRunnable(ProgressDialogFragment outer) {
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
}
