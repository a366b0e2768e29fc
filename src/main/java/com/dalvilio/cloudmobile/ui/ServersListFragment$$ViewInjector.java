/*
 * Binds the servers list fragment's empty-state frame and list container from the source into the
 * target, and clears both on reset.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dalvilio.cloudmobile.R;

public class ServersListFragment$$ViewInjector<T extends ServersListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.mEmpty = (FrameLayout) finder.castView((View) finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'"), android.R.id.empty, "field 'mEmpty'");
    // The list container is kept as a plain View, so it is found but not cast.
    target.mListContainer = (View) finder.findRequiredView(source, R.id.listContainer, "field 'mListContainer'");
  }

  @Override public void reset(T target) {
    target.mEmpty = null;
    target.mListContainer = null;
  }
}
