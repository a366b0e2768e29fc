/*
 * Binds the progress dialog's message text and cloud image from the source into the target
 * fragment, and reset clears them again. Each lookup is required, so inject must run after the
 * layout exists and fails at once if either id is missing.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.widget.AppTextView;

public class ProgressDialogFragment$$ViewInjector<T extends ProgressDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.mMessageView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.messageView, "field 'mMessageView'"), R.id.messageView, "field 'mMessageView'");
    target.mCloudImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.cloudView, "field 'mCloudImage'"), R.id.cloudView, "field 'mCloudImage'");
  }

  @Override public void reset(T target) {
    target.mMessageView = null;
    target.mCloudImage = null;
  }
}
