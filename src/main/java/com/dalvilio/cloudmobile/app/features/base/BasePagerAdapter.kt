/*
 * Builds one page per feature tab, each a swipe-refresh layout around a vertical list whose
 * adapter, refresh listener and pagination listener come from that tab. Pages are inflated in
 * instantiateItem, and each page view itself is the key object, which isViewFromObject checks by
 * identity. The swipe layouts of live pages are kept in a list so hideSwipeRefresh can stop every
 * spinner at once, and destroyItem removes them again. Scrolling down near the end of a tab's list
 * calls that tab's load-more callback and advances its page counter.
 */
package com.dalvilio.cloudmobile.app.features.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import com.dalvilio.cloudmobile.R

class BasePagerAdapter(private val mFeatureTabs: ArrayList<BaseFeatureTab<*>>, private val activity: BaseActivity?) : PagerAdapter() {

    /**
     * Points at the list of the page instantiated most recently, which need not be the page on
     * screen, because each instantiateItem call overwrites it.
     */
    var recyclerView: RecyclerView? = null
        private set

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun getCount(): Int {
        return mFeatureTabs.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFeatureTabs[position].title
    }

    /**
     * Swipe layouts of pages currently in the container, added in instantiateItem and removed in
     * destroyItem.
     */
    private val mSwipeRefreshLayoutList = ArrayList<SwipeRefreshLayout>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // The page view is the key, so its swipe layout is looked up by id and dropped from the
        // list; otherwise hideSwipeRefresh would keep touching removed pages.
        mSwipeRefreshLayoutList.remove(obj.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout))
    }

    fun hideSwipeRefresh() {
        for (swipeRefreshLayout in mSwipeRefreshLayoutList) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot false and added by hand on the next line, so the returned
        // layout is exactly the view added to the container.
        val layout = inflater.inflate(R.layout.layout_base_tab_list, container, false)
        container.addView(layout)
        val swipeRefreshLayout: SwipeRefreshLayout? = layout.findViewById(R.id.swipe_refresh_layout)
        if (swipeRefreshLayout != null) {
            // A tab without a refresh listener gets a disabled swipe layout, so pulling down does
            // nothing.
            if (mFeatureTabs[position].onRefreshListener != null) {
                swipeRefreshLayout.setOnRefreshListener(mFeatureTabs[position].onRefreshListener)
            } else {
                swipeRefreshLayout.isEnabled = false
            }
            mSwipeRefreshLayoutList.add(swipeRefreshLayout)
            swipeRefreshLayout.setColorSchemeResources(R.color.global_tint_color_2018)
        }
        recyclerView = layout.findViewById(R.id.recycler_view)
        val mDividerItemDecoration = DividerItemDecoration(recyclerView?.context, DividerItemDecoration.VERTICAL)
        recyclerView?.addItemDecoration(mDividerItemDecoration)
        recyclerView?.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(container.context)
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = mFeatureTabs[position].adapter
        // Only tabs with a load-more listener get the pagination scroll logic.
        if (mFeatureTabs[position].infiniteListPaginationListener != null) {
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only react to scrolling down
                    if (dy <= 0) {
                        return
                    }
                    // Bails out when no load is pending and either a refresh is running or the end
                    // of the list has been reached.
                    if (!mFeatureTabs[position].infiniteListPagination.isLoading && (swipeRefreshLayout!!.isRefreshing || mFeatureTabs[position].infiniteListPagination.isEndOfList)) {
                        return
                    }

                    // Counts are refreshed from the layout manager before the checks below use
                    // them.
                    mFeatureTabs[position].infiniteListPagination.update(recyclerView.layoutManager)
                    // Example: with previousTotal 20, a load that brings totalItemCount to 40 ends
                    // loading and sets previousTotal to 40; until the count grows, loading stays
                    // true and no further request starts.
                    if (mFeatureTabs[position].infiniteListPagination.isLoading && mFeatureTabs[position].infiniteListPagination.totalItemCount > mFeatureTabs[position].infiniteListPagination.previousTotal) {
                        // New items have arrived, so loading has finished
                        mFeatureTabs[position].infiniteListPagination.isLoading = false
                        mFeatureTabs[position].infiniteListPagination.previousTotal = mFeatureTabs[position].infiniteListPagination.totalItemCount
                    }
                    // A new page is requested once the end is in view: with 40 items, 10 visible
                    // and 30 scrolled past, 40 - 10 <= 30 holds.
                    if (!swipeRefreshLayout!!.isRefreshing && !mFeatureTabs[position].infiniteListPagination.isEndOfList && !mFeatureTabs[position].infiniteListPagination.isLoading &&
                            mFeatureTabs[position].infiniteListPagination.totalItemCount - mFeatureTabs[position].infiniteListPagination.visibleItemCount <= mFeatureTabs[position].infiniteListPagination.pastVisibleItems + 0) {
                        // Reached last visible Item
                        mFeatureTabs[position].infiniteListPagination.isLoading = true
                        if (mFeatureTabs[position].infiniteListPaginationListener != null) {
                            mFeatureTabs[position].infiniteListPaginationListener!!.onLoadMoreData()
                        }
                        activity?.hideProgressDialog()
                        // The page number rises only after onLoadMoreData returns, so during that
                        // call it still holds the previous value.
                        mFeatureTabs[position].infiniteListPagination.pageNumber = mFeatureTabs[position].infiniteListPagination.pageNumber + 1
                    }

                }
            })
        }
        return layout
    }

    /**
     * Stores the new title and calls notifyDataSetChanged so the pager reads getPageTitle again.
     */
    fun updateTabTitle(position: Int, newTitle: String) {
        mFeatureTabs[position].updateTitle(newTitle)
        notifyDataSetChanged()
    }
}
