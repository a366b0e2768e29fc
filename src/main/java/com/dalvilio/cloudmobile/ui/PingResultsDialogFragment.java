/*
 * Dialog that turns the ping check's JSON answer into one text row per monitoring zone. The caller
 * passes the address for the title and the raw JSON. onCreateView parses the JSON with the
 * application's ObjectMapper and feeds the rows to a simple list adapter. A zone shows its average
 * only when it is available and has metrics with an average; otherwise it gets the unreachable
 * row.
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
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.servers.data.PingResponseJSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * Shows the result of pinging an address from each monitoring zone: the zone and its average
 * round trip, or that the address could not be reached from there.
 */
public class PingResultsDialogFragment extends DialogFragment {

    public static final String TAG = "pingResultsDialog";

    ListView mListView;

    /** responseJson: the ping check's answer, a JSON list of PingResponseJSON. */
    public static PingResultsDialogFragment newInstance(String ip, String responseJson) {
        PingResultsDialogFragment fragment = new PingResultsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ServersConstants.EXTRA_IP, ip);
        args.putString(ServersConstants.EXTRA_PING_RESPONSE_JSON, responseJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.ping_results_title, getArguments().getString(ServersConstants.EXTRA_IP)));
        View view = inflater.inflate(R.layout.ping_results_dialog, container, false);
        ButterKnife.inject(this, view);
        // Rows keep the order in which the zones appear in the JSON array.
        List<String> rows = new ArrayList<>();
        try {
            PingResponseJSON[] results = ((RackspaceCloudApplication) getActivity().getApplication()).getObjectMapper()
                    .readValue(getArguments().getString(ServersConstants.EXTRA_PING_RESPONSE_JSON), PingResponseJSON[].class);
            for (PingResponseJSON result : results) {
                // All three conditions guard the average. A zone marked available but without
                // metrics or an average falls to the unavailable row instead of failing on null.
                rows.add(result.available && result.metrics != null && result.metrics.average != null
                        ? getString(R.string.ping_result_row, result.monitoring_zone_id, result.metrics.average.toString())
                        : getString(R.string.ping_result_unavailable_row, result.monitoring_zone_id));
            }
        } catch (IOException e) {
            // Parsing fails before any row is added, so the list then holds only this single
            // failure row and the dialog still opens.
            rows.add(getString(R.string.server_action_failed));
        }
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
