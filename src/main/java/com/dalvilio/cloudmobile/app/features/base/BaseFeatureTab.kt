/*
 * Holds what one feature tab needs: an optional title, its list adapter, its own
 * InfiniteListPagination instance, and optional pagination and pull-to-refresh listeners. The
 * class only stores these values; callers read them back to wire up the tab.
 */
package com.dalvilio.cloudmobile.app.features.base

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalvilio.cloudmobile.app.utils.InfiniteListPagination

class BaseFeatureTab<T> {
    var title: String?
    var adapter: BaseFeatureListAdapter<T>?
    // make empty title as default
    constructor(adapter: BaseFeatureListAdapter<T>) : this("", adapter) {}
    constructor(title: String?, adapter : BaseFeatureListAdapter<T>?) {
        this.title = title
        this.adapter = adapter
    }

    var infiniteListPagination = InfiniteListPagination()
    /**
     * Renames the generated property setters on the JVM, because the explicit set functions below
     * would otherwise have the same JVM signature and clash.
     */
    @set:JvmName("setInfiniteListPaginationListenerProperty")
    var infiniteListPaginationListener: InfiniteListPagination.InfiniteListPaginationListener? = null
            set(paginationListener){
                field = paginationListener
            }
        get() = field

    @set:JvmName("setOnRefreshListenerProperty")
    var onRefreshListener: SwipeRefreshLayout.OnRefreshListener? = null
        set(listener) {
            field = listener
        }
        get() = field

    fun setInfiniteListPaginationListener(listener: InfiniteListPagination.InfiniteListPaginationListener?) { infiniteListPaginationListener = listener }
    fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) { onRefreshListener = listener }

    fun updateTitle(newTitle: String?) {
        this.title = newTitle
    }

}
