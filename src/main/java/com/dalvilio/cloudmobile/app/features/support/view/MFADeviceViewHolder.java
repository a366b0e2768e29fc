/*
 * Binds one MFA device row of the settings screen, for either an SMS device or an OTP device, and
 * routes its delete action back to MFASettingsFragment. Each constructor looks up the row's views
 * and then wires the options button. The OTP constructor also finds the embedded PIN views and
 * keeps the handler that showEmbeddedOtp needs. showEmbeddedOtp shows the current PIN and starts a
 * CustomRunnable that reposts itself each second on that handler to refresh the PIN and countdown.
 */
package com.dalvilio.cloudmobile.app.features.support.view;

import android.content.Context;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.features.support.fragments.MFASettingsFragment;
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAOtpDevice;
import com.dalvilio.cloudmobile.app.model.support.mfa.MFASmsDevice;
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAType;
import com.dalvilio.cloudmobile.app.model.user.User;
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils;

import java.lang.ref.WeakReference;

import org.jboss.aerogear.security.otp.Totp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MFADeviceViewHolder {
    public final View mView;
    public TextView mDeviceNameOrNumber;
    public TextView mDeviceStatus;
    public ImageButton mOptionsButton;
    public User mUser;
    public MFASettingsFragment mMfaSettingsFragment;

    public RelativeLayout mTotpPinArea;
    public TextView mTotpPin;
    public ProgressBar mProgressBar;
    public TextView mProgressBarCounter;
    public Handler mHandler;
    public Context mContext;

    /**
     * SMS variant: the embedded OTP views and handler stay null, so showEmbeddedOtp is only usable
     * on rows built by the OTP constructor.
     */
    public MFADeviceViewHolder(@NotNull View view,
                               @NotNull MFASettingsFragment mfaSettingsFragment,
                               @NotNull MFASmsDevice mfaSmsDevice,
                               User user){
        mView = view;
        // The host activity becomes the context for the popup menu built in the options click
        // listener.
        mContext = mfaSettingsFragment.getActivity();
        mMfaSettingsFragment = mfaSettingsFragment;
        mDeviceNameOrNumber = mView.findViewById(R.id.multifactor_device_number_or_name_tv);
        mDeviceStatus = mView.findViewById(R.id.multifactor_device_status_txt);
        mOptionsButton = mView.findViewById(R.id.multifactor_device_option_btn);

        mUser = user;

        setupOptionView(mView, mfaSmsDevice, null);
    }


    /**
     * OTP variant: besides the common views it finds the PIN area, PIN text, timer bar and
     * counter, which are only used through showEmbeddedOtp.
     */
    public MFADeviceViewHolder(@NotNull View view,
                               @NotNull MFASettingsFragment mfaSettingsFragment,
                               @NotNull MFAOtpDevice mfaOtpDevice,
                               User user,
                               Handler handler){
        mView = view;
        mContext = mfaSettingsFragment.getActivity();
        mMfaSettingsFragment = mfaSettingsFragment;
        mDeviceNameOrNumber = mView.findViewById(R.id.multifactor_device_number_or_name_tv);
        mDeviceStatus = mView.findViewById(R.id.multifactor_device_status_txt);
        mOptionsButton = mView.findViewById(R.id.multifactor_device_option_btn);

        //Embedded OTP layout
        mTotpPinArea = mView.findViewById(R.id.pin_area);
        mTotpPin = mView.findViewById(R.id.totp_pin);
        mProgressBar = mView.findViewById(R.id.timer_progress);
        mProgressBarCounter = mView.findViewById(R.id.timer_counter_tv);

        mUser = user;
        mHandler = handler;

        setupOptionView(mView, null, mfaOtpDevice);
    }

    /**
     * Each constructor passes its own device and null for the other. The button is made INVISIBLE,
     * keeping its layout space, only for an SMS device whose user has MFA enabled with an MFA type
     * equal to SMS, ignoring case. Every other row gets a popup menu with a delete entry.
     */
    private void setupOptionView(View view, MFASmsDevice mfaSmsDevice, MFAOtpDevice mfaOtpDevice){

        if(mUser!= null && mUser.isMultiFactorEnabled() && mfaSmsDevice != null
                && mUser.getMfaType().equalsIgnoreCase(MFAType.SMS.name())){
            mOptionsButton.setVisibility(View.INVISIBLE);
        }else {

            mOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The popup is anchored to the options_menu_view inside the row rather than to
                    // the button itself.
                    View menuItemView = mView.findViewById(R.id.options_menu_view);
                    PopupMenu popup = new PopupMenu(mContext, menuItemView);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.mfa_device_delete_option_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem item) {

                            if (item.getItemId() == R.id.delete_device) {
                                // Whichever device is non-null decides which argument of
                                // showDialogToDeleteDevice is filled; the other is passed as null.
                                if (mfaOtpDevice != null) {
                                    mMfaSettingsFragment.showDialogToDeleteDevice(null,mfaOtpDevice);
                                } else if (mfaSmsDevice != null) {
                                    mMfaSettingsFragment.showDialogToDeleteDevice(mfaSmsDevice,null);
                                }
                            }

                            // Returning false reports the menu click as not consumed here.
                            return false;
                        }
                    });

                    popup.show();
                }
            });
        }
    }

    public View getView(){
        return mView;
    }

    public void setDeviceName(String name){
        mDeviceNameOrNumber.setText(name);
    }

    public void setDeviceNumber(String number){
        mDeviceNameOrNumber.setText(number);
    }

    public void setDeviceStatus(String status){
        mDeviceStatus.setText(status);
    }

    /**
     * The stored secret is decrypted and the PIN computed once here so it appears at once. Each
     * call posts a new CustomRunnable, so calling this again starts a second refresh loop
     * alongside the first.
     */
    public void showEmbeddedOtp(@Nullable String encryptedSecret){

        mTotpPinArea.setVisibility(View.VISIBLE);

        Totp totp = new Totp(SecurityUtils.decrypt(encryptedSecret));
        String pin = totp.now();

        mTotpPin.setText(pin);
        mProgressBar.setVisibility(View.VISIBLE);

        mHandler.post(new CustomRunnable(mProgressBar,mProgressBarCounter, mTotpPin, totp, mHandler));
    }

    /**
     * Holds the views and the handler weakly so the loop does not keep them alive; the Totp is
     * also held strongly so it lasts as long as the loop. run()
     * stops reposting once any referent is gone, which is its only exit.
     */
    public static class CustomRunnable implements Runnable{
        public final WeakReference<ProgressBar> mProgressBarRef;
        public final WeakReference<TextView> mProgressBarCounterRef;
        public final WeakReference<TextView> mTotpPinTvRef;
        public final WeakReference<Totp> mTotpRef;
        public final WeakReference<Handler> mHandlerRef;
        private final Totp mTotp;

        private CustomRunnable(ProgressBar progressBar,
                               TextView progressBarCounter,
                               TextView totpTextView,
                               Totp totp,
                               Handler handler){
            mProgressBarRef = new WeakReference<>(progressBar);
            mProgressBarCounterRef = new WeakReference<>(progressBarCounter);
            mTotpPinTvRef = new WeakReference<>(totpTextView);
            mTotpRef = new WeakReference<>(totp);
            mTotp = totp;
            mHandlerRef = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            if (mProgressBarRef.get() != null && mProgressBarCounterRef.get() != null &&
                    mTotpPinTvRef.get() != null && mTotpRef.get() != null &&
                    mHandlerRef.get() != null) {
                // Countdown window in seconds, used both for the progress bar and for the number
                // shown.
                long TOTP_COUNTDOWN_MAX_TIME = 30;

                // Position inside the current 30 s window, scaled to the bar's max. For example,
                // at 12,000 ms into the window with max 100, 12000*100/1000/30 = 40. The
                // arithmetic stays in long and is cast to int only at the end.
                int progress = (int)(System.currentTimeMillis()%(TOTP_COUNTDOWN_MAX_TIME*1000)
                        *mProgressBarRef.get().getMax()/1000/(int)TOTP_COUNTDOWN_MAX_TIME);
                mProgressBarRef.get().setProgress(progress);

                // Seconds left in the window, from 30 at the window's start down to 1 in its last
                // second; for example, 12,000 ms in gives 30 - 12 = 18.
                int timer = (int)(TOTP_COUNTDOWN_MAX_TIME - (System.currentTimeMillis()%(TOTP_COUNTDOWN_MAX_TIME*1000)/1000));
                mProgressBarCounterRef.get().setText(String.valueOf(timer));

                // Recomputed on every tick, so the shown PIN follows the time step within a second
                // of it changing, with no separate timer for it.
                String pin = mTotpRef.get().now();
                mTotpPinTvRef.get().setText(pin);
                // Reposted a second on, so the countdown and the PIN follow the clock without holding the UI thread.
                mHandlerRef.get().postDelayed(this, 1000);
            }
        }
    }
}
