/*
 * The support tab's screen. onCreate builds the SupportPresenter, and onCreateView inflates the
 * layout, gives each row its own listener object built with this fragment, starts the
 * support-number download and logs the display event. Each onClick method then opens an activity,
 * swaps this fragment for another on the back stack, or shows a dialog. onClickCallRackspace reads
 * whatever numbers SupportService holds when it is tapped, unless the host is a DedicatedActivity,
 * which shows its own call page instead.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.support.SupportService
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.support.Presenter.SupportPresenter
import com.dalvilio.cloudmobile.app.features.support.view.SupportViewOnClickActions
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.analytics.Events
import com.dalvilio.cloudmobile.authentication.DedicatedActivity
import com.dalvilio.cloudmobile.authentication.MainActivity
import com.dalvilio.cloudmobile.support.SupportNumberListAdapter
import com.dalvilio.cloudmobile.ui.AboutActivity

/**
 * The support tab: view dashboard, system status, manage account, feedback, about and call support.
 */
class SupportFragment : BaseFragment(), SupportViewOnClickActions {

    /**
     * Set in onCreate, so it is ready before onCreateView runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: SupportPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SupportPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_support, container, false)
        // The title is skipped when the host has no action bar.
        activity.actionBar?.title = getString(R.string.support_title_txt)
        view.findViewById<View>(R.id.support_view_dashboard_tv).setOnClickListener(SupportViewDashboardClickListener(this))
        view.findViewById<View>(R.id.support_system_status_tv).setOnClickListener(SupportSystemStatusClickListener(this))
        view.findViewById<View>(R.id.support_manage_account_tv).setOnClickListener(SupportUserProfileClickListener(this))
        view.findViewById<View>(R.id.support_feedback_tv).setOnClickListener(SupportFeedbackClickListener(this))
        view.findViewById<View>(R.id.support_about_tv).setOnClickListener(SupportAboutClickListener(this))
        view.findViewById<View>(R.id.call_rackspace_btn).setOnClickListener(SupportCallRackspaceClickListener(this))

        // The count goes up before the asynchronous download starts, so EspressoIdling.isIdle
        // reports busy until something calls decrement.
        EspressoIdling.increment()
        // The listener gets this fragment, the call divider and the root view, so it can change
        // them when the download ends.
        SupportService.downloadSupportNumbers(activity,
                SupportNumbersDownloadListener(this, view.findViewById(R.id.call_rackspace_divider), view))
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_DISPLAYED)
        return view
    }

    override fun onClickViewDashboard() {
        val intent = Intent(activity, MainActivity::class.java)
        // Both extras are read by MainActivity, which is started in place of this screen's host
        // content.
        intent.putExtra(MainActivity.PARAM_SUPPORT_VIEW_DASHBOARD, true)
        intent.putExtra(MainActivity.PARAM_EVENT_CLICk, true)
        startActivity(intent)
    }

    override fun onClickSystemStatus() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_SYSTEM_STATUS_DISPLAYED)
        val uri = Uri.parse(RackspaceCloudApplication.getAuthUri())
        val statusUrl = uri.scheme + "://" + uri.encodedAuthority + getString(R.string.support_system_status_path)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(statusUrl)))
    }

    override fun onClickManageAccount() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_SHOW_MANAGE_ACCOUNT)
        // Replaces the fragment in this fragment's own container, and the back-stack entry lets
        // Back return to the support list.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit)
                .replace(id, SupportManageAccountFragment.newInstance())
                .addToBackStack(null)
                .commit()
    }

    override fun onClickFeedback() {
        // The cast throws if the application is of another class. The body below uses "N/A" when
        // there is no current account.
        val app = activity.application as RackspaceCloudApplication
        // Same content as the dashboard's feedback: account name, tenant id, user id, e-mail, version.
        val emailBody = String.format(
                resources.getString(R.string.feedback_email_body),
                app.currentAccount?.name ?: "N/A",
                Constants.getTenantId(activity, app.currentAccount),
                Constants.getUserId(activity, app.currentAccount),
                Constants.getKeyUserEmail(activity, app.currentAccount),
                "8.0.6"
        )
        val intent = Intent(Intent.ACTION_VIEW)
        // A mailto: URI with ACTION_VIEW limits the choice to mail apps, and the recipient goes in
        // EXTRA_EMAIL as an array.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.feedback_email_address)))
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.dashboard_feedback))
        intent.putExtra(Intent.EXTRA_TEXT, emailBody)
        // startActivity throws ActivityNotFoundException when no app takes mailto:, and a toast is
        // shown in that case; the event is logged before the attempt.
        try {
            Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_GIVE_FEEDBACK_DISPLAYED)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.settings_fragment_app_feedback_no_supported_apps_error_txt,
                    Toast.LENGTH_LONG).show()
        }
    }

    override fun onClickAbout() {
        startActivity(Intent(activity, AboutActivity::class.java))
    }

    override fun onClickCallRackspace() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_CALL_RACKSPACE_DISPLAYED)
        // A dedicated user's call support is the portal's page, shown as the host shows its other portal pages.
        (activity as? DedicatedActivity)?.run {
            // For a DedicatedActivity host, the portal web view is prepared and shown in place of
            // the dialog.
            showInProgress()
            isNativeView = false
            configureWebView()
            // This return leaves onClickCallRackspace itself, because run is inline, so the dialog
            // below is built only for other hosts.
            return goToCallSupportView(findViewById(R.id.content_web_view))
        }
        // The same list backs the adapter and the click handler, so which indexes the row tapped.
        val numbers = SupportService.supportNumbers
        val adapter = SupportNumberListAdapter(activity, R.layout.support_number_list_item, numbers)
        AlertDialog.Builder(activity)
                .setTitle(R.string.support_call_dialog_title_txt)
                .setAdapter(adapter) { dialog, which ->
                    Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_CALL_SUPPORT_SELECTED)
                    // The dialog is closed before the dialer opens.
                    dialog.dismiss()
                    val number = numbers[which]
                    // Country code and number are joined and spaces removed, e.g. "44" and "20
                    // 1234 5678" give "tel:442012345678"; ACTION_DIAL only fills in the dialer.
                    startActivity(Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + (number.mCountryCode + number.mPhoneNumber).replace(" ", ""))))
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, null)
                .show()
    }

    companion object {
        /**
         * Lets Java callers write SupportFragment.newInstance().
         */
        @JvmStatic
        fun newInstance(): SupportFragment = SupportFragment()
    }
}
