/*
 * Builds a one-button error dialog entirely from its arguments, so the framework can recreate it.
 * One factory stores a message resource id and the other the message text. onCreateDialog prefers
 * the text and falls back to the resource.
 */
package com.dalvilio.cloudmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * An error dialog: a title and a message (given as a string resource or as text) with one button
 * that closes it.
 */
public class ErrorAlert extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE_ID = "messageId";
    private static final String ARG_MESSAGE = "message";

    public static ErrorAlert newInstance(int titleRes, int messageRes) {
        ErrorAlert alert = new ErrorAlert();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE_ID, messageRes);
        alert.setArguments(args);
        return alert;
    }

    public static ErrorAlert newInstance(int titleRes, String message) {
        ErrorAlert alert = new ErrorAlert();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putString(ARG_MESSAGE, message);
        alert.setArguments(args);
        return alert;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.getString(ARG_MESSAGE);
        // A dialog made by the resource factory has no text entry, so getString returns null here
        // and the stored id is resolved instead.
        if (message == null) {
            message = getString(args.getInt(ARG_MESSAGE_ID));
        }
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
