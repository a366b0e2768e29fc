/*
 * Builds the no-permission screen. onCreateView passes this fragment to the back and more-info
 * click listeners, and onResume sets the action bar title. showPopUp reuses a generic alert
 * layout, puts the device-permission title and message into it, and lets its OK button dismiss the
 * dialog.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import org.jetbrains.anko.wrapContent

/**
 * Shown instead of the device list when the user's permission does not allow picking devices
 * for a Dedicated Hosting ticket: a message, a button back to the create screen and one that
 * explains why.
 */
class NoDevicePermissionFragment : BaseFragment() {

    companion object {
        val TAG: String = NoDevicePermissionFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(): NoDevicePermissionFragment = NoDevicePermissionFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_ct_ticket_no_device_permission, container, false)
        view.findViewById<View>(R.id.no_device_permission_back_btn).setOnClickListener(NoDevicePermissionBackClickListener(this))
        view.findViewById<View>(R.id.no_device_permission_more_btn).setOnClickListener(NoDevicePermissionPopUpClickListener(this))
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.ct_ticket_create_devices_dialog_title_txt)
    }

    fun showPopUp() {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.observer_role, null)
        val alertDialog = AlertDialog.Builder(activity).setView(dialogView).create()
        // The transparent window background lets only the inflated layout's own background show
        // around the content. The window exists once create() has run.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<AppCompatTextView>(R.id.permissions_tv).setText(R.string.ct_ticket_no_device_permission_title_txt)
        dialogView.findViewById<AppCompatTextView>(R.id.alert_message_tv).setText(R.string.ct_ticket_no_device_permission_message_txt)
        // The listener gets the dialog itself so it can dismiss it.
        dialogView.findViewById<TextView>(R.id.ok_button).setOnClickListener(PopUpDismissClickListener(alertDialog))
        alertDialog.show()
        // The size is set after show(), because the dialog window applies its own layout when it
        // is shown. 270 dp is converted to pixels; for example, it becomes 810 px at density 3.0.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270f, activity.resources.displayMetrics).toInt()
        alertDialog.window!!.setLayout(width, wrapContent)
    }
}
