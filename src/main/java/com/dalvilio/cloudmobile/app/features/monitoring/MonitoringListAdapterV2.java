/*
 * Feeds one alarm state's list of monitored entities into a RecyclerView through the shared
 * feature list base class. The base class decides when the empty holder or an entity holder is
 * filled. This adapter supplies the empty-state icon and message. Each entity holder gets the
 * adapter's alarm state plus the entity at its position, and from these it picks a status icon and
 * sets the label.
 */
package com.dalvilio.cloudmobile.app.features.monitoring;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringLatestAlarmState;
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue;
import com.dalvilio.cloudmobile.app.features.base.BaseEmptyViewHolder;
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureListAdapter;
import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the monitoring entity recycler view list of one alarm state.
 */
public class MonitoringListAdapterV2 extends BaseFeatureListAdapter<MonitoringOverviewValue> {

    /**
     * Keeps the reference to the list given to the constructor; entity rows are read from it by
     * adapter position.
     */
    public List<MonitoringOverviewValue> mData;
    public MonitoringConstantsV2.AlarmState mState;


    public MonitoringListAdapterV2(@NonNull ArrayList<MonitoringOverviewValue> data,
                                   @NonNull MonitoringConstantsV2.AlarmState state){
        super(Feature.MONITORING, data);
        mData = data;
        mState=state;
    }

    /**
     * The message names the adapter's state through its toString(), so one template serves every
     * state's list.
     */
    @Override
    public void populateEmptyViewHolder(RecyclerView.ViewHolder viewHolder) {
        ((BaseEmptyViewHolder)viewHolder).bindData("ic_monitoring_empty_state",
                String.format("There are no %s monitoring alerts",mState.toString()));
    }

    /**
     * Reads the row from mData at the holder's adapter position and passes the adapter-wide state,
     * so every row of this list gets the icon of that one state.
     */
    @Override
    public void populateViewHolder(RecyclerView.ViewHolder viewHolder, MonitoringOverviewValue item) {
        ((MonitoringEntityViewHolder)viewHolder).bindData(mState,mData.get(viewHolder.getAdapterPosition()));
    }

    public static class MonitoringEntityViewHolder extends RecyclerView.ViewHolder {
        public ImageView statusIv;
        public TextView entityNameTv;

        public MonitoringEntityViewHolder(View view) {
            super(view);

            //find views
            statusIv = (ImageView) view.findViewById(R.id.monitoring_entiry_status_iv);
            entityNameTv = (TextView) view.findViewById(R.id.monitoring_entity_name_tv);
        }

        /**
         * Only the first entry of the item's latest alarm states is checked, so that list must be
         * non-empty; a NOSTATE entry takes precedence over the adapter's state.
         */
        public void bindData(MonitoringConstantsV2.AlarmState state, MonitoringOverviewValue item) {
            // Set the text and image on the views.

            if (((MonitoringLatestAlarmState) item.getLatest_alarm_states().get(0)).getState()
                    .equals(MonitoringConstantsV2.AlarmState.NOSTATE.name())) {
                statusIv.setImageResource(R.drawable.no_state);
            } else {
                // The icon is chosen by the position of the state in the enum
                switch (state.ordinal()) {
                    // Ordinals 0, 1 and 2 map to the critical, warning and ok drawables; any other
                    // ordinal sets no image, so the view keeps whatever image it already showed.
                    case 0:
                        statusIv.setImageResource(R.drawable.critical_new);
                        break;
                    case 1:
                        statusIv.setImageResource(R.drawable.warning_new);
                        break;
                    case 2:
                        statusIv.setImageResource(R.drawable.ok_new);
                        break;
                }
            }

            entityNameTv.setText(item.getEntity().getLabel());
        }

    }
}
