package com.dalvilio.cloudmobile.app.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewInfiniteScrollListener(private val layoutManager: LinearLayoutManager, private val itemsToLoadPerRequest: Int)
    : RecyclerView.OnScrollListener() {

    private var isLoading = false

    /**
     * Determine when the current item in the view is the last one in the recycler view so as to
     * be able to load more data.
     */
    private fun canLoadMoreData() : Boolean {
        val visibleItems = layoutManager.childCount
        val totalItems = layoutManager.itemCount
        val nextItemPosition = layoutManager.findFirstVisibleItemPosition()

        // This is true once the visible window reaches the end. For example, 5 visible items from
        // position 15 of 20 gives 20 >= 20. A list shorter than one page never loads more.
        return (visibleItems + nextItemPosition >= totalItems) && totalItems >= itemsToLoadPerRequest
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        //Don't run if the user is scrolling up
        if (dy <= 0)
            return

        // The subclass must call setCurrentlyLoading(true) when a load starts and false when it
        // ends. Otherwise every downward scroll near the end starts another load.
        if (!isLoading && canLoadMoreData()) {
            doLoadMoreData(layoutManager.findFirstVisibleItemPosition())
        }
    }

    abstract fun doLoadMoreData(firstVisibleItemPosition: Int)
    fun setCurrentlyLoading(isLoad: Boolean) {
        isLoading = isLoad
    }

}
