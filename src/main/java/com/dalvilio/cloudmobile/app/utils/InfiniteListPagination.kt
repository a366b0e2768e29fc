package com.dalvilio.cloudmobile.app.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Paging state of one list: how far it has been scrolled and whether a next page is being
 * loaded. BasePagerAdapter updates it on each scroll and asks the listener for more data once the
 * last row is in view.
 */
class InfiniteListPagination {

    interface InfiniteListPaginationListener {
        fun onLoadMoreData()
    }

    var isLoading = false
    var isEndOfList = false
    var totalItemCount = 0
    var previousTotal = 0
    var visibleItemCount = 0
    var pastVisibleItems = 0
    var pageNumber = FIRST_PAGE

    /**
     * Reads the item counts and the first visible position from the list's layout manager.
     */
    fun update(layoutManager: RecyclerView.LayoutManager?) {
        if (layoutManager == null) return
        visibleItemCount = layoutManager.childCount
        totalItemCount = layoutManager.itemCount
        if (layoutManager is LinearLayoutManager) {
            pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
        }
    }

    /**
     * Starts paging over, as for a list that is loaded again from its first page.
     */
    fun reset() {
        isLoading = false
        isEndOfList = false
        totalItemCount = 0
        previousTotal = 0
        visibleItemCount = 0
        pastVisibleItems = 0
        pageNumber = FIRST_PAGE
    }

    companion object {
        private const val FIRST_PAGE = 1
    }
}
