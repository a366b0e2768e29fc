/*
 * Binds the activity's tv field to its required description view, cast to TextView, on inject, and
 * sets it back to null on reset.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvilio.cloudmobile.R;

public class AboutActivity$$ViewInjector<T extends AboutActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.description, "field 'tv'");
    target.tv = (TextView) finder.castView(view, R.id.description, "field 'tv'");
  }

  @Override public void reset(T target) {
    target.tv = null;
  }
}
