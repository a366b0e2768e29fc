package com.dalvilio.cloudmobile.support.accountsettings.password;

import android.view.View;

/**
 * Cancel handler that pops the fragment back stack, returning to the previous screen.
 */
public class PasswordChangeFragment$2 implements View.OnClickListener {

  public final PasswordChangeFragment outerFragment;

  public PasswordChangeFragment$2(PasswordChangeFragment outerFragment) {
    this.outerFragment = outerFragment;
  }

  @Override
  public void onClick(View v) {
    this.outerFragment.getFragmentManager().popBackStack();
  }
}
