/*
 * Hosts the screen for editing a consolidated ticket's recipients. It reads the ticket details and
 * an update flag from the launching intent, then seeds a working recipient list from the ticket's
 * current recipients. It wires a ViewPager of recipient fragments to a tab strip. The inner pager
 * adapter builds an individual-recipients page and, for dedicated users, a group-recipients page.
 * It passes each page the same ticket, working list and flag. The tab strip is hidden for any
 * account that is not a dedicated user, so those users see only the individual page.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import android.accounts.Account
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.HorizontalScrollView

import androidx.appcompat.widget.Toolbar
import androidx.legacy.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Recipient
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class ConsolidatedTicketRecipientsActivity : AccountRequiredFragmentActivity() {

    companion object {
        const val TICKET_DETAILS: String = "com.dalvilio.cloudmobile.TICKET_DETAILS"
        const val TICKET_IS_UPDATE: String = "com.dalvilio.cloudmobile.TICKET_IS_UPDATE"
    }

    var mTicketDetails: TicketDetails? = null
    var mTicketIsUpdate: Boolean = false
    /**
     * Working recipient list, seeded in onCreate and handed by reference to each fragment the
     * adapter builds. Its runtime type must be ArrayList for the adapter's casts, which
     * mutableListOf provides on the JVM.
     */
    var mRecipientToBeAddedList : MutableList<Recipient> = mutableListOf<Recipient>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_ct_ticket_recipient_activity)

        // Both extras are read as optional here, but the recipient copy below needs the ticket
        // details to be present and to hold a recipients list.
        if (intent.extras!!.get(TICKET_DETAILS) != null) {
            mTicketDetails = intent.extras!!.get(TICKET_DETAILS) as TicketDetails
        }

        if (intent.extras!!.get(TICKET_IS_UPDATE) != null) {
            mTicketIsUpdate = intent.extras!!.getBoolean(TICKET_IS_UPDATE)
        }

        mRecipientToBeAddedList.addAll(mTicketDetails?.recipients!! as MutableList<Recipient>)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(resources.getString(R.string.ct_ticket_modify_recipients_dialog_title_txt))
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        // Passes the platform fragmentManager because the legacy FragmentPagerAdapter works with
        // android.app fragments.
        viewPager.adapter = RecipientsFragmentPagerAdapter(this, fragmentManager)

        // Find the sliding tabs
        val tabLayout: TabLayout = findViewById(R.id.tab_layout)

        // Give the TabLayout the ViewPager
        tabLayout!!.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))

        // TabLayout extends HorizontalScrollView, so the tab strip can be hidden through that
        // type. A non-dedicated user gets a single page and no tabs.
        if (!(application as RackspaceCloudApplication).isDedicatedUser((application as RackspaceCloudApplication).currentAccount)) {
            val horizontalScrollView: HorizontalScrollView =
                findViewById(R.id.tab_layout) as HorizontalScrollView
            horizontalScrollView.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first keeps the save item from being added twice when the menu is rebuilt.
        menu?.clear()
        menuInflater.inflate(R.menu.menu_ct_ticket_recipient_save, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        supportActionBar?.setDisplayHomeAsUpEnabled(false);
        supportActionBar?.setHomeButtonEnabled(false);
    }

    override fun onSwapAccount(account: Account?) {
    }

    inner class RecipientsFragmentPagerAdapter(private val mContext: Context, private val fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            // Example: a dedicated account gets 2 pages, individual then group. Any other account
            // gets 1, which matches the tab strip hidden in onCreate.
            return if ((application as RackspaceCloudApplication).isDedicatedUser((application as RackspaceCloudApplication).currentAccount)) 2 else 1
        }

        /**
         * Position 0 is the individual page, and every other position, which is only 1 given
         * getCount, is the group page. Both pages get the same working list instance.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                 ConsolidatedTicketIndividualRecipientsFragment.newInstance(mTicketDetails!!,
                         mRecipientToBeAddedList as ArrayList<Recipient>,
                         mTicketIsUpdate);
            } else {
                ConsolidatedTicketGroupRecipientsFragment.newInstance(mTicketDetails!!,
                        mRecipientToBeAddedList as ArrayList<Recipient>,
                        mTicketIsUpdate);
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) mContext.getString(R.string.ct_ticket_recipients_indi_tab_txt) else mContext.getString(
                    R.string.ct_ticket_recipients_group_tab_txt
            )
        }

    }

}
