/*
 * Lets the user pick a server flavor for the CloudServer.Server passed in the arguments. Flavor
 * classes appear as tabs, and a seek bar steps through the flavors of the chosen class.
 * onCreateView builds the presenter, and onResume then either redraws cached flavor classes or
 * asks the presenter to fetch them. The ServerCreateFlavorView overrides are how the presenter,
 * which is given this fragment, sends results back. mCurrentFlavorClass, mCurrentFlavor and
 * stringBootsource carry the selection between the listeners until the done button copies it into
 * mCloudServer.
 */
package com.dalvilio.cloudmobile.app.features.server.create.flavor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TabHost
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerFlavor
import com.dalvilio.cloudmobile.app.model.server.CloudServer.ServerFlavorClass
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.servers.ServersConstants

class ServerCreateFlavorFragment : BaseFragment(), ServerCreateFlavorView {

    /**
     * Stores the presenter's corrected boot source value, which later boot source labels and the
     * done button read.
     */
    override fun bootableVolumeSetValueWasIncorrectAdjustTo(adjustedBootableVolume: String?) {
        stringBootsource = adjustedBootableVolume
    }

    companion object {
        @JvmStatic
        fun newInstance(mCloudServer: CloudServer.Server): ServerCreateFlavorFragment {
            // The bundle key must match the one read in onCreate, or mCloudServer stays
            // uninitialized.
            val serverCreateNameFragment = ServerCreateFlavorFragment()
            val bundle = Bundle()
            bundle.putParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO", mCloudServer)
            serverCreateNameFragment.arguments = bundle
            return serverCreateNameFragment
        }

        val TAG: String = ServerCreateFlavorFragment::class.java.canonicalName
    }

    /**
     * Each TabHost tab needs content, but the tabs here only select a flavor class. Each tab gets
     * an empty view with zero minimum size, and the flavor details live in views found by id on
     * the fragment's view.
     */
    class DummyTabFactory : TabHost.TabContentFactory {
        private val mContext: Context

        constructor(context: Context) {
            mContext = context
        }

        override fun createTabContent(tag: String): View {
            val dummy = View(mContext)
            dummy.minimumWidth = 0
            dummy.minimumHeight = 0

            return dummy
        }
    }

    /**
     * Set in onCreate only when arguments exist. Any later access without the "CREATE_SERVER_INFO"
     * argument throws UninitializedPropertyAccessException.
     */
    private lateinit var mCloudServer: CloudServer.Server
    /**
     * Created in onCreateView, so onResume and every listener depend on the view having been built
     * first.
     */
    private lateinit var mPresenter: ServerCreateFlavorPresenterImpl
    /**
     * The boot source size held as text. It is parsed with toInt for the local label and for the
     * disk value on done, so it must be an integer string or null.
     */
    private var stringBootsource: String? = null
    private var mCurrentFlavor: ServerFlavor? = null
    private var mCurrentFlavorClass: ServerFlavorClass? = null
    /**
     * Cached after a non-empty fetch, so coming back from the boot source screen redraws the tabs
     * without fetching again.
     */
    private var mFlavorClasses: Array<ServerFlavorClass>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are null, nothing is assigned here.
        arguments?.let {
            mCloudServer = it.getParcelable<CloudServer.Server>("rackspace.cloudmobile.CREATE_SERVER_INFO")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_server_create_flavor, container, false)
        val serverRepository = ServerRepositoryImpl(activity)
        val serverManager = ServerDataManagerImpl(
                activity,
                serverRepository
        )
        mPresenter = ServerCreateFlavorPresenterImpl(this, serverManager)
        // The title is set only when the host is an AppCompatActivity that has a support action
        // bar; otherwise it is skipped quietly.
        val mainActivity = activity as? AppCompatActivity
        val actionBar = mainActivity?.supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.flavor_label)
        }
        return view
    }

    override fun onDestroy() {
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs only after a flavor has been selected, as when returning from the boot source
        // screen. The presenter checks the flavor's boot source, then stringBootsource is reset
        // from the flavor's bootSource.
        mCurrentFlavor?.let {
            val categoryTitle = activity.getString(R.string.boot_source_label)
            mPresenter.checkIfBootableVolumeStringNeedsFixing(it, categoryTitle)
            stringBootsource = it.bootSource
        }

        // Cached classes are redrawn (restoring the selection), and a fetch happens only when
        // nothing is cached.
        mFlavorClasses?.let {
            setFlavorClassesToViews(it)
        } ?: kotlin.run {
            getFlavors()
        }
    }

    override fun getFlavorsFailed() {
        val errorFragment = Toast.makeText(
                activity,
                R.string.server_creation_error,
                Toast.LENGTH_SHORT
        )
        errorFragment.show()
    }

    fun getName(): String {
        // Assumes the application is a RackspaceCloudApplication; any other type throws
        // ClassCastException. The current account's name goes to the presenter along with the
        // server.
        val application = activity.application as RackspaceCloudApplication
        return application.currentAccount.name
    }

    fun getFlavors() {
        val name = getName()
        mPresenter.getFlavors(mCloudServer, name)
    }

    override fun setFlavorClassesToViews(flavorClasses: Array<ServerFlavorClass>) {
        // An empty result is reported like a failure and is not cached, so the next onResume
        // fetches again.
        if (flavorClasses.isEmpty()) {
            getFlavorsFailed()
        } else {
            mFlavorClasses = flavorClasses
            setupViews(flavorClasses)
        }
    }

    override fun setCurrentFlavorClass(flavorClass: ServerFlavorClass) {
        // The seek bar is 1-based. With 4 flavors, max is 4 and progress 1 to 4 maps to indices 0
        // to 3, so progress 1 selects flavors[0].
        mCurrentFlavorClass = flavorClass
        mCurrentFlavorClass?.let {
            it.flavors?.let { flavors ->
                view.findViewById<SeekBar>(R.id.flavor_seek_bar).max = flavors.size
                view.findViewById<SeekBar>(R.id.flavor_seek_bar).progress = 1
                mCurrentFlavor = flavors[0]
                setFlavorClassToPosition(flavorClass, flavors[0])
            }
        }
        // isRegionVirtual must be non-null here, or the !! throws.
        mPresenter.checkIfIsVisibleByFlavorClass(
                mCloudServer.isRegionVirtual!!,
                flavorClass
        )
    }

    override fun updateFlavorTextViews(
            ram: String?,
            cpus: String?,
            diskIO: String?,
            networkBandwith: String?,
            disk: String?,
            bootsourceString: String?
    ) {
        // bootsourceString is shown through the _gb format and also stored, so the boot source
        // labels and the done button use the same value.
        view.findViewById<TextView>(R.id.tv_server_create_flavor_cpu_value).text = cpus

        view.findViewById<TextView>(R.id.tv_server_create_flavor_diskio_value).text = diskIO

        view.findViewById<TextView>(R.id.tv_server_create_flavor_network_value).text =
                activity.getString(R.string._mbs, networkBandwith)


        view.findViewById<TextView>(R.id.tv_server_create_flavor_ram_value).text = ram


        view.findViewById<TextView>(R.id.tv_server_create_flavor_system_disk_value).text =
                activity.getString(R.string._gb, bootsourceString)

        stringBootsource = bootsourceString
    }

    override fun updateBootSourceValuesIfLocal() {

        // The local label passes stringBootsource parsed as Int; a null value passes null to the
        // format.
        view.findViewById<TextView>(R.id.tv_server_create_flavor_bootsource_value).text =
                activity.getString(R.string.local_gb, stringBootsource?.toInt())

        val bootSourceString = activity.getString(R.string.boot_source_label)
        view.findViewById<TextView>(R.id.boot_source_title).text = bootSourceString

    }

    override fun updateBootSourceValuesIfBootable() {
        // The bootable volume label formats the raw string instead of parsing it.
        view.findViewById<TextView>(R.id.tv_server_create_flavor_bootsource_value).text =
                activity.getString(R.string._gb, stringBootsource)

        val bootSourceString = activity.getString(R.string.bootable_volume)
        view.findViewById<TextView>(R.id.boot_source_title).text = bootSourceString

    }

    override fun bootsourceIsHidden() {
        val bootSourceLayout = view.findViewById<LinearLayout>(R.id.flavor_bootsource_layout)
        bootSourceLayout.visibility = View.GONE
    }

    override fun bootsourceIsVisible() {
        val bootSourceLayout = view.findViewById<LinearLayout>(R.id.flavor_bootsource_layout)
        bootSourceLayout.visibility = View.VISIBLE
    }

    /**
     * Tab tags are display names (see addTab), so the presenter gets a display name, not the raw
     * class name.
     */
    fun setTargetedFlavorClass() {
        // get current tab and flavor class
        val tabName = view.findViewById<TabHost>(R.id.flavor_tab_host).currentTabTag
        mPresenter.findCurrentFlavorClass(mFlavorClasses, tabName)
    }

    fun seekBarChangeListener(): SeekBar.OnSeekBarChangeListener {
        return object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
            ) {
                // Progress 0 has no flavor, so it is pushed back to 1, which calls this listener
                // again with 1.
                if (progress != 0) {
                    val flavors = mCurrentFlavorClass?.flavors
                    flavors?.let {
                        // Clears bootSourceType on the previously selected flavor before switching
                        // to another.
                        mCurrentFlavor?.bootSourceType = null
                        // Guards the progress - 1 index. For example, progress 5 with 4 flavors is
                        // ignored.
                        if (flavors.size >= progress) {
                            //Gets current flavor using progress, minus one, to account for the way we format array in seek bar (starts at 1)
                            mCurrentFlavor = flavors[progress - 1]
                            mCurrentFlavor?.let {
                                val bootSourceString = activity.getString(R.string.boot_source_label)
                                val bootableVolumeString = activity.getString(R.string.bootable_volume)
                                mPresenter.getFlavorText(it, bootSourceString, bootableVolumeString)
                            }
                        }
                    }
                } else {
                    seekBar?.progress = 1
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        }
    }

    fun tabChangeListener(): TabHost.OnTabChangeListener {
        // Every tab change looks up the flavor class again, and the presenter responds through
        // setCurrentFlavorClass.
        return TabHost.OnTabChangeListener { setTargetedFlavorClass() }
    }

    fun onFlavorServerDoneClick(): View.OnClickListener {
        // The flavor is read from the seek bar position (progress - 1), not from mCurrentFlavor.
        return View.OnClickListener {
            mCurrentFlavorClass?.let { flavorClass ->
                flavorClass.flavors?.let { flavors ->
                    mCloudServer.flavor = flavors[view.findViewById<SeekBar>(R.id.flavor_seek_bar).progress - 1]
                    // The boot source text is copied to bootSource and, parsed as Int, to disk; a
                    // non-integer string throws NumberFormatException.
                    mCloudServer.flavor?.bootSource = stringBootsource
                    mCloudServer.flavor?.disk = stringBootsource?.toInt()
                    mCloudServer.flavorClass = flavorClass
                    // Pops this screen off the back stack before logging the analytics event.
                    fragmentManager.popBackStack()

                    //report flavor selection as an event
                    val eventProperties = HashMap<String, String>()
                    // flavor was assigned above from the list, so it is read with !!.
                    eventProperties["serverFlavorId"] = mCloudServer.flavor!!.id.toString()
                    Analytics.logEvent(activity?.application, "Servers.Add New Flavor Selected", eventProperties)
                }
            }

        }
    }

    fun returnOnClickFlavorBootSourceListener(): View.OnClickListener {
        return View.OnClickListener {
            navigateToFlavorBootSource()
        }
    }

    fun navigateToFlavorBootSource() {
        // Does nothing unless both a boot source value and a current flavor exist.
        stringBootsource?.let { bootSource ->
            mCurrentFlavor?.let { flavor ->
                val transaction = fragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                        R.animator.fragment_enter,
                        R.animator.fragment_exit,
                        R.animator.fragment_enter,
                        R.animator.fragment_exit
                )
                mCurrentFlavor?.let { solidFlavor ->
                    transaction.replace(
                            R.id.frameLayout,
                            ServerCreateFlavorBootsouceFragment.newInstance(solidFlavor, bootSource),
                            ServerCreateFlavorBootsouceFragment.TAG
                    )
                    // Added to the back stack so Back returns here, where onResume restores the
                    // selection from the cached classes.
                    transaction.addToBackStack(null)
                    transaction.commit()

                } ?: run {
                    throw NullPointerException()
                }
            }
        }
    }

    fun setupViews(flavorClasses: Array<ServerFlavorClass>) {
        // setup() is required before adding tabs to a TabHost that is not hosted by a TabActivity.
        // The change listener is removed during the rebuild so clearing and adding tabs does not
        // trigger setTargetedFlavorClass, then it is attached again.
        view.findViewById<TabHost>(R.id.flavor_tab_host).setup()
        view.findViewById<TabHost>(R.id.flavor_tab_host).setOnTabChangedListener(null)
        view.findViewById<TabHost>(R.id.flavor_tab_host).clearAllTabs()

        for (flavorClass in flavorClasses) {
            // Classes without a name get no tab.
            flavorClass.name?.let { className ->
                addTab(className)
            }
        }
        view.findViewById<TabHost>(R.id.flavor_tab_host).setOnTabChangedListener(tabChangeListener())

        view.findViewById<TextView>(R.id.server_create_flavor_done).setOnClickListener(onFlavorServerDoneClick())
        view.findViewById<LinearLayout>(R.id.flavor_bootsource_layout).setOnClickListener(returnOnClickFlavorBootSourceListener())
        // A flavor that is already selected restores its class and position; otherwise the class
        // comes from the current tab. The ?: branch is a lambda invoked immediately with ().
        mCurrentFlavor?.let {
            setFlavorClassToPosition(mCurrentFlavorClass, it)
        } ?: {
            setTargetedFlavorClass()
        }()

        // Attached last, so on the first setup the position set just above is applied without
        // going through this listener.
        view.findViewById<SeekBar>(R.id.flavor_seek_bar).setOnSeekBarChangeListener(seekBarChangeListener())
    }

    /**
     * Sets the seek bar to the flavor's position by matching names, then asks the presenter for
     * the flavor text.
     */
    fun setFlavorClassToPosition(
            flavorClass: ServerFlavorClass?,
            flavor: ServerFlavor
    ) {
        flavorClass?.let {
            val flavors = it.flavors
            flavors?.let {
                view.findViewById<SeekBar>(R.id.flavor_seek_bar).max = flavors.size
                // Matching is by name, not identity. A flavor at index 2 gives progress 3, and a
                // name not in the list gives -1 + 1 = 0.
                val position = flavors.indexOfFirst { mFlavor ->
                    {
                        mFlavor.name == flavor.name
                    }()
                } + 1
                view.findViewById<SeekBar>(R.id.flavor_seek_bar).progress = position
                val bootSourceString = activity.getString(R.string.boot_source_label)
                val bootableVolumeString = activity.getString(R.string.bootable_volume)
                mPresenter.getFlavorText(flavor, bootSourceString, bootableVolumeString)
            }
        }
    }

    fun flavorClassNameToResourceStringName(name: String?): String? {
        // Maps the raw class name to its display name, returning null for unknown names; addTab
        // then adds no tab.
        return ServersConstants.FlavorClass.getByRaxClass(name)?.displayName
    }

    fun addTab(title: String?) {
        val classDisplay = flavorClassNameToResourceStringName(title)
        classDisplay?.let {
            // The display name serves as both the tab tag and the indicator.
            val tabSpec = view.findViewById<TabHost>(R.id.flavor_tab_host).newTabSpec(it)
            tabSpec.setIndicator(it)

            tabSpec.setContent(DummyTabFactory(activity))
            view.findViewById<TabHost>(R.id.flavor_tab_host).addTab(tabSpec)
            //select the new tab if it belongs to the current flavor class
            mCurrentFlavorClass?.let { currentClass ->
                if (currentClass.name == title) {
                    // The tab just added is the last one, so tabCount - 1 selects it when its raw
                    // name equals the current class's name.
                    view.findViewById<TabHost>(R.id.flavor_tab_host).currentTab =
                            view.findViewById<TabHost>(R.id.flavor_tab_host).tabWidget.tabCount - 1
                }
            }
        }
    }

}
