/*
 * Builds a dialog that lists traceroute hops. newInstance packs the target IP and the parsed
 * response into the argument Bundle. onCreateView reads both back, puts the IP into the header
 * text and turns each hop into one formatted string for a simple list adapter. onDestroyView
 * resets ButterKnife after the view is torn down.
 */
package com.dalvilio.cloudmobile.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.servers.data.TracerouteResponseJSON;
import com.dalvilio.cloudmobile.widget.AppTextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * Shows a traceroute to an address: one row per hop with its address and slowest round trip.
 */
public class TracerouteDialogFragment extends DialogFragment {

    public static final String TAG = "tracerouteDialog";

    ListView mListView;
    AppTextView mHeaderView;

    /**
     * Arguments go through the Bundle, not through constructor fields, so the framework can
     * restore them when it recreates the fragment; the response must be Parcelable for
     * putParcelable.
     */
    public static TracerouteDialogFragment newInstance(String ip, TracerouteResponseJSON response) {
        TracerouteDialogFragment fragment = new TracerouteDialogFragment();
        Bundle args = new Bundle();
        args.putString(ServersConstants.EXTRA_IP, ip);
        args.putParcelable(ServersConstants.EXTRA_TRACEROUTE_RESPONSE_JSON, response);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.traceroute_dialog, container, false);
        ButterKnife.inject(this, view);
        mHeaderView.setText(getString(R.string.traceroute_title, getArguments().getString(ServersConstants.EXTRA_IP)));
        // A null response or a null result list leaves rows empty, so the dialog shows only the
        // header over an empty list.
        TracerouteResponseJSON response = getArguments().getParcelable(ServersConstants.EXTRA_TRACEROUTE_RESPONSE_JSON);
        List<String> rows = new ArrayList<>();
        if (response != null && response.result != null) {
            for (TracerouteResponseJSON.TracerouteResultJSON hop : response.result) {
                // Each row comes from the traceroute_hop_row string resource, filled with the hop
                // number, its IP and getMaxRtts(); this argument order must match that resource's
                // placeholders.
                rows.add(getString(R.string.traceroute_hop_row, hop.number, hop.ip, hop.getMaxRtts()));
            }
        }
        // simple_list_item_1 shows each string as a single one-line row.
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so that references ButterKnife holds for this fragment
        // are dropped once the view hierarchy is gone.
        ButterKnife.reset(this);
    }
}
