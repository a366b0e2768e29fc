/*
 * Loads the category list as soon as the fragment is created, sorts it into categories and section
 * headers, and shows it through a sectioned adapter wrapped around the category adapter. The
 * ticket details arrive in the arguments bundle from newInstance, and the click listener receives
 * this fragment so it can update them. If the load fails, the screen shows a message and pops
 * itself off the back stack.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketCategoryListAdapter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils

/**
 * Lists the ticket categories, grouped under their classification; picking one sets it on
 * mTicketDetails (CategoryItemClickListener) and goes back to the create screen.
 */
class ConsolidatedTicketCreateCategoryFragment : BaseFragment() {

    var mTicketDetails: ConsolidatedTickets.TicketDetails? = null
    private var mRecyclerView: RecyclerView? = null

    companion object {
        private const val TICKET_DETAILS = "com.dalvilio.cloudmobile.TICKET_DETAILS"
        val TAG: String = ConsolidatedTicketCreateCategoryFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(ticketDetails: ConsolidatedTickets.TicketDetails): ConsolidatedTicketCreateCategoryFragment {
            val fragment = ConsolidatedTicketCreateCategoryFragment()
            fragment.arguments = Bundle().apply { putParcelable(TICKET_DETAILS, ticketDetails) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment was built without the bundle from newInstance.
        mTicketDetails = arguments?.getParcelable(TICKET_DETAILS)
        // The load starts here rather than in onCreateView, so it runs once per fragment instance
        // and not each time its view is rebuilt.
        getCategories()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_ct_ticket_create_list, container, false)
        mRecyclerView = view.findViewById(R.id.ct_ticket_create_list_view)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        return view
    }

    override fun onResume() {
        // Set on every resume, so the title comes back when the user returns here from a later
        // screen.
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.ct_ticket_create_select_category_txt)
    }

    private fun getCategories() {
        // Every callback decrements before any early return, which keeps the test idling counter
        // balanced even when the fragment has gone.
        EspressoIdling.increment()
        ConsolidatedTicketsServiceUtils(activity).getCategories(object : ConsolidatedTicketRepository.GetCategoriesCallbacks {
            override fun onSuccess(categories: ConsolidatedTickets.Categories) {
                EspressoIdling.decrement()
                // The fragment may have been removed while the request ran; in that case there is
                // no activity to show results in.
                if (!isAdded) return
                // Null categories are treated as an empty list; the first half of the pair feeds
                // the item adapter, and the second gives the section headers laid over it.
                val sorted = ConsolidatedTicketUtils.getSortedCategoriesAndSections(categories.categories ?: listOf())
                val categoryAdapter = ConsolidatedTicketCategoryListAdapter(sorted.first, CategoryItemClickListener(this@ConsolidatedTicketCreateCategoryFragment))
                val sectionedAdapter = SimpleSectionedRecyclerViewAdapter(R.layout.layout_ct_ticket_create_category_section,
                        R.id.ticket_category_section_tv, categoryAdapter)
                sectionedAdapter.setSections(sorted.second)
                mRecyclerView?.adapter = sectionedAdapter
            }

            override fun onFailure() {
                EspressoIdling.decrement()
                if (!isAdded) return
                Toast.makeText(activity, R.string.ct_ticket_categories_load_error_txt, Toast.LENGTH_SHORT).show()
                // Leaves this screen after the message and returns to the previous entry on the
                // back stack.
                fragmentManager.popBackStack()
            }
        })
    }
}
