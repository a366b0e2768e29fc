/*
 * Builds the non-cancelable dialog in which the user names a new MFA device or enters a phone
 * number. buildDialog inflates the layout and sets the header, hint, description and input type by
 * MFA type and market flag. It keeps the entry field so the caller can read it through
 * getEntryEditText once the dialog is shown.
 */
package com.dalvilio.cloudmobile.app.features.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAType;

public class MFAConfigCustomDialog {
    public final Context mContext;

    /**
     * Null until buildDialog runs; each call replaces it with the field of the newly inflated
     * view.
     */
    public TextInputLayout mEntryEditText;

    public MFAConfigCustomDialog(@NonNull Context context){
        mContext = context;
    }

    public AlertDialog.Builder buildDialog(@NonNull MFAType mfaType, boolean isE12MarketUser){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.alertdialog);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mConfirmView = inflater.inflate(R.layout.mfa_config_dialog, null);
        dialogBuilder.setView(mConfirmView);
        dialogBuilder.setCancelable(false);
        TextView mConfirmHeaderTxt = mConfirmView.findViewById(R.id.configPrimaryTxt_tv);
        TextView mConfirmDescriptionTxt = mConfirmView.findViewById(R.id.configSecondaryTxt_tv);
        mEntryEditText = mConfirmView.findViewById(R.id.multifactor_number_name_entry_tv);

        mConfirmHeaderTxt.setText((mContext.getResources()
                .getText(R.string.multifactor_device_entry_dialog_header_txt)));
        // The device-name hint is the default. The SMS and plain OTP branches overwrite it, while
        // the E12 OTP branch keeps it.
        mEntryEditText.setHint(mContext.getString(R.string.multifactor_dialog_device_hint_txt));

        // SMS entry is a phone number, so the field gets a phone keyboard and is formatted as a US
        // number while typing.
        if(mfaType == MFAType.SMS){
            mConfirmDescriptionTxt.setText((mContext.getResources()
                    .getText(R.string.multifactor_sms_entry_dialog_description_txt)));
            mEntryEditText.setHint(mContext.getString(R.string.multifactor_dialog_phone_hint_txt));
            mEntryEditText.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
            mEntryEditText.getEditText().addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        }
        else {
            // For E12 market users the field is pre-filled with a default device name instead of
            // getting the app hint.
            if(isE12MarketUser){
                mConfirmDescriptionTxt.setText((mContext.getResources()
                        .getText(R.string.multifactor_embedded_otp_entry_dialog_description_txt)));
                mEntryEditText.getEditText().setText(mContext.getResources()
                        .getText(R.string.multifactor_embedded_otp_default_device_name_txt).toString());
            }
            else {
                mConfirmDescriptionTxt.setText((mContext.getResources()
                        .getText(R.string.multifactor_otp_entry_dialog_description_txt)));
                mEntryEditText.setHint(mContext.getString(R.string.multifactor_dialog_app_hint_txt));
            }
            // Both OTP branches take free text input, replacing whatever input type the layout
            // declared.
            mEntryEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        }
        return dialogBuilder;
    }

    public TextInputLayout getEntryEditText(){
        return mEntryEditText;
    }
}
