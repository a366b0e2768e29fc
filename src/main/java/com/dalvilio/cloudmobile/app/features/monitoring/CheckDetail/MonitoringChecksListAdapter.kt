/*
 * Shows a list of monitoring checks in a RecyclerView, one row per check, inflated from
 * layout_monitoring_check_item. onCreateViewHolder builds the holder and onBindViewHolder passes
 * it the check at that position. The holder's bindData colours the state label by alarm state and
 * fills in the name and type. It also forwards row clicks to the listener with the bound position.
 * The holder saves the label's layout styling when it is created, so a recycled row can return to
 * that look.
 */
package com.dalvilio.cloudmobile.app.features.monitoring.CheckDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringCheck
import com.dalvilio.cloudmobile.app.model.monitoring.MonitoringConstantsV2

import org.jetbrains.anko.backgroundResource

class MonitoringChecksListAdapter(
    private val mData: ArrayList<MonitoringCheck>,
    private val mListener: OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Looks up its views once per inflated row; the same holder is then rebound to other positions
     * as rows recycle.
     */
    inner class MonitoringCheckListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val checkState_tv: TextView = itemView.findViewById(R.id.check_state_tv)
        /**
         * Read before any styling is applied, so the NOSTATE and null branches can undo colours
         * and backgrounds left by an earlier binding of this recycled row.
         */
        private val defaultStateTextColors = checkState_tv.textColors
        private val defaultStateBackground = checkState_tv.background
        private val checkName_tv: TextView = itemView.findViewById(R.id.check_name_tv)
        private val checkType_tv: TextView = itemView.findViewById(R.id.check_type_tv)

        /**
         * Each styled branch sets colour, background and padding together, so nothing from the
         * row's previous check carries over; any other state leaves the label as its last binding
         * left it.
         */
        fun bindData(check: MonitoringCheck, position: Int, mListener: OnItemClickListener) {
            // A null status is styled the same as NOSTATE.
            check.latest_alarm_status.let {
                when (it) {
                    MonitoringConstantsV2.AlarmState.OK -> {
                        checkState_tv.setTextColor(
                            itemView.context.resources.getColor(
                                R.color.global_ok_green_2018
                            )
                        )
                        checkState_tv.backgroundResource = R.drawable.green_background
                        // These numbers go straight to View.setPadding, which takes pixels.
                        setPadding(checkState_tv, 34, 9)
                    }
                    MonitoringConstantsV2.AlarmState.CRITICAL -> {
                        checkState_tv.setTextColor(
                            itemView.context.resources.getColor(
                                R.color.global_critical_red_2018
                            )
                        )
                        checkState_tv.backgroundResource = R.drawable.red_background
                        setPadding(checkState_tv, 28, 10)
                    }
                    MonitoringConstantsV2.AlarmState.WARNING -> {
                        checkState_tv.setTextColor(
                            itemView.context.resources.getColor(
                                R.color.global_warning_yellow_2018
                            )
                        )
                        checkState_tv.backgroundResource = R.drawable.yellow_background
                        setPadding(checkState_tv, 32, 10)
                    }
                    // NOSTATE clears the padding and restores the layout's colour and background.
                    MonitoringConstantsV2.AlarmState.NOSTATE, null -> {
                        checkState_tv.setTextColor(defaultStateTextColors)
                        checkState_tv.background = defaultStateBackground
                        setPadding(checkState_tv, 0, 0)
                    }
                    else -> {
                    }
                }
            }
            // Capitalize the first letter of the lower-cased state name
            val status = check.latest_alarm_status?.toString()?.lowercase() ?: ""
            // For example, CRITICAL becomes "critical" and then "Critical"; a null status gives
            // "", and take(1) on "" is "", so the label is blank.
            checkState_tv.text = status.take(1).uppercase() + status.drop(1)

            checkName_tv.text = check.label
            checkType_tv.text = check.type
            // The listener is replaced on every bind, and position is the one captured at bind
            // time, not looked up again when clicked.
            itemView.setOnClickListener {
                mListener.onItemClick(it, position)
            }

        }
    }


    interface OnItemClickListener {
        fun onItemClick(item: View, position: Int)
    }

    /**
     * Uses the same value on the left and right and another on the top and bottom.
     */
    private fun setPadding(checkState_tv: TextView, leftRight: Int, topBottom: Int) {
        checkState_tv.setPadding(
            leftRight,
            topBottom,
            leftRight,
            topBottom
        )
    }

    /**
     * Counts the list passed to the constructor, which the adapter keeps by reference rather than
     * copying.
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns this holder type for every viewType.
        val viewHolder = holder as MonitoringCheckListViewHolder
        val check = mData[position]
        viewHolder.bindData(check, position, mListener)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Passing parent gives the row its layout params; attachToRoot is false because
        // RecyclerView adds the view itself.
        val inflater: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_monitoring_check_item,
                parent,
                false
            )
        return MonitoringCheckListViewHolder(
            inflater
        )
    }
}
