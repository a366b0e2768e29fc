/*
 * Keeps each subclass screen tied to a signed-in account of the app's own account type, and sends
 * the user to LoginActivityV2 to create, select or re-enter an account when none is usable.
 * onCreate resolves mAccount from saved state, the application's current account, or a login flow.
 * onResume ends the session after an idle gap or a lost monitoring role, and otherwise registers
 * the account-removed and sync-failure receivers that onPause unregisters. A local broadcast from
 * UserSessionTimer either raises a timeout warning dialog or logs out. Every change of mAccount,
 * including the change to null when a session ends, is passed to the subclass through
 * onSwapAccount.
 */
package com.dalvilio.cloudmobile.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.DarkTheme;
import com.dalvilio.cloudmobile.app.features.base.BaseActivity;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.app.utils.security.UserSessionTimer;
import com.dalvilio.cloudmobile.services.FabricService;

/**
 * Base for screens that need a signed-in account of type "com.dalvilio.cloudmobile". It keeps
 * mAccount in step with the application's current account, ends idle sessions, and sends the user
 * to LoginActivityV2 when no usable account is left. Subclasses must accept onSwapAccount(null).
 */
public abstract class AccountRequiredFragmentActivity extends BaseActivity implements OnDialogFinishedListener {
    public static final String TAG = "AccountRequiredActivity";
    public final String KEY_ACCOUNT = "account";
    public static final String FRAGMENT_TAG = "current_fragment";
    public static final String TAG_ACCOUNTS_LISTFRAG = "accountsListFragment";
    public static final String NAME_ENTITIES_LIST = "entitiesFragment";
    public static final String NAME_LOGGING_OUT_DIALOG = "loggingOutFragment";
    public static final String NAME_CALL_SUPPORT = "call_support";
    public static final String NAME_TICKETS_FRAGMENT = "ticketsFragment";
    /**
     * Request codes that startActivityForResult is given and that onActivityResult matches on;
     * RESULT_LOG_OUT is instead set as this activity's own result by logOut.
     */
    public static final int CODE_CREATE_ACCOUNT = 8000;
    public static final int CODE_SELECT_ACCOUNT = 8001;
    public static final int CODE_RELOGIN = 8003;
    public static final int RESULT_LOG_OUT = 8002;
    /**
     * Set by endSession and cleared in onCreate and after a passing check in onResume; while it is
     * true, onPause does not record a last active time.
     */
    public boolean mSessionEnded;
    /**
     * True between onStop and the next onResume; logOut and the timeout warning skip anything the
     * user would see while it is set.
     */
    public boolean isActivityBackgrounded;
    public ResponseReceiver mReceiver;
    public Toolbar mToolbar;
    public TextView mAdd;
    public ImageView mRefresh;
    public ProgressBar mIsRefreshing;
    /**
     * Listens for the sync-failure local broadcast, only between onResume and onPause.
     */
    public SyncReceiver mSyncReceiver;
    public LocalBroadcastManager mLocalBroadcaster;
    /**
     * Listens for the session timer's warning and timeout broadcasts from onCreate until
     * onDestroy.
     */
    public BroadcastReceiver mCustomBroadcastReceiver;

    /**
     * The account this screen works for; null means none is resolved yet, and the user-type checks
     * then return false.
     */
    public Account mAccount;
    public AccountManager mAccountManager;
    public int mTicketTabPosition = 2;
    /**
     * The most recent session timeout warning, kept so that onDestroy can dismiss it if it is
     * still showing.
     */
    public AlertDialog mAlertDialog;

    /**
     * Hook for subclasses; does nothing here.
     *
     * @param buttonText The string to display
     */
    public void setAccountButtonText(String buttonText) {

    }

    /**
     * Checks if the user needs to create an account and starts an intent if they do
     *
     * @return true if the user had to create an account, false if not
     */
    private boolean checkIfNeedToCreateAccount() {
        // With no account of this type on the device, this opens login and finishes this activity,
        // so callers stop using the screen when it returns true.
        if (AccountManager.get(this)
                .getAccountsByType("com.dalvilio.cloudmobile").length < 1) {
            RackspaceCloudApplication.resetLastActiveTime();
            Intent i = new Intent(this, LoginActivityV2.class);
            startActivityForResult(i, CODE_CREATE_ACCOUNT);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Wraps the text of a string resource in one color span covering its full length; the timeout
     * dialog uses it for its title and message.
     */
    private SpannableString darkModeTitleMessageColor(int textName, int color) {
        SpannableString translatedString = new SpannableString(getResources().getText(textName));
        translatedString.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, translatedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return translatedString;
    }

    /**
     * Called each time mAccount changes; endSession passes null, so implementations must cope with
     * having no account.
     */
    public abstract void onSwapAccount(Account newAccount);

    /**
     * Logs the current user out and returns to the login screen
     */
    public void logOut(String msg) {
        // Does nothing at all when no account is set.
        if (mAccount != null) {
            RackspaceCloudApplication app = (RackspaceCloudApplication) getApplication();
            if (app.isDedicatedUser(mAccount))
                FabricService.getInstance().logDedicatedEvent("Dedicated Logout Manually");
            else
                FabricService.getInstance().logCloudEvent("Cloud Logout Manually");
            // Clears the data cached on the application object so that the next account does not
            // see it.
            app.setMonitoringOverview(null);
            app.setCTOpenTickets(null);
            app.setCtTicketFilters(null);
            app.setNotificationList(null);
            setResult(RESULT_LOG_OUT);

            // An account with no stored password is removed, while one with a saved password stays
            // for a later sign-in.
            AccountManager am = AccountManager.get(this);
            if (am.getPassword(mAccount) == null)
                am.removeAccount(mAccount, null, null);

            RackspaceCloudApplication.resetCurrentAccount();
            RackspaceCloudApplication.resetLastActiveTime();
            // In the background only the finish below runs, with no new login screen and no toast.
            if (!isActivityBackgrounded) {
                Intent i = new Intent(AccountRequiredFragmentActivity.this, LoginActivityV2.class);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setAction(Intent.ACTION_MAIN);
                // CLEAR_TASK together with NEW_TASK starts login in a fresh task,
                // dropping this task's activities.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pre-fills the login screen with this username, and the SWITCH_USER extra is set
                // to "TRUE".
                i.putExtra(LoginActivityV2.Companion.getPARAM_USERNAME(), mAccount.name);
                Bundle b = new Bundle();
                b.putString("SWITCH_USER", "TRUE");
                i.putExtras(b);
                startActivity(i);
                Toast.makeText(this, Html.fromHtml(msg), Toast.LENGTH_LONG).show();
            }
            finish();

        }
    }

    /**
     * Parses the stored userType string and compares it to a fixed value: 6 here, 5, 4 and 3 in
     * the three checks below. For example "6" gives true here, and a missing value gives false
     * before any parse.
     */
    public boolean isVMWareUser() {
        return mAccount != null &&
                mAccountManager.getUserData(mAccount, "userType") != null &&
                (Integer.valueOf(mAccountManager.getUserData(mAccount, "userType")) == 6);
    }

    public boolean isAzureUser() {
        return mAccount != null &&
                mAccountManager.getUserData(mAccount, "userType") != null &&
                (Integer.valueOf(mAccountManager.getUserData(mAccount, "userType")) == 5);
    }

    public boolean isGCPUser() {
        return mAccount != null &&
                mAccountManager.getUserData(mAccount, "userType") != null &&
                (Integer.valueOf(mAccountManager.getUserData(mAccount, "userType")) == 4);
    }

    public boolean isFawsUser() {
        return mAccount != null &&
                mAccountManager.getUserData(mAccount, "userType") != null &&
                (Integer.valueOf(mAccountManager.getUserData(mAccount, "userType")) == 3);
    }

    /**
     * popBackStack only queues a pop, so the count is read first and that many pops are queued;
     * for example, 3 entries queue 3 pops.
     */
    public void destroyBackStack() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fm.popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_required_fragment_activity);

        // 1000 * 60 * 14 = 840000 ms, which is 14 minutes; the timer gets this setting before it
        // is refreshed for the new screen.
        Long duration = new Long(1000 * 60 * 14); //milliseconds
        UserSessionTimer.Companion.updateTimeoutSetting(duration);
        ((RackspaceCloudApplication) getApplication()).getUserSessionTimer().sessionRefresh();

        mAccountManager = AccountManager.get(this);
        mSessionEnded = false;
        mReceiver = new ResponseReceiver();
        mToolbar = (Toolbar) findViewById(R.id.cloud_toolbar);

        try {
            mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
            e.toString();
        }

        // The toolbar becomes the action bar before the theme colors are applied to it and before
        // its refresh views are looked up.
        setActionBar(mToolbar);
        new DarkTheme().setDarkThemeColor(this,mToolbar);
        mAdd = (TextView) findViewById(R.id.add);
        mRefresh = (ImageView) mToolbar.findViewById(R.id.menu_refresh);
        mIsRefreshing = (ProgressBar) mToolbar.findViewById(R.id.refresh_in_progress);
        mSyncReceiver = new SyncReceiver();

        mLocalBroadcaster = LocalBroadcastManager.getInstance(this);
        mCustomBroadcastReceiver = new CustomBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserSessionTimer.Companion.getSESSION_TIMEOUT_WARNING_ACTION());
        intentFilter.addAction(UserSessionTimer.Companion.getSESSION_TIMEOUT_ACTION());

        // The field ends up holding the instance that is registered here, and that is the one
        // onDestroy unregisters.
        mLocalBroadcaster.registerReceiver(mCustomBroadcastReceiver = new CustomBroadcastReceiver(), intentFilter);

        //If we need to relogin
        String name = getIntent().getStringExtra(LoginActivityV2.Companion.getPARAM_USERNAME());
        // A username in the launch intent starts a forced re-login; the early return leaves
        // mAccount null until the CODE_RELOGIN result arrives.
        if (name != null) {
            Intent i = new Intent(this, LoginActivityV2.class);
            i.putExtra(LoginActivityV2.Companion.getPARAM_AUTHTOKEN_TYPE(), "com.dalvilio.cloudmobile");
            i.putExtra(LoginActivityV2.Companion.getPARAM_USERNAME(), name);
            i.putExtra(LoginActivityV2.Companion.getPARAM_RELOGIN(), true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityForResult(i, CODE_RELOGIN);
            return;
        }

        // The account comes from three places in turn: the name saved in state, then the
        // application's current account, then a create or select flow.
        Account account = null;
        if (savedInstanceState != null) {
            String key = savedInstanceState.getString(KEY_ACCOUNT);
            if (key != null) account = new Account(key, "com.dalvilio.cloudmobile");
        }
        if (account == null) {
            if (((RackspaceCloudApplication) getBaseContext().getApplicationContext()).getCurrentAccount() != null) {
                account = ((RackspaceCloudApplication) getBaseContext().getApplicationContext()).getCurrentAccount();
            } else {
                if (!checkIfNeedToCreateAccount()) {
                    selectAccount();
                }
            }
        }
        mAccount = account;

        // A stored API_MODE other than "true" switches the application to the non-production API;
        // a missing value or "true" leaves that setting as it is.
        if (mAccount != null) {
            String value = mAccountManager.getUserData(mAccount, "API_MODE");
            if(value != null) {
                if (!value.equals("true")) {
                    ((RackspaceCloudApplication) getApplication()).setUseProductionApi(false);
                }
            }
        } else if (!isFinishing()) {
            selectAccount();

        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its window.
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
        }
        super.onDestroy();
        mLocalBroadcaster.unregisterReceiver(mCustomBroadcastReceiver);
    }
    @Override
    public void onUserInteraction() {
        // Any touch or key press restarts the idle timer.
        super.onUserInteraction();
        ((RackspaceCloudApplication) getApplication()).getUserSessionTimer().sessionRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering throws IllegalArgumentException for a receiver that was never registered,
        // for example when onResume returned early; that exception is caught and ignored.
        try {
            unregisterReceiver(mReceiver);
            mLocalBroadcaster.unregisterReceiver(mSyncReceiver);
        } catch (IllegalArgumentException e) {
        }
        // This time is compared with the clock in the next onResume.
        if (!mSessionEnded) {
            //Store the latest time the activity was active, so that can test for timeout
            RackspaceCloudApplication.setLastActiveTime();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityBackgrounded = false;
        RackspaceCloudApplication app = (RackspaceCloudApplication) getApplication();
        long lastActiveTime = RackspaceCloudApplication.getLastActiveTime();
        // The stored time is read and then reset, so it is only checked once for each pause.
        RackspaceCloudApplication.resetLastActiveTime();
        long currentTime = System.currentTimeMillis();

        Account[] accounts = AccountManager.get(this).getAccountsByType("com.dalvilio.cloudmobile");
        boolean rolesChanged = false;
        if (accounts.length > 0) {
            // The roles count as changed when the first account has no monitoring product role.
            rolesChanged = Constants.getProductRole(this, accounts[0], "monitoring") == null;
        }
        // The session ends when an account exists and the gap exceeds getSessionTime, for example
        // a 900000 ms gap against 840000 ms, or when the roles changed.
        if ((accounts.length > 0 && currentTime - lastActiveTime > app.getSessionTime()) || rolesChanged) {
            endSession();
            finish();
            return;
        }
        mSessionEnded = false;

        // Registered on each resume to match the unregister in onPause.
        IntentFilter i = new IntentFilter();
        i.addAction("com.dalvilio.cloudmobile.servers.syncfail");
        mLocalBroadcaster.registerReceiver(mSyncReceiver, i);

        IntentFilter filter = new IntentFilter("com.dalvilio.cloudmobile.AccountRemoved");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mReceiver, filter);
        // When the application no longer has a current account, login takes over. When it holds an
        // account with a different name, that account is adopted and passed to the subclass.
        if (mAccount != null) {
            Account account = ((RackspaceCloudApplication) getBaseContext().getApplicationContext()).getCurrentAccount();
            if (account == null) {
                if (!checkIfNeedToCreateAccount()) {
                    selectAccount();
                }
                return;
            } else if (!account.name.equals(mAccount.name)) {
                mAccount = account;
                onSwapAccount(account);
            }
        }
    }


    /**
     * Removes every account without a stored password, clears mAccount, tells the subclass with
     * null, and opens login; onResume then finishes this activity.
     */
    private void endSession() {
        mSessionEnded = true;
        for (Account account : mAccountManager.getAccountsByType("com.dalvilio.cloudmobile")) {
            if (mAccountManager.getPassword(account) == null) {
                mAccountManager.removeAccount(account, null, null);
            }
        }
        Toast.makeText(this, R.string.session_time_out, Toast.LENGTH_LONG).show();
        mAccount = null;
        onSwapAccount(null);
        Intent i = new Intent(this, LoginActivityV2.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityBackgrounded = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only the name is saved; onCreate rebuilds the Account from it with the app's fixed
        // account type.
        String name = mAccount != null ? mAccount.name : null;
        bundle.putString(KEY_ACCOUNT, name);
        bundle.putBoolean("PRODUCTION_API", ((RackspaceCloudApplication) getApplication())
                .getUseProductionApi());
        super.onSaveInstanceState(bundle);

    }

    //Receives the account-removed broadcast and picks another account if the current one was removed
    public class ResponseReceiver extends BroadcastReceiver {
        public ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Accounts are matched by name only, and a broadcast for any other account is ignored.
            if ((intent.getParcelableExtra("com.dalvilio.cloudmobile.Account") != null)
                    && (mAccount != null)
                    && ((Account) intent.getParcelableExtra("com.dalvilio.cloudmobile.Account")).name.equals(mAccount.name)) {
                if (!checkIfNeedToCreateAccount())
                    selectAccount();
            }
        }
    }

    //Receives the sync failure broadcast and tries to figure out if we need to relogin
    public class SyncReceiver extends BroadcastReceiver {
        public SyncReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Account.equals needs both name and type to match, and the action must be sync
            // failure. An auth failure is checked first, so it wins when both flags are set.
            if (mAccount != null
                    && mAccount.equals(intent.getParcelableExtra("account"))
                    && intent.getAction().equals("com.dalvilio.cloudmobile.servers.syncfail")) {
                //Auth failed, so just relogin
                if (intent.getBooleanExtra("com.dalvilio.cloudmobile.authFailed", false)) {
                    relogin(R.string.session_time_out);
                    return;
                }

                //Monitoring role changed, so just relogin
                if (intent.getBooleanExtra("com.dalvilio.cloudmobile.rolesChanged", false)) {
                    relogin(R.string.role_has_changed);
                }
            }
        }
    }

    //Sends the user to the login activity with their username attached
    public void relogin(int message) {
        // Needs mAccount to be non-null, because both the password check and the username extra
        // read it.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (mAccountManager.getPassword(mAccount) == null) {
            mAccountManager.removeAccount(mAccount, null, null);
        }
        Intent intent = new Intent(this, LoginActivityV2.class);
        // SWITCH_USER is set only when accounts of this type remain after any removal above.
        if (mAccountManager.getAccountsByType(
                "com.dalvilio.cloudmobile").length > 0) {
            Bundle b = new Bundle();
            b.putString("SWITCH_USER", "TRUE");
            intent.putExtras(b);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LoginActivityV2.Companion.getPARAM_USERNAME(), mAccount.name);
        startActivity(intent);

    }

    /**
     * Logs the user out once a dialog reports that it has finished
     */
    @Override
    public void onDialogFinished(Bundle args) {
        // The bundle is ignored; every finished dialog leads to the same logout.
        logOut(getString(R.string.logging_out));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CODE_SELECT_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    //The user just selected an account from the list, so use it
                    Account a = (Account) data.getParcelableExtra("account");
                    // The subclass is told only when the chosen account's name differs from the
                    // current one, or when there was none.
                    if (mAccount == null || (!a.name.equals(mAccount.name))) {
                        mAccount = a;
                        onSwapAccount(mAccount);
                    }
                } else {
                    //The user didn't pick an account, so this activity can't run
                    if (mAccount == null) finish();
                }
                break;

            case CODE_CREATE_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    // "authAccount" and "accountType" are the AccountManager keys for the account
                    // name and type in the result bundle.
                    mAccount = new Account(b.getString("authAccount"), b.getString("accountType"));
                    onSwapAccount(mAccount);
                } else {
                    //The user didn't create an account and there is no current account
                    if (((RackspaceCloudApplication) getBaseContext().getApplicationContext()).getCurrentAccount() == null) {
                        finish();
                    }
                }
                break;

            case CODE_RELOGIN:
                if (resultCode == RESULT_OK) {
                    //Relogin successful, so continue normally
                    Bundle b = data.getExtras();
                    mAccount = new Account(b.getString("authAccount"), b.getString("accountType"));
                    onSwapAccount(mAccount);

                } else {
                    //Relogin failed. To keep things consistent, revert to the current Rackspace account
                    mAccount = ((RackspaceCloudApplication) getBaseContext().getApplicationContext()).getCurrentAccount();

                    if (mAccount == null) {
                        finish();
                    } else {
                        onSwapAccount(mAccount);
                    }
                }
                break;
        }
    }

    /**
     * Sends the user to the login screen to pick an account
     */
    public void selectAccount() {
        Intent sign_in = new Intent(this, LoginActivityV2.class);

        // SINGLE_TOP with CLEAR_TOP reuses a login screen that is already in the task instead of
        // stacking a new one.
        sign_in.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(sign_in, CODE_SELECT_ACCOUNT);
        finish();
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops one; otherwise a top-level screen closes
        // every activity in the task.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            //On the top-level screens, leave the app instead of going back
            ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the top activity of the most recent task and matches its class name by
            // substring.
            String className = ((ActivityManager.RunningTaskInfo)am.getRunningTasks(1).get(0)).topActivity.getClassName();
            if(className.contains("MainActivity") || className.contains("DedicatedActivity")){
                finishAffinity();
            } else {
                super.onBackPressed();
            }

        }

    }

    public void supportFragmentTransfer(Fragment fragment) {
        //Android Documentation: You should avoid executing fragment transactions after your activity's state is saved with onSaveInstanceState(Bundle).
        if (isFinishing() || isDestroyed()) return;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Adds the change to the back stack under the given name, so back undoes it; commit() throws
     * if it is called after state is saved.
     */
    public void replaceExistingFragment(Fragment fragment, String name) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, name);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit();
    }

    /**
     * true hides the fragment container and shows the progress bar, and false does the reverse;
     * nothing changes if either view is missing.
     */
    public void showProgressBar(boolean progress) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.visendo_progress_bar);
        if(frameLayout!=null && progressBar!=null) {
            frameLayout.setVisibility(progress ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
    }

    public Account getAccount() {
        return mAccount;
    }

    private void openTicketWebView() {
        Toast.makeText(AccountRequiredFragmentActivity.this, "Dedicated Ticket View", Toast.LENGTH_LONG).show();
    }

    public class CustomBroadcastReceiver extends BroadcastReceiver {

        private CustomBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A warning opens the dialog, and a timeout logs out with the timeout message.
            if(intent.getAction().equals(UserSessionTimer.Companion.getSESSION_TIMEOUT_WARNING_ACTION())){
                showSessionTimeoutWarning();
            }else if(intent.getAction().equals(UserSessionTimer.Companion.getSESSION_TIMEOUT_ACTION())) {
                logOut(getResources().getString(R.string.session_time_out));
            }
        }
    }

    private void showSessionTimeoutWarning(){

        // The dialog cannot be cancelled, so the user must either log out or continue, and
        // continuing refreshes the session timer.
        AlertDialog.Builder builder = new AlertDialog.Builder(AccountRequiredFragmentActivity.this);
        builder.setTitle(darkModeTitleMessageColor(R.string.global_session_timeout_dialog_title_txt, R.color.primaryTextColor));
        builder.setMessage(darkModeTitleMessageColor(R.string.global_session_timeout_dialog_desc_txt, R.color.black_gray));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getText(R.string.global_session_timeout_dialog_logout_btn_txt).toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logOut(getResources().getString(R.string.session_time_out));
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.global_dialog_continue_btn_txt).toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((RackspaceCloudApplication) getApplication()).getUserSessionTimer().sessionRefresh();
            }
        });

        // The dialog is kept in mAlertDialog so onDestroy can dismiss it. It is built even in the
        // background but shown only in the foreground.
        mAlertDialog = builder.create();
        Dialog dialog = mAlertDialog;
        dialog.getWindow().setBackgroundDrawableResource(R.color.theme_white_statusBarBlack);
        if (!isActivityBackgrounded) {
            dialog.show();
        }
    }
}
