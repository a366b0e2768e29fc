/*
 * Lists the OS distributions available for a server being created with an already chosen OS type,
 * and opens the image step when one is picked. onCreate reads the server and OS type from the
 * arguments set by newInstance. onCreateView builds the presenter and an initially empty list
 * adapter, and onResume asks the presenter for distros. The presenter answers through
 * setDistroTypesToAdapter or getDistroTypesFailed. The adapter is handed the presenter, and taps
 * come back through it to onClickDistroType.
 */
package com.dalvilio.cloudmobile.app.features.server.create.image.distro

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
import com.dalvilio.cloudmobile.app.features.server.create.image.image.ServerCreateImageFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.servers.ServersConstants

class ServerCreateImageDistroFragment : BaseFragment(), ServerCreateImageDistroView {

  private lateinit var mDistroTypeListAdapter: ServerCreateImageDistroAdapter
  private  var  mSelectedDistroType: CloudServer.ServerImageDistro? =null

  /**
   * Set only in onCreate when arguments exist, so the fragment must be built with newInstance;
   * otherwise the first read (adapter setup or loading) throws because the property is lateinit.
   */
  lateinit var mCloudServer: CloudServer.Server
  lateinit var  mPresenter: ServerCreateImageDistroPresenterImpl
  /**
   * Stays null when arguments are missing or the stored value is not an OSType; then taps do not
   * navigate and loading reports failure.
   */
  var osType: ServersConstants.OSType? = null

  /**
   * The attribute value is null when the distro has no osDistro, and the event is still logged.
   */
  private fun  reportAnalytics(distroType:CloudServer.ServerImageDistro){
    val eventAttributes = HashMap<String, String?>()
    eventAttributes["serverImageOS"] = distroType.osDistro?.displayName
    Analytics.logEvent(activity?.application, "Servers.Add New OS Selected", eventAttributes)
  }

  // Casts the list to the reified element type and copies it into a typed array
  private inline fun <reified T> List<*>.toArray(): Array<T> {
    return (this as List<T>).toTypedArray()
  }


  /**
   * Moves on only when osType is known, but analytics is logged on every tap. The transaction is
   * added to the back stack, so Back returns here, and onResume then reloads the list.
   */
  override fun onClickDistroType(distroType: CloudServer.ServerImageDistro) {

    if (osType != null) {
      mSelectedDistroType = distroType
      val fragmentManager = fragmentManager
      val ft = fragmentManager.beginTransaction()
      ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter,
          R.animator.fragment_exit)
      ft.replace(R.id.frameLayout, ServerCreateImageFragment.newInstance(mCloudServer, osType!!, distroType),
          ServerCreateImageFragment.TAG)
      ft.addToBackStack(null)
      ft.commit()
    }

    reportAnalytics(distroType)

  }


  /**
   * An empty result is treated like a failed request and shows the same error toast instead of
   * clearing the list.
   */
  override fun setDistroTypesToAdapter(distroTypes: Array<Any>) {

    val distroTypesArray = distroTypes.toList().toArray<CloudServer.ServerImageDistro>()

    if(distroTypesArray.isEmpty()){
      getDistroTypesFailed()
    }else{
      mDistroTypeListAdapter.updateData(distroTypesArray,mCloudServer)
      mDistroTypeListAdapter.notifyDataSetChanged()
    }

  }

  override fun getDistroTypesFailed() {
    val toast = Toast.makeText(activity, R.string.server_creation_error, Toast.LENGTH_SHORT)
    toast.show()
  }

   /**
    * Must run after mPresenter is set, because the adapter keeps it for row taps. The list starts
    * as an empty array and is filled when loading finishes. Two dividers are added: the custom
    * drawable decorator and the standard vertical one.
    */
   fun  setupDistroTypeAdapter(mainView:View){
     val distroTypeListView = mainView.findViewById<RecyclerView>(R.id.distro_type_list_view)
     val mContext=distroTypeListView?.context

     val divider = ContextCompat.getDrawable(mContext!!,R.drawable.divider)!!
     distroTypeListView.addItemDecoration(DividerItemDecorator(divider))
     distroTypeListView.setHasFixedSize(true)
     distroTypeListView.layoutManager=LinearLayoutManager(activity)
     distroTypeListView.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
     val  distroTypeList = arrayOf<CloudServer.ServerImageDistro>()
     mDistroTypeListAdapter= ServerCreateImageDistroAdapter(distroTypeList,mPresenter,mCloudServer)
     distroTypeListView.adapter=mDistroTypeListAdapter

   }

  /**
   * The account name comes from the application's current account and is sent with the distro
   * request.
   */
  fun  getName():String{

    val application = activity.application
    return (application as RackspaceCloudApplication).currentAccount.name

  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val bundle = arguments
    if (bundle != null) {
      // This key must match the one used in newInstance.
      val parcelable: Parcelable = bundle.getParcelable<Parcelable>("rackspace.cloudmobile.CREATE_SERVER_INFO")
      mCloudServer = parcelable as CloudServer.Server
      osType = bundle.getSerializable(CREATE_SERVER_OS_TYPE) as? ServersConstants.OSType

    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val mainView = inflater.inflate(R.layout.layout_server_create_distro_type,container,false)
    val serverRepositoryImpl= ServerRepositoryImpl(activity)
    val serverDataManagerImpl= ServerDataManagerImpl(activity,serverRepositoryImpl)
    // A new presenter is built each time the view is created, and onDestroy detaches it.
    mPresenter=ServerCreateImageDistroPresenterImpl(this,serverDataManagerImpl)
    (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.server_create_os_distro_header_txt)
    setupDistroTypeAdapter(mainView)

    return mainView

  }

  override fun onDestroy() {
    mPresenter.onDetach()
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the list is fetched again when the user returns from the image
    // step.
    getDistros()
  }

  fun  getDistros(){
   mPresenter.getDistroTypes(mCloudServer,osType,getName())
  }

  companion object {
    val TAG: String = ServerCreateImageDistroFragment::class.java.canonicalName

    const val CREATE_SERVER_OS_TYPE = "rackspace.cloudmobile.CREATE_SERVER_OS_TYPE"

    /**
     * Stores the server as a Parcelable and the OS type as a Serializable, and onCreate reads both
     * back.
     */
    @JvmStatic
    fun newInstance(mCloudServer: CloudServer.Server,
                    selectedOSType: ServersConstants.OSType): ServerCreateImageDistroFragment {
      val fragment = ServerCreateImageDistroFragment()
      val args = Bundle()
      args.putParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO", mCloudServer)
      args.putSerializable(CREATE_SERVER_OS_TYPE, selectedOSType)

      fragment.setArguments(args)
      return fragment
    }

  }



}
