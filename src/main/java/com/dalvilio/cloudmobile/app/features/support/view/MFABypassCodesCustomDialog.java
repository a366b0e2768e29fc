/*
 * Builds a non-cancelable alert dialog that lists MFA bypass codes, one per numbered text view in
 * the inflated layout. Slot views are looked up by resource name: codes fill slots from 0 upward,
 * and the remaining slots up to 9 are hidden.
 */
package com.dalvilio.cloudmobile.app.features.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvilio.cloudmobile.R;

import java.util.ArrayList;

public class MFABypassCodesCustomDialog {
    public final Context mContext;
    /**
     * Kept across calls, so each buildDialog call reconfigures the same builder and sets a freshly
     * inflated view on it.
     */
    public final AlertDialog.Builder mDBuilder;

    public MFABypassCodesCustomDialog(@NonNull Context context){
        mContext = context;
        mDBuilder = new AlertDialog.Builder(mContext);
    }

    public AlertDialog.Builder buildDialog(@NonNull ArrayList bypassCodes){

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mfaBypassCodesView = inflater.inflate(R.layout.mfa_bypass_codes_dialog, null);
        mDBuilder.setView(mfaBypassCodesView);
        mDBuilder.setCancelable(false);
        String id;
        // Slot i is the view whose id name is mfa_bypass_code followed by i. For example, three
        // codes fill slots 0 to 2, and the next loop hides 3 to 9. Each code is shown through its
        // toString().
        for (int i = 0; i < bypassCodes.size(); i++) {
            id = "mfa_bypass_code" + String.valueOf(i);
            ((TextView) mfaBypassCodesView.findViewById((mContext.getResources()
                    .getIdentifier(id, "id", mContext.getPackageName())))).setText(bypassCodes.get(i).toString());
        }
        // Hide the code slots left unused
        for (int i = bypassCodes.size(); i < 10; i++) {
            id = "mfa_bypass_code" + String.valueOf(i);
            ((TextView) mfaBypassCodesView.findViewById((mContext.getResources()
                    .getIdentifier(id, "id", mContext.getPackageName())))).setVisibility(View.GONE);
        }

        return mDBuilder;
    }
}
