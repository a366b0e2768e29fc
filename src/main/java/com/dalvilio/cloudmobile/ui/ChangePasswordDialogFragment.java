/*
 * Dialog that collects a server's new admin password twice and hands it to the fragment set as its
 * target. onCreateView puts the server name from the arguments into the title. onClickSavePassword
 * marks a field in error for an empty or mismatched entry. Otherwise it packs the CHANGE_PWD code
 * and the password into a Bundle for the target's onDialogFinished, then dismisses.
 */
package com.dalvilio.cloudmobile.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.servers.ServersConstants;

import butterknife.ButterKnife;

/**
 * Asks twice for a server's new root (or Administrator) password; the two entries must match.
 * The password goes back to the target fragment as a CHANGE_PWD action.
 */
public class ChangePasswordDialogFragment extends DialogFragment {

    public static final String TAG = "changePasswordDialog";

    TextView mTitle;
    EditText mPwdView;
    EditText mConfirmPwdView;

    /**
     * The server name is used only for the title. The save step casts the target fragment to
     * OnDialogFinishedListener, so the caller has to set one.
     */
    public static ChangePasswordDialogFragment newInstance(String serverName) {
        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString(ServersConstants.EXTRA_SERVER_NAME, serverName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_dialog, container, false);
        ButterKnife.inject(this, view);
        mTitle.setText(getString(R.string.change_password_title, getArguments().getString(ServersConstants.EXTRA_SERVER_NAME)));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields set by inject in onCreateView once the view is gone.
        ButterKnife.reset(this);
    }

    void onClickSavePassword() {
        String password = mPwdView.getText().toString();
        // Only emptiness is checked, with no trimming, so text made only of spaces is accepted.
        if (password.isEmpty()) {
            mPwdView.setError(getString(R.string.change_password_empty));
            return;
        }
        // Checked after the empty test, so an empty entry marks the first field and only a
        // mismatch marks the confirmation field.
        if (!password.equals(mConfirmPwdView.getText().toString())) {
            mConfirmPwdView.setError(getString(R.string.change_password_mismatch));
            return;
        }
        Bundle data = new Bundle();
        data.putInt(ServersConstants.EXTRA_ACTION_CODE, ServersConstants.ServerAction.CHANGE_PWD.getCode());
        data.putString(ServersConstants.EXTRA_PASSWORD, password);
        ((OnDialogFinishedListener) getTargetFragment()).onDialogFinished(data);
        dismiss();
    }

    void onClickCancel() {
        dismiss();
    }
}
