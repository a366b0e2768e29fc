/*
 * Offers a choice between a virtual and an on-metal server for a region, updating a server object
 * that is being built. Both come in through the arguments: onCreate reads them back, and
 * onCreateView sets up the two click targets and creates the presenter. In onResume, the presenter
 * reads the server's isRegionVirtual flag and calls back into one of the two "previously selected"
 * methods to show a check icon. A click writes the choice into the server object and logs an
 * analytics event. A virtual pick then leaves two screens back, while an on-metal pick moves on to
 * the SSH key list.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.dalvilio.cloudmobile.Constants.Region
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.server.create.region.sshKey.ServerCreateSSHListFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import kotlinx.android.synthetic.main.layout_server_create_region_type.view.*

class ServerCreateRegionTypeFragment : BaseFragment(), ServerCreateRegionTypeView {

    // Null when the argument is missing or does not hold a Region, since onCreate uses a safe
    // cast.
    var region: Region? = null
    // The server is changed in place by passBackResult, and the on-metal path passes this same
    // reference to the SSH key list.
    var mCloudServer: CloudServer.Server? = null
    lateinit var mPresenter: ServerCreateRegionTypePresenterImpl

    companion object {
        val TAG: String = ServerCreateRegionTypeFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(selectedRegion: Region?, cloudServer: CloudServer.Server?): ServerCreateRegionTypeFragment = ServerCreateRegionTypeFragment()
                .apply {
                    // The two keys must match the ones onCreate reads, or both fields stay null.
                    arguments = Bundle().apply {
                        putSerializable("rackspace.cloudmobile.CREATE_SERVER_REGION", selectedRegion)
                        putParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO", cloudServer)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            region = getSerializable("rackspace.cloudmobile.CREATE_SERVER_REGION") as? Region
            mCloudServer = getParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_server_create_region_type, container, false)
        view.server_region_virtual_rl.setOnClickListener(setOnVirtualServerClick())
        view.server_region_on_metal_rl.setOnClickListener(setOnMetalServerClick())
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.server_type_label)
        // The presenter exists only from here on, so onResume and onDestroy depend on onCreateView
        // having run first.
        mPresenter = ServerCreateRegionTypePresenterImpl(this)
        return view
    }

    override fun onMetalServerWasPreviouslySelected() {
        view!!.server_onmetal_region_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_check_2018))
    }

    override fun onVirtualServerWasPreviouslySelected() {
        view!!.server_virtual_region_icon.setImageDrawable(resources.getDrawable(R.drawable.ic_check_2018))
    }

    // reset() runs before the two writes, so the region and type come from this pick alone. When
    // there is no server, all three calls are skipped, but the event is still logged.
    private fun passBackResult(isVirtualMachine: Boolean) {
        mCloudServer?.reset()
        mCloudServer?.region = region
        mCloudServer?.isRegionVirtual = isVirtualMachine

        // Example: a virtual pick gives serverRegion = the region's name and serverType = "Virtual
        // Server". A null region stores a null value.
        val eventProperties = HashMap<String, String?>()
        eventProperties["serverRegion"] = region?.name
        if (isVirtualMachine) {
            eventProperties["serverType"] = "Virtual Server"
        } else {
            eventProperties["serverType"] = "OnMetal"
        }
        Analytics.logEvent(activity?.application, "Servers.Add New Server Type Selected", eventProperties)
    }

    private fun setOnVirtualServerClick() = View.OnClickListener {
        passBackResult(true)
        fragmentManager.popBackStack() //this fragment
        // The second pop removes the entry beneath this fragment, so a virtual pick goes back two
        // screens with no SSH step.
        fragmentManager.popBackStack()
    }

    private fun setOnMetalServerClick() = View.OnClickListener {
        passBackResult(false)
        fragmentManager.beginTransaction().apply {
            setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
            replace(R.id.frameLayout, ServerCreateSSHListFragment.newInstance(mCloudServer), ServerCreateSSHListFragment.TAG)
            // Putting this on the back stack lets Back return to this screen from the SSH list.
            addToBackStack(null)
            commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // True marks the virtual row and false marks the on-metal row. Null, from a missing server
        // or an unset flag, marks neither.
        mPresenter.determineIfPreviouslySelectedImageIsVisible(mCloudServer?.isRegionVirtual)
    }

    override fun onDestroy() {
        // The presenter is detached before the superclass tears the fragment down.
        mPresenter.onDetach()
        super.onDestroy()
    }
}
