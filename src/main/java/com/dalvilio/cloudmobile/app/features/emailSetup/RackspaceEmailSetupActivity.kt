package com.dalvilio.cloudmobile.app.features.emailSetup

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dalvilio.cloudmobile.R

/**
 * Shows how to set up the hosted email account on this device (the mail server settings).
 * Opened from the login form.
 */
class RackspaceEmailSetupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_setup)
    }
}
