/*
 * Hosts a filter screen for either tickets or notifications. The launching intent chooses which
 * one by carrying a filter object under TICKET_FILTER or NOTIFICATION_FILTER. onCreate reads the
 * extras, sets up the toolbar with a close icon as its up indicator, adds the matching filter
 * fragment into the container and applies the dark theme.
 */
package com.dalvilio.cloudmobile.app.features.base

import android.accounts.Account
import android.app.Fragment
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.DarkTheme
import com.dalvilio.cloudmobile.app.features.ctTickets.filter.TicketFilterFragment
import com.dalvilio.cloudmobile.app.features.notifications.filter.NotificationFilterFragment
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class BaseFilterActivity : AccountRequiredFragmentActivity() {
    override fun onSwapAccount(account: Account?) {
    }

    var ticketFilter: ConsolidatedTickets.TicketFilter? = null
    var notificationFilter: Notifications.NotificationFilter? = null

    companion object {
        const val TICKET_FILTER = "com.dalvilio.cloudmobile.TICKET_FILTER"
        const val NOTIFICATION_FILTER = "com.dalvilio.cloudmobile.NOTIFICATION_FILTER"
    }

    private fun startFragment(fragment: Fragment, tag: String) {
        fragmentManager.beginTransaction().add(R.id.container, fragment, tag).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        val myToolbar = findViewById<Toolbar>(R.id.my_toolbar)
         if (intent.extras.get(TICKET_FILTER) != null)
             ticketFilter = intent.extras.get(TICKET_FILTER) as ConsolidatedTickets.TicketFilter

        if (intent.extras.get(NOTIFICATION_FILTER) != null){
            notificationFilter = intent.extras.get(NOTIFICATION_FILTER) as Notifications.NotificationFilter
            // Only the notification filter changes the toolbar title; the ticket filter keeps the
            // title from the layout.
            myToolbar.title = resources.getString(R.string.notifications_filter_header_txt)
        }


        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_2018)
        // After recreation the fragment manager restores the fragment it already added, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            // The intent must carry one of the two filters; the ticket filter is used when both
            // are present.
            if (ticketFilter != null)
                startFragment(TicketFilterFragment.newInstance(ticketFilter!!), TicketFilterFragment.TAG)
            else
                startFragment(NotificationFilterFragment.newInstance(notificationFilter!!), NotificationFilterFragment.TAG)
        }

        val darkThemeEneabled = DarkTheme()
        darkThemeEneabled.setThemeForFilterScreen(this, myToolbar)


    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first keeps the apply items from being duplicated when the menu is built again.
        menu?.clear()
        menuInflater.inflate(R.menu.menu_filter_apply, menu)
        return true
    }
}
