/*
 * Lets the user pick an SSH key for a server being created. onCreate reads the server from the
 * arguments. onCreateView builds the presenter, sets up an empty key list and asks the presenter
 * to load keys for the server's region. The presenter answers through showSSHKeyList or
 * showNoSSHKeyError, and an empty list or a failure shows a toast and goes back. Tapping a key
 * stores its name on the server and returns to the create screen.
 */
package com.dalvilio.cloudmobile.app.features.server.create.region.sshKey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.server.create.create.ServerCreateFragment
import com.dalvilio.cloudmobile.app.model.server.CloudServer

import java.util.ArrayList

class ServerCreateSSHListFragment : BaseFragment(), ServerCreateSSHListView {

    private lateinit var mPresenter: ServerCreateSSHPresenterImpl
    private lateinit var mSSHListAdapter: ServerCreateSSHListAdapter

    private lateinit var mCloudServer: CloudServer.Server

    companion object {
        val TAG: String = ServerCreateSSHListFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(mCloudServer: CloudServer.Server?): ServerCreateSSHListFragment {
            val fragment = ServerCreateSSHListFragment()
            val bundle = Bundle()
            // This key must match the one read in onCreate, or the server is not found there.
            bundle.putParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO", mCloudServer)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun setupSSHListAdapter(mainView: View) {
        val sshkeyListRecyclerview = mainView.findViewById(R.id.ssh_key_list_view) as RecyclerView
        sshkeyListRecyclerview.addItemDecoration(DividerItemDecoration(activity, LinearLayout.VERTICAL))
        sshkeyListRecyclerview.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        sshkeyListRecyclerview.layoutManager = layoutManager

        // The list starts empty; rows arrive later through updateData in showSSHKeyList.
        mSSHListAdapter = ServerCreateSSHListAdapter(
            ArrayList<String>(),
            mCloudServer,
            object : ServerCreateSSHListAdapter.OnItemClickListener {
                override fun onItemClick(sshKey: String) {
                    mCloudServer.sshKeyName = sshKey
                    // Flag 0 pops every entry above the one named by ServerCreateFragment.TAG but
                    // keeps that entry, so the create screen shows again.
                    fragmentManager.popBackStack(ServerCreateFragment.TAG, 0)
                }
            })

        sshkeyListRecyclerview.adapter = mSSHListAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments mCloudServer stays unset and onCreateView throws when it reads it, so
        // the fragment is meant to be built with newInstance.
        arguments?.let {
            mCloudServer = it.getParcelable("rackspace.cloudmobile.CREATE_SERVER_INFO")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_server_create_ssh_list, container, false)

        mPresenter = ServerCreateSSHPresenterImpl(this, mCloudServer, ServerRepositoryImpl(activity))

        val actionBar = (activity as AppCompatActivity).supportActionBar

        actionBar?.setTitle(R.string.server_create_choose_ssh_txt)

        // The adapter must exist before the load starts, since the presenter's answer calls
        // updateData on it.
        setupSSHListAdapter(view)

        mPresenter.getSSHKeyList()

        return view
    }

    override fun onDestroy() {
        // Detaching clears the presenter's view, so a load that finishes later does not call into
        // this fragment.
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun showSSHKeyList(sshKeyPairs: ArrayList<String>) {
        // An empty answer counts as having no keys: the screen shows a toast and goes back rather
        // than showing an empty list.
        if (sshKeyPairs.isEmpty()) {
            showToast(R.string.server_no_ssh_keys_error_txt)
            fragmentManager.popBackStack()
        } else {
            mSSHListAdapter.updateData(sshKeyPairs, mCloudServer)
        }
    }

    override fun showNoSSHKeyError() {
        showToast(R.string.server_ssh_loading_error_txt)
        fragmentManager.popBackStack()
    }

}
