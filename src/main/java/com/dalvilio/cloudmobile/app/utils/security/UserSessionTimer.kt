/*
 * Tracks user inactivity and sends a local warning broadcast, then a timeout broadcast, once the
 * configured delays have passed since the last refresh. sessionRefresh posts a reset onto the
 * handler, which records the refresh time and schedules two delayed messages, and handleMessage
 * turns each message code into its broadcast. Screen-off cancels the pending messages, and
 * screen-on reschedules them from the elapsed time, firing at once any that are already overdue.
 * updateTimeoutSetting must run before refreshing, since both delays start at zero.
 */
package com.dalvilio.cloudmobile.app.utils.security

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager


/**
 * The receiver is registered with the given context on construction, and nothing in this class
 * unregisters it.
 */
class UserSessionTimer(private val mContext: Context) : BroadcastReceiver(), Handler.Callback {
    /**
     * elapsedRealtime includes time spent asleep, so time with the screen off still counts toward
     * the timeout.
     */
    private var mLastSessionRefresh: Long = 0
    /**
     * The handler is bound to the constructing thread's looper, so that thread needs one and all
     * timer messages run on it.
     */
    private val mHandler: Handler = Handler( this)

    init {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        mContext.registerReceiver(this, filter)
    }

    /**
     * Codes other than the two session codes are ignored.
     */
    private fun handleMessage(code: Int) {
        if (code == SESSION_TIMEOUT_WARNING_MESSAGE_CODE) {
            LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(Intent(SESSION_TIMEOUT_WARNING_ACTION))
        } else if (code == SESSION_TIMEOUT_MESSAGE_CODE) {
            LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(Intent(SESSION_TIMEOUT_ACTION))
        }
    }

    private fun resetSessionTimer() {
        mLastSessionRefresh = SystemClock.elapsedRealtime()
        // Clearing first keeps at most one message of each kind pending.
        mHandler.removeMessages(SESSION_TIMEOUT_WARNING_MESSAGE_CODE)
        mHandler.removeMessages(SESSION_TIMEOUT_MESSAGE_CODE)
        mHandler.sendEmptyMessageDelayed(SESSION_TIMEOUT_WARNING_MESSAGE_CODE, SESSION_TIMEOUT_WARNING)
        mHandler.sendEmptyMessageDelayed(SESSION_TIMEOUT_MESSAGE_CODE, SESSION_TIMEOUT)
    }

    /**
     * Compares against the warning delay, not the full timeout: with a 300000 ms warning, 310000
     * ms after a refresh this returns false although the timeout has not fired yet.
     */
    fun isSessionActive(): Boolean {
        return SystemClock.elapsedRealtime() - mLastSessionRefresh < SESSION_TIMEOUT_WARNING
    }

    fun sessionRefresh(){
        // Posting runs the reset on the handler's thread, so callers on any thread touch the
        // refresh time and queue only there.
        mHandler.post(object : Runnable {
            override fun run() {
                resetSessionTimer()
            }
        })
    }

    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action == Intent.ACTION_SCREEN_OFF) {
            // The refresh time is left untouched so that screen-on can measure the whole elapsed
            // time.
            mHandler.removeMessages(SESSION_TIMEOUT_WARNING_MESSAGE_CODE)
            mHandler.removeMessages(SESSION_TIMEOUT_MESSAGE_CODE)
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            // With a 300000 ms warning and 360000 ms timeout, turning the screen on 320000 ms
            // after a refresh sends the warning at once and schedules the timeout in 40000 ms.
            val sessionTime = SystemClock.elapsedRealtime() - mLastSessionRefresh
            mHandler.removeMessages(SESSION_TIMEOUT_WARNING_MESSAGE_CODE)
            if (sessionTime < SESSION_TIMEOUT_WARNING) {
                mHandler.sendEmptyMessageDelayed(SESSION_TIMEOUT_WARNING_MESSAGE_CODE,
                    SESSION_TIMEOUT_WARNING - sessionTime)
            } else {
                handleMessage(SESSION_TIMEOUT_WARNING_MESSAGE_CODE)
            }
            mHandler.removeMessages(SESSION_TIMEOUT_MESSAGE_CODE)
            if (sessionTime < SESSION_TIMEOUT) {
                mHandler.sendEmptyMessageDelayed(SESSION_TIMEOUT_MESSAGE_CODE, SESSION_TIMEOUT - sessionTime)
            } else {
                handleMessage(SESSION_TIMEOUT_MESSAGE_CODE)
            }
        }
    }

    /**
     * Returning true marks the message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        handleMessage(msg.what)
        return true
    }

    companion object {
        /**
         * Zero until updateTimeoutSetting runs, in which case a refresh fires both messages almost
         * immediately.
         */
        var SESSION_TIMEOUT_WARNING: Long = 0
        var SESSION_TIMEOUT: Long = 0
        var SESSION_TIMEOUT_WARNING_ACTION = "action.SESSION_TIMEOUT_WARNING"
        var SESSION_TIMEOUT_ACTION = "action.SESSION_TIMEOUT"

        var SESSION_TIMEOUT_WARNING_MESSAGE_CODE = 1001
        var SESSION_TIMEOUT_MESSAGE_CODE = 1002

        /**
         * The setting is in milliseconds, and the timeout follows one minute later, so 300000
         * gives a timeout of 360000.
         */
        fun updateTimeoutSetting(settings: Long) {
            SESSION_TIMEOUT_WARNING = settings
            //User has additional minute after alert
            SESSION_TIMEOUT = SESSION_TIMEOUT_WARNING + 60000
        }
    }
}
