/*
 * Binds PingResultsDialogFragment's list view, found by the platform list id, through ButterKnife;
 * reset clears it again.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class PingResultsDialogFragment$$ViewInjector<T extends com.dalvilio.cloudmobile.ui.PingResultsDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    // A missing view fails inside findRequiredView, before the cast.
    target.mListView = (ListView) finder.castView(view, android.R.id.list, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
