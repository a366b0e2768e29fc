/*
 * Binds the traceroute dialog's list view and header text into the target fragment and clears both
 * on reset. Each id must be present, or inject fails.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.widget.AppTextView;

public class TracerouteDialogFragment$$ViewInjector<T extends TracerouteDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // The list uses the platform id android.R.id.list rather than an app resource id.
    target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'");
    target.mHeaderView = (AppTextView) finder.castView((View) finder.findRequiredView(source, R.id.header, "field 'mHeaderView'"), R.id.header, "field 'mHeaderView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mHeaderView = null;
  }
}
