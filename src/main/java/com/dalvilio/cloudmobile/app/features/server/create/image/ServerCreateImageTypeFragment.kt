/*
 * Serves as the server-creation step where the user picks an OS image type. onCreate reads the
 * server being built from the arguments. onCreateView builds the presenter and then an empty
 * adapter that holds that presenter, and each onResume asks the presenter for the types, which
 * answers through setOSTypesToAdapter or getOSTypesFailed. A tap goes from the adapter to the
 * presenter and back to onClickVolumeOSType or onClickNonVolumeOSType, which opens the next step
 * and logs an analytics event. mCloudServer must be set in onCreate before onCreateView and
 * onResume read it.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image

import android.app.Fragment
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.server.create.image.distro.ServerCreateImageDistroFragment
import com.dalvilio.cloudmobile.app.features.server.create.image.image.ServerCreateImageFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.app.model.server.CloudServer.Server
import com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerImageDistro
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.servers.ServersConstants.OSDistro
import com.dalvilio.cloudmobile.servers.ServersConstants.OSType

class ServerCreateImageTypeFragment: BaseFragment(), ServerCreateImageTypeView {

    private lateinit var mPresenter: ServerCreateImageTypePresenterImpl
    private lateinit var mOsTypeListAdapter: ServerCreateImageTypeAdapter
    /**
     * Set only from the arguments. If the fragment was not built with newInstance, reading it
     * throws because it is an uninitialized lateinit.
     */
    lateinit var mCloudServer: Server

    /**
     * Records the display name of the chosen type under the key serverImageType.
     */
    private fun reportAnalytics(osType: OSType) {
        val analyticsData: MutableMap<String, String?> = java.util.HashMap()
        analyticsData["serverImageType"] = osType.displayName
        Analytics.logEvent(activity?.application, "Servers.Add New Image Type Selected", analyticsData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, mCloudServer stays uninitialized.
        arguments?.let {
            mCloudServer = it.getParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO")
        }
    }

    /**
     * The cast is unchecked and relies on the presenter's response holding only OSType values.
     */
    private inline fun <reified T> toArray(list: List<*>): Array<T> {
        return (list as List<T>).toTypedArray()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.layout_server_create_image_type, container, false)
        // A fresh presenter is built on each view creation. setupOsTypeAdapter runs after it
        // because the adapter keeps this presenter for row taps.
        mPresenter = ServerCreateImageTypePresenterImpl(this, ServerDataManagerImpl(activity, ServerRepositoryImpl(activity)))
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.image_type)
        setupOsTypeAdapter(mainView)
        return mainView
    }

    override fun onDestroy() {
        // Detaching first clears the presenter's view reference, so a response that arrives later
        // is dropped instead of reaching a destroyed fragment.
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, including when the user comes back from a later step through
        // the back stack.
        getOSTypes()
    }

    fun getOSTypes() {
        //start by getting the OS types
        mPresenter.getOSTypes(mCloudServer)
    }

    override fun setOSTypesToAdapter(osType: Array<Any>) {
        val types = toArray<OSType>(osType.toList())
        // An empty list gets the same error toast as a failed request.
        if (types.isEmpty()) {
            getOSTypesFailed()
        } else {
            mOsTypeListAdapter.updateData(types, mCloudServer)
            mOsTypeListAdapter.notifyDataSetChanged()
        }
    }

    override fun getOSTypesFailed() {
        Toast.makeText(activity,R.string.server_creation_error, Toast.LENGTH_SHORT ).show()
    }

    /**
     * A volume type skips the distro step. It goes straight to the image list with a distro set to
     * UNKNOWN.
     */
    override fun onClickVolumeOSType(osType: OSType) {
        val serverImageDistro = ServerImageDistro()
        serverImageDistro.osDistro = OSDistro.UNKNOWN
        startFragment(ServerCreateImageFragment.newInstance(mCloudServer, osType, serverImageDistro), ServerCreateImageFragment.TAG)
        reportAnalytics(osType)
    }

    /**
     * Every other type goes to distro selection first.
     */
    override fun onClickNonVolumeOSType(osType: OSType) {
        startFragment(ServerCreateImageDistroFragment.newInstance(mCloudServer, osType), ServerCreateImageDistroFragment.TAG)
        reportAnalytics(osType)
    }

    fun setupOsTypeAdapter(mainView: View){
        val osTypeRecyclerView= mainView.findViewById<RecyclerView>(R.id.os_type_list_view)

        // The !! throws if the layout has no view with this id.
        val context = osTypeRecyclerView?.context!!
        val icon: Drawable = ContextCompat.getDrawable(context, R.drawable.divider)!!

        osTypeRecyclerView.addItemDecoration(DividerItemDecorator(icon))

        osTypeRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(activity)
        osTypeRecyclerView.layoutManager = linearLayoutManager
        osTypeRecyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // Starts with no rows. They appear once setOSTypesToAdapter delivers the types.
        mOsTypeListAdapter = ServerCreateImageTypeAdapter(arrayOf(), mPresenter, mCloudServer)
        osTypeRecyclerView.adapter = mOsTypeListAdapter
    }

    fun startFragment(fragment: Fragment, tag: String) {
        // Clears the flavor on mCloudServer each time a next step is opened from here.
        mCloudServer.flavor = null
        val fragmentManager = fragmentManager
        val transaction = fragmentManager!!.beginTransaction()
        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        transaction.replace(R.id.frameLayout, fragment, tag)
        // Adding to the back stack lets Back return here, where onResume fetches the list again.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    companion object {
        val TAG: String = ServerCreateImageTypeFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(mCloudServer: CloudServer.Server): ServerCreateImageTypeFragment {
            val fragment = ServerCreateImageTypeFragment()
            val bundle = Bundle()
            bundle.putParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO", mCloudServer)
            fragment.arguments = bundle
            return fragment
        }
    }
}
