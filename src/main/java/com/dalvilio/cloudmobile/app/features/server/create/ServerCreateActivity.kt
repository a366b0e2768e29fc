/*
 * Hosts the server-creation flow. On a fresh start it places the name-step fragment into the frame
 * layout with custom enter and exit animations, then applies the dark theme to the toolbar. Back
 * presses are intercepted while one back-stack entry remains, so the create fragment can offer to
 * discard.
 */
package com.dalvilio.cloudmobile.app.features.server.create

import android.accounts.Account
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.DarkTheme
import com.dalvilio.cloudmobile.app.features.server.create.create.ServerCreateFragment
import com.dalvilio.cloudmobile.app.features.server.create.name.ServerCreateNameFragment
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class ServerCreateActivity : AccountRequiredFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_server_create_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Add the fragment only on a fresh start, because after recreation the fragment manager
        // restores its fragments and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                    R.animator.fragment_enter,
                    R.animator.fragment_exit,
                    R.animator.fragment_enter,
                    R.animator.fragment_exit)
            transaction.add(R.id.frameLayout, ServerCreateNameFragment.newInstance(), ServerCreateNameFragment.TAG)
            transaction.commit()
        }
        DarkTheme().setDarkTheme(this, findViewById<Toolbar>(R.id.toolbar))
    }


    override fun onBackPressed() {
        // With one entry left, the create fragment found by its tag shows its discard dialog
        // instead of the default back handling popping that entry.
        if (fragmentManager.backStackEntryCount == 1) {
            val fragment = fragmentManager.findFragmentByTag(ServerCreateFragment.TAG) as ServerCreateFragment
            fragment.showDiscardDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSwapAccount(account: Account?) {
    }
}
