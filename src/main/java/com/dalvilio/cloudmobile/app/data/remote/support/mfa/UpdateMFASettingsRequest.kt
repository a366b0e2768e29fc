/*
 * Volley string request that turns MFA on or off. The constructor flag and the optional factor
 * type are written into a hand-built JSON body, and the content type comes from MFAServices. The
 * headers carry the host value and an account auth token fetched each time Volley builds them.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.AccountManager
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils.UpdateMFASettingsCallbacks
import java.util.HashMap

class UpdateMFASettingsRequest(private val services: MFAServices, private val isEnabled: Boolean,
                               private val type: String?, private val callback: UpdateMFASettingsCallbacks,
                               method: Int, url: String, listener: Response.Listener<String>,
                               errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener)
{

  override fun getBody(): ByteArray
  {
      // If we are enabling then we need to pass the type
      val body = if(isEnabled)
      {
          // The enabled form is {"<RAX_AUTH><MULTI_FACTOR>": {"<FACTOR_TYPE>":
          // "<type>","<ENABLED>": "true"}}. The two leading constants are joined into one key, and
          // the flag is sent as the quoted string "true". A null type is written as the text null.
          StringBuilder()
              .append("""{"""").append(services.REQUEST_BODY_RAX_AUTH)
              .append(services.REQUEST_BODY_MULTI_FACTOR).append("""": {"""")
              .append(services.REQUEST_BODY_FACTOR_TYPE).append("""": """").append(type).append("""",""")
              .append(""""${services.REQUEST_BODY_ENABLED}": """").append(isEnabled).append("\"}}").toString()
      }
      else
      {
          // The disabled form leaves out the factor type: {"<RAX_AUTH><MULTI_FACTOR>":
          // {"<ENABLED>": "false"}}, again with the flag as a quoted string.
          StringBuilder()
              .append("""{"""").append(services.REQUEST_BODY_RAX_AUTH).append(services.REQUEST_BODY_MULTI_FACTOR)
              .append("""": {"""").append(services.REQUEST_BODY_ENABLED)
              .append("""": """").append(isEnabled).append("\"}}").toString()
      }

      // Kotlin's toByteArray encodes the text as UTF-8 by default.
      return body.toByteArray()
  }

  override fun getBodyContentType(): String
  {
      return services.PROTOCOL_CONTENT_TYPE
  }

  override fun getHeaders(): MutableMap<String, String>
  {
      val headers = HashMap<String, String>()
      headers.put(services.REQUEST_HEADER_HOST, services.REQUEST_HEADER_HOST_VALUE)
      headers.put(services.REQUEST_HEADER_X_AUTH_TOKEN
              , services.mAccountManager
              .getAuthToken(services.mAccount, "com.dalvilio.cloudmobile", true, null, null)
              .result.getString(AccountManager.KEY_AUTHTOKEN));
      return headers
  }

}
