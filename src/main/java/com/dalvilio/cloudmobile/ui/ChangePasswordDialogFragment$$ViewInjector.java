/*
 * Binds ChangePasswordDialogFragment's title and two password views from a ButterKnife source, and
 * routes clicks on the save and cancel buttons to the target's handler methods. findRequiredView
 * fails when a view is missing, and reset clears the three view fields again.
 */
package com.dalvilio.cloudmobile.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvilio.cloudmobile.R;

public class ChangePasswordDialogFragment$$ViewInjector<T extends com.dalvilio.cloudmobile.ui.ChangePasswordDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up and cast to the type of its field; the string names the field in any
    // error.
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.dialog_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.pwd_view, "field 'mPwdView'");
    target.mPwdView = finder.castView(view, R.id.pwd_view, "field 'mPwdView'");
    view = finder.findRequiredView(source, R.id.confirm_pwd_view, "field 'mConfirmPwdView'");
    target.mConfirmPwdView = finder.castView(view, R.id.confirm_pwd_view, "field 'mConfirmPwdView'");
    // DebouncingOnClickListener drops a click that comes right after another one, so a double tap
    // calls the handler once.
    view = finder.findRequiredView(source, R.id.save_pwd_btn, "method 'onClickSavePassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickSavePassword();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_btn, "method 'onClickCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClickCancel();
        }
      });
  }

  /**
   * Only the view fields are cleared.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mPwdView = null;
    target.mConfirmPwdView = null;
  }
}
