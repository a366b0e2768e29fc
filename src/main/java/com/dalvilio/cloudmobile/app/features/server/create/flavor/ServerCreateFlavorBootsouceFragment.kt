/*
 * Lets the user choose a server flavor's boot source: either its local disk, or a bootable volume
 * whose size is typed into a field. The choice is written into mFlavor's bootSource and
 * bootSourceType. The creation arguments supply the flavor and a starting boot source value.
 * onCreateView builds the presenter, which sets the initial selection by calling back the view
 * methods here. onResume then attaches the click listeners and a text watcher that update mFlavor
 * as the user switches or edits, and onDestroy detaches the presenter.
 */
package com.dalvilio.cloudmobile.app.features.server.create.flavor

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer

class ServerCreateFlavorBootsouceFragment : BaseFragment(), ServerCreateFlavorBootsourceView {

    companion object {
        val TAG: String = ServerCreateFlavorBootsouceFragment::class.java.canonicalName
        /**
         * Bundle keys under which newInstance stores the flavor and the starting boot source
         * value, and under which onCreate reads them back.
         */
        const val CREATE_SERVER_FLAVOR = "rackspace.cloudmobile.CREATE_SERVER_FLAVOR"
        const val CREATE_SERVER_BOOTSOURCE_VALUE = "rackspace.cloudmobile.CREATE_SERVER_BOOTSOURCE_VALUE"

        @JvmStatic
        fun newInstance(mFlavor: CloudServer.ServerFlavor, bootsourceValue: String): ServerCreateFlavorBootsouceFragment {
            return ServerCreateFlavorBootsouceFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(CREATE_SERVER_FLAVOR, mFlavor)
                    putString(CREATE_SERVER_BOOTSOURCE_VALUE, bootsourceValue)
                }
            }
        }
    }

    lateinit var mainView: View
    /**
     * Receives every selection: bootSource holds the typed size or the disk size, and
     * bootSourceType holds one of the two title strings.
     */
    lateinit var mFlavor: CloudServer.ServerFlavor
    lateinit var bootsourceValue: String
    lateinit var mPresenter: ServerCreateFlavorBootsourcePresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the lateinit fields stay unset and onCreateView would fail on mFlavor,
        // so the fragment must be built through newInstance.
        arguments?.let {
            mFlavor = it.getParcelable(CREATE_SERVER_FLAVOR)
            bootsourceValue = it.getString(CREATE_SERVER_BOOTSOURCE_VALUE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_server_create_flavor_bootsource, container, false)
        // Assigned before the presenter runs, because its callbacks read mainView and the
        // fragment's own view is not set until this method returns.
        mainView = view
        mPresenter = ServerCreateFlavorBootsourcePresenterImpl(this)

        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.boot_source)

        // Default value for the bootable volume field
        mainView.findViewById<EditText>(R.id.bootable_volume_value_et).setText("50")

        // The presenter compares bootSourceType against these strings, and the click listeners
        // store the same strings, so both sides must stay in step.
        val bootsourceTitleString = activity.getString(R.string.boot_source_label)
        val bootableVolumeTitleString = activity.getString(R.string.bootable_volume)
        // For example, disk 40 with no earlier bootable-volume type shows the local row and icon;
        // disk 0 hides the row and fills the field with bootsourceValue in place of the default.
        mPresenter.setupInitialBootSourceView(mFlavor, bootsourceValue, bootsourceTitleString, bootableVolumeTitleString)
        return mainView
    }

    override fun onResume() {
        super.onResume()
        // Wired here because the listeners use view; the setText calls made during setup run
        // before this watcher exists, so they do not reach bootSource.
        view.findViewById<RelativeLayout>(R.id.server_flavor_bootsource_bootable_volume_cloud_rl).setOnClickListener(getBootableVolumeOnClickListener())
        view.findViewById<RelativeLayout>(R.id.server_flavor_local_rl).setOnClickListener(getLocalVolumeOnClickListener())

        view.findViewById<EditText>(R.id.bootable_volume_value_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Copies every edit into bootSource whichever option is selected, so typing 80
                // makes bootSource "80".
                mFlavor.bootSource = s.toString()
            }
        })
    }

    fun getLocalVolumeOnClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // Hide disk image selection
            view.findViewById<LinearLayout>(R.id.servers_create_bootsource_ll).visibility = View.GONE
            view.findViewById<ImageView>(R.id.server_bootsource_local_icon).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.server_flavor_bootsource_bootable_volume_cloud_icon).visibility = View.GONE
            // Save boot source as disk value
            mFlavor.disk?.toInt()?.let { mFlavor.bootSource = it.toString() }
            // When disk is null, bootSource keeps its earlier value; the type is set either way to
            // the string the presenter treats as local disk.
            mFlavor.bootSourceType = activity.getString(R.string.boot_source_label)
        }
    }

    fun getBootableVolumeOnClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // Display disk image selection
            view.findViewById<LinearLayout>(R.id.servers_create_bootsource_ll).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.server_bootsource_local_icon).visibility = View.GONE
            view.findViewById<ImageView>(R.id.server_flavor_bootsource_bootable_volume_cloud_icon).visibility = View.VISIBLE

            // Takes the field's current text: "50" if it was left untouched and not replaced
            // during setup.
            mFlavor.bootSource = view.findViewById<EditText>(R.id.bootable_volume_value_et).text.toString()
            // Save boot source as bootable volume
            mFlavor.bootSourceType = activity.getString(R.string.bootable_volume)
        }
    }

    override fun displayLocalGBRow() {
        // Display disk image
        mainView.findViewById<RelativeLayout>(R.id.server_flavor_local_rl).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.server_flavor_local_tv).text = activity.getString(R.string.local_gb, mFlavor.disk)
    }

    override fun hideLocalGBRow() {
        // Hide disk image
        mainView.findViewById<RelativeLayout>(R.id.server_flavor_local_rl).visibility = View.GONE
        // With no local row, the bootable volume icon and size field are shown as the only choice.
        mainView.findViewById<ImageView>(R.id.server_flavor_bootsource_bootable_volume_cloud_icon).visibility = View.VISIBLE
        mainView.findViewById<LinearLayout>(R.id.servers_create_bootsource_ll).visibility = View.VISIBLE
    }

    /**
     * Replaces the "50" default with the value passed in the arguments, and records it as a
     * bootable-volume selection.
     */
    override fun setBootableVolumeAsSelected() {
        mainView.findViewById<ImageView>(R.id.server_flavor_bootsource_bootable_volume_cloud_icon).visibility = View.VISIBLE
        // Replace hardcoded value
        mainView.findViewById<EditText>(R.id.bootable_volume_value_et).setText(bootsourceValue)

        // Save bootable volume value into boot source
        mFlavor.bootSource = bootsourceValue
        mFlavor.bootSourceType = activity.getString(R.string.bootable_volume)
    }

    override fun displayBootableSourceAsVisible() {
        // Display disk image selection
        mainView.findViewById<LinearLayout>(R.id.servers_create_bootsource_ll).visibility = View.VISIBLE
    }
    override fun hideBootsourceLocalIcon() {
        // Also fills the size field, since the presenter calls this when the bootable volume type
        // was already chosen.
        mainView.findViewById<EditText>(R.id.bootable_volume_value_et).setText(bootsourceValue)
        mainView.findViewById<ImageView>(R.id.server_bootsource_local_icon).visibility = View.GONE
    }

    override fun displayBootsourceLocalIcon() {
        mainView.findViewById<ImageView>(R.id.server_bootsource_local_icon).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Detaches the presenter before the fragment is torn down.
        mPresenter.onDetach()
        super.onDestroy()
    }
}
