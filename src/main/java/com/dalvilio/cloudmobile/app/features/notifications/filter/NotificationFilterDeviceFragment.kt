/*
 * Shows a searchable, checkable list of devices for narrowing a notification filter, and writes
 * the checked devices back into that filter when the screen closes. The arguments carry the filter
 * and the full device list. onCreateView copies the filter's devices into mSelectedDevices, and
 * the adapter's check callback edits that list through the presenter. A search runs the
 * presenter's local match, which calls back showFilteredDevices or showNoDevicesToast; clearing
 * the search box restores the full list. The adapter starts empty, and onResume loads the full
 * list into it.
 */
package com.dalvilio.cloudmobile.app.features.notifications.filter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import com.dalvilio.cloudmobile.widget.AppEditText

class NotificationFilterDeviceFragment : BaseFragment(), NotificationFilterDeviceFragmentView {

    var mActionbar: ActionBar? = null
    private var mRootView: View? = null
    /**
     * Starts as an empty list, but becomes null if arguments exist without the device-list key,
     * because getParcelableArrayList then returns null.
     */
    private var mDeviceList: List<Notifications.Device>? = ArrayList()

    private lateinit var mDeviceListAdapter: NotificationFilterDeviceListAdapter
    private lateinit var mPresenter: NotificationFilterDeviceFragmentPresenterImpl

    companion object {

        /**
         * Bundle keys written by newInstance and read back in onCreate, so both sides must use
         * these same constants.
         */
        const val NOTIFICATION_FILTER = "rackspace.cloudmobile.NOTIFICATION_FILTER"
        const val NOTIFICATION_FILTER_DEVICE_LIST = "rackspace.cloudmobile.NOTIFICATION_FILTER_DEVICE_LIST"

        val TAG: String = NotificationFilterDeviceFragment::class.java.canonicalName

        /**
         * Devices may be null, in which case onCreate stores null as the device list.
         */
        @JvmStatic
        fun newInstance(notificationFilter: Notifications.NotificationFilter, devices: ArrayList<Notifications.Device>?) =
            NotificationFilterDeviceFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(NOTIFICATION_FILTER, notificationFilter)
                    putParcelableArrayList(NOTIFICATION_FILTER_DEVICE_LIST, devices)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, mFilter stays null and mDeviceList keeps its empty default.
        arguments?.let {
            mFilter = it.getParcelable(NOTIFICATION_FILTER)
            mDeviceList = it.getParcelableArrayList(NOTIFICATION_FILTER_DEVICE_LIST)
        }
        // The presenter is built here, before onCreateView, because the search and check listeners
        // set up there call it.
        mPresenter = NotificationFilterDeviceFragmentPresenterImpl(this)
    }

    /**
     * The filter being edited; its devices list is replaced in onOptionsItemSelected when the
     * screen closes.
     */
    private var mFilter: Notifications.NotificationFilter? = null

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops items added by others, so only the entries from menu_filter_apply
        // appear.
        menu?.clear()
        inflater?.inflate(R.menu.menu_filter_apply, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.layout_ct_ticket_search_device, container, false)
        mRootView = view

        // The cast requires an AppCompatActivity host and throws otherwise.
        mActionbar = (activity as AppCompatActivity).supportActionBar
        mActionbar?.title = resources.getString(R.string.ct_ticket_create_devices_dialog_title_txt)

        mActionbar?.setDisplayHomeAsUpEnabled(true)
        mActionbar?.setHomeButtonEnabled(true)
        mActionbar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_material)
        setHasOptionsMenu(true)

        view.findViewById<AppEditText>(R.id.devices_search_et).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search IME action with non-blank text runs the filter and consumes the
                // event; blank text or any other action returns false, so default handling goes
                // on.
                return if (!v?.text.isNullOrBlank() && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mPresenter.filterDevicesLocally(v?.text.toString(), mDeviceList)
                    true
                } else
                    false
            }
        })

        view.findViewById<AppEditText>(R.id.devices_search_et).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the box, for example deleting the last letter of "dfw", puts the full
                // mDeviceList back without a new search; non-blank edits do nothing until search
                // is pressed.
                if (s.isNullOrBlank())
                    mDeviceListAdapter.updateData(mDeviceList)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        val deviceListRecyclerView = view.findViewById<RecyclerView>(R.id.ticket_devices_list_view)
        deviceListRecyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        deviceListRecyclerView.setHasFixedSize(true)

        val categoryLayoutManager = LinearLayoutManager(activity)
        deviceListRecyclerView.layoutManager = categoryLayoutManager

        // populate selected devices
        mFilter?.devices?.let {
            // Seeds the checked set from the filter's current devices.
            mSelectedDevices.addAll(it)
        }

        // The adapter starts with an empty list that onResume fills, and gets a filter built
        // around the same mSelectedDevices instance that the check callback edits through
        // updateDevicesList.
        mDeviceListAdapter = NotificationFilterDeviceListAdapter(ArrayList(), Notifications.NotificationFilter(devices = mSelectedDevices), object : NotificationFilterDeviceListAdapter.OnItemCheckListener {
            override fun onItemCheck(isChecked: Boolean, device: Notifications.Device?) {
                mPresenter.updateDevicesList(isChecked, device, mSelectedDevices)
            }
        })
        deviceListRecyclerView.adapter = mDeviceListAdapter

        return view
    }

    /**
     * Devices currently checked; written to mFilter on close unless the apply item was chosen.
     */
    var mSelectedDevices: ArrayList<Notifications.Device> = ArrayList()

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the presenter built in onCreate.
        mPresenter.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The apply item reads "select all" and clears the device filter
        if (item?.itemId == R.id.action_apply)
            mFilter?.devices = ArrayList()
        else
            mFilter?.devices = mSelectedDevices
        // Every item closes the screen, but only the apply item is reported as handled; other
        // items go on to the superclass.
        fragmentManager?.popBackStack()
        return if (item?.itemId == R.id.action_apply) true else super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        val item = menu?.findItem(R.id.action_apply)
        // Runs after onCreateOptionsMenu, so the inflated apply item's title is replaced with the
        // select_all text each time the menu is prepared.
        item?.title = getString(R.string.select_all)
    }

    override fun onResume() {
        super.onResume()
        (activity)?.invalidateOptionsMenu()

        // Reloads the full device list on each resume, which also replaces any search result shown
        // before.
        mDeviceListAdapter.updateData(mDeviceList)
    }

    override fun showFilteredDevices(filteredDevices: List<Notifications.Device>) {
        // Copied into a new mutable list before it is handed to the adapter.
        mDeviceListAdapter.updateData(filteredDevices.toMutableList())
    }

    override fun showNoDevicesToast() {
        Toast.makeText(activity, resources.getString(R.string.ct_ticket_devices_nothing_found_txt), Toast.LENGTH_SHORT).show()
    }
}
