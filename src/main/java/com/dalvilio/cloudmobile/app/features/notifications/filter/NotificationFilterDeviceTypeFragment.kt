/*
 * Lets the user pick device types for a notification filter. The filter and the full list of types
 * arrive through the arguments built by newInstance. onCreateView seeds the selection from the
 * filter's current types and wires up the list adapter, and onResume then loads the full type list
 * into it. Each tap toggles a type in the selection and pushes the selection to the adapter.
 * Leaving through a menu item writes back to the filter object held here and pops the back stack.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.notifications.Notifications

class NotificationFilterDeviceTypeFragment : BaseFragment() {

    private var mDeviceTypeList: MutableList<String> = mutableListOf()
    private var mSelectedDeviceTypes: MutableList<String> = arrayListOf()

    private var mRootView: View? = null
    private var mFilter: Notifications.NotificationFilter? = null
    private lateinit var mDeviceTypeListAdapter: NotificationFilterDeviceTypeListAdapter

    private var mActionbar: androidx.appcompat.app.ActionBar? = null

    /**
     * Toggles the type: removes it when already selected, otherwise adds it. Example: with [A, B],
     * tapping B leaves [A], and tapping C gives [A, B, C]. The cast holds because the selection is
     * created with arrayListOf.
     */
    private fun updateDeviceTypeList(deviceType: String, mSelectedDeviceTypes: MutableList<String>?) {

        if (mSelectedDeviceTypes != null && mSelectedDeviceTypes.contains(deviceType)) {
            mSelectedDeviceTypes.remove(deviceType)
        } else {
            mSelectedDeviceTypes?.add(deviceType)
        }

        mDeviceTypeListAdapter.updateData(mSelectedDeviceTypes as ArrayList<String>)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            mFilter = bundle.getParcelable(NOTIFICATION_FILTER)
            mDeviceTypeList = bundle.getStringArrayList(NOTIFICATION_FILTER_DEVICE_TYPE_LIST)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        menu?.clear()
        inflater?.inflate(R.menu.menu_filter_apply, menu)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.layout_notification_fragment_devicetype_filter, container, false)

        mActionbar = (activity as AppCompatActivity).supportActionBar
        mActionbar?.title = resources.getString(R.string.notifications_filter_deviceType_dialog_header_txt)
        mActionbar?.setDisplayHomeAsUpEnabled(true)
        mActionbar?.setHomeButtonEnabled(true)
        mActionbar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_material)
        setHasOptionsMenu(true)

        val mDeviceTypeListView = mRootView!!.findViewById(R.id.device_type_list_view) as RecyclerView
        mDeviceTypeListView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        mDeviceTypeListView.setHasFixedSize(true)
        val deviceTypeListlayoutManager = LinearLayoutManager(activity)
        mDeviceTypeListView.layoutManager = deviceTypeListlayoutManager

        // Runs before the adapter exists, so the first toggle starts from the types already saved
        // in the filter.
        mFilter?.let { filter -> filter.deviceType?.let { mSelectedDeviceTypes.addAll(it) } }

        // The adapter starts empty and gets the full type list in onResume, which the lifecycle
        // calls after onCreateView, so the lateinit field is set by then.
        mDeviceTypeListAdapter = NotificationFilterDeviceTypeListAdapter(arrayListOf<String>(),mFilter?.deviceType, object : NotificationFilterDeviceTypeListAdapter.OnItemClickListener {
            override fun onItemClick(deviceType: String) {
                updateDeviceTypeList(deviceType, mSelectedDeviceTypes)
            }
        })
        mDeviceTypeListView.adapter = mDeviceTypeListAdapter

        return mRootView
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The apply item, retitled as select all in onPrepareOptionsMenu, clears the filter's
        // types instead of saving the selection.
        if (item != null && item.itemId == R.id.action_apply) {
            mFilter?.deviceType = arrayListOf()
            fragmentManager.popBackStack()
            return true
        }
        // Any other item, such as the home-as-up arrow enabled in onCreateView, saves the current
        // selection into the filter before leaving.
        mFilter?.deviceType = mSelectedDeviceTypes as ArrayList<String>
        fragmentManager.popBackStack()
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        val menuItem = menu?.findItem(R.id.action_apply)
        menuItem?.title = getString(R.string.select_all)
    }




    override fun onResume() {
        super.onResume()
        // Redraws the menu so onPrepareOptionsMenu sets the apply item's title again.
        activity?.invalidateOptionsMenu()
        mDeviceTypeListAdapter.replaceData(mDeviceTypeList as ArrayList<String>)
    }

    companion object {
        val TAG: String = NotificationFilterDeviceTypeFragment::class.java.canonicalName
        const val NOTIFICATION_FILTER = "rackspace.cloudmobile.NOTIFICATION_FILTER"
        const val NOTIFICATION_FILTER_DEVICE_TYPE_LIST = "rackspace.cloudmobile.NOTIFICATION_FILTER_DEVICE_TYPE_LIST"

        @JvmStatic
        fun newInstance(notificationFilter: Notifications.NotificationFilter, devicesTypes: List<String>): NotificationFilterDeviceTypeFragment {
            val fragment = NotificationFilterDeviceTypeFragment()
            val args = Bundle()
            args.putParcelable(NOTIFICATION_FILTER, notificationFilter)
            // The types are copied into an ArrayList because the bundle stores string lists only
            // in that form.
            args.putStringArrayList(NOTIFICATION_FILTER_DEVICE_TYPE_LIST, ArrayList(devicesTypes))
            fragment.arguments = args
            return fragment
        }
    }
}
