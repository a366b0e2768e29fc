/*
 * Lists pending tickets as rows showing the subject and a formatted modified date. Each row has an
 * indicator shape filled with one fixed color. The nullable list from the constructor is cast to a
 * non-null list and kept for binding. replaceData ends by asking the RecyclerView to rebind every
 * row.
 */
package com.dalvilio.cloudmobile.app.dashboard

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

class PendingTicketsAdapter(data: List<ConsolidatedTickets.Ticket?>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null argument makes this cast throw at construction. Null elements still get through and
     * throw later at value!! in bindData.
     */
    private val mData = data as List<ConsolidatedTickets.Ticket>

    override fun getItemCount(): Int = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.pending_tickets, parent, false)
        return PendingTicketViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position is looked up directly in the stored list.
        val dataModel = mData[position]
        (holder as PendingTicketViewHolder).bindData(dataModel)
    }

    inner class PendingTicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val subjectText: AppCompatTextView = itemView.findViewById(R.id.subject_text!!)
        private val dateText: AppCompatTextView = itemView.findViewById(R.id.date_text)
        private val pending_indicator: View = itemView.findViewById(R.id.pending_indicator)


        fun bindData(value: ConsolidatedTickets.Ticket?) {
            // for the pending tickets color coding it based on status pending
            val unwrappedDrawable = pending_indicator.background
            // The row layout's indicator background must be a GradientDrawable, or this cast
            // throws.
            val wrappedDrawable = unwrappedDrawable as GradientDrawable
            // The same color is used for every ticket; nothing from the ticket affects it.
            wrappedDrawable.setColor(Color.parseColor("#2E3287"))

            subjectText.text = value!!.subject
            // Date formatting is delegated to ConsolidatedTicketUtils, using the ticket's modified
            // value.
            dateText.text = ConsolidatedTicketUtils.formatDateAndMonth(value.modified)


        }
    }

    private fun <E> addAll(list: List<E>, dataSet: List<E>?) {
    }


    private fun <E> clear(list: List<E>) {
    }

    fun replaceData(dataSet: List<ConsolidatedTickets.Ticket?>?) {
        clear(mData!!)
        addAll(mData, dataSet)
        // Rebinds every visible row from mData.
        notifyDataSetChanged()
    }


}
