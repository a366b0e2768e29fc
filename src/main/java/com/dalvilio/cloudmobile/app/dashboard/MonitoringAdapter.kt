/*
 * Shows monitoring entities as rows, each built from that entity's most recent alarm state. The
 * row shows an indicator icon, the state name, the alarm date, and the entity's label and id. The
 * list passed to the constructor is kept as the backing data and read on every bind. replaceData
 * ends by asking the RecyclerView to rebind every row.
 */
package com.dalvilio.cloudmobile.app.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringOverviewValue
import java.text.SimpleDateFormat
import java.util.Date

class MonitoringAdapter(data: ArrayList<MonitoringOverviewValue?>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keeps the caller's list itself, so getItemCount and binding read whatever that list holds at
     * the time.
     */
    private val mData = data

    override fun getItemCount(): Int = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.monitoring_alerts, parent, false)
        return MonitoringTicketsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null entries are allowed in the list type but throw at the !! below.
        val dataModel = mData[holder.adapterPosition]
        (holder as MonitoringTicketsViewHolder).bindData(dataModel!!)
    }

    inner class MonitoringTicketsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val alarmIndicator: ImageView = itemView.findViewById(R.id.alarm_indicator)
        private val nameText: AppCompatTextView = itemView.findViewById(R.id.name_text!!)
        private val dateText: AppCompatTextView = itemView.findViewById(R.id.date_text)
        private val stateText: AppCompatTextView = itemView.findViewById(R.id.state_text)
        private val statusText: AppCompatTextView = itemView.findViewById(R.id.status_text)


        fun bindData(entityAlarmSet: MonitoringOverviewValue) {
            // sortedByDescending is descending, so element 0 has the largest timestamp. A null
            // latest_alarm_states throws here, and an empty one throws on the index below.
            val sortedByOrLatest = entityAlarmSet.latest_alarm_states!!.sortedByDescending { it -> it.timestamp }
            // A state other than these three leaves the icon unchanged. A recycled row then still
            // shows the previous row's icon.
            when (sortedByOrLatest[0].state) {
                "CRITICAL" -> alarmIndicator.setImageResource(R.drawable.critical_new)
                "OK" -> alarmIndicator.setImageResource(R.drawable.ok_new)
                "WARNING" -> alarmIndicator.setImageResource(R.drawable.warning_new)
            }

            // Both the name text and the icon come from the state of the newest alarm.
            nameText.text = sortedByOrLatest[0].state
            // The timestamp is read as milliseconds since the epoch.
            val date = Date(sortedByOrLatest[0].timestamp)
            // Gives an abbreviated month, an unpadded day, a comma with no space, and a four-digit
            // year, in the default locale.
            val sdf = SimpleDateFormat("MMM d,yyyy")
            val dateText1 = sdf.format(date)
            dateText.text = dateText1
            // Entity label and id are required; a null entity throws here.
            stateText.text = entityAlarmSet.entity!!.label
            statusText.text = entityAlarmSet.entity!!.id
        }
    }

    private fun <E> addAll(list: List<E>, dataSet: List<E>?) {
    }


    private fun <E> clear(list: List<E>) {
    }

    fun replaceData(values: java.util.ArrayList<MonitoringOverviewValue?>) {
        clear(mData!!)
        addAll(mData, values)
        // Makes the RecyclerView rebind all rows from mData.
        notifyDataSetChanged()
    }

}
