/*
 * Implements the login contract by handing each request to a network helper and passing its
 * callback result on to the caller. Login builds an AuthenticatorClient over a lazily created
 * Volley queue. That client gets the application's object mapper and API selection flag. Before
 * passing the returned Bundle on, login puts a password into it. MFA lookups go to MFAServices,
 * while ticket preference and password change go to a new LoginServiceV2 each call.
 */
package com.dalvilio.cloudmobile.app.data.remote.login

import android.content.Context
import android.os.Bundle
import android.os.Handler

import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServices
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.authenticator.AuthenticatorClient
import com.dalvilio.cloudmobile.network.OkHttpStack

class LoginRepositoryImpl(val mContext: Context) : LoginRepository {

    /**
     * The queue uses the stored context and an OkHttpStack, so login requests go through OkHttp
     * rather than Volley's default HTTP stack.
     */
    private val loginRequestQueue by lazy { Volley.newRequestQueue(mContext, OkHttpStack()) }

    override fun doGetMFADevices(callback: MFAServicesUtils.GetMFADevicesCallbacks) {
        // A new MFAServices is created per call, and the wrapper forwards its devices or
        // VolleyError to the caller as is.
        mContext.let { MFAServices(it).getMFADevices(object : MFAServicesUtils.GetMFADevicesCallbacks {
            override fun onSuccess(devices: MFADevices) {
                callback.onSuccess(devices)
            }

            override fun onFailure(error: VolleyError) {
                callback.onFailure(error)
            }
        }) }
    }

    override fun doUserLogin(username: String, password: String, displayName: String?, authType: Int?, actualPassword: String?, callback: LoginRepository.DoUserLogin) {
        // One request queue is built on first login and reused by later login calls.
        val requestQueue = loginRequestQueue
        // The application object must be a RackspaceCloudApplication, or this cast throws
        // ClassCastException.
        val application = mContext.applicationContext as RackspaceCloudApplication
        val authenticatorClient = AuthenticatorClient(requestQueue, application.objectMapper, application.useProductionApi)
        // authType must be non-null, since the !! throws before any request is sent. Handler()
        // binds to the calling thread's Looper, so this must be called on a thread that has one.
        authenticatorClient.attemptAuth(mContext, username, password, displayName, authType!!, Handler(),
                object : AuthenticatorClient.Callbacks {
                    override fun onAuthenticationFailure(failure: Bundle?) {
                        // The entered password is added only for auth type 1 with a non-null
                        // Bundle. For example, with authType 2 the failure is passed on untouched.
                        if (authType == 1 && failure != null) {
                            failure.putString("PASSWORD", password)
                        }
                        callback.onFailure(failure)
                    }

                    override fun onAuthenticationResult(result: Bundle?) {
                        // Auth type 1 keeps the entered password, other types the actual password
                        if (authType == 1) {
                            result?.putString("PASSWORD", password)
                        } else {
                            result?.putString("PASSWORD", actualPassword)
                        }
                        // A null result gives null for both arguments. When the userType key is
                        // absent, getInt returns 0.
                        callback.onSuccess(result, result?.getInt("userType"))
                    }
                })
    }

    override fun getDedicatedTicketPref(callback: LoginRepository.DedicatedCTPref) {
        // The result carries no data, so the wrapper only signals that the lookup finished.
        mContext.let { LoginServiceV2(it).getDedicatedTicketUserPref(object : LoginRepository.DedicatedCTPref {
            override fun onResult() {
                callback.onResult()
            }
        }) }
    }

    override fun userChangePassword(username: String,oldPassword: String, newPassword:String, callback: LoginRepository.ChangeUserPassword) {
        mContext.let {
            // The credentials are passed straight through, and only a success or failure signal
            // comes back.
            LoginServiceV2(it).changeUserPassword(username,oldPassword,newPassword, object :LoginRepository.ChangeUserPassword{
                override fun onFailure() {
                    callback.onFailure()
                }

                override fun onSuccess() {
                    callback.onSuccess()
                }

            })
        }
    }
}
