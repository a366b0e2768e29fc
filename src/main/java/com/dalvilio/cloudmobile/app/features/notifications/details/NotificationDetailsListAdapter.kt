/*
 * Backs a ListView with a fixed list of notifications, filling each row with the notification's
 * send time and its body. The time goes through ConsolidatedTicketUtils.formatDate. The body goes
 * through NotificationUtils.bbcode and is then rendered with Html.fromHtml.
 */
package com.dalvilio.cloudmobile.app.features.notifications.details

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationUtils

/**
 * Lists the notifications of one thread, one row each: when it was sent and its body, with the
 * BBCode turned into HTML.
 */
class NotificationDetailsListAdapter(
    private val context: Context,
    private val notifications: List<Notifications.Notification>
) : BaseAdapter() {

    override fun getCount(): Int = notifications.size

    override fun getItem(position: Int): Notifications.Notification = notifications[position]

    /**
     * The row id is simply the position, not an id carried by the notification, so ids shift if
     * the list's contents change.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The ListView hands back a recycled row as convertView when it has one, and a new row is
        // inflated only when it doesn't. attachToRoot is false because the ListView adds the
        // returned row itself.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.layout_notification_details_list_item, parent, false)
        val notification = getItem(position)
        view.findViewById<TextView>(R.id.notification_date).text =
            ConsolidatedTicketUtils.formatDate(notification.created_time)
        // bbcode yields an HTML string, and fromHtml turns it into styled text, so the row shows
        // formatting rather than raw tags.
        view.findViewById<TextView>(R.id.notification_body).text =
            Html.fromHtml(NotificationUtils.bbcode(notification.body))
        return view
    }
}
