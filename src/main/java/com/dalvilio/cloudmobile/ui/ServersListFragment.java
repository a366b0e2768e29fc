/*
 * Lists the current account's servers from the local servers content provider and keeps the list
 * current in two ways. A content observer reloads the rows whenever the servers URI changes. A
 * local broadcast receiver reacts to the sync adapter's success, failure and interruption
 * broadcasts by stopping the refresh spinner, reloading, and looking for a newly created server.
 * Both are registered in onStart and removed in onStop, so updates arrive only while the fragment
 * is started. A create-wizard result keeps the new server's remote id and admin password until a
 * sync stores a matching row, and then the host activity is given that row's local id.
 */
package com.dalvilio.cloudmobile.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.features.server.create.ServerCreateActivity;
import com.dalvilio.cloudmobile.servers.OnServerCreatedListener;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.servers.ServersConstants.ServerStatus;
import com.dalvilio.cloudmobile.servers.ServersSyncAdapter;

import butterknife.ButterKnife;

/**
 * The servers tab: the account's servers as the sync adapter stored them (name, status, region).
 * Pulling down asks for a sync; tapping a server hands its local id to the host activity. "Add
 * server" opens the create wizard; the server it made is shown (with its admin password) once a
 * sync has stored it.
 */
public class ServersListFragment extends Fragment {

    /** Implemented by the host activity to open a server's details. */
    public interface OnServerSelectedListener {
        /**
         * Receives the adapter's item id for the tapped row, narrowed from long to int by the
         * click handler; it is not the list position.
         */
        void onServerSelected(int serverId);
    }

    /**
     * bindView reads these columns by index, so the order is fixed: 1 is the name, 2 the status
     * code, 3 the region code and 4 the progress. Reordering the entries breaks row binding.
     */
    static final String[] PROJECTION = {
            ServersConstants.SERVERS_ID,
            ServersConstants.SERVERS_NAME,
            ServersConstants.SERVERS_STATUS_INT,
            ServersConstants.SERVERS_REGION,
            ServersConstants.SERVERS_PROGRESS
    };

    /**
     * Request code for the create wizard; onActivityResult ignores results that carry any other
     * code.
     */
    static final int CODE_CREATE_SERVER = 1;

    FrameLayout mEmpty;
    /**
     * Cast to SwipeRefreshLayout wherever the spinner is driven, so the layout must supply that
     * type here.
     */
    View mListContainer;

    /**
     * Filled lazily by getAccount from the application's most recent account, unless setAccount
     * supplied one first.
     */
    private Account mAccount;
    private ListView mListView;
    private ServersAdapter mAdapter;
    /**
     * Remote id reported by the create wizard. While it is non-null, a created server is still
     * waiting for its stored row; it is cleared once that row is found.
     */
    private String mCreatedRsId;
    private String mCreatedAdminPass;

    /**
     * The handler is on the main looper, so onChange, and therefore load and its view updates,
     * runs on the UI thread.
     */
    private final ContentObserver mObserver = new ServersObserver(new Handler(Looper.getMainLooper()));
    private final BroadcastReceiver mSyncReceiver = new SyncReceiver();

    public static ServersListFragment newInstance() {
        return new ServersListFragment();
    }

    /**
     * Returns null when none was set and the application has no recent account. The lookup is
     * retried on each later call, while load shows the empty state and refresh stops the spinner.
     */
    public Account getAccount() {
        if (mAccount == null) {
            mAccount = RackspaceCloudApplication.getRecentAccount();
        }
        return mAccount;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.servers_list_fragment, container, false);
        ButterKnife.inject(this, view);
        ((SwipeRefreshLayout) mListContainer).setOnRefreshListener(new RefreshListener(this));
        mListView = (ListView) view.findViewById(android.R.id.list);
        mAdapter = new ServersAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, row, position, id) ->
                ((OnServerSelectedListener) getActivity()).onServerSelected((int) id));
        view.findViewById(R.id.add_server_btn).setOnClickListener(button ->
                startActivityForResult(new Intent(getActivity(), ServerCreateActivity.class), CODE_CREATE_SERVER));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // notifyForDescendants is true, so a change to any URI under the servers URI, such as a
        // single row, also triggers a reload.
        getActivity().getContentResolver().registerContentObserver(ServersConstants.SERVERS_URI, true, mObserver);
        IntentFilter filter = new IntentFilter(ServersSyncAdapter.BROADCAST_SUCCESS_SYNC);
        filter.addAction(ServersSyncAdapter.BROADCAST_FAILED_SYNC);
        filter.addAction(ServersSyncAdapter.BROADCAST_INTERRUPTED_SYNC);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncReceiver, filter);
        // Loads at once because changes made while the fragment was stopped were not observed.
        load();
    }

    @Override
    public void onStop() {
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // changeCursor closes the old cursor, so passing null releases the current one together
        // with the view.
        mAdapter.changeCursor(null);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled wizard, or a result without data, leaves any earlier pending server
        // untouched.
        if (requestCode == CODE_CREATE_SERVER && resultCode == Activity.RESULT_OK && data != null) {
            mCreatedRsId = data.getStringExtra(ServersConstants.EXTRA_SERVER_RS_ID);
            mCreatedAdminPass = data.getStringExtra(ServersConstants.EXTRA_ADMIN_PASS);
            // Requests a sync right away so the new server gets stored; showCreatedServer then
            // finds it when the sync broadcast arrives.
            refresh();
        }
    }

    /** After a sync: the server the wizard made, once stored, is handed to the host to show. */
    private void showCreatedServer() {
        if (mCreatedRsId == null) {
            return;
        }
        try (Cursor cursor = getActivity().getContentResolver().query(ServersConstants.SERVERS_URI,
                new String[]{ServersConstants.SERVERS_ID}, ServersConstants.SERVERS_RS_ID + "=?", new String[]{mCreatedRsId}, null)) {
            // If no row matches yet, the id stays pending and the next sync broadcast tries again.
            if (cursor != null && cursor.moveToFirst()) {
                // Cleared before the callback so that later sync broadcasts don't show the same
                // server a second time.
                mCreatedRsId = null;
                ((OnServerCreatedListener) getActivity()).onServerCreated(cursor.getInt(0), mCreatedAdminPass);
            }
        }
    }

    /** Asks the sync manager for a sync of this account's servers now. */
    void refresh() {
        Account account = getAccount();
        // With no account, no sync is requested and the spinner started by the swipe gesture is
        // turned off.
        if (account == null) {
            ((SwipeRefreshLayout) mListContainer).setRefreshing(false);
            return;
        }
        Bundle extras = new Bundle();
        // The manual and expedited flags ask the sync manager to run the sync now rather than on
        // its own schedule.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, ServersConstants.AUTHORITY, extras);
        ((SwipeRefreshLayout) mListContainer).setRefreshing(true);
    }

    private void load() {
        Account account = getAccount();
        Cursor cursor = null;
        if (account != null) {
            // Lists only the servers whose owner column equals the account name, sorted by name
            // regardless of case.
            cursor = getActivity().getContentResolver().query(ServersConstants.SERVERS_URI, PROJECTION,
                    ServersConstants.SERVERS_OWNER + "=?", new String[]{account.name},
                    ServersConstants.SERVERS_NAME + " COLLATE NOCASE");
        }
        mAdapter.changeCursor(cursor);
        // A null cursor, from having no account or from a query that returned null, counts as
        // empty.
        boolean empty = cursor == null || cursor.getCount() == 0;
        mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private class ServersObserver extends ContentObserver {
        ServersObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Guards against a change arriving when onCreateView has not yet set the list.
            if (mListView != null) {
                load();
            }
        }
    }

    private class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every kind of broadcast, including failed and interrupted syncs, ends the spinner,
            // reloads and retries the created-server lookup.
            if (mListContainer != null) {
                ((SwipeRefreshLayout) mListContainer).setRefreshing(false);
                load();
                showCreatedServer();
            }
        }
    }

    /** One row per server: status icon, name, status text and region. */
    private static class ServersAdapter extends CursorAdapter {
        ServersAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.servers_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Status codes that getByCode doesn't map fall back to UNKNOWN, so the lines below
            // always have an indicator to use.
            ServerStatus status = ServerStatus.getByCode(cursor.getInt(2));
            if (status == null) {
                status = ServerStatus.UNKNOWN;
            }
            Constants.Region region = Constants.Region.getByCode(cursor.getInt(3));
            ((TextView) view.findViewById(R.id.server_list_name)).setText(cursor.getString(1));
            TextView statusView = (TextView) view.findViewById(R.id.server_list_status);
            // Statuses with a loading indicator fill the server_status_progress string with the
            // display name and the progress from column 4, for example the name and 40. Other
            // statuses show only their name.
            statusView.setText(status.getStatusIndicator() == ServersConstants.StatusIndicator.LOADING
                    ? context.getString(R.string.server_status_progress, status.getDisplayName(), cursor.getInt(4))
                    : status.getDisplayName());
            statusView.setTextColor(context.getResources().getColor(status.getStatusIndicator().getResourceCode()));
            ((ImageView) view.findViewById(R.id.server_list_status_icon)).setImageResource(status.getStatusIndicator().getDrawableCode());
            ((TextView) view.findViewById(R.id.server_list_region)).setText(region != null ? region.getFullName() : "");
        }
    }

    /**
     * Holds the fragment it was created for and forwards each swipe gesture to that fragment's
     * refresh.
     */
    public static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        public final ServersListFragment outer;
        public RefreshListener(ServersListFragment outer) {
            this.outer = outer;
        }

        @Override
        public void onRefresh() {
            // The swipe-to-refresh gesture delegates straight to the fragment's own refresh.
            outer.refresh();
        }
    }
}
