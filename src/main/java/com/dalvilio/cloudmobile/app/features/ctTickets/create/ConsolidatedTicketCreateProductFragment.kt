/*
 * Builds the product-picking step of ticket creation. newInstance packs the ticket details and the
 * chosen account into the arguments, and onCreate reads them back. onCreateView fills a list
 * adapter once, with the details' possible subcategories filtered for that account. The click
 * listener receives this fragment so that showFragment can swap the next step into the activity's
 * container and put the swap on the back stack.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketProductListAdapter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

/**
 * Lists the products (subcategories of the chosen category) that the chosen account may open a
 * ticket for, "Other" last; ProductItemClickListener handles the pick.
 */
class ConsolidatedTicketCreateProductFragment : BaseFragment() {

    /**
     * Set from the arguments in onCreate. It stays null if the fragment was created without those
     * arguments.
     */
    var mTicketDetails: ConsolidatedTickets.TicketDetails? = null
    private var mAccount: ConsolidatedTickets.Account? = null

    companion object {
        private const val TICKET_DETAILS = "com.dalvilio.cloudmobile.TICKET_DETAILS"
        private const val ACCOUNT = "com.dalvilio.cloudmobile.TICKET_ACCOUNT"
        val TAG: String = ConsolidatedTicketCreateProductFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(ticketDetails: ConsolidatedTickets.TicketDetails, account: ConsolidatedTickets.Account): ConsolidatedTicketCreateProductFragment {
            val fragment = ConsolidatedTicketCreateProductFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(TICKET_DETAILS, ticketDetails)
                putParcelable(ACCOUNT, account)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so that both fields are set before onCreateView builds the list.
        // Arguments survive fragment recreation, so the same values come back after a
        // configuration change.
        mTicketDetails = arguments?.getParcelable(TICKET_DETAILS)
        mAccount = arguments?.getParcelable(ACCOUNT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_ct_ticket_create_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.ct_ticket_create_list_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val adapter = ConsolidatedTicketProductListAdapter(arrayListOf(), ProductItemClickListener(this))
        // The adapter starts empty and is filled only here. The list is never refreshed
        // afterwards, so it always reflects the arguments this fragment was created with.
        adapter.updateData(ConsolidatedTicketUtils.getProductsForAccountCategory(mAccount, mTicketDetails?.allPossibleSubcategories))
        recyclerView.adapter = adapter
        return view
    }

    /**
     * The title is set on every resume, so it is restored when Back pops a later step and returns
     * to this list.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.ct_ticket_create_select_product_txt)
    }

    /**
     * Replaces whatever is in R.id.frameLayout, which is the activity's container and not this
     * fragment's own id. The swap is recorded with a null back-stack name, so one Back press
     * returns to the product list. The same animators run on enter and on pop.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        fragmentManager.beginTransaction().apply {
            setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
            replace(R.id.frameLayout, fragment, tag)
            addToBackStack(null)
            commit()
        }
    }
}
