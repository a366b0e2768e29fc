/*
 * Lists the versions of one OS distro while a new server is being set up, and writes the chosen
 * image onto the server object read from the fragment's arguments. newInstance packs the server,
 * OS type and distro, and onCreate reads them back. onCreateView then builds the presenter and the
 * adapter, and the adapter needs the server already read. Each onResume asks the presenter for
 * images for the current account; setImagesToAdapter and getImagesFailed are the view callbacks
 * for that result. Row taps go from the adapter to the presenter, and onClickImage updates the
 * server, pops the back stack and logs an analytics event.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.image

import android.os.Bundle
import android.os.Parcelable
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
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.servers.ServersConstants

class ServerCreateImageFragment : BaseFragment(), ServerCreateImageView {

    /**
     * Created in onCreateView, so getImages and onDestroy must not run before the view is built.
     */
    private lateinit var mPresenter: ServerCreateImagePresenterImpl
    private lateinit var mImageListAdapter: ServerCreateImageAdapter
    /**
     * Set only in onCreate from the arguments, so the fragment has to be created through
     * newInstance before this is used.
     */
    private lateinit var mCloudServer: com.dalvilio.cloudmobile.app.model.server.CloudServer.Server
    private var mSelectedImage: CloudServer.ServerImage? = null
    private var mDistroType: CloudServer.ServerImageDistro? = null
    private var osType: ServersConstants.OSType? = null

    companion object {

        /**
         * Tag of this fragment
         */
        val TAG: String = ServerCreateImageFragment::class.java.canonicalName
        /**
         * Argument key to pass the selected distro to the fragment.
         */
        const val CREATE_SERVER_IMAGE = "rackspace.cloudmobile.CREATE_SERVER_IMAGE"

        /**
         * Stores the three inputs under the keys onCreate reads back. The server and distro go in
         * as Parcelables and the OS type as a Serializable.
         */
        @JvmStatic
        fun newInstance(mCloudServer: com.dalvilio.cloudmobile.app.model.server.CloudServer.Server,
                        selectedOSType: com.dalvilio.cloudmobile.servers.ServersConstants.OSType,
                        selectedDistro: com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerImageDistro): ServerCreateImageFragment {
            val fragment = ServerCreateImageFragment()
            val args = Bundle()
            args.putParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO", mCloudServer)
            args.putSerializable("rackspace.cloudmobile.CREATE_SERVER_OS_TYPE", selectedOSType)
            args.putParcelable(CREATE_SERVER_IMAGE, selectedDistro)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            mCloudServer = bundle.getParcelable<com.dalvilio.cloudmobile.app.model.server.CloudServer.Server>("rackspace.cloudmobile.CREATE_SERVER_INFO")
            // The as? casts leave osType and mDistroType null when a key is absent or holds
            // another type, and getImages passes those nulls on.
            osType = bundle.getSerializable("rackspace.cloudmobile.CREATE_SERVER_OS_TYPE") as? ServersConstants.OSType
            mDistroType = bundle.getParcelable<Parcelable>(CREATE_SERVER_IMAGE) as? CloudServer.ServerImageDistro
        }
    }

    // casts an untyped list to a typed array
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> List<*>.toArray(): Array<T> = (this as List<T>).toTypedArray()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.layout_server_create_image, container, false)

        // Built here because it needs the attached activity. setupDistroTypeAdapter hands this
        // presenter to the adapter, so this line must come first.
        mPresenter = ServerCreateImagePresenterImpl(this,ServerDataManagerImpl(activity!!,ServerRepositoryImpl(activity!!)))

        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setTitle(R.string.server_create_os_version_header_txt)

        setupDistroTypeAdapter(v)

        return v
    }

    override fun onDestroy() {
        mPresenter.onDetach()
        super.onDestroy()
    }

    /**
     * Images are fetched on every resume, so the list reloads each time this screen returns to the
     * front.
     */
    override fun onResume() {
        super.onResume()
        getImages()
    }

    fun setupDistroTypeAdapter(mainView: View) {
        val mListDataView = mainView.findViewById<RecyclerView>(R.id.image_list_view)

        // The !! throws if the divider drawable cannot be loaded.
        val dividerDrawable = ContextCompat.getDrawable(mListDataView.context, R.drawable.divider)!!
        mListDataView.addItemDecoration(DividerItemDecorator(dividerDrawable))
        mListDataView.setHasFixedSize(true)

        mListDataView.layoutManager = LinearLayoutManager(activity)
        mListDataView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // pass an empty array for initing the adapter
        val emptyArray: Array<com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerImage> = arrayOf()
        // Starts empty; setImagesToAdapter fills it once images arrive.
        mImageListAdapter = ServerCreateImageAdapter(emptyArray, mPresenter, mCloudServer)

        mListDataView.adapter = mImageListAdapter
    }

    /**
     * Copies the tapped image, together with the distro and OS type from the arguments, onto the
     * server, then leaves by popping the back stack.
     */
    override fun onClickImage(image: com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerImage) {
        this.mSelectedImage = image
        this.mCloudServer.serverImage = image
        this.mCloudServer.distroType = this.mDistroType
        this.mCloudServer.osType = this.osType
        fragmentManager!!.popBackStack()
        fragmentManager!!.popBackStack()
        // volume based servers skip the third pop
        if (mCloudServer.osType == null || mCloudServer.osType!!.code != com.dalvilio.cloudmobile.servers.ServersConstants.OSType.VOLUME.code) {
            fragmentManager!!.popBackStack()
        }

        // Records which version name was picked as the event property.
        val props = HashMap<String, Any?>()
        props["serverImageVersion"] = image.name
        Analytics.logEvent(activity?.application, "Servers.Add New OS Version Selected", props)
    }

    override fun setImagesToAdapter(images: Array<Any>) {
        // The view callback receives untyped items, and the helper casts them to ServerImage
        // without checking each element.
        val imageArray = images.toList().toArray<CloudServer.ServerImage>()
        // An empty result is handled like a failed load and shows the same error toast.
        if (imageArray.isEmpty()) {
            getImagesFailed()
        } else {
            mImageListAdapter.updateData(imageArray, mCloudServer)
            mImageListAdapter.notifyDataSetChanged()
        }
    }

    override fun getImagesFailed() {
        val mText = com.dalvilio.cloudmobile.R.string.server_creation_error
        val mDuration = Toast.LENGTH_SHORT
        val mToast = Toast.makeText(activity, mText, mDuration)
        mToast.show()
    }

    /**
     * Requires an attached activity and a current account with a name; the !! operators throw
     * otherwise.
     */
    fun getImages() {
        val application = activity!!.application as RackspaceCloudApplication
        mPresenter.getImages(mCloudServer, this.osType, mDistroType, application.currentAccount!!.name!!)
    }
}
