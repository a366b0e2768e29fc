/*
 * MainActivity is the signed-in home screen. It hosts content fragments in a frame below a bottom
 * navigation bar and routes incoming ticket links and server events to the matching fragment. In
 * onCreate it shows the native layout, shows a sign-in toast, builds the tab bar from the account
 * type and the launch intent's boolean extras, and then shows a dialog. Each onResume redirects
 * dedicated accounts to another activity, opens any ticket link in the intent, and runs the shared
 * cached action. mSelectedItem, set while the bar is built, is the home tab that back presses
 * return to.
 */
package com.dalvilio.cloudmobile.authentication

import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlertDialog
import android.app.Fragment
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.dashboard.DashboardFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.ConsolidatedTicketsFragmentV2
import com.dalvilio.cloudmobile.app.features.monitoring.MonitoringFragment
import com.dalvilio.cloudmobile.app.features.notifications.NotificationsFragmentV2
import com.dalvilio.cloudmobile.app.features.support.fragments.SupportFragment
import com.dalvilio.cloudmobile.models.CachedAction
import com.dalvilio.cloudmobile.servers.OnServerCreatedListener
import com.dalvilio.cloudmobile.servers.ServersConstants
import com.dalvilio.cloudmobile.services.FabricService
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity
import com.dalvilio.cloudmobile.ui.ServerDetailFragment
import com.dalvilio.cloudmobile.ui.ServersListFragment

/**
 * Also acts as the listener for server-list selections and server creation, showing a
 * ServerDetailFragment for either.
 */
class MainActivity : AccountRequiredFragmentActivity(), ServersListFragment.OnServerSelectedListener, OnServerCreatedListener {
    private lateinit var navigation: BottomNavigationView
    /**
     * Set only when the tickets tab is removed from the bar. It makes buildBottomBar re-select the
     * monitoring tab and return early.
     */
    private var isFourTab = false
    /**
     * The tab treated as home. It stays null until buildBottomBar assigns it, and onBackPressed
     * switches back to it when the back stack is empty.
     */
    private var mSelectedItem: Int? = null
    private var rackspaceToolbar: android.widget.Toolbar? = null
    /**
     * Shared holder for an open-ticket request made while no account was present. onResume
     * executes it, and clearCachedAction drops it.
     */
    private val mCachedAction = CachedAction.getInstance()

    /**
     * Becomes "displayed" once onCreate shows the sign-in toast. It is forwarded as the
     * "Toast_value" extra when a dedicated account is redirected.
     */
    private var toast_value = " "

    /**
     * Chooses the menu and home tab, installs the selection listener, and then decides which tab,
     * if any, shows as checked. Selections made before the listener exists only mark a tab. The
     * re-selections at the end run after it is installed, so they also load that tab's fragment.
     */
    private fun buildBottomBar() {
        val account = account
        navigation = findViewById(R.id.navigation)
        // These four account types get their own menu, with tickets as the home tab.
        if (isFawsUser || isGCPUser || isAzureUser || isVMWareUser) {
            mTicketTabPosition = 0
            navigation.inflateMenu(R.menu.bottom_navigation_faws)
            mSelectedItem = R.id.tab_tickets
            navigation.selectedItemId = R.id.tab_tickets
        } else {
            // Full menu. The home tab comes from the first matching intent flag: pending ticket,
            // then notifications, then any alarm flag. For example, an intent with both
            // viewNotifications and viewOkAlarm picks notifications. With no flag set, the
            // dashboard is shown with the toolbar hidden.
            if ((this.application as RackspaceCloudApplication).isCloudNoTicket) {
                navigation.inflateMenu(R.menu.bottom_navigation)
                when {
                    isViewPendingTicket -> {
                        mSelectedItem = R.id.tab_tickets
                    }
                    isViewNotifications -> {
                        mSelectedItem = R.id.tab_notifications
                    }
                    isViewCriticalAlarm || isViewWarningAlarm || isViewOkAlarm -> {
                        mSelectedItem = R.id.tab_monitoring
                    }
                    else -> {
                        rackspaceToolbar?.visibility = View.GONE
                        supportFragmentTransfer(DashboardFragment.newInstance())
                        mSelectedItem = R.id.tab_tickets
                        navigation.selectedItemId = R.id.tab_tickets
                    }
                }
            } else {
                // Without a tickets tab the bar has four items, and monitoring becomes home.
                mTicketTabPosition = 0
                isFourTab = true
                navigation.inflateMenu(R.menu.bottom_navigation)
                navigation.menu.removeItem(R.id.tab_tickets)
                mSelectedItem = R.id.tab_monitoring
                navigation.selectedItemId = R.id.tab_monitoring
            }
        }
        // Every tap zeroes the label padding, makes items checkable again, shows the toolbar, logs
        // the tab, clears the back stack and swaps in a new fragment. An unknown item id returns
        // false, so that item is not marked selected.
        navigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                removePaddingFromNavigationItem()
                // Undoes the uncheckable state that the end of buildBottomBar may set, so the
                // tapped tab can show as checked.
                navigation.menu.setGroupCheckable(0, true, true)
                rackspaceToolbar?.visibility = View.VISIBLE
                when (item.itemId) {
                    R.id.tab_servers -> {
                        FabricService.getInstance().logCloudEvent("Cloud Servers Tab Viewed")
                        destroyBackStack()
                        val fragment: ServersListFragment = ServersListFragment.newInstance()
                        // Uses the account read when the bar was built, not one read at tap time.
                        fragment.account = account
                        supportFragmentTransfer(fragment)
                        return true
                    }
                    R.id.tab_tickets -> {
                        FabricService.getInstance().logCloudEvent("Cloud Tickets Tab Viewed")
                        destroyBackStack()
                        supportFragmentTransfer(ConsolidatedTicketsFragmentV2.newInstance())
                        return true
                    }
                    R.id.tab_notifications -> {
                        FabricService.getInstance().logCloudEvent("Cloud Notifications Tab Viewed")
                        destroyBackStack()
                        supportFragmentTransfer(NotificationsFragmentV2.newInstance())
                        return true
                    }
                    R.id.tab_support -> {
                        FabricService.getInstance().logCloudEvent("Cloud Support Tab Viewed")
                        destroyBackStack()
                        supportFragmentTransfer(SupportFragment.newInstance())
                        return true
                    }
                    R.id.tab_monitoring -> {
                        FabricService.getInstance().logCloudEvent("Cloud Monitoring Tab Viewed")
                        destroyBackStack()
                        supportFragmentTransfer(MonitoringFragment.newInstance())
                        return true
                    }
                }
                return false
            }
        })
        // Four-tab bars select monitoring. The four account types and dashboard-event launches
        // select the home tab, unless the support-view-dashboard flag is set. In that case, as in
        // every other case, the group is made uncheckable so no tab appears selected.
        if (isFourTab) {
            navigation.selectedItemId = mSelectedItem!!
            navigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
            return
        } else if (isFawsUser || isGCPUser || isAzureUser || isVMWareUser || isDashboardEventClick) {
            if (isSupportViewDashboard) {
                navigation.menu.setGroupCheckable(0, false, true)
            } else {
                navigation.selectedItemId = mSelectedItem!!
            }
        } else {
            navigation.menu.setGroupCheckable(0, false, true)
        }
        navigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }

    /**
     * Handles an ACTION_VIEW intent by opening the ticket whose id is the link's last segment.
     * That segment follows the last '#' if there is one, otherwise the last '/'. For example,
     * "x/tickets#123" gives "123" and "x/tickets/456" gives "456".
     */
    private fun goToTicketFromClickingLink() {
        val intent = intent
        if (Intent.ACTION_VIEW == intent.action) {
            // Clearing the action keeps later onResume calls on the same intent from reopening the
            // ticket.
            intent.action = null
            if (isCloudUser()) {
                val link: CharSequence = intent.data!!.toString()
                if (link.isNotEmpty()) {
                    val linkData = if (link.contains("#")) link.split("#") else link.split("/")
                    if (linkData.isNotEmpty()) {
                        FabricService.getInstance().logCloudEvent("Cloud Ticket Opened from Link")
                        processOpenTicketAction(this, linkData.last())
                    }
                }
            }
        }
    }

    /**
     * Returns false for dedicated accounts, and logs them out first with a message formatted with
     * their displayName user data. All other accounts return true.
     */
    private fun isCloudUser(): Boolean {
        val cloudApplication = application as RackspaceCloudApplication
        val account = account
        return if (cloudApplication.isDedicatedUser(account)) {
            val displayName = AccountManager.get(baseContext).getUserData(account, "displayName")
            val s = resources.getString(R.string.ticket_not_owned_by_user)
            val message = String.format(s, displayName)
            logOut(message)
            false
        } else {
            true
        }
    }

    /**
     * These getters read the current intent on each call, so they follow any intent stored by
     * onNewIntent. A missing extra counts as false.
     */
    private val isDashboardEventClick: Boolean
        get() = intent?.getBooleanExtra(PARAM_EVENT_CLICk, false) ?: false

    private val isSupportViewDashboard: Boolean
        get() = intent?.getBooleanExtra(PARAM_SUPPORT_VIEW_DASHBOARD, false) ?: false

    private val isViewCriticalAlarm: Boolean
        get() = intent?.getBooleanExtra(PARAM_VIEW_CRITICAL_ALARM, false) ?: false

    private val isViewNotifications: Boolean
        get() = intent?.getBooleanExtra(PARAM_VIEW_NOTIFICATIONS, false) ?: false

    private val isViewOkAlarm: Boolean
        get() = intent?.getBooleanExtra(PARAM_VIEW_OK_ALARM, false) ?: false

    private val isViewPendingTicket: Boolean
        get() = intent?.getBooleanExtra(PARAM_VIEW_PENDING_TICKET, false) ?: false

    private val isViewWarningAlarm: Boolean
        get() = intent?.getBooleanExtra(PARAM_VIEW_WARNING_ALARM, false) ?: false

    /**
     * Relies on the bar's first child being the menu view and each of its children being an item
     * view. It zeroes padding on every item's large label text.
     */
    private fun removePaddingFromNavigationItem() {
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until menuView.childCount) {
            val parent = menuView.getChildAt(i) as BottomNavigationItemView
            val item = parent.findViewById<View>(R.id.largeLabel)
            if (item is TextView) {
                item.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Must run before buildBottomBar, which changes the toolbar's visibility. Until this assigns
     * the toolbar, those changes are skipped.
     */
    private fun setupNativeView() {
        findViewById<View>(R.id.content_web_view).visibility = View.GONE
        findViewById<View>(R.id.content_frame).visibility = View.VISIBLE
        rackspaceToolbar = findViewById(R.id.toolbar)
        rackspaceToolbar?.visibility = View.VISIBLE
    }

    /**
     * Checks the application's current account, not this activity's account, before starting
     * DedicatedActivity.
     */
    private fun startDedicatedActivityIfDedicatedUser (Toast_value : String) {
        val cloudApplication = application as RackspaceCloudApplication
        val account = cloudApplication.getCurrentAccount()
        if (cloudApplication.isDedicatedUser(account)) {
            val intent = Intent(this, DedicatedActivity::class.java)
            intent.putExtra("Toast_value", Toast_value)
            startActivity(intent)
        }
    }

    fun clearCachedAction() {
        mCachedAction.clearOpenTicket()
    }

    /**
     * Passes the server URI under "server_detail_arg" and replaces the current fragment under the
     * tag "serverDetailsFragment".
     */
    fun goToServerDetails(serverUri: Uri) {
        val serverDetailFragment: Fragment = ServerDetailFragment()
        val args = Bundle()
        args.putParcelable("server_detail_arg", serverUri)
        serverDetailFragment.arguments = args
        replaceExistingFragment(serverDetailFragment, "serverDetailsFragment")
    }

    /**
     * With an empty back stack, a back press on any tab other than home switches to home instead
     * of leaving. Only on home, or with stacked fragments, does the default back behaviour run.
     */
    override fun onBackPressed() {
        val fm = fragmentManager
        if (fm.backStackEntryCount == 0) {
            val id = navigation.selectedItemId
            if (mSelectedItem == null || id != mSelectedItem) {
                navigation.selectedItemId = mSelectedItem!!
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * setupNativeView must come first so the toolbar exists when buildBottomBar changes its
     * visibility.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupNativeView()

        // Launches from a dashboard event skip the sign-in toast.
        if(account != null && !isDashboardEventClick ){
            toast_value = "displayed"
            val toast = Toast.makeText(applicationContext, "Signed in as " + account.name, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        buildBottomBar()
        showDecomissionPopup()
    }

    /**
     * Stores the new intent so that the next onResume's link handling and the flag getters see it.
     * The bar is not rebuilt here.
     */
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
    }

    /**
     * Order matters: a dedicated account is redirected before any ticket link is processed. The
     * cached action runs last.
     */
    override fun onResume() {
        super.onResume()

           startDedicatedActivityIfDedicatedUser(toast_value)
        goToTicketFromClickingLink()
        mCachedAction.execute(this)
    }

    /**
     * The detail URI is SERVERS_URI with the id appended, so id 42 gives ".../42". The new
     * server's admin password and the back target "serverListFragment" are passed along.
     */
    override fun onServerCreated(serverId: Int, adminPass: String) {
        val serverUri = ContentUris.withAppendedId(ServersConstants.SERVERS_URI, serverId.toLong())
        val serverDetailFragment: Fragment = ServerDetailFragment()
        val detailArgs = Bundle()
        detailArgs.putParcelable("server_detail_arg", serverUri)
        detailArgs.putString("com.dalvilio.cloudmobile.AdminPass", adminPass)
        detailArgs.putString("com.dalvilio.cloudmobile.ServerDetails.Back", "serverListFragment")
        serverDetailFragment.arguments = detailArgs
        replaceExistingFragment(serverDetailFragment, "serverDetailsFragment")
    }

    override fun onServerSelected(serverId: Int) {
        val serverUri = ContentUris.withAppendedId(ServersConstants.SERVERS_URI, serverId.toLong())
        goToServerDetails(serverUri)
    }

    /**
     * Updates the account button text, using an empty string when there is no account, and then
     * finishes this activity.
     */
    override fun onSwapAccount(account: Account?) {
        supportInvalidateOptionsMenu()
        if (account != null) {
            setAccountButtonText(account.name)
        } else {
            setAccountButtonText("")
        }
        finish()
    }

    /**
     * With an account, clears the back stack and posts the ticket view to the main thread so it
     * runs after the current callback. Without an account, it caches the ticket id on the given
     * activity's cached action and shows a not-logged-in toast.
     */
    fun processOpenTicketAction(mainActivity: MainActivity, ticketId: String) {
        val account = account
        if (account != null) {
            destroyBackStack()
            Handler(Looper.getMainLooper()).post(object : Runnable {
                public override fun run() {
                    val consolidatedTicketsFragmentV2 = ConsolidatedTicketsFragmentV2.newInstance()
                    val args = Bundle()
                    args.putString("PassedTicket", ticketId)
                    consolidatedTicketsFragmentV2.arguments = args
                    // Selecting the tab runs the listener, which loads a plain tickets fragment.
                    // The next line replaces it with the one carrying "PassedTicket".
                    navigation.selectedItemId = R.id.tab_tickets
                    supportFragmentTransfer(consolidatedTicketsFragmentV2)
                }
            })
        } else {
            mainActivity.mCachedAction.cacheOpenTicket(ticketId)
            Toast.makeText(mainActivity, mainActivity.resources.getString(R.string.ticket_click_link_not_logged_in), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shown on every onCreate. The dialog is cancelable, and its only button just dismisses it.
     */
    fun showDecomissionPopup() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        builder.setTitle(getString(R.string.decomissiontitle))
        builder.setMessage(getString(R.string.decomissionmessage))
        builder.setPositiveButton(android.R.string.yes,
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> })
        builder.show()
    }


    /**
     * Extra keys that the intent flag getters read, plus fragment names and the log tag.
     */
    companion object {
        val PARAM_VIEW_PENDING_TICKET = "viewPendingTicket"
        const val NAME_DETAILS = "details"
        const val NAME_SUPPORT_FRAGMENT = "supportFragment"
        val PARAM_VIEW_NOTIFICATIONS = "viewNotifications"
        val PARAM_EVENT_CLICk = "dashboardEventClick"
        val PARAM_SUPPORT_VIEW_DASHBOARD = "supportViewDashboard"
        val PARAM_VIEW_CRITICAL_ALARM = "viewCriticalAlarm"
        val PARAM_VIEW_WARNING_ALARM = "viewWarningAlarm"
        val PARAM_VIEW_OK_ALARM = "viewOkAlarm"
        var TAG = MainActivity::class.java.simpleName
        const val NAME_ALARM_DETAILS = "alarm_details"
    }
}
