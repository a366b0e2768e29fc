/*
 * Drives the device search screen: it filters an already loaded device list in memory, asks the
 * data manager for devices by keyword or for a ticket, and records check changes. Results and
 * failures reach the view only through its nullable reference, so a null view turns every view
 * call into a no-op. Both remote calls share one pattern: an empty resources list shows the
 * no-devices toast instead of the success callback. Check handling either edits a ticket filter
 * and leaves the screen, or edits a list of device self links owned by the caller.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManager
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

/**
 * The view goes to the base presenter and is also kept below for this class's own calls; the data
 * manager does all fetching.
 */
class SearchDeviceFragmentPresenterImpl(
    mSearchDeviceFragmentView: SearchDeviceFragmentView?,
    val mConsolidatedDataManager: ConsolidatedTicketDataManager
) : BasePresenterImpl(mSearchDeviceFragmentView),
    SearchDeviceFragmentPresenter {

    private var mSearchDeviceFragmentView = mSearchDeviceFragmentView

    /**
     * Matches case-insensitively on name, id, platform, type or location, in that order, stopping
     * at the first match. Every device, name and id must be non-null, or the !! throws; a missing
     * platform, type or location simply does not match.
     */
    override fun filterDevicesLocally(
        searchKeyword: String,
        mDevices: ConsolidatedTickets.Devices?
    ) {
        val mFilteredDeviceList: MutableList<ConsolidatedTickets.Device> = ArrayList()
        // A null Devices or a null resources list yields an empty result, which still reaches the
        // toast and the view below.
        mDevices?.resources?.forEach {
            // Example: keyword "WEST" against name "Edge-01", id "d1", null platform and type, and
            // location "eu-west" fails on name and id, skips platform and type as null, and
            // matches on location.
            if (it?.name!!.contains(searchKeyword, ignoreCase = true)
                || it.id!!.contains(searchKeyword, ignoreCase = true)
                || it.platform?.contains(searchKeyword, ignoreCase = true) == true
                || it.type?.contains(searchKeyword, ignoreCase = true) == true
                || it.location?.contains(searchKeyword, ignoreCase = true) == true
            ) {
                mFilteredDeviceList.add(it)
            }
        }
        // The empty list is still passed on after the toast, so the shown list is cleared rather
        // than left holding earlier matches.
        if (mFilteredDeviceList.isEmpty()) {
            mSearchDeviceFragmentView?.showNoDevicesToast()
        }
        mSearchDeviceFragmentView?.showFilteredDevices(mFilteredDeviceList)
    }

    override fun getDevices(
        searchKeyword: String,
        mDevices: ConsolidatedTickets.Devices?
    ) {
        // The keyword and current devices go to the data manager unchanged; isFiltered comes back
        // from it and is passed to the view as is.
        mConsolidatedDataManager.getDevices(
            searchKeyword,
            mDevices,
            object : ConsolidatedTicketRepository.GetDevicesCallback {
                override fun onFailure() {
                    mSearchDeviceFragmentView?.onGetDevicesFailure()
                }

                override fun onSuccess(
                    devices: ConsolidatedTickets.Devices,
                    isFiltered: Boolean
                ) {
                    // resources must be non-null here, or the !! throws inside the callback; an
                    // empty list gives the toast and no success call.
                    if (devices.resources!!.isEmpty()) {
                        mSearchDeviceFragmentView?.showNoDevicesToast()
                    } else {
                        mSearchDeviceFragmentView?.onGetDevicesSuccess(
                            devices,
                            isFiltered
                        )
                    }
                }
            }
        )
    }

    override fun getDevicesForTicket(mTicketDetails: ConsolidatedTickets.TicketDetails?) {
        // Throws when the ticket details or their resources are null; an empty resources list
        // makes no request and gives the view no callback at all.
        if (mTicketDetails?.resources?.isNotEmpty()!!) {
            mConsolidatedDataManager.getDevicesForTicket(
                mTicketDetails,
                object : ConsolidatedTicketRepository.GetDevicesCallback {
                    override fun onFailure() {
                        mSearchDeviceFragmentView?.onGetDevicesFailure()
                    }

                    override fun onSuccess(
                        devices: ConsolidatedTickets.Devices,
                        isFiltered: Boolean
                    ) {
                        if (devices.resources!!.isEmpty()) {
                            mSearchDeviceFragmentView?.showNoDevicesToast()
                        } else {
                            mSearchDeviceFragmentView?.onGetDevicesSuccess(
                                devices,
                                isFiltered
                            )
                        }
                    }
                }
            )
        }
    }

    override fun updateDevicesList(
        checked: Boolean,
        device: ConsolidatedTickets.Device,
        mSelectedDevices: MutableList<String>?,
        mTicketFilter: ConsolidatedTickets.TicketFilter?
    ) {
        // With a ticket filter, the one chosen device is stored (or cleared on uncheck) and the
        // screen closes at once; without one, the device's self link is added to or removed from
        // the caller's list.
        if (checked) {
            if (mTicketFilter != null) {
                mTicketFilter.device = device
                mSearchDeviceFragmentView?.popBack()
            } else {
                // A device with no self link changes nothing, and remove drops only the first
                // equal link.
                device._links?.self?.let { mSelectedDevices?.add(it) }
            }
        } else {
            if (mTicketFilter != null) {
                mTicketFilter.device = null
                mSearchDeviceFragmentView?.popBack()
            } else {
                device._links?.self?.let { mSelectedDevices?.remove(it) }
            }
        }
    }
}
