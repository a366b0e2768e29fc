/*
 * Shows the notifications list tab. Pages are loaded through a presenter, and the loaded list, its
 * paging links and the active filter are kept on the application object so a new instance of this
 * fragment can reuse them. onCreate builds the repository, data manager and presenter chain,
 * restores or creates the filter, then shows the cached list or asks for the first page.
 * Pull-to-refresh, scrolling to the end, search text and a result from the filter screen all lead
 * to doLoadNotificationsFromRemote, and the presenter answers through onGetNotificationSuccess or
 * onGetNotificationFailure. Every request made there increments the Espresso idling counter and
 * both callbacks decrement it, so the two must stay paired.
 */
package com.dalvilio.cloudmobile.app.features.notifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.NotificationsDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureFragment
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureListAdapter
import com.dalvilio.cloudmobile.app.features.base.BaseFeatureTab
import com.dalvilio.cloudmobile.app.features.base.BaseFilterActivity
import com.dalvilio.cloudmobile.app.features.notifications.details.NotificationDetailsFragment
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.InfiniteListPagination
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.notificaitons.NotificationConstantsV2

class NotificationsFragmentV2: BaseFeatureFragment(), BaseFeatureListAdapter.ItemClickListener<Notifications.Notification>, NotificationsFragmentView {
    companion object {
        val TAG: String = NotificationsFragmentV2::class.java.canonicalName
        @JvmStatic
        fun newInstance(): NotificationsFragmentV2 {
            return NotificationsFragmentV2()
        }
    }

    private lateinit var notificationsTab: BaseFeatureTab<Notifications.Notification>
    lateinit var presenter: NotificationsFragmentPresenterImpl
    private lateinit var notificationsAdapter: NotificationsListAdapter
    var notificationFilter: Notifications.NotificationFilter? = null
    var notificationList = ArrayList<Notifications.Notification>()
    /**
     * Ties the filter screen started in setupFilterView to its result in onActivityResult.
     */
    private val START_FILTER_ACTIVITY_FOR_RESULT_REQUEST_CODE = 4011

    override fun onDestroy() {
        super.onDestroy()
        // The filter is copied to the application object after detaching, so the next instance's
        // onCreate restores the same filter.
        presenter.onDetach()
        (activity?.applicationContext as RackspaceCloudApplication?)?.notificationFilterFilter = notificationFilter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logEvent(activity?.application, "Notifications.Displayed", HashMap(), true)
        NotificationsRepositoryImpl(activity).also {
            NotificationsDataManagerImpl(it).also {
                presenter = NotificationsFragmentPresenterImpl(this, it)
            }
        }
        // Reuses a filter kept from an earlier instance, otherwise starts from a new default
        // filter.
        if ((activity?.applicationContext as RackspaceCloudApplication?)?.notificationFilterFilter != null) {
            notificationFilter = (activity?.applicationContext as RackspaceCloudApplication?)?.notificationFilterFilter
        } else {
            notificationFilter = Notifications.NotificationFilter()
        }
        // doLoadNotifications uses notificationsAdapter, and a remote load uses notificationsTab;
        // both are lateinit and are set only in initializeAdapter.
        doLoadNotifications()
    }

    /**
     * If no text query was active, the cached list still matches the filter and is shown again.
     * Otherwise the text is dropped and page one is fetched again, e.g. text "disk" becomes null,
     * then a remote reload.
     */
    private fun clearSearchViewAndKeyboard() {
        val filterText = notificationFilter?.text
        if (filterText.isNullOrEmpty()) {
            doLoadNotifications()
        } else {
            notificationFilter?.text = null
            doLoadNotificationsFromRemote()
        }
        featureSearchView.clearFocus()
        featureSearchView.setQuery("", false)
        activity?.findViewById<TextView>(R.id.cancel_search_filter_button)?.visibility = View.GONE
    }

    override fun initializeAdapter() {
        notificationsAdapter = NotificationsListAdapter(arrayListOf())
        notificationsAdapter.setItemClickListener(this)

        // Setup the tab
        notificationsTab = BaseFeatureTab(
            resources.getString(R.string.tab_notifications),
            notificationsAdapter
        ).also { tab ->
            // On Refresh
            tab.setOnRefreshListener {
                notificationList.clear()
                doLoadNotificationsFromRemote()
            }
            tab.setInfiniteListPaginationListener(object:
                InfiniteListPagination.InfiniteListPaginationListener {
                override fun onLoadMoreData() {
                    // The links are the second half of the cached pair that
                    // onGetNotificationSuccess stores.
                    val nextPageLink = (activity?.applicationContext as RackspaceCloudApplication?)?.notificationList?.second?.next?.href
                    // A missing link becomes "null", which doLoadNotificationsFromRemote ignores
                    doLoadNotificationsFromRemote(true, nextPageLink.toString())
                }
            })
            addFeatureTab(tab)
        }
    }

    private fun doLoadNotifications() {

        // A cached pair takes priority over the network. After a successful load the pair holds
        // notificationList itself, so the identity check stops clear() from emptying the source
        // before addAll copies it.
        if ((activity?.applicationContext as RackspaceCloudApplication?)?.notificationList != null) {
            (activity?.applicationContext as RackspaceCloudApplication?)?.notificationList?.first?.let {
                if (it !== notificationList) notificationList.apply { clear(); addAll(it) }
                notificationsAdapter.replaceData(it)
            }
        } else {
            doLoadNotificationsFromRemote()
        }
    }

    /**
     * A url of "null" comes from a missing next link turned into a string, meaning there are no
     * more pages, so nothing is requested. The default null url is allowed through and loads the
     * first page.
     */
    private fun doLoadNotificationsFromRemote(isPagination: Boolean = false, url: String? = null) {
        if (url != "null") {
            EspressoIdling.increment()
            showProgressDialog()
            // Pagination state is reset before each request, so the scroll listener can ask for
            // the next page after this one arrives.
            notificationsTab.infiniteListPagination.reset()
            presenter.doLoadNotifications(isPagination, url, notificationFilter)
        }
    }

    private fun setupFilterView() {

        // Only an explicit false result counts as a non-default filter and selects the labelled
        // icon; true or null keeps the plain icon.
        val imageResource = if (NotificationConstantsV2.isNotificationFilterDefault(notificationFilter) == false) {
            R.drawable.ic_filter_icon_label
        } else {
            R.drawable.ic_search_filter
        }
        var viewingTypeString = getString(R.string.notifications_filter_viewing_type_txt, notificationFilter?.category?.name)

        // A category id of -1 shows the "all" text instead of a category name.
        if (notificationFilter?.category?.id == -1) {
            viewingTypeString = getString(R.string.notifications_filter_viewing_type_all_txt)
        }

        featureFilterTextView?.text = viewingTypeString
        featureFilterBtn?.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0 ,0)
        featureFilterBtn?.setOnClickListener {
            Analytics.logEvent(activity?.application, "Notifications.Filters Viewed")
            val filterActivityIntent = Intent(activity, BaseFilterActivity::class.java)
            // Uses the same extra key that onActivityResult reads back.
            filterActivityIntent.putExtra("com.dalvilio.cloudmobile.NOTIFICATION_FILTER", notificationFilter)
            startActivityForResult(filterActivityIntent, START_FILTER_ACTIVITY_FOR_RESULT_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled filter screen or any other request code leaves the current filter and list
        // unchanged.
        if(requestCode == START_FILTER_ACTIVITY_FOR_RESULT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Expects the result intent to carry the edited filter under the same key.
            notificationFilter = data?.extras?.get("com.dalvilio.cloudmobile.NOTIFICATION_FILTER") as Notifications.NotificationFilter
            (activity?.applicationContext as RackspaceCloudApplication?)?.notificationFilterFilter = notificationFilter
            doLoadNotificationsFromRemote()
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.actionBar?.title = resources.getString(R.string.tab_notifications)
        activity?.findViewById<TextView>(R.id.menu_add)?.visibility = View.GONE
        showFeatureSearchBar()
        featureFilterView?.visibility = View.VISIBLE
        // Runs on every resume, so the label and icon show a filter just returned from the filter
        // screen.
        setupFilterView()
    }

    override fun onGetNotificationSuccess(response: Notifications.NotificationList, isPagination: Boolean) {
        // The idling counter and progress indicators are settled before the activity check, so
        // they are cleared even when the fragment has been detached.
        EspressoIdling.decrement()
        hideProgressDialog()
        hideSwipeRefresh()
        if (activity == null) return
        Analytics.logEvent(activity?.application, "Notifications.Loading Success")

        if (isPagination) {
            response._embedded?.notifications?.let {
                // A page whose items are all already in the list is not appended again. For
                // example, a repeated page of 20 known items is skipped.
                if (!notificationList.containsAll(it)) {
                    notificationList.addAll(response._embedded?.notifications as List<Notifications.Notification>)
                }
            }
        } else {
            notificationList.clear()
            notificationList.addAll(response._embedded?.notifications as List<Notifications.Notification>)
        }
        // The pair holds this same list instance together with the links that onLoadMoreData uses
        // for the next page.
        val applicationValue = Pair(notificationList, response._links)
        (activity?.applicationContext as RackspaceCloudApplication?)?.notificationList = applicationValue
        notificationsAdapter.replaceData(notificationList)
    }

    override fun onGetNotificationFailure() {
        EspressoIdling.decrement()
        hideProgressDialog()
        hideSwipeRefresh()
        if (activity == null) return
        Analytics.logEvent(activity?.application, "Notifications.Loading Failed")
        Toast.makeText(activity, resources.getString(R.string.notifications_load_error_txt), Toast.LENGTH_SHORT).show()
    }

    override fun onItemClick(dataSet: List<Notifications.Notification>, position: Int) {
        notificationsTab.infiniteListPagination.reset()
        fragmentManager.beginTransaction().run {
            setCustomAnimations(
                R.animator.fragment_enter, R.animator.fragment_exit,
                R.animator.fragment_enter, R.animator.fragment_exit
            )
            val notification = dataSet[position] as Notifications.Notification
            // The details screen replaces this list in the content frame, and back navigation
            // returns to it.
            replace(R.id.content_frame, notification.thread_id?.let {
                NotificationDetailsFragment.newInstance(it)
            })
            addToBackStack(null)
            commit()
        }
    }

    override fun resetInfinitePagination() {
        notificationsTab.infiniteListPagination.reset()
    }

    override fun setupSearchbar() {
        featureSearchView.isActivated = true
        featureSearchView.queryHint = activity.getString(R.string.notifications_search_hint_txt)
        featureSearchView.onActionViewExpanded()
        featureSearchView.clearFocus()
        val filterText = notificationFilter?.text
        // Restores a text query kept in the filter and shows the button that clears it.
        if (!filterText.isNullOrEmpty()) {
            featureSearchView.setQuery(notificationFilter?.text, false)
            cancelSearchFilterButton.visibility = View.VISIBLE
        }
        // Implements both the AndroidX and framework query listener interfaces.
        class SearchQueryListener : SearchView.OnQueryTextListener, android.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting stores the text in the filter and reloads from page one.
                notificationFilter?.text = query
                Analytics.logEvent(activity?.application, "Notifications.Filter By Text")
                doLoadNotificationsFromRemote()
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                // Only clearing the text triggers a reload. Typing alone sends nothing until the
                // query is submitted.
                if (newText.isEmpty()) {
                    notificationFilter?.text = newText
                    Analytics.logEvent(activity?.application, "Notifications.Filter By Text")
                    doLoadNotificationsFromRemote()
                    view.findViewById<TextView>(R.id.cancel_search_filter_button)?.visibility = View.GONE
                    featureSearchView.clearFocus()
                }
                return false
            }
        }

        featureSearchView.setOnQueryTextListener(SearchQueryListener())

        // Focusing the search field shows the cancel button; clearSearchViewAndKeyboard hides it
        // again.
        featureSearchView.setOnQueryTextFocusChangeListener{ _, hasFocus ->
            if (hasFocus) view.findViewById<TextView>(R.id.cancel_search_filter_button)?.visibility = View.VISIBLE
        }

        cancelSearchFilterButton.setOnClickListener {
            clearSearchViewAndKeyboard()
        }
    }

}
