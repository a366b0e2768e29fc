/*
 * Base for fragments that pass their view calls (toasts, snackbars, progress dialogs, keyboard
 * hiding) on to the BaseActivity hosting them. The activity reference is set in onAttach only when
 * the host is a BaseActivity and is cleared in onDetach. While it is null, every forwarding call
 * except the network check does nothing. onStart and onStop report the fragment to the New Relic
 * gesture observer. onResume compares the time since the app was last active with the
 * application's session time and logs out once that time has passed.
 */
package com.dalvilio.cloudmobile.app.features.base

import android.app.Application
import android.app.Fragment
import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.gestures.GestureObserver
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication

@Instrumented
abstract class BaseFragment : Fragment(), BaseMvpView, TraceFieldInterface {

    /**
     * Holds the trace the New Relic agent hands in through _nr_setTrace; this class never reads
     * it.
     */
    @JvmField
    var _nr_trace: Trace?  = null

    override fun _nr_setTrace(nr_trace: Trace?) {
        try {
            _nr_trace = nr_trace
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        GestureObserver.getInstance().onActivityOrFragmentStarted(this)
    }

    override fun onStop() {
        super.onStop()
        GestureObserver.getInstance().onActivityOrFragmentStopped(this)
    }

    @JvmField
    var mBaseActivity: BaseActivity? = null

    val baseActivity: BaseActivity?
        get() = mBaseActivity

    override fun hideKeyboard(view: View?) {
        mBaseActivity?.hideKeyboard(view)
    }

    override fun hideProgressDialog() {
        mBaseActivity?.hideProgressDialog()
    }

    override fun isNetworkConnected(): Boolean {
        return mBaseActivity!!.isNetworkConnected()
    }

    /**
     * The reference is kept only for BaseActivity hosts, so a fragment hosted by any other
     * activity leaves it null and ignores forwarded calls.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseActivity) {
            mBaseActivity = context
        }
    }

    override fun onDetach() {
        mBaseActivity = null
        super.onDetach()
    }

    /**
     * Session timeout check run on each resume.
     */
    override fun onResume() {
        super.onResume()
        val application: Application? = mBaseActivity?.application
        val rackspaceApplication: RackspaceCloudApplication? = application as? RackspaceCloudApplication
        val lastActiveTime = RackspaceCloudApplication.getLastActiveTime()
        // The last active time is read before it is reset, so the check below uses the value from
        // before this resume.
        RackspaceCloudApplication.resetLastActiveTime()
        val currentTime = System.currentTimeMillis()
        // Example: last active at 1,000, now 601,000 and session time 300,000 give 600,000 >
        // 300,000, so the user gets the timeout toast and is logged out; a null or foreign
        // Application skips the check.
        if (rackspaceApplication != null && currentTime - lastActiveTime > rackspaceApplication.getSessionTime()) {
            showToast(R.string.session_time_out)
            mBaseActivity?.doLogout()
        }
    }

    override fun showProgressDialog() {
        mBaseActivity?.showProgressDialog()
    }

    override fun showSnackbar(@StringRes message: Int) {
        mBaseActivity?.showSnackbar(message)
    }

    override fun showToast(@StringRes message: Int, toastLength: Int) {
        mBaseActivity?.showToast(message, toastLength)
    }
}
