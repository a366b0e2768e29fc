/*
 * Collects a server name as the first step of creating a server. Typing, onResume and the Continue
 * button each run the presenter's validation, which enables or greys out the button. When Continue
 * is pressed with a valid name, the name is logged to Analytics and this fragment is replaced by
 * ServerCreateFragment, which receives the name. The replacement is added to the back stack. The
 * keyboard's Done action triggers the same path by clicking Continue.
 */
package com.dalvilio.cloudmobile.app.features.server.create.name

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.server.create.create.ServerCreateFragment
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.widget.AppEditText

class ServerCreateNameFragment : BaseFragment(), ServerCreateNameView {

    /**
     * Assigned in onCreateView and detached in onDestroy. The listeners attached in onCreateView
     * read it only when they fire, which is after it has been assigned.
     */
    lateinit var mPresenter : ServerCreateNamePresenter

    companion object {
        val TAG: String = ServerCreateNameFragment::class.java.canonicalName
        @JvmStatic
        fun newInstance(): ServerCreateNameFragment {
            val fragment = ServerCreateNameFragment()
            val args = Bundle()
            // No arguments are passed in, so the name always starts from whatever the layout's
            // field holds.
            fragment.arguments = args
            return fragment
        }
    }

    private fun getOnTextChangeListener(): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Validation runs after every edit so the button state tracks the text. The
                // Boolean result is not used here.
                mPresenter.isServerNameFieldValid(s.toString())
            }
        }
    }

    private fun setOnClickContinueBtn(): View.OnClickListener {
        // The name is read again from the field and validated again, so navigation depends on the
        // current text rather than on the last button state.
        return View.OnClickListener { v: View? ->
            val et = view!!.findViewById<AppEditText>(R.id.server_create_name_et)
            val serverName = et.text.toString()

            if (mPresenter.isServerNameFieldValid(serverName)) {
                val data = hashMapOf<String, String>()
                data.put("serverName", serverName)
                Analytics.logEvent(activity?.application, "Servers.Add New Name Selected",
                        data)
                view!!.findViewById<AppEditText>(R.id.server_create_name_et).clearFocus()


                // The same enter and exit animators are used for both the forward and the pop
                // transition. addToBackStack lets Back return to this name step.
                fragmentManager!!.beginTransaction().run {
                    setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit
                            , R.animator.fragment_enter, R.animator.fragment_exit)
                    replace(R.id.frameLayout, ServerCreateFragment.newInstance(serverName),
                            ServerCreateFragment.TAG)
                    addToBackStack(ServerCreateFragment.TAG)
                    commit()
                }
            }
        }
    }

    private fun setOnEditorButtonListener(): TextView.OnEditorActionListener {
        return TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val button = view!!.findViewById<TextView>(R.id.server_create_name_continue)
                // performClick goes through the Continue listener, which validates again before
                // navigating.
                button.performClick()
                return@OnEditorActionListener true
            }
            false
        }
    }

    override fun disableCreateNameContinueButton() {
        val btn = view!!.findViewById<TextView>(R.id.server_create_name_continue)
        btn.background = ContextCompat.getDrawable(activity!!, R.drawable.bg_create_server_btn_greyed)
        // The greyed background signals the disabled state, and isClickable=false blocks normal
        // taps.
        btn.isClickable = false
    }

    override fun enableCreateNameContinueButton() {
        val btn = view!!.findViewById<TextView>(R.id.server_create_name_continue)
        btn.background = ContextCompat.getDrawable(activity!!, R.drawable.bg_create_server_btn)
        btn.isClickable = true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_server_create_name, container, false)!!


        view.findViewById<AppEditText>(R.id.server_create_name_et).addTextChangedListener(getOnTextChangeListener())
        view.findViewById<TextView>(R.id.server_create_name_continue).setOnClickListener(setOnClickContinueBtn())
        view.findViewById<AppEditText>(R.id.server_create_name_et).setOnEditorActionListener(setOnEditorButtonListener())

        mPresenter = ServerCreateNamePresenterImpl(this)

        return view
    }

    override fun onDestroy() {
        // The presenter is detached before the fragment's own teardown runs.
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val et = view!!.findViewById<AppEditText>(R.id.server_create_name_et)
        // Validating again on resume makes the button match the field's text when the user returns
        // here, for example by popping back from the next step.
        mPresenter.isServerNameFieldValid(et.text.toString())
    }
}
