/*
 * Screen for one server, read from the servers joins table by the id at the end of the argument
 * URI and redrawn whenever servers content changes while the fragment is started. Each action
 * builds a request body, either directly or after a confirm dialog, a picker or a child dialog
 * that calls back onDialogFinished. performAction sends the body to the compute API. onActionDone
 * then writes an interim status into the local row and requests an expedited sync. Address rows
 * open a down sheet whose choice fetches monitoring zones, then runs a ping or a traceroute.
 * Result and failure handlers check isAdded before dismissing the shared progress dialog, which
 * they find by its tag.
 */
package com.dalvilio.cloudmobile.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.flavors.FlavorsListAdapter;
import com.dalvilio.cloudmobile.images.ImagesListAdapter;
import com.dalvilio.cloudmobile.network.NetworkClient;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.servers.ServersConstants.ServerAction;
import com.dalvilio.cloudmobile.servers.ServersConstants.ServerStatus;
import com.dalvilio.cloudmobile.servers.data.EntitiesResponseJSON;
import com.dalvilio.cloudmobile.servers.data.PingResponseJSON;
import com.dalvilio.cloudmobile.servers.data.RebuildResponseJSON;
import com.dalvilio.cloudmobile.servers.data.ServerRequestJSON;
import com.dalvilio.cloudmobile.servers.data.TracerouteResponseJSON;
import com.dalvilio.cloudmobile.servers.data.ZonesResponseJSON;
import com.dalvilio.cloudmobile.utils.Utils;
import com.dalvilio.cloudmobile.widget.AnimatedTextView;
import com.dalvilio.cloudmobile.widget.AppTextView;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;

/**
 * One server as the last sync stored it (name, status, image, size, region, type, id) and the
 * actions on it: rename, change password, reboot, start/stop, delete, rebuild (image picker) and
 * resize (flavor picker, then confirm or revert). Each action goes to the compute API; the local
 * row shows the new state at once and the next sync brings the server's own. Each of its IP
 * addresses offers a ping (a remote.ping test check of the server's monitoring entity, from every
 * monitoring zone) and a traceroute (from a monitoring zone).
 */
public class ServerDetailFragment extends Fragment implements OnDialogFinishedListener, OnDownSheetFinishedListener {

    /**
     * Argument key for the server's content URI. Only its last path segment, the row id, is used
     * in queries.
     */
    public static final String ARG_SERVER_URI = "server_detail_arg";

    /**
     * load reads these columns by index, so inserting or moving a column shifts every
     * cursor.getX(n) there. For example, index 4 is the status code and 5 the progress.
     */
    static final String[] PROJECTION = {
            "_id", "servers_name", "servers_rs_id", "servers_region", "servers_status_int", "servers_progress",
            "servers_is_first_gen", "servers_entity_id", "servers_os_indicator", "images_name", "flavors_name",
            "flavors_ram", "servers_image_rs_id", "servers_flavor_rs_id"
    };

    RelativeLayout mImageBlock;
    RelativeLayout mSizeBlock;
    AppTextView mImageView;
    AnimatedTextView mStatusView;
    AppTextView mServerNameView;
    AppTextView mSizeView;
    AppTextView mRegionView;
    AppTextView mServerTypeView;
    AppTextView mServerUuidView;
    AppTextView mChangeRootPwdTV;
    AppTextView mRenameServerTV;
    AppTextView mRebootServerTV;
    AppTextView mStartStopServerTV;
    AppTextView mDeleteServerTV;
    View mMonitoringDivider;
    AppTextView mMonitoringDetailsView;

    private Uri mServerUri;
    private String mName;
    private String mRsId;
    private int mRegionCode;
    private boolean mFirstGen;
    private boolean mWindows;
    private ServerStatus mStatus;
    private long mEntityId;
    private LinearLayout mAddressesView;
    /**
     * Its handler posts onChange to the main thread, where load touches views. It is registered in
     * onStart and removed in onStop, so nothing reloads while the fragment is stopped.
     */
    private final ContentObserver mObserver = new ServerObserver(new Handler(Looper.getMainLooper()));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.server_detail_fragment, container, false);
        ButterKnife.inject(this, view);
        mAddressesView = (LinearLayout) view.findViewById(R.id.server_addresses);
        // Set here because load and showAddresses both need it, and onStart, which first calls
        // load, runs after onCreateView.
        mServerUri = getArguments().getParcelable(ARG_SERVER_URI);
        String adminPass = getArguments().getString(ServersConstants.EXTRA_ADMIN_PASS);
        // Shown only on first creation, so recreating the fragment does not show the password
        // again even though the argument stays in the bundle.
        if (savedInstanceState == null && adminPass != null) {
            showPassword(adminPass);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With descendants enabled, a change to any URI under SERVERS_URI triggers a reload, not
        // only a change to this server's row.
        getActivity().getContentResolver().registerContentObserver(ServersConstants.SERVERS_URI, true, mObserver);
        // Loads after registering, so a change made during or after this query still reaches
        // onChange.
        load();
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no onChange can call load after the fragment has
        // stopped.
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void load() {
        Cursor cursor = getActivity().getContentResolver().query(ServersConstants.SERVERS_JOINS_URI, PROJECTION,
                "servers._id=?", new String[]{mServerUri.getLastPathSegment()}, null);
        // A null cursor leaves the fields and views as they were, and the address list is not
        // refreshed.
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                // deleted by a sync: back to the list
                getFragmentManager().popBackStack();
                return;
            }
            mName = cursor.getString(1);
            mRsId = cursor.getString(2);
            mRegionCode = cursor.getInt(3);
            // Codes that match no ServerStatus become UNKNOWN, so showStatus and the stopped
            // checks never see null.
            mStatus = ServerStatus.getByCode(cursor.getInt(4));
            if (mStatus == null) {
                mStatus = ServerStatus.UNKNOWN;
            }
            // Stored as an int flag, and only 1 counts as first-gen.
            mFirstGen = cursor.getInt(6) == 1;
            // -1 (the column's default): no monitoring entity
            mEntityId = cursor.isNull(7) ? -1 : cursor.getLong(7);
            ServersConstants.OSDistro distro = ServersConstants.OSDistro.getByCode(cursor.getInt(8));
            // An unknown distro code counts as not Windows, which selects the non-Windows
            // first-gen name pattern in the rename dialog.
            mWindows = distro != null && distro.getOSType() == ServersConstants.OSType.WINDOWS;

            mServerNameView.setText(mName);
            // mStatus must be set before this call, because showStatus picks its text from it and
            // uses column 5 only for the in-progress statuses.
            showStatus(cursor.getInt(5));
            mImageView.setText(cursor.isNull(9) ? getString(R.string.server_detail_unknown) : cursor.getString(9));
            // A null flavor name shows unknown. Otherwise the text is the flavor name with its RAM
            // from column 11, formatted by getMbRamString.
            mSizeView.setText(cursor.isNull(10) ? getString(R.string.server_detail_unknown)
                    : getString(R.string.server_detail_size, cursor.getString(10), ServersConstants.getMbRamString(cursor.getInt(11))));
            Constants.Region region = Constants.Region.getByCode(mRegionCode);
            mRegionView.setText(region != null ? region.getFullName() : getString(R.string.server_detail_unknown));
            mServerTypeView.setText(mFirstGen ? R.string.server_type_first_gen : R.string.server_type_next_gen);
            mServerUuidView.setText(mRsId);
            // SHUTOFF and STOPPED are treated alike. onStartStopServer repeats the same test, so
            // the label and the action sent agree.
            boolean stopped = mStatus == ServerStatus.SHUTOFF || mStatus == ServerStatus.STOPPED;
            mStartStopServerTV.setText(stopped ? R.string.server_start : R.string.server_stop);
            // start/stop exists on next-gen servers only
            mStartStopServerTV.setVisibility(mFirstGen ? View.GONE : View.VISIBLE);
            // The monitoring row and its divider are shown or hidden together, based on the entity
            // id.
            int monitoring = mEntityId < 0 ? View.GONE : View.VISIBLE;
            mMonitoringDetailsView.setVisibility(monitoring);
            mMonitoringDivider.setVisibility(monitoring);
        } finally {
            cursor.close();
        }
        // Runs only when the row was found, after the cursor is closed. The early returns above
        // skip it.
        showAddresses();
    }

    /** One row per IP address the sync stored; a tap offers ping and traceroute. */
    private void showAddresses() {
        // Removes the old rows first, because load runs again on every content change and would
        // otherwise append duplicates.
        mAddressesView.removeAllViews();
        try (Cursor cursor = getActivity().getContentResolver().query(ServersConstants.ADDRESSES_URI,
                new String[]{"addresses_name", "addresses_value", "addresses_version"}, "addresses_server_id=?",
                new String[]{mServerUri.getLastPathSegment()}, "addresses_name, addresses_version")) {
            // A null cursor leaves the list empty, and try-with-resources skips close for a null
            // resource.
            while (cursor != null && cursor.moveToNext()) {
                final String ip = cursor.getString(1);
                // Version 6 is sent as IPv6. Any other value is sent as IPv4.
                final String resolver = cursor.getInt(2) == 6 ? "IPv6" : "IPv4";
                TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.server_address_item, mAddressesView, false);
                row.setText(getString(R.string.server_address_row, cursor.getString(0), ip));
                // ip and resolver are per-row finals, so each row's click opens the options for
                // its own address.
                row.setOnClickListener(clicked -> showAddressOptions(ip, resolver));
                mAddressesView.addView(row);
            }
        }
    }

    private void showAddressOptions(String ip, String resolver) {
        Bundle args = new Bundle();
        args.putString(ServersConstants.EXTRA_IP, ip);
        args.putString(ServersConstants.EXTRA_IP_RESOLVER, resolver);
        // This fragment is the listener, so the choice comes back to onDownSheetFinished, which
        // reads the address and resolver from the returned bundle.
        DownSheetDialogFragment.Companion.newInstance(args, new int[]{R.string.server_ping, R.string.server_traceroute}, this)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "addressOptions");
    }

    @Override
    public void onDownSheetFinished(int stringId, Bundle bundle) {
        String ip = bundle.getString(ServersConstants.EXTRA_IP);
        String resolver = bundle.getString(ServersConstants.EXTRA_IP_RESOLVER);
        // The dialog stays up across the zones request and the ping or traceroute that follows.
        // Only a final result or a failure dismisses it.
        ProgressDialogFragment.newInstance(getString(R.string.server_action_progress))
                .show(getFragmentManager(), ProgressDialogFragment.TAG);
        NetworkClient client = networkClient();
        // Monitoring base URL for the current account. Every request below is built on it.
        String monitoringUrl = ((RackspaceCloudApplication) getActivity().getApplication())
                .getMonitoringUri(AccountManager.get(getActivity()), getAccount());
        // the monitoring zones to ping from, or the first one to trace the route from
        client.networkRequest(Request.Method.GET, monitoringUrl + "/monitoring_zones", null, ZonesResponseJSON.class,
                getActivity(), this, getAccount(), authToken(), (Pair<ZonesResponseJSON, Long> zones) -> {
                    List<String> zoneIds = new ArrayList<>();
                    for (ZonesResponseJSON.ZonesJSON zone : zones.first.values) {
                        zoneIds.add(zone.id);
                    }
                    // Any choice other than ping is handled as a traceroute.
                    if (stringId == R.string.server_ping) {
                        ping(client, monitoringUrl, ip, resolver, zoneIds);
                    } else {
                        // A traceroute runs from the first zone the API listed, while a ping polls
                        // all of them.
                        traceroute(client, monitoringUrl, ip, zoneIds.get(0));
                    }
                }, this::onActionFailed, null, Request.Priority.HIGH);
    }

    /** Pings from the server's monitoring entity (the one whose uri names the server, or that holds the address). */
    private void ping(NetworkClient client, String monitoringUrl, String ip, String resolver, List<String> zoneIds) {
        client.networkRequest(Request.Method.GET, monitoringUrl + "/entities", null, EntitiesResponseJSON.class,
                getActivity(), this, getAccount(), authToken(), (Pair<EntitiesResponseJSON, Long> entities) -> {
                    String entityId = null;
                    for (EntitiesResponseJSON.EntityJSON entity : entities.first.values) {
                        // An entity matches when its URI ends with this server's id or when any of
                        // its IP addresses equals the tapped one. The loop does not stop at a
                        // match, so with several matches the last one in the list wins.
                        if ((entity.uri != null && entity.uri.endsWith("/servers/" + mRsId))
                                || (entity.ip_addresses != null && entity.ip_addresses.containsValue(ip))) {
                            entityId = entity.id;
                        }
                    }
                    if (entityId == null) {
                        // Reported as an ordinary failure, so the progress dialog is dismissed and
                        // the message appears in an error alert.
                        onActionFailed(new VolleyError(getString(R.string.server_ping_no_entity)));
                        return;
                    }
                    ServerRequestJSON.PingIPRequestJSON json = new ServerRequestJSON.PingIPRequestJSON();
                    json.target_hostname = ip;
                    json.target_resolver = resolver;
                    // All zone ids go into one test-check, and the response array holds one result
                    // per polled zone.
                    json.monitoring_zones_poll = zoneIds.toArray(new String[0]);
                    client.networkRequest(Request.Method.POST, monitoringUrl + "/entities/" + entityId + "/test-check", json,
                            PingResponseJSON[].class, getActivity(), this, getAccount(), authToken(),
                            (Pair<PingResponseJSON[], Long> results) -> {
                                // The test-check can finish after the user leaves. This guard
                                // keeps the fragment manager calls below from running on a
                                // detached fragment.
                                if (!isAdded()) {
                                    return;
                                }
                                dismissProgress();
                                try {
                                    // written from the fields as they came (MetricJSON.getData() gives milliseconds)
                                    String response = client.getObjectMapper().copy()
                                            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
                                            .writeValueAsString(results.first);
                                    // copy() keeps the visibility change off the shared mapper.
                                    // The string travels in the dialog's arguments, and
                                    // PingResultsDialogFragment parses it back.
                                    PingResultsDialogFragment.newInstance(ip, response).show(getFragmentManager(), PingResultsDialogFragment.TAG);
                                } catch (JsonProcessingException e) {
                                    // A serialization failure is shown the same way as a network
                                    // failure.
                                    onActionFailed(new VolleyError(e));
                                }
                            }, this::onActionFailed, null, true, Request.Priority.HIGH);
                }, this::onActionFailed, null, Request.Priority.HIGH);
    }

    private void traceroute(NetworkClient client, String monitoringUrl, String ip, String zoneId) {
        ServerRequestJSON.TracerouteRequestJSON json = new ServerRequestJSON.TracerouteRequestJSON();
        json.target = ip;
        client.networkRequest(Request.Method.POST, monitoringUrl + "/monitoring_zones/" + zoneId + "/traceroute", json,
                TracerouteResponseJSON.class, getActivity(), this, getAccount(), authToken(),
                (Pair<TracerouteResponseJSON, Long> result) -> {
                    // Same guard as for the ping result: nothing is shown once the fragment is
                    // detached.
                    if (!isAdded()) {
                        return;
                    }
                    dismissProgress();
                    // The parsed response object is passed directly, unlike ping, which passes
                    // JSON text.
                    TracerouteDialogFragment.newInstance(ip, result.first).show(getFragmentManager(), TracerouteDialogFragment.TAG);
                }, this::onActionFailed, null, true, Request.Priority.HIGH);
    }

    /** The account's token as the login stored it (null: the request asks the account manager). */
    private String authToken() {
        // peekAuthToken only reads the cached token and does not start the authenticator.
        return AccountManager.get(getActivity()).peekAuthToken(getAccount(), "com.dalvilio.cloudmobile");
    }

    /**
     * A new client is built for each use, sharing the application's request queue and object
     * mapper.
     */
    private NetworkClient networkClient() {
        RackspaceCloudApplication application = (RackspaceCloudApplication) getActivity().getApplication();
        return new NetworkClient(application.getRequestQueue(), application.getObjectMapper());
    }

    private void showStatus(int progress) {
        String text;
        // Switches on the case number stored in SwitchMaps, not on the ordinal. Numbers 2, 5, 6,
        // 7, 10, 11 and 12, and an unmapped 0, fall to the default and show the plain display
        // name.
        switch (SwitchMaps.SERVER_STATUS_CASES[mStatus.ordinal()]) {
            case 1: // BUILD
            case 3: // REBOOT
            case 4: // HARD_REBOOT
            case 8: // REBUILD
            case 9: // RESIZE
                // For example, a REBUILD at progress 40 shows its display name and 40 through
                // server_status_progress, and the status text blinks.
                text = getString(R.string.server_status_progress, mStatus.getDisplayName(), progress);
                mStatusView.startAnimation(Utils.getBlinkAnimation());
                break;
            case 13: // VERIFY_RESIZE
                text = getString(R.string.server_status_verify_resize);
                break;
            default:
                text = mStatus.getDisplayName();
                break;
        }
        mStatusView.setText(text);
        // The color comes from the status indicator for every status, in-progress ones included.
        mStatusView.setTextColor(getResources().getColor(mStatus.getStatusIndicator().getResourceCode()));
    }

    private void showPassword(String adminPass) {
        // A plain AlertDialog rather than a DialogFragment, so it is not restored after the
        // activity is recreated.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.server_admin_password_title)
                .setMessage(getString(R.string.server_admin_password_message, adminPass))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    void onClickImage() {
        // Selects active images owned by the account with the same generation as the server.
        // Next-gen images are also limited to the server's region, which is why the two branches
        // pass 3 and 4 arguments.
        Cursor cursor = getActivity().getContentResolver().query(ServersConstants.IMAGES_URI,
                new String[]{"_id", "images_os_distro", "images_name", "images_rs_id", "images_min_ram", "images_min_disk",
                        "images_server_id", "images_flavor_classes"},
                "images_owner=? AND images_is_first_gen=? AND images_status=?"
                        + (mFirstGen ? "" : " AND images_region=?"),
                mFirstGen ? new String[]{getAccount().name, "1", String.valueOf(ServersConstants.ImageStatus.ACTIVE.getCode())}
                        : new String[]{getAccount().name, "0", String.valueOf(ServersConstants.ImageStatus.ACTIVE.getCode()),
                        String.valueOf(mRegionCode)},
                "images_name");
        final ImagesListAdapter adapter = new ImagesListAdapter(getActivity(), null, cursor,
                ImagesListAdapter.ImagesListType.VERSIONS.getPage());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.server_rebuild_title)
                .setAdapter(adapter, (dialog, which) -> confirmRebuild(adapter.getImage(which)))
                .setOnDismissListener(dialog -> cursor.close())
                .show();
    }

    private void confirmRebuild(Bundle image) {
        String imageRsId = image.getString(ServersConstants.EXTRA_IMAGE_RS_ID);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.server_rebuild_title)
                .setMessage(getString(R.string.server_rebuild_message, mName, image.getString(ServersConstants.EXTRA_IMAGE_NAME)))
                .setPositiveButton(R.string.server_rebuild, (dialog, which) -> {
                    Object body;
                    if (mFirstGen) {
                        ServerRequestJSON.RebuildFirstGenServerJSON json = new ServerRequestJSON.RebuildFirstGenServerJSON();
                        // First-gen image ids must parse as an int. Next-gen takes the id string
                        // unchanged.
                        json.imageId = Integer.parseInt(imageRsId);
                        body = json;
                    } else {
                        ServerRequestJSON.RebuildNextGenServerJSON json = new ServerRequestJSON.RebuildNextGenServerJSON();
                        json.imageRef = imageRsId;
                        body = json;
                    }
                    // Rebuild is the only action whose answer is parsed, to read the new admin
                    // password.
                    performAction(ServerAction.REBUILD, body);
                })
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, null)
                .show();
    }

    void onClickFlavor() {
        // While a resize waits for verification, the size row offers confirm or revert instead of
        // the flavor picker.
        if (mStatus == ServerStatus.VERIFY_RESIZE) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.server_verify_resize_title)
                    .setMessage(R.string.server_verify_resize_message)
                    .setPositiveButton(R.string.server_confirm_resize, (dialog, which) -> performAction(ServerAction.CONFIRM_RESIZE, null))
                    .setNegativeButton(R.string.server_revert_resize, (dialog, which) -> performAction(ServerAction.REVERT_RESIZE, null))
                    .show();
            return;
        }
        // Selects flavors that are not retired and match the server's generation; next-gen flavors
        // are also limited to the server's region. The list is ordered by RAM.
        Cursor cursor = getActivity().getContentResolver().query(ServersConstants.FLAVORS_URI,
                new String[]{"_id", "flavors_ram", "flavors_rs_id", "flavors_disk", "flavors_vcpus", "flavors_name", "flavors_ephemeral"},
                "flavors_owner=? AND flavors_is_first_gen=? AND flavors_retired=0"
                        + (mFirstGen ? "" : " AND flavors_region=?"),
                mFirstGen ? new String[]{getAccount().name, "1"}
                        : new String[]{getAccount().name, "0", String.valueOf(mRegionCode)},
                "flavors_ram");
        final FlavorsListAdapter adapter = new FlavorsListAdapter(getActivity(), cursor,
                FlavorsListAdapter.FlavorsListType.FLAVORS.getPage(), null);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.server_resize_title)
                .setAdapter(adapter, (dialog, which) -> {
                    Bundle flavor = adapter.getFlavor(which);
                    String flavorRsId = flavor.getString(ServersConstants.EXTRA_FLAVOR_RS_ID);
                    Object body;
                    if (mFirstGen) {
                        ServerRequestJSON.ResizeFirstGenServerJSON json = new ServerRequestJSON.ResizeFirstGenServerJSON();
                        // As with rebuild, first-gen flavor ids must parse as an int.
                        json.flavorId = Integer.parseInt(flavorRsId);
                        body = json;
                    } else {
                        ServerRequestJSON.ResizeNextGenServerJSON json = new ServerRequestJSON.ResizeNextGenServerJSON();
                        json.flavorRef = flavorRsId;
                        body = json;
                    }
                    performAction(ServerAction.RESIZE, body);
                })
                .setOnDismissListener(dialog -> cursor.close())
                .show();
    }

    void onChangePassword() {
        // Goes through showDialog, so the dialog's target is this fragment and its result reaches
        // onDialogFinished.
        showDialog(ChangePasswordDialogFragment.newInstance(mName), ChangePasswordDialogFragment.TAG);
    }

    void onClickRename() {
        showDialog(RenameServerDialogFragment.newInstance(mName, mFirstGen, mWindows), RenameServerDialogFragment.TAG);
    }

    void onClickReboot() {
        // The positive button sends a SOFT reboot and the neutral button a HARD one. Both go
        // through reboot to the REBOOT action.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.server_reboot_title)
                .setMessage(getString(R.string.server_reboot_message, mName))
                .setPositiveButton(R.string.server_soft_reboot, (dialog, which) -> reboot("SOFT"))
                .setNeutralButton(R.string.server_hard_reboot, (dialog, which) -> reboot("HARD"))
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, null)
                .show();
    }

    private void reboot(String type) {
        ServerRequestJSON.RebootServerJSON json = new ServerRequestJSON.RebootServerJSON();
        json.type = type;
        performAction(ServerAction.REBOOT, json);
    }

    void onStartStopServer() {
        boolean stopped = mStatus == ServerStatus.SHUTOFF || mStatus == ServerStatus.STOPPED;
        // Sends START when the server is stopped and STOP otherwise, with a StartStopServerJSON
        // body in both cases.
        performAction(stopped ? ServerAction.START : ServerAction.STOP, new ServerRequestJSON.StartStopServerJSON());
    }

    void onDeleteServer() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.server_delete_title)
                .setMessage(getString(R.string.server_delete_message, mName))
                .setPositiveButton(R.string.server_delete, (dialog, which) -> performAction(ServerAction.DELETE, null))
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, null)
                .show();
    }

    void onClickMonitoringDetails() {
        // shown only for servers with a monitoring entity; none is stored yet
    }

    @Override
    public void onDialogFinished(Bundle data) {
        // Only RENAME and CHANGE_PWD are handled. Other codes, and codes with no matching action,
        // are ignored.
        ServerAction action = ServerAction.getByCode(data.getInt(ServersConstants.EXTRA_ACTION_CODE));
        if (action == ServerAction.RENAME) {
            ServerRequestJSON.RenameServerJSON json = new ServerRequestJSON.RenameServerJSON();
            json.name = data.getString(ServersConstants.EXTRA_SERVER_NAME);
            performAction(action, json);
        } else if (action == ServerAction.CHANGE_PWD) {
            ServerRequestJSON.ChangePasswordJSON json = new ServerRequestJSON.ChangePasswordJSON();
            json.adminPass = data.getString(ServersConstants.EXTRA_PASSWORD);
            performAction(action, json);
        }
    }

    private void showDialog(DialogFragment dialog, String tag) {
        // Request code 0. The target link lets the dialog's save step reach onDialogFinished.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), tag);
    }

    private Account getAccount() {
        // Looked up on every call instead of being cached in the fragment.
        return RackspaceCloudApplication.getRecentAccount();
    }

    /** The server's address in its compute API: next-gen per region, first-gen from its own endpoint. */
    private String getServerUrl() {
        RackspaceCloudApplication application = (RackspaceCloudApplication) getActivity().getApplication();
        AccountManager accountManager = AccountManager.get(getActivity());
        String base;
        if (mFirstGen) {
            // First-gen servers use the account's stored cloudServers endpoint, which has no
            // region.
            base = accountManager.getUserData(getAccount(), Constants.getEndpointKey("cloudServers", null));
        } else {
            // Next-gen servers resolve their base from the name of the server's region.
            base = application.getPrivateServersUri(Constants.Region.getByCode(mRegionCode).getName(), accountManager, getAccount());
        }
        // For example, a base ending in /v2/123 and the rs id abc give /v2/123/servers/abc.
        // performAction may then append /action.
        return base + "/servers/" + mRsId;
    }

    /**
     * Sends one action: rename is a PUT of the server, delete a DELETE, the others a POST to the
     * server's action URL with the request JSON under the action's name. Each goes out with its
     * own cache-bust, so no answer of an earlier request to the same URL stands in for it.
     */
    private void performAction(final ServerAction action, Object json) {
        int method = Request.Method.POST;
        String url = getServerUrl();
        Object body;
        if (action == ServerAction.RENAME) {
            method = Request.Method.PUT;
            Map<String, Object> server = new HashMap<>();
            // The rename JSON is wrapped under a "server" key.
            server.put("server", json);
            body = server;
        } else if (action == ServerAction.DELETE) {
            method = Request.Method.DELETE;
            // Delete sends no body.
            body = null;
        } else {
            url = url + "/action";
            Map<String, Object> wrapped = new HashMap<>();
            // For example, a reboot is posted to /servers/{id}/action with its RebootServerJSON
            // body under the key from action.getName().
            wrapped.put(action.getName(), json);
            body = wrapped;
        }
        // Shown before sending. onActionDone or onActionFailed dismisses it by TAG.
        ProgressDialogFragment.newInstance(getString(R.string.server_action_progress))
                .show(getFragmentManager(), ProgressDialogFragment.TAG);
        NetworkClient client = networkClient();
        // Only the rebuild answer is parsed. The other actions expect no content (Void).
        final Class<?> outputType = action == ServerAction.REBUILD ? RebuildResponseJSON.class : Void.class;
        // The generic sendAction keeps the response's type tied to outputType.
        sendAction(client, method, url, body, outputType, action);
    }

    private <T> void sendAction(NetworkClient client, int method, String url, Object body, Class<T> outputType, ServerAction action) {
        client.networkRequest(method, url, body, outputType, getActivity(), this, getAccount(), authToken(),
                (Pair<T, Long> response) -> onActionDone(action, response.first),
                this::onActionFailed, null, true, Request.Priority.HIGH);
    }

    private void onActionDone(ServerAction action, Object response) {
        // An answer that arrives after the user left changes nothing: no row update, no sync and
        // no pop.
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        ContentValues values = new ContentValues();
        // Writes an interim status into the local row, so the screen can show it before the sync.
        // RENAME, START and STOP write nothing here.
        switch (SwitchMaps.SERVER_ACTION_CASES[action.ordinal()]) {
            case 1: // RESIZE
                putStatus(values, ServerStatus.RESIZE);
                break;
            case 2: // REBUILD
                putStatus(values, ServerStatus.REBUILD);
                RebuildResponseJSON rebuild = (RebuildResponseJSON) response;
                // Shows the generated admin password only when the rebuild answer carries one.
                if (rebuild != null && rebuild.server != null && rebuild.server.adminPass != null) {
                    showPassword(rebuild.server.adminPass);
                }
                break;
            case 3: // RENAME
                break;
            case 4: // CHANGE_PWD
                putStatus(values, ServerStatus.PASSWORD);
                break;
            case 5: // DELETE
                putStatus(values, ServerStatus.PENDING_DELETE);
                break;
            case 6: // REBOOT
                putStatus(values, ServerStatus.REBOOT);
                break;
            case 7: // START
            case 8: // STOP
            default:
                break;
        }
        // Skipped when nothing was set, so rename, start and stop only request the sync.
        if (values.size() > 0) {
            getActivity().getContentResolver().update(mServerUri, values, null, null);
        }
        requestSync();
        // After a delete the screen closes at once instead of waiting for a reload to find the row
        // gone.
        if (action == ServerAction.DELETE) {
            getFragmentManager().popBackStack();
        }
    }

    private void putStatus(ContentValues values, ServerStatus status) {
        // All three status columns are written together, so the code, name and indicator stay
        // consistent.
        values.put(ServersConstants.SERVERS_STATUS_INT, status.getCode());
        values.put(ServersConstants.SERVERS_STATUS_NAME, status.getName());
        values.put(ServersConstants.SERVERS_STATUS_INDICATOR, status.getStatusIndicator().getCode());
    }

    private void onActionFailed(VolleyError error) {
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        // Shows the error's own message when it has one, such as the no-entity message from ping.
        // Otherwise it falls back to the generic server_error string.
        ErrorAlert alert = error.getMessage() != null
                ? ErrorAlert.newInstance(R.string.server_action_failed, error.getMessage())
                : ErrorAlert.newInstance(R.string.server_action_failed, R.string.server_error);
        // commitAllowingStateLoss, because the answer can arrive after the activity has saved its
        // state, where a plain commit would throw.
        getFragmentManager().beginTransaction().add(alert, "errorAlert").commitAllowingStateLoss();
    }

    private void dismissProgress() {
        DialogFragment progress = (DialogFragment) getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (progress != null) {
            // Dismissed allowing state loss for the same reason. If no progress dialog is showing,
            // nothing happens.
            progress.dismissAllowingStateLoss();
        }
    }

    private void requestSync() {
        Bundle extras = new Bundle();
        // A manual and expedited request asks the sync framework to run this sync now instead of
        // waiting for its schedule.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getAccount(), ServersConstants.AUTHORITY, extras);
    }

    private class ServerObserver extends ContentObserver {
        ServerObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The observer can fire after onDestroyView has reset the views. A null name view
            // means there are no views to fill, so load is skipped.
            if (mServerNameView != null) {
                load();
            }
        }
    }

    // Ordinal lookup tables used when switching over ServersConstants enums.
    public static class SwitchMaps {
        /**
         * Indexed by enum ordinal. The stored value is the case number a switch uses, so reordering
         * the enum does not change which case runs. Slots left unset stay 0 and match no case.
         */
        public static final int[] SERVER_ACTION_CASES = new int[ServersConstants.ServerAction.values().length];
        public static final int[] SERVER_STATUS_CASES;

        static {
            // Catching NoSuchFieldError lets the table still load if this constant is later removed
            // from the enum. That slot simply stays 0.
            try {
                // These numbers are the case labels of the switch in onActionDone. 7 and 8 share
                // its default branch.
                SERVER_ACTION_CASES[ServersConstants.ServerAction.RESIZE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_ACTION_CASES[ServersConstants.ServerAction.REBUILD.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_ACTION_CASES[ServersConstants.ServerAction.RENAME.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_ACTION_CASES[ServersConstants.ServerAction.CHANGE_PWD.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_ACTION_CASES[ServersConstants.ServerAction.DELETE.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_ACTION_CASES[ServersConstants.ServerAction.REBOOT.ordinal()] = 6;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_ACTION_CASES[ServersConstants.ServerAction.START.ordinal()] = 7;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_ACTION_CASES[ServersConstants.ServerAction.STOP.ordinal()] = 8;
            } catch (NoSuchFieldError e) {}
            // The field is final without an initializer, so it must be assigned here exactly once,
            // before any of its entries are filled.
            SERVER_STATUS_CASES = new int[ServersConstants.ServerStatus.values().length];
            // Case numbers restart at 1 for status. They only need to be distinct within this one
            // table.
            try {
                // These numbers are the case labels in showStatus, which has cases only for 1, 3,
                // 4, 8, 9 and 13.
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.BUILD.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.STOPPED.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.REBOOT.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.HARD_REBOOT.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.UNKNOWN.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.PASSWORD.ordinal()] = 6;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.RESCUE.ordinal()] = 7;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.REBUILD.ordinal()] = 8;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.RESIZE.ordinal()] = 9;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.DELETED.ordinal()] = 10;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.SHUTOFF.ordinal()] = 11;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.ERROR.ordinal()] = 12;
            } catch (NoSuchFieldError e) {}
            try {
                SERVER_STATUS_CASES[ServersConstants.ServerStatus.VERIFY_RESIZE.ordinal()] = 13;
            } catch (NoSuchFieldError e) {}
        }
    }
}
