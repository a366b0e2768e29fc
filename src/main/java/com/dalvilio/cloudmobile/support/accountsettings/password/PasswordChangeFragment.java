/*
 * Lets the signed-in user change their account password. Every edit of the new-password field is
 * copied into newPassword. On submit, the listener reads the old password from its field, checks
 * newPassword with isValidPassword, shows the progress dialog and calls doChangePassword, which
 * sends both passwords through LoginServiceV2. On success, the encrypted password is stored again
 * if the account manager already held one, the keyboard is hidden and the fragment is popped. On
 * failure, the outcome is only reported. Both outcomes dismiss the progress dialog that submit
 * showed, so the two steps must stay paired.
 */
package com.dalvilio.cloudmobile.support.accountsettings.password;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository;
import com.dalvilio.cloudmobile.app.data.remote.login.LoginServiceV2;
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics;
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils;
import com.dalvilio.cloudmobile.app.widgets.ProgressBarDialog;

import java.util.HashMap;

/**
 * Changes the signed-in user's password: the current one, the new one (checked by
 * isValidPassword), sent to the identity change-password endpoint.
 */
public class PasswordChangeFragment extends Fragment {

    /**
     * Kept in step with the new-password field by the TextWatcher. It starts empty, which fails
     * validation, so submitting before typing only shows the message.
     */
    public String newPassword = "";
    /**
     * Created in onCreateView. The submit listener shows it, and both callbacks of
     * doChangePassword dismiss it.
     */
    public ProgressBarDialog mProgressBarDialog;

    public static PasswordChangeFragment newInstance() {
        return new PasswordChangeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_change, container, false);
        mProgressBarDialog = new ProgressBarDialog(getActivity(), null);
        ((EditText) view.findViewById(R.id.new_password_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged records the text. The other two watcher methods are
                // required by the interface and do nothing.
                newPassword = s.toString();
            }
        });
        view.findViewById(R.id.password_change_submit_btn).setOnClickListener(new SubmitClickListener(this));
        view.findViewById(R.id.password_change_cancel_btn).setOnClickListener(new CancelClickListener(this));
        // Logged each time the view is created, including when it is recreated.
        Analytics.Companion.logEvent(getActivity().getApplication(), "Support.Change Pwd Displayed", new HashMap<String, Object>(), true);
        return view;
    }

    /** At least 8 characters, with an upper-case letter, a lower-case letter and a digit. */
    public boolean isValidPassword(String password) {
        // Each check is a whole-string match wrapped in .*, so a character class only has to
        // appear somewhere. For example, "Abcdefg1" (8 characters, with A, b and 1) passes, while
        // "abcdefg1" fails for lack of an upper-case letter. Null returns false before any method
        // is called on it.
        return password != null && password.length() >= 8 && password.matches(".*[A-Z].*")
                && password.matches(".*[a-z].*") && password.matches(".*[0-9].*");
    }

    public void doChangePassword(String oldPassword, final String password) {
        // Captured before the asynchronous call, so the callbacks can still reach the activity and
        // its application if the fragment is detached by then.
        final Activity activity = getActivity();
        // This account's name identifies the user in the change-password request, and its saved
        // password may be replaced on success.
        final Account account = ((RackspaceCloudApplication) activity.getApplication()).getCurrentAccount();
        new LoginServiceV2(activity).changeUserPassword(account.name, oldPassword, password, new LoginRepository.ChangeUserPassword() {
            @Override
            public void onSuccess() {
                mProgressBarDialog.dismissProgressDialog();
                AccountManager accountManager = AccountManager.get(activity);
                // A saved login keeps working with the new password.
                if (accountManager.getPassword(account) != null) {
                    // Saves the encrypted bytes of the new password (default charset) in place of
                    // the old saved one.
                    accountManager.setPassword(account, SecurityUtils.INSTANCE.encrypt(password.getBytes()));
                }
                Analytics.Companion.logEvent(activity.getApplication(), "Support.Change Pwd Success", new HashMap<String, Object>(), true);
                hideKeyboard(activity);
                Toast.makeText(activity, R.string.settings_fragment_password_changed_txt, Toast.LENGTH_LONG).show();
                // Popping is skipped when the fragment is no longer attached, since the fragment
                // manager is then gone. The toast above still shows because it uses the captured
                // activity.
                if (isAdded()) getFragmentManager().popBackStack();
            }

            @Override
            public void onFailure() {
                // Dismisses the dialog that submit showed. The fields keep their text so the user
                // can try again.
                mProgressBarDialog.dismissProgressDialog();
                Analytics.Companion.logEvent(activity.getApplication(), "Support.Change Pwd Failed", new HashMap<String, Object>(), true);
                Toast.makeText(activity, R.string.settings_fragment_password_change_failed_txt, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Static so that the listeners and callbacks can call it with any activity. It does nothing
     * for a null activity or when no view has focus, because the window token comes from the
     * focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Submit handler for the enclosing password change fragment.
     */
    public static class SubmitClickListener implements View.OnClickListener {

        /**
         * The listener is a static nested class that holds the fragment explicitly. It reads the
         * view and the newPassword field through this reference at click time.
         */
        public final PasswordChangeFragment outerFragment;

        public SubmitClickListener(PasswordChangeFragment outerFragment) {
            this.outerFragment = outerFragment;
        }

        @Override
        public void onClick(View v) {
            View view = this.outerFragment.getView();
            // Does nothing once the fragment's view has been destroyed.
            if (view != null) {
                String oldPwd = ((EditText) view.findViewById(R.id.old_password_et)).getText().toString();
                // Only the stored new password is validated; the old password is sent as typed.
                if (this.outerFragment.isValidPassword(this.outerFragment.newPassword)) {
                    // Shown before the request starts, so the dialog is already up before either
                    // callback can dismiss it.
                    this.outerFragment.mProgressBarDialog.showProgressDialog();
                    this.outerFragment.doChangePassword(oldPwd, this.outerFragment.newPassword);
                    return;
                }
                // The keyboard is hidden before the long toast so the message is not covered.
                PasswordChangeFragment.hideKeyboard(this.outerFragment.getActivity());
                Toast.makeText(this.outerFragment.getActivity(), this.outerFragment.getString(R.string.settings_fragment_valid_password_success_txt), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Cancel handler that pops the fragment back stack, returning to the previous screen.
     */
    public static class CancelClickListener implements View.OnClickListener {

        public final PasswordChangeFragment outerFragment;

        public CancelClickListener(PasswordChangeFragment outerFragment) {
            this.outerFragment = outerFragment;
        }

        @Override
        public void onClick(View v) {
            // Leaves the screen without sending anything.
            this.outerFragment.getFragmentManager().popBackStack();
        }
    }
}
