package com.dalvilio.cloudmobile.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalvilio.cloudmobile.R

class DownSheetDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var viewStrings : IntArray
    private lateinit var listener: OnDownSheetFinishedListener

    companion object {
        /**
         * Create only through newInstance: viewStrings and listener are lateinit and set nowhere
         * else, and args reach the listener unchanged. A sheet that the system recreates closes.
         */
        fun newInstance(args: Bundle,
                        mViewStrings: IntArray,
                        mListener : OnDownSheetFinishedListener): DownSheetDialogFragment {
            val frag = DownSheetDialogFragment()
            frag.viewStrings = mViewStrings
            frag.listener = mListener
            frag.arguments = args
            return frag
        }
    }

    override fun onClick(view: View) {
        // The tag holds the string resource id set in onCreateView; the sheet is dismissed only
        // after the callback returns.
        listener.onDownSheetFinished(view.tag as Int, this.arguments)
        this.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Recreated by the system, after a rotation or a restore, the sheet has neither its
        // options nor its listener, so it closes.
        if (!::listener.isInitialized) {
            dismiss()
            return null
        }
        val contentView = inflater.inflate(R.layout.server_ping_down_sheet, container,false) as LinearLayout

        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // 14dp converted to pixels and truncated, e.g. 28px at density 2.0; the same value is used
        // for all four margins.
        val textViewParamSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 14f,
            context!!.getResources().getDisplayMetrics()
        ).toInt()
        layoutParams.setMargins(
            textViewParamSize,
            textViewParamSize,
            textViewParamSize,
            textViewParamSize
        )

        // An empty viewStrings yields a sheet with no options.
        for (i in viewStrings.indices) {
            val generatedTextView = TextView(getContext())
            // One LayoutParams instance is shared by every generated view.
            generatedTextView.layoutParams = layoutParams
            generatedTextView.setText(viewStrings[i])
            // The string resource id identifies the chosen option in onClick
            generatedTextView.tag = viewStrings[i]
            generatedTextView.isClickable = true
            generatedTextView.setOnClickListener(this)
            generatedTextView.textSize = 16f
            contentView.addView(generatedTextView)
        }

        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
