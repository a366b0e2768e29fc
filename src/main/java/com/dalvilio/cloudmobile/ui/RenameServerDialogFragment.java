/*
 * Dialog that asks for a server's new name and passes it, with the RENAME action code, to its
 * target fragment's onDialogFinished. The arguments carry the current name and whether the server
 * is first-gen and Windows. Only first-gen servers have their name checked against a pattern, and
 * the Windows flag chooses which pattern.
 */
package com.dalvilio.cloudmobile.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.widget.AppEditText;

import butterknife.ButterKnife;

/**
 * Asks for a server's new name. First-gen servers only take letters, digits, dots and dashes
 * (Windows ones no dots). The name goes back to the target fragment as a RENAME action.
 */
public class RenameServerDialogFragment extends DialogFragment {

    public static final String TAG = "renameServerDialog";

    AppEditText mNameView;

    public static RenameServerDialogFragment newInstance(String name, boolean firstGen, boolean windows) {
        RenameServerDialogFragment fragment = new RenameServerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ServersConstants.EXTRA_SERVER_NAME, name);
        args.putBoolean(ServersConstants.EXTRA_IS_FIRST_GEN, firstGen);
        args.putBoolean(ServersConstants.EXTRA_IS_WINDOWS, windows);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.rename_server_title);
        View view = inflater.inflate(R.layout.rename_server_dialog, container, false);
        ButterKnife.inject(this, view);
        // Prefilled only on first creation, so a recreated dialog is not reset to the old name.
        if (savedInstanceState == null) {
            mNameView.setText(getArguments().getString(ServersConstants.EXTRA_SERVER_NAME));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    void onClickSave(View view) {
        // Surrounding spaces are dropped before the checks and in the result. For example, "  web1
        // " is saved as "web1", and a name made only of spaces counts as empty.
        String name = mNameView.getText().toString().trim();
        Bundle args = getArguments();
        // The pattern is picked from the Windows flag for every server, but it is applied only
        // when the first-gen flag is set.
        String regex = args.getBoolean(ServersConstants.EXTRA_IS_WINDOWS)
                ? ServersConstants.FIRST_GEN_WIN_NAME_REGEX : ServersConstants.FIRST_GEN_NAME_REGEX;
        if (name.isEmpty() || (args.getBoolean(ServersConstants.EXTRA_IS_FIRST_GEN) && !name.matches(regex))) {
            mNameView.setError(getString(R.string.rename_server_invalid_name));
            return;
        }
        Bundle data = new Bundle();
        data.putInt(ServersConstants.EXTRA_ACTION_CODE, ServersConstants.ServerAction.RENAME.getCode());
        data.putString(ServersConstants.EXTRA_SERVER_NAME, name);
        ((OnDialogFinishedListener) getTargetFragment()).onDialogFinished(data);
        dismiss();
    }

    void onClickCancel(View view) {
        dismiss();
    }
}
