/*
 * Shows a screen for closing the ticket passed in through the intent, where the user may pick an
 * NPS value from a radio group and write a comment. onCreate reads the ticket extra and wires up
 * the radio group and the close and cancel buttons. doCloseTicket then sends the chosen index, the
 * comment text and the ticket id to ConsolidatedTicketsServiceUtils.closeTicket. The callbacks log
 * analytics and balance the Espresso idling counter, then either finish with RESULT_OK or show an
 * error toast and keep the screen open.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details

import android.accounts.Account
import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.AppBarLayout
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class ConsolidatedTicketCloseActivity : AccountRequiredFragmentActivity() {

    /**
     * Switching accounts has no effect on this screen.
     */
    override fun onSwapAccount(account: Account?) {
    }

    companion object {
        /**
         * Intent extra key under which the caller passes the ConsolidatedTickets.TicketDetails to
         * close.
         */
        const val TICKET_DETAILS = "com.dalvilio.cloudmobile.TICKET_DETAILS"
    }

    private var mTicketDetails: ConsolidatedTickets.TicketDetails? = null
    /**
     * Stays -1 until a radio button is checked, and is sent as -1 if the user never picks one.
     */
    private var mTicketNPS: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_ct_ticket_close)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_lt)
        val myToolbar = appBarLayout.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar!!.title = this.resources.getString(R.string.ct_ticket_details_close_option_txt)
        // Without this extra mTicketDetails stays null, so doCloseTicket later shows the error
        // toast and never calls the service.
        if (intent.extras.get(TICKET_DETAILS) != null) {
            mTicketDetails = intent.extras.get(TICKET_DETAILS) as ConsolidatedTickets.TicketDetails
        }

        // Appends the optional-label text inside a grey font tag, which Html.fromHtml below
        // renders as colored text.
        val npsDescText = this.resources.getText(R.string.ct_ticket_close_dialog_nps_desc_txt).toString() +
                "<font color ='#616161'>" + this.resources.getText(R.string.ct_ticket_close_dialog_nps_desc_optional_txt) + "</font>"
        findViewById<TextView>(R.id.nps_desc_tv).text = Html.fromHtml(npsDescText)


        findViewById<RadioGroup>(R.id.nps_cbs).setOnCheckedChangeListener { group, checkedId ->

            val rb = group.findViewById<RadioButton>(checkedId)

                // The value is the button's position among the group's children, so checking the
                // third child gives 2.
                mTicketNPS = group.indexOfChild(rb)
            // The comment box is enabled and its hint changed only once a value has been chosen.
            findViewById<EditText>(R.id.nps_comment_et).isEnabled = true
            findViewById<EditText>(R.id.nps_comment_et).hint = this.resources.getText(R.string.ct_ticket_close_dialog_nps_reason_hint_post_nps_txt)
            Analytics.logEvent(
                application,
                "Tickets.Close NPS Selected"
            )

        }


        findViewById<Button>(R.id.ticket_close_btn).setOnClickListener {
            doCloseTicket()
        }

        findViewById<Button>(R.id.ticket_cancel_btn).setOnClickListener {
            finish()
        }
    }

    private fun doCloseTicket() {
        val ticketId = mTicketDetails?.ticketId
        if (ticketId == null) {
            showToast(R.string.ct_ticket_close_error_txt)
            return
        }
        // Incremented before the asynchronous call and decremented in each callback, so Espresso
        // tests wait until the result arrives.
        EspressoIdling.increment()
        ConsolidatedTicketsServiceUtils(this).closeTicket(mTicketNPS, findViewById<EditText>(R.id
            .nps_comment_et).text.toString(), ticketId, object: ConsolidatedTicketsServiceUtils.CloseTicketCallbacks {

            override fun onSuccess() {
                reportAnalytics(true)
                EspressoIdling.decrement()
                showToast(R.string.ct_ticket_close_success_txt)
                // RESULT_OK tells the caller the ticket was closed; on failure the activity stays
                // open so the user can try again.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure() {
                reportAnalytics(false)
                EspressoIdling.decrement()
                showToast(R.string.ct_ticket_close_error_txt)
            }
        })
    }

    /**
     * The ticket id and status go into the event map as they are, so either may be a null value.
     */
    fun reportAnalytics(isSuccess: Boolean) {
        val eventData = HashMap<String, String?>()
        eventData["ticketId"] = mTicketDetails?.ticketId
        eventData["ticketStatus"] = mTicketDetails?.status
        if (isSuccess)
            Analytics.logEvent(
                application,
                "Tickets.Close Success",
                eventData
            )
        else
            Analytics.logEvent(
                application,
                "Tickets.Close Failed",
                eventData
            )
    }
}
