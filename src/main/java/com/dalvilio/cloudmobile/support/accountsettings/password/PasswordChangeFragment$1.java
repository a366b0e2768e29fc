package com.dalvilio.cloudmobile.support.accountsettings.password;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvilio.cloudmobile.R;

/**
 * Submit handler for the enclosing password change fragment.
 */
public class PasswordChangeFragment$1 implements View.OnClickListener {

  public final PasswordChangeFragment outerFragment;

  public PasswordChangeFragment$1(PasswordChangeFragment outerFragment) {
    this.outerFragment = outerFragment;
  }

  @Override
  public void onClick(View v) {
    View view = this.outerFragment.getView();
    // Does nothing once the fragment's view has been destroyed.
    if (view != null) {
      String oldPwd = ((EditText) view.findViewById(R.id.old_password_et)).getText().toString();
      // Only the stored new password is validated; the old password is sent as typed.
      if (Boolean.valueOf(this.outerFragment.isValidPassword(this.outerFragment.newPassword)).booleanValue()) {
        this.outerFragment.mProgressBarDialog.showProgressDialog();
        this.outerFragment.doChangePassword(oldPwd, this.outerFragment.newPassword);
        return;
      }
      // The keyboard is hidden before the long toast so the message is not covered.
      PasswordChangeFragment.hideKeyboard(this.outerFragment.getActivity());
      Toast.makeText(this.outerFragment.getActivity(), this.outerFragment.getString(R.string.settings_fragment_valid_password_success_txt), 1).show();
    }
  }
}
