/*
 * Wires the rename dialog's name field and its save and cancel buttons into the target fragment.
 * inject looks up each id, stores the edit text and routes button taps to the fragment's handlers.
 * reset clears only the stored field, because the buttons are never held in fields.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.widget.AppEditText;

public class RenameServerDialogFragment$$ViewInjector<T extends RenameServerDialogFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final because the anonymous click listeners below capture it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.mNameView = (AppEditText) finder.castView((View) finder.findRequiredView(source, R.id.server_name, "field 'mNameView'"), R.id.server_name, "field 'mNameView'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.save_name_btn, "method 'onClickSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickSave(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.cancel_btn, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onClickCancel(clicked);
      }
    });
  }

  @Override public void reset(T target) {
    target.mNameView = null;
  }
}
