/*
 * Fetches the support phone list with a GET on the shared Volley queue, parses the reply into
 * SupportNumber objects, sorts them and stores the result before handing it to the callback.
 */
package com.dalvilio.cloudmobile.app.data.remote.support

import android.content.Context
import android.net.Uri
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.models.SupportNumber
import org.json.JSONObject

/**
 * Downloads the support phone numbers, {api root}/support/phone-numbers, and keeps the last list.
 * A failed download reports an empty list.
 */
object SupportService {

    interface SupportNumbersCallbackInterface {
        fun onDownloadFinished(numbersList: ArrayList<SupportNumber>)
    }

    /** The numbers of the last download, sorted with SupportNumber.complicatedSort. */
    var supportNumbers: ArrayList<SupportNumber> = ArrayList()

    fun getSupportNumbersUrl(): String {
        // Built from the identity address the same way as getApiRoot, keeping only scheme and
        // authority, then adding the fixed path.
        val uri = Uri.parse(RackspaceCloudApplication.getAuthUri())
        return uri.scheme + "://" + uri.encodedAuthority + "/support/phone-numbers"
    }

    fun downloadSupportNumbers(context: Context, callback: SupportNumbersCallbackInterface) {
        val application = context.applicationContext as RackspaceCloudApplication
        val request = StringRequest(Request.Method.GET, getSupportNumbersUrl(), Response.Listener { response ->
            val numbers = ArrayList<SupportNumber>()
            val array = JSONObject(response).optJSONArray("phoneNumbers")
            // A reply without phoneNumbers makes optJSONArray return null, so the loop runs zero
            // times and an empty list is stored; the !! below cannot fail, because the loop runs
            // only when the array exists.
            for (i in 0 until (array?.length() ?: 0)) {
                val item = array!!.getJSONObject(i)
                // optString and optBoolean give an empty string and false for missing fields
                // instead of throwing.
                numbers.add(SupportNumber(item.optString("flag"), item.optString("countryCode"),
                        item.optString("phoneNumber"), item.optBoolean("primary")))
            }
            supportNumbers = SupportNumber.complicatedSort(numbers)
            callback.onDownloadFinished(supportNumbers)
        }, Response.ErrorListener {
            supportNumbers = ArrayList()
            callback.onDownloadFinished(supportNumbers)
        })
        application.requestQueue.add(request)
    }
}
