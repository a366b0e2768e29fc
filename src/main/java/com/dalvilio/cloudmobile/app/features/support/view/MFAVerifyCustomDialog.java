/*
 * Builds the non-cancelable dialog in which the user enters a verification code for an SMS or OTP
 * device. buildDialog picks the header and description strings by MFA type and appends the device
 * name to the description. The code field is kept so the caller can read it through
 * getEntryEditText.
 */
package com.dalvilio.cloudmobile.app.features.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAType;

public class MFAVerifyCustomDialog {
    public final Context mContext;
    /**
     * Null until buildDialog runs, then the code field of the most recently inflated view.
     */
    public TextInputLayout mEntryEditText;

    public MFAVerifyCustomDialog(@NonNull Context context){
        mContext = context;
    }

    public AlertDialog.Builder buildDialog(@NonNull MFAType mfaType, @NonNull String deviceName){

        // Uses the default dialog theme, unlike the styled builder in MFAConfigCustomDialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mConfirmView = inflater.inflate(R.layout.mfa_verify_dialog, null);
        dialogBuilder.setView(mConfirmView);
        dialogBuilder.setCancelable(false);
        TextView mConfirmHeaderTxt =  mConfirmView.findViewById(R.id.verifyPrimaryTxt_tv);
        TextView mConfirmDescriptionTxt =  mConfirmView.findViewById(R.id.verifySecondaryTxt_tv);
        mEntryEditText = mConfirmView.findViewById(R.id.multifactor_code_entry_tv);

        // Any type other than SMS gets the OTP wording.
        if(mfaType == MFAType.SMS) {
            mConfirmHeaderTxt.setText((mContext.getResources()
                    .getText(R.string.multifactor_sms_confirm_dialog_header_txt)));
            // The device name is appended straight after the resource text with no separator added
            // here, so any spacing must come from the string itself.
            mConfirmDescriptionTxt.setText((mContext.getResources()
                    .getText(R.string.multifactor_sms_confirm_dialog_description_txt)).toString()
                    + deviceName);
        }
        else {
            mConfirmHeaderTxt.setText((mContext.getResources()
                    .getText(R.string.multifactor_otp_confirm_dialog_header_txt)));
            mConfirmDescriptionTxt.setText((mContext.getResources()
                    .getText(R.string.multifactor_otp_confirm_dialog_description_txt)).toString()
                    + deviceName);
        }

        return dialogBuilder;
    }

    public TextInputLayout getEntryEditText(){
        return mEntryEditText;
    }
}
