/*
 * Adapts a list of notifications for a RecyclerView by passing the NOTIFICATIONS feature and the
 * backing list to the base feature adapter. A nested view holder fills each row with the subject,
 * the formatted creation date and an HTML-rendered body. The base class's empty view holder gets a
 * fill icon and a no-results message.
 */
package com.dalvilio.cloudmobile.app.features.notifications

import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseEmptyViewHolder
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureListAdapter
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationUtils

class NotificationsListAdapter(val data: ArrayList<Notifications.Notification>) : BaseFeatureListAdapter<Notifications.Notification>(BaseFeatureListAdapter.Feature.NOTIFICATIONS, data) {

    class NotificationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal fun bindData(notification: Notifications.Notification) {

            itemView.findViewById<TextView>(R.id.notification_subject).text = notification.subject
            itemView.findViewById<TextView>(R.id.notification_date).text = ConsolidatedTicketUtils.formatDateAndMonth(notification.created_time)
            // Newlines are stripped before NotificationUtils.bbcode converts the body, and the
            // result is parsed as HTML for the TextView.
            itemView.findViewById<TextView>(R.id.notification_body).text = Html.fromHtml(NotificationUtils.bbcode(notification.body?.replace("\n", "")))
        }
    }

    override fun populateEmptyViewHolder(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as BaseEmptyViewHolder).bindData(
                R.drawable.ic_fill,
                viewHolder.itemView.context.getString(R.string.notifications_could_not_find_matching_notifications),
                viewHolder.itemView.context.getString(R.string.no_results_found_))
    }

    override fun populateViewHolder(viewHolder: RecyclerView.ViewHolder, `object`: Notifications.Notification?) {
        with(viewHolder as NotificationsViewHolder) {
            // The row's notification is read from data at the holder's adapter position, not from
            // the object argument.
            val obj = data[viewHolder.getAdapterPosition()]
            bindData(obj)
        }
    }
}
