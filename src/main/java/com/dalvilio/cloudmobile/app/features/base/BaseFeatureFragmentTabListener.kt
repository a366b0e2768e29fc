/*
 * Keeps a BaseFeatureFragment's view pager and its stored current tab in step with the TabLayout
 * selection. Reselect and unselect events are ignored, and mViewPager must be set before any tab
 * is selected.
 */
package com.dalvilio.cloudmobile.app.features.base

import com.google.android.material.tabs.TabLayout

internal class BaseFeatureFragmentTabListener(private val fragment: BaseFeatureFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {
        // do nothing
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.mViewPager!!.currentItem = tab.position
        fragment.mCurrentTab = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // do nothing
    }
}
