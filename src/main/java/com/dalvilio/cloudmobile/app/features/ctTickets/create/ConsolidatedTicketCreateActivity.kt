/*
 * Hosts the ticket-creation flow. It adds the root create fragment on first launch, applies the
 * dark theme to the toolbar, ignores account swaps, and intercepts Back at the root so the user
 * can confirm discarding.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.accounts.Account
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.DarkTheme
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class ConsolidatedTicketCreateActivity : AccountRequiredFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_ct_ticket_create_activity)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)

        // Runs only on first creation. After recreation the framework restores the fragment
        // itself, and adding it again would stack a duplicate under the same TAG.
        savedInstanceState ?: fragmentManager.beginTransaction().apply {
            // The four animators apply to enter, exit, pop-enter and pop-exit in that order.
            setCustomAnimations(R.animator.fragment_enter,
                    R.animator.fragment_exit,
                    R.animator.fragment_enter,
                    R.animator.fragment_exit)
            add(R.id.frameLayout, ConsolidatedTicketCreateFragment.newInstance(), ConsolidatedTicketCreateFragment.TAG)
            commit()
        }

        // The theme is applied after the toolbar has become the support action bar.
        val darkTheme = DarkTheme()
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        darkTheme.setDarkTheme(this, toolbar)
    }

    override fun onSwapAccount(account: Account?) {
        // no-op
    }

    override fun onBackPressed() {
        /* with nothing left on the back stack, ask before discarding the ticket,
           otherwise go back as usual */
        if (fragmentManager.backStackEntryCount == 0) {
            (fragmentManager.findFragmentByTag(ConsolidatedTicketCreateFragment.TAG) as ConsolidatedTicketCreateFragment).showDiscardDialog()
        } else {
            super.onBackPressed()
        }
    }
}
