/*
 * Runs the summary screen of a step-by-step server creation flow. It keeps one CloudServer.Server
 * and passes it to the region, image, flavor and SSH key picker fragments. On every resume it
 * redraws the steps from that server's fields, and each row becomes clickable only once the step
 * before it has a value. When a flavor is set, the presenter decides which optional sections to
 * reveal through the show* callbacks, and their switches write back into the same server. The
 * create button hands the server to the presenter, which answers through successMessage or
 * showFailureMessage.
 */
package com.dalvilio.cloudmobile.app.features.server.create.create

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.datamanager.ServerDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.server.create.flavor.ServerCreateFlavorFragment
import com.dalvilio.cloudmobile.app.features.server.create.image.ServerCreateImageTypeFragment
import com.dalvilio.cloudmobile.app.features.server.create.region.ServerCreateRegionFragment
import com.dalvilio.cloudmobile.app.features.server.create.region.sshKey.ServerCreateSSHListFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.servers.ServersConstants
import com.dalvilio.cloudmobile.widget.AppTextView

/**
 * Implements ServerCreateFragmentView so the presenter can reveal optional sections and report the
 * create outcome back to this screen.
 */
class ServerCreateFragment : BaseFragment(), ServerCreateFragmentView {

    /**
     * Whether the advanced options list is expanded. It starts collapsed and flips on each tap of
     * its header.
     */
    private var mShowConfigOptions: Boolean = false
    /**
     * The server being built. It starts empty and may be replaced from the arguments in onCreate.
     * Every picker and the final create call read this same field.
     */
    private var mCloudServer : CloudServer.Server = CloudServer.Server()

    /**
     * Set in onCreateView. The show* callbacks and updateUI look views up through it, so they must
     * not run before the view exists.
     */
    private lateinit var mRootView : View

    private lateinit var mPresenter: ServerCreateFragmentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The server is kept in the arguments too, so a restored summary gets its choices back.
            mCloudServer = it.getParcelable(CREATE_SERVER_INFO) ?: mCloudServer
            // Runs after the parcel is read, so the name argument overwrites any name the
            // parcelled server carried. A missing key gives null.
            mCloudServer.name = it.getString(CREATE_SERVER_NAME)
            it.putParcelable(CREATE_SERVER_INFO, mCloudServer)
        }
    }

    /**
     * Builds a new repository, data manager and presenter each time the view is created. Only the
     * region row gets a listener here; the image and flavor rows are wired in updateUI once the
     * step before them is done.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_server_create_fragment, container, false)

        val mServerRepositoryImpl = ServerRepositoryImpl(activity)
        val mServerDataManagerImpl = ServerDataManagerImpl(activity, mServerRepositoryImpl)

        mPresenter = ServerCreateFragmentPresenterImpl(this, mServerDataManagerImpl)

        mRootView = view
        mRootView.findViewById<RelativeLayout>(R.id.region_ll).setOnClickListener(setOnRegionClick())

        view.findViewById<Button>(R.id.server_create_btn).setOnClickListener {
            attemptCreateServer()
        }
        return view
    }

    override fun onDestroy() {
        // Detaching in onDestroy rather than onDestroyView keeps the presenter attached while this
        // fragment sits on the back stack under a picker.
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Also runs when a picker is popped off the back stack, so whatever it stored on the
        // server is drawn without any extra callback.
        updateUI()
    }

    override fun onStart() {
        super.onStart()
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.create_server)
    }

    private fun attemptCreateServer() {
        mPresenter.attemptCreateServer(mCloudServer)
    }

    /**
     * Replaces the content of R.id.frameLayout and adds the transaction to the back stack, so Back
     * returns to this summary and calls onResume again. The same animators are used for the
     * forward and the pop transitions.
     */
    private fun openFragment(fragment: Fragment, tag: String) {
        val ft = fragmentManager.beginTransaction()
        ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        ft.replace(R.id.frameLayout, fragment, tag)
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * The listener reads mCloudServer at click time, so the picker always gets the current server,
     * even if the field was replaced after wiring.
     */
    private fun setOnFlavorClick() : View.OnClickListener {
        return View.OnClickListener {
            openFragment(ServerCreateFlavorFragment.newInstance(mCloudServer), ServerCreateFlavorFragment.TAG)
        }
    }

    private fun setOnImageClick() : View.OnClickListener {
        return View.OnClickListener {
            openFragment(ServerCreateImageTypeFragment.newInstance(mCloudServer), ServerCreateImageTypeFragment.TAG)
        }
    }

    private fun setOnRegionClick() : View.OnClickListener {
        return View.OnClickListener {
            openFragment(ServerCreateRegionFragment.newInstance(mCloudServer), ServerCreateRegionFragment.TAG)
        }
    }

    /**
     * Shows the header and installs a toggle. Each tap flips mShowConfigOptions, swaps the caret
     * between up and down, and shows or hides the options list to match.
     */
    override fun showAdvancedOptions() {
        mRootView.findViewById<RelativeLayout>(R.id.adv_options_header_rl).visibility = View.VISIBLE
        mRootView.findViewById<RelativeLayout>(R.id.adv_options_header_rl).setOnClickListener {
            mShowConfigOptions = !mShowConfigOptions

            if(mShowConfigOptions) {
                mRootView.findViewById<ImageView>(R.id.adv_options_expand_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_up_caret_img_2018))
                mRootView.findViewById<LinearLayout>(R.id.adv_options_ll).visibility = View.VISIBLE
            } else {
                mRootView.findViewById<ImageView>(R.id.adv_options_expand_iv).setImageDrawable(resources.getDrawable(R.drawable.ic_down_caret_img_2018))
                mRootView.findViewById<LinearLayout>(R.id.adv_options_ll).visibility = View.GONE
            }
        }
    }

    /**
     * The switch's starting position is never copied into the server. The field changes only when
     * the user flips the switch.
     */
    override fun showAutoBackupOption() {
        mRootView.findViewById<RelativeLayout>(R.id.auto_backups_rl).visibility = View.VISIBLE
        mRootView.findViewById<Switch>(R.id.auto_backups_switch).setOnCheckedChangeListener { _, isChecked ->
            mCloudServer.isAutoBackupEnabled = isChecked
        }
    }

    /**
     * Same pattern as auto backup: only a change of the switch writes isAutoUpdateEnabled.
     */
    override fun showAutoUpdateOption() {
        mRootView.findViewById<RelativeLayout>(R.id.auto_updates_rl).visibility = View.VISIBLE
        mRootView.findViewById<Switch>(R.id.auto_updates_switch).setOnCheckedChangeListener { _, isChecked ->
            mCloudServer.isAutoUpdateEnabled = isChecked
        }
    }

    override fun showBackupDescText() {
        mRootView.findViewById<TextView>(R.id.auto_back_desc_tv).visibility = View.VISIBLE
    }

    /**
     * Public so the host screen can ask before leaving. setCancelable(false) means Back or an
     * outside tap can't close it, so the user must pick Cancel or Discard.
     */
    fun showDiscardDialog() {
        val alertDialogBuilder = AlertDialog.Builder(activity)

        val messageText = SpannableString(resources.getText(R.string.server_create_discard_dialog_desc_txt))
        // Colors the whole message, from index 0 to its length, with the primary text color.
        messageText.setSpan(ForegroundColorSpan(resources.getColor(R.color.primaryTextColor)), 0, messageText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        alertDialogBuilder.setMessage(messageText)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setNegativeButton(resources.getText(R.string.global_dialog_cancel_btn_txt))
        { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        alertDialogBuilder.setPositiveButton(resources.getText(R.string.ct_ticket_discard_dialog_btn_txt)) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // Discard finishes with RESULT_CANCELED and no intent, so the caller gets no server
            // id.
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
            Analytics.logEvent(activity?.application, "Servers.Add New Discarded")
        }

        val alert = alertDialogBuilder.create()
        // Sets the dialog window's background color before it is shown.
        alert.window.setBackgroundDrawableResource(R.color.theme_white_statusBarBlack)
        alert.show()
    }

    /**
     * The activity stays open and the server keeps its choices, so the user can try creating
     * again.
     */
    override fun showFailureMessage(errorMessage: String?) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
        Analytics.logEvent(activity?.application, "Servers.Add New Failed")
    }

    /**
     * Like the other option rows, isMonitoringEnabled is set only when the switch changes.
     */
    override fun showInstallMonitoringOption() {
        mRootView.findViewById<RelativeLayout>(R.id.monitoring_rl).visibility = View.VISIBLE
        mRootView.findViewById<Switch>(R.id.monitoring_switch).setOnCheckedChangeListener { _, isChecked ->
            mCloudServer.isMonitoringEnabled = isChecked
        }
    }

    override fun showPatchingText() {
        mRootView.findViewById<TextView>(R.id.patching_label_tv).visibility = View.VISIBLE
    }

    /**
     * Shows the SSH key row. The chosen key name is written into it only when it is non-null and
     * non-empty; otherwise the value label keeps the visibility it already had.
     */
    override fun showSSHSection() {
        mRootView.findViewById<RelativeLayout>(R.id.ssh_key_rl).visibility = View.VISIBLE

        if(mCloudServer.sshKeyName != null && mCloudServer.sshKeyName!!.isNotEmpty()) {
            mRootView.findViewById<RelativeLayout>(R.id.ssh_key_rl).findViewById<TextView>(R.id.ssh_key_value_tv).visibility = View.VISIBLE
            mRootView.findViewById<RelativeLayout>(R.id.ssh_key_rl).findViewById<TextView>(R.id.ssh_key_value_tv).text = mCloudServer.sshKeyName
        }

        // Opens the SSH key picker with the current server, in the same way as the other step
        // rows.
        mRootView.findViewById<RelativeLayout>(R.id.ssh_key_rl).setOnClickListener {
            openFragment(ServerCreateSSHListFragment.newInstance(mCloudServer), ServerCreateSSHListFragment.TAG)
        }
    }

    override fun successMessage(regionVirtual: Boolean?, newServerAdminPass: String?, newServerId: String) {
        // regionVirtual must not be null, because the !! throws otherwise. Only when it is true is
        // the admin password dialog shown and the activity finished. When it is false, the result
        // with the new server id is set and the activity finishes right away.
        if (regionVirtual!!) {
            val builder = AlertDialog.Builder(activity, R.style.alertdialog)

            // Inflated with no parent, because the builder's setView attaches the layout to the
            // dialog.
            val inflater: LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout:View = inflater.inflate(R.layout.layout_server_create_show_admin_pwd, null)
            builder.setView(layout)
            builder.setCancelable(false)
            // Hands the new server's id and admin password to whoever started the wizard.
            val result = Intent().putExtra(ServersConstants.EXTRA_SERVER_RS_ID, newServerId).putExtra(ServersConstants.EXTRA_ADMIN_PASS, newServerAdminPass)

            val adminPassTv: AppTextView = layout.findViewById(R.id.admin_pass_tv)
            adminPassTv.text = newServerAdminPass

            // Copy puts the password on the clipboard as plain text, then closes the dialog and
            // finishes like Dismiss.
            builder.setPositiveButton(resources.getText(R.string.global_dialog_copy_btn_txt)) { dialog: DialogInterface, _: Int ->
                val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Your admin pass for the new server", newServerAdminPass)
                clipboard.primaryClip = clip
                dialog.dismiss()
                activity.setResult(Activity.RESULT_OK, result)
                activity.finish()
            }
            builder.setNegativeButton(resources.getText(R.string.global_dialog_dismiss_btn_txt))
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                activity.setResult(Activity.RESULT_OK, result)
                activity.finish()
            }
            builder.create().show()
        } else {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(ServersConstants.EXTRA_SERVER_RS_ID, newServerId))
            activity.finish()
        }
        // Reached in both branches. In the dialog branch the success event is logged as soon as
        // the dialog is shown, before the user presses a button.
        val params:HashMap<String,String> = hashMapOf()
        params["serverId"] = newServerId
        Analytics.logEvent(activity?.application, "Servers.Add New Success", params)
    }

    // Marks the completed steps (region, image, flavor) and enables the next one
    private fun updateUI() {
        // Tint for the icon and label of the step that becomes available next.
        val tintColor = ContextCompat.getColor(activity, R.color.global_tint_color_2018)

        // A region marks step 1 done and wires the image row. For example, name "east" and
        // fullName "East Zone" display as "east (East Zone)". There is no else branch, so a region
        // that was cleared leaves the last drawn state on screen.
        mCloudServer.region?.let {
            mRootView.findViewById<TextView>(R.id.region_value_tv).text = mCloudServer.region?.name + " (" + mCloudServer.region?.fullName + ")"

            mRootView.findViewById<TextView>(R.id.region_tv).visibility = View.GONE
            // == true treats a null isRegionVirtual as false, so an unknown kind gets the on-metal
            // label.
            mRootView.findViewById<TextView>(R.id.region_desc_tv).setText(if (mCloudServer.isRegionVirtual == true) R.string.virtual_server else R.string.onmetal_server)

            mRootView.findViewById<RelativeLayout>(R.id.image_ll).setOnClickListener(setOnImageClick())

            mRootView.findViewById<ImageView>(R.id.server_create_step1_iv).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_2018))
            mRootView.findViewById<ImageView>(R.id.server_create_step2_iv).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)

            mRootView.findViewById<TextView>(R.id.image_tv).setTextColor(tintColor)
        }

        // The image step counts as done when osType alone is set. Its description shows
        // serverImage's name, which may be null.
        if (mCloudServer.osType != null) {
            mRootView.findViewById<TextView>(R.id.image_value_tv).text = mCloudServer.osType?.displayName

            mRootView.findViewById<TextView>(R.id.image_desc_tv).text = mCloudServer.serverImage?.name

            mRootView.findViewById<TextView>(R.id.image_tv).visibility = View.GONE
            mRootView.findViewById<ImageView>(R.id.server_create_step2_iv).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_2018))
            mRootView.findViewById<ImageView>(R.id.server_create_step3_iv).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)

            mRootView.findViewById<TextView>(R.id.flavor_tv).setTextColor(tintColor)

            mRootView.findViewById<RelativeLayout>(R.id.flavor_ll).setOnClickListener(setOnFlavorClick())
        } else {
            mRootView.findViewById<TextView>(R.id.image_value_tv).text = null

            mRootView.findViewById<TextView>(R.id.image_desc_tv).text = getString(R.string.choose_server_image_and_os)

            mRootView.findViewById<TextView>(R.id.image_tv).visibility = View.VISIBLE
            mRootView.findViewById<ImageView>(R.id.server_create_step2_iv).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ct_ticket_create_step2))
        }

        // A set flavor completes step 3, which is the point where advanced options are checked and
        // creating becomes possible.
        if (mCloudServer.flavor != null) {
            mRootView.findViewById<TextView>(R.id.flavor_value_tv).text = mCloudServer.flavor?.name

            // Fills the description with vcpus, RAM and disk. RAM goes through getMbRamString as
            // whole megabytes, and a null ram passes null for that slot.
            mRootView.findViewById<TextView>(R.id.flavor_desc_tv).text =
                    String.format(resources.getString(R.string.server_create_flavor_desc_txt,
                            mCloudServer.flavor?.vcpus, mCloudServer.flavor?.ram?.let {
                        ServersConstants.getMbRamString(it.toInt()) }, mCloudServer.flavor?.disk))

            mRootView.findViewById<TextView>(R.id.flavor_tv).visibility = View.GONE
            mRootView.findViewById<ImageView>(R.id.server_create_step3_iv).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_2018))

            // Asks the presenter about advanced options only when osType is set, passing its code
            // and the chosen image's config options.
            mCloudServer.osType?.let{mPresenter.shouldShowAdvancedOptions(it.code, mCloudServer.serverImage?.configOptions)}

            // The create button is shown only in this branch. The else branch never hides it.
            view!!.findViewById<Button>(R.id.server_create_btn).visibility  = View.VISIBLE
        } else {
            mRootView.findViewById<TextView>(R.id.flavor_value_tv).text = null

            mRootView.findViewById<TextView>(R.id.flavor_tv).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.flavor_desc_tv).text = getString(R.string.choose_server_flavor_class_and_flavor)
            mRootView.findViewById<ImageView>(R.id.server_create_step3_iv).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ct_ticket_create_step3))
        }
    }

    companion object {
        /**
         * Canonical class name, usable as a fragment tag.
         */
        val TAG: String = ServerCreateFragment::class.java.canonicalName
        const val CREATE_SERVER_NAME = "server_name"
        const val CREATE_SERVER_REGION = "rackspace.cloudmobile.CREATE_SERVER_REGION"
        const val CREATE_SERVER_INFO = "rackspace.cloudmobile.CREATE_SERVER_INFO"

        /**
         * Puts only the name into the arguments. onCreate later adds the server under
         * CREATE_SERVER_INFO.
         */
        @JvmStatic
        fun newInstance(serverName: String): ServerCreateFragment{
            val fragment = ServerCreateFragment()
            val bundle = Bundle()
            bundle.putString(CREATE_SERVER_NAME, serverName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
