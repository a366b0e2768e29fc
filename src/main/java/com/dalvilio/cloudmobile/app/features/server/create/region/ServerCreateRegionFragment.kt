package com.dalvilio.cloudmobile.app.features.server.create.region

import android.accounts.AccountManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.dashboard.DividerItemDecorator
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics

class ServerCreateRegionFragment : BaseFragment(), ServerCreateRegionView {

  companion object {
    val TAG: String = ServerCreateRegionFragment::class.java.canonicalName

    /**
     * @param mCloudServer [CloudServer.Server] to update for the region
     */
    @JvmStatic
    fun newInstance(mCloudServer: CloudServer.Server): ServerCreateRegionFragment {
      val fragment = ServerCreateRegionFragment()
      val bundle = Bundle()
      bundle.putParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO", mCloudServer)
      fragment.arguments = bundle
      return fragment
    }
  }

  private var mCloudServer: CloudServer.Server? = null
  private lateinit var mRegionListAdapter: ServerCreateRegionAdapter
  private lateinit var mPresenter: ServerCreateRegionPresenterImpl
  private var selectedRegion: Constants.Region? = null

  fun getRegions() {
    mPresenter.getRegions()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      mCloudServer = it.getParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.layout_server_create_region, container, false)

    val mAccountManager = AccountManager.get(activity)
    val mAccountManagerRepo = AccountManagerRepositoryImpl(mAccountManager)
    mPresenter = ServerCreateRegionPresenterImpl(this, mAccountManagerRepo)

    val appCompatActivity = activity as AppCompatActivity
    val actionBar = appCompatActivity.supportActionBar
    if (actionBar != null) actionBar.setTitle(R.string.server_region)

    setupRegionAdapater(view)

    getRegions()

    return view
  }

  override fun onDestroy() {
    mPresenter.onDetach()
    super.onDestroy()
  }

  /**
   * Callback from [ServerCreateRegionPresenter] on selecting a region that allows on-metal.
   * Creates a new [ServerCreateRegionTypeFragment] with a region type selection
   *
   * @param region Selected region that supports on metal
   */
  override fun regionSelectedThatAllowsOnMetal(region: Constants.Region) {
    selectedRegion = region
    fragmentManager.beginTransaction().apply {
      setCustomAnimations(
        R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter,
        R.animator.fragment_exit
      )
      replace(
        R.id.frameLayout,
        ServerCreateRegionTypeFragment.newInstance(region, mCloudServer),
        ServerCreateRegionTypeFragment.TAG
      )
      addToBackStack(null)
      commit()
    }
  }

  /**
   * Callback from [ServerCreateRegionPresenter] on selecting a region that does not allow on-metal.
   * Updates [CloudServer.Server] mCloudServer with selected region and pops the back stack
   *
   * @param region Selected region that does not support on metal
   */
  override fun regionSelectedThatDoesNotAllowsOnMetal(region: Constants.Region) {
    mCloudServer?.reset()
    mCloudServer?.region = region
    mCloudServer?.isRegionVirtual = true
    val params = HashMap<String, String>()
    params["serverRegion"] = region.getName()
    params["serverType"] = "Virtual Server"
    Analytics.logEvent(activity?.application, "Servers.Add New Region Selected", params)

    fragmentManager.popBackStack()
  }

  /**
   * Callback from [ServerCreateRegionPresenter] with list of regions that are enabled by the user and
   * update adapter to refresh the view
   *
   * @param regions List of regions the user has enabled
   */
  override fun setRegionsToAdapter(regions: List<Constants.Region>) {
    mRegionListAdapter.updateData(regions, mCloudServer)
    mRegionListAdapter.notifyDataSetChanged()
  }

  fun setupRegionAdapater(mainView: View) {
    val regionList = mainView.findViewById<RecyclerView>(R.id.region_list_view)

    regionList.apply {
      val dividerDrawable =
        ContextCompat.getDrawable(context!!, R.drawable.divider)!!
      addItemDecoration(DividerItemDecorator(dividerDrawable))
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(activity)
      addItemDecoration(DividerItemDecoration(activity, LinearLayout.VERTICAL))
    }

    val data: MutableList<Constants.Region> = ArrayList()
    mRegionListAdapter =
      ServerCreateRegionAdapter(data, mPresenter, mCloudServer)
    regionList.adapter = mRegionListAdapter
  }

}
