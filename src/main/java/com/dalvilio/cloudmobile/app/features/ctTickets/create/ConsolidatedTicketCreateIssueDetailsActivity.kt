/*
 * Lets the user fill in the subject, first comment, severity, recipients and file attachments of a
 * ticket passed in through the intent, then hands the edited details back to the caller. onCreate
 * reads the TicketDetails extra, and setupUI binds the fields, builds one radio button per allowed
 * severity and lists any attachments already on the first comment. onResume creates the recipients
 * presenter, whose results arrive through the view callbacks below. Adding a file takes two steps:
 * getAttachmentInfo fetches an AttachmentInfo, then the document picker's result pairs the chosen
 * file with it in mFileAndInfo and mAttachmentIdAndFilename. The done button runs
 * submitAttachments, which validates the text, writes it into the ticket, uploads each queued file
 * and only then sets RESULT_OK with NEW_TICKET_DETAILS and finishes.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.accounts.Account
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManagerImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepositoryImpl
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils
import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketAttachmentListAdapter
import com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients.ConsolidatedTicketRecipientsActivity
import com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients.ConsolidatedTicketRecipientsFragmentPresenterImpl
import com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients.ConsolidatedTicketRecipientsFragmentView
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity
import com.dalvilio.cloudmobile.utils.PathUtil
import com.dalvilio.cloudmobile.widget.AppEditText

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Acts as the recipients view for ConsolidatedTicketRecipientsFragmentPresenterImpl, so presenter
 * results arrive through the overrides below; the group, filter, clear, account and update-success
 * callbacks are empty here.
 */
@Suppress("NAME_SHADOWING")
class ConsolidatedTicketCreateIssueDetailsActivity : AccountRequiredFragmentActivity(), ConsolidatedTicketRecipientsFragmentView {

    /**
     * The ticket being edited, read from the TICKET_DETAILS extra in onCreate; setupUI and most
     * methods use !! on it or its lists, so it must be present before setupUI runs.
     */
    private var mTicketDetails: ConsolidatedTickets.TicketDetails? = null
    /**
     * Built in onResume, so it is still null while onCreate runs setupUI; getRecipients returns
     * early until then.
     */
    private var mPresenter: ConsolidatedTicketRecipientsFragmentPresenterImpl? = null
    /**
     * AttachmentInfo fetched just before the picker opens; the picker result under request 1111
     * pairs the chosen file with it, and a later fetch replaces it.
     */
    private var mCurrentAttachmentInfo: ConsolidatedTickets.AttachmentInfo? = null
    /**
     * Raw lengths of the subject and comment text, kept up to date by the text watchers;
     * updateDoneBtnStatus enables the done button only when both are nonzero.
     */
    private var subjectCharCount: Int = 0
    private var commentCharCount: Int = 0
    /**
     * Whether the severity description panel is expanded; the caret icon toggles it.
     */
    private var mShowSeverityDetails: Boolean = false
    private lateinit var mAttachmentsListAdapter: ConsolidatedTicketAttachmentListAdapter
    /**
     * Each queued attachment's info mapped to its picked file, in pick order; submitAttachments
     * uploads one file per key, and a cancel or a failed upload removes the key.
     */
    private var mFileAndInfo: LinkedHashMap<ConsolidatedTickets.AttachmentInfo, File> = linkedMapOf()
    /**
     * Attachment uuid to the file name shown in the list; it is also filled from attachments
     * already on the first comment.
     */
    private var mAttachmentIdAndFilename: LinkedHashMap<String, String> = linkedMapOf()
    /**
     * Set once uploads begin so a second tap on done cannot start them again; it is never cleared,
     * because the screen finishes when the uploads have answered.
     */
    private var mUploadsStarted: Boolean = false

    private fun createRadioBtnGrp() {

        val defaultWeight: Double = 1.0

        // Splits a total weight of 1.0 evenly, so four severities give each button 0.25; the !!
        // requires the severity list to be present.
        val sharedRadioWeight = defaultWeight / mTicketDetails?.allPossibleSeverities!!.size

        // After the loop this holds the last button built, which the branch below checks when no
        // Normal option exists.
        var radioButton: RadioButton = RadioButton(this);

        for (i in 0 until mTicketDetails?.allPossibleSeverities!!.size) {
            radioButton = RadioButton(this)
            radioButton.setText(mTicketDetails?.allPossibleSeverities!![i])
            // A severity equal to the literal Normal is preselected; checking it before addView
            // lets RadioGroup record it as the checked child.
            if (mTicketDetails?.allPossibleSeverities!![i].equals("Normal"))
                radioButton.isChecked = true
            // The button id is the list index, which the checked-change listener in setupUI uses
            // to look the button up.
            radioButton.setId(i);

            val radioButtonLayoutParams =
                    LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButtonLayoutParams.weight = sharedRadioWeight.toFloat();
            radioButton.layoutParams = radioButtonLayoutParams;
            findViewById<RadioGroup>(R.id.severity_rbs).addView(radioButton);
        }

        // Without a Normal option the default falls to the low severity text, overwriting the
        // normal value setupUI stored just before, and the last button built is checked.
        if (mTicketDetails?.allPossibleSeverities != null && !mTicketDetails?.allPossibleSeverities!!.contains("Normal")) {
            val severityTxt = findViewById<TextView>(R.id.ticket_severity_value_tv)
            severityTxt.text = resources.getString(R.string.ct_ticket_severity_low_rbtn_txt)
            mTicketDetails?.severity = resources.getString(R.string.ct_ticket_severity_low_rbtn_txt)
            radioButton.isChecked = true
        }
    }

    /**
     * Fetches a fresh AttachmentInfo before each pick; the picker opens only on success and when
     * permissionRequest(101) returns true, while a failed fetch just shows a toast.
     */
    private fun getAttachmentInfo() {
        ConsolidatedTicketsServiceUtils(this).getAttachmentInfo(object : ConsolidatedTicketsServiceUtils.GetAttachmentsInfoCallbacks {

            override fun onSuccess(attachmentInfo: ConsolidatedTickets.AttachmentInfo) {
                mCurrentAttachmentInfo = attachmentInfo
                if (permissionRequest(101)) {
                    openGalleryActivity()
                }
            }

            override fun onFailure() {
                Toast.makeText(this@ConsolidatedTicketCreateIssueDetailsActivity, resources.getString(R.string.ct_ticket_attachment_info_load_error_txt), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun getRecipients() {
        // Before onResume builds the presenter there is nothing to ask; onResume asks again.
        if (mPresenter == null) return
        // Paired with the decrement and hideProgressDialog in onGetRecipientsFailure,
        // onGetRecipientsSuccess and showNoRecipientsToast.
        EspressoIdling.increment()
        showProgressDialog()
        mPresenter?.getRecipients(mTicketDetails!!)
    }

    /**
     * Handler of the done button; validation, upload and returning the ticket all happen in
     * submitAttachments.
     */
    private fun saveTicket() {
        submitAttachments()
    }

    private fun setupUI() {

        (findViewById<EditText>(R.id.ticket_subject_et)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Counts raw characters, so whitespace-only text still enables the button;
            // submitAttachments checks for blank text again.
            override fun onTextChanged(str: CharSequence?, p1: Int, p2: Int, p3: Int) {
                subjectCharCount = str.toString().length
                updateDoneBtnStatus()
            }

        })

        (findViewById<AppEditText>(R.id.ticket_comment_et)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(str: CharSequence?, p1: Int, p2: Int, p3: Int) {
                commentCharCount = str.toString().length
                updateDoneBtnStatus()
            }

        })

        // Setting the saved subject fires the watcher above, which calls updateDoneBtnStatus while
        // commentCharCount is still 0, so the button stays disabled until the comment text is set
        // below. The !! requires the subject to be non-null.
        if (!mTicketDetails?.subject?.isBlank()!!)
            (findViewById<EditText>(R.id.ticket_subject_et)).setText(mTicketDetails?.subject)
        else {
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).isEnabled = false
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).setBackgroundResource(R.drawable.bg_login_btn_greyed)
        }

        // Only the first comment is edited on this screen; an empty list or a blank first comment
        // leaves the done button disabled.
        if (mTicketDetails?.comments?.isEmpty()!! || mTicketDetails?.comments!![0]?.text?.isBlank()!!) {
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).isEnabled = false
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).setBackgroundResource(R.drawable.bg_login_btn_greyed)
        } else
            (findViewById<AppEditText>(R.id.ticket_comment_et)).setText(mTicketDetails?.comments!![0]?.text)

        (findViewById<ImageView>(R.id.ticket_attachment_iv)).setOnClickListener { getAttachmentInfo() }

        // During onCreate the presenter is still null, so any fetch started here returns early;
        // onResume repeats the call.
        updateRecipientsView()

        (findViewById<ImageView>(R.id.ticket_severity_expand_iv)).setOnClickListener {
            // Each tap flips the panel between shown and gone and swaps the caret icon to match.
            mShowSeverityDetails = !mShowSeverityDetails
            if (mShowSeverityDetails) {
                (findViewById<ImageView>(R.id.ticket_severity_expand_iv)).setImageDrawable(resources.getDrawable(R.drawable.ic_up_caret_img_2018))
                (findViewById<LinearLayout>(R.id.ticket_severity_details_rl)).visibility = View.VISIBLE
            } else {
                (findViewById<LinearLayout>(R.id.ticket_severity_details_rl)).visibility = View.GONE
                (findViewById<ImageView>(R.id.ticket_severity_expand_iv)).setImageDrawable(resources.getDrawable(R.drawable.ic_down_caret_img_2018))
            }
        }

        // Default severity, stored before the buttons exist; createRadioBtnGrp overwrites it when
        // no Normal option is offered.
        mTicketDetails?.severity = resources.getString(R.string.ct_ticket_severity_normal_rbtn_txt)

        // The group is built before the listener below is attached, so the preselected button does
        // not update the labels or log an analytics event.
        createRadioBtnGrp()

        (findViewById<RadioGroup>(R.id.severity_rbs)).setOnCheckedChangeListener { group, checkedId ->
            val radioBtn = group.findViewById<RadioButton>(checkedId)
            // Stores the button's own text, so severity holds whatever the service listed, even a
            // value matching none of the four cases below.
            mTicketDetails?.severity = radioBtn.text.toString()

            // Matches the label against the four severity strings to show its name and
            // description; a text matching none leaves both views unchanged.
            when {
                radioBtn.text == resources.getString(R.string.ct_ticket_severity_low_rbtn_txt) -> {
                    (findViewById<TextView>(R.id.ticket_severity_value_tv)).text = resources.getString(R.string.ct_ticket_severity_low_rbtn_txt)
                    (findViewById<TextView>(R.id.ticket_severity_details_tv)).text = resources.getString(R.string.ct_ticket_severity_low_rbtn_desc_txt)
                }
                radioBtn.text == resources.getString(R.string.ct_ticket_severity_normal_rbtn_txt) -> {
                    (findViewById<TextView>(R.id.ticket_severity_value_tv)).text = resources.getString(R.string.ct_ticket_severity_normal_rbtn_txt)
                    (findViewById<TextView>(R.id.ticket_severity_details_tv)).text = resources.getString(R.string.ct_ticket_severity_normal_rbtn_desc_txt)
                }
                radioBtn.text == resources.getString(R.string.ct_ticket_severity_high_rbtn_txt) -> {
                    (findViewById<TextView>(R.id.ticket_severity_value_tv)).text = resources.getString(R.string.ct_ticket_severity_high_rbtn_txt)
                    (findViewById<TextView>(R.id.ticket_severity_details_tv)).text = resources.getString(R.string.ct_ticket_severity_high_rbtn_desc_txt)
                }
                radioBtn.text == resources.getString(R.string.ct_ticket_severity_urgent_rbtn_txt) -> {
                    (findViewById<TextView>(R.id.ticket_severity_value_tv)).text = resources.getString(R.string.ct_ticket_severity_urgent_rbtn_txt)
                    (findViewById<TextView>(R.id.ticket_severity_details_tv)).text = resources.getString(R.string.ct_ticket_severity_urgent_rbtn_desc_txt)
                }
            }
            // Logged on each user selection, carrying the severity just stored.
            val analParams = HashMap<String, String?>()
            analParams["ticketSeverity"] = mTicketDetails?.severity
            Analytics.logEvent(application, "Tickets.Add New Severity Selected", analParams)

        }

        (findViewById<RecyclerView>(R.id.ticket_attachments_list_view)).apply {
            setHasFixedSize(true)
            val linearLayoutManager = LinearLayoutManager(this@ConsolidatedTicketCreateIssueDetailsActivity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            layoutManager = linearLayoutManager
            // The adapter gets mAttachmentIdAndFilename and reports cancels by uuid; the handler
            // drops that attachment from the adapter and from both maps so it is not uploaded.
            mAttachmentsListAdapter = ConsolidatedTicketAttachmentListAdapter(mAttachmentIdAndFilename, arrayListOf(), object : ConsolidatedTicketAttachmentListAdapter.OnCancelClickListener {
                override fun onCancelClick(attachmentInfoUUID: String) {
                    for (key in mFileAndInfo.keys) {
                        if (key.attachment_data?.uuid?.equals(attachmentInfoUUID)!!) {
                            mAttachmentsListAdapter.remove(key.attachment_data.uuid)
                            mFileAndInfo.remove(key)
                            mAttachmentIdAndFilename.remove(key.attachment_data.uuid)
                            // The map was changed, so the iteration must not go on
                            break
                        }
                    }
                }
            })

            adapter = mAttachmentsListAdapter
            // Attachments already on the first comment are listed by uuid and file name only; they
            // are not added to mFileAndInfo, so submitting does not upload them again.
            if (!mTicketDetails?.comments!!.isEmpty() && !mTicketDetails?.comments!![0]?.attachments!!.isEmpty()) {
                mAttachmentIdAndFilename.clear()
                mTicketDetails?.comments!![0]?.attachments!!.forEach { it -> mAttachmentIdAndFilename[it?.uuid.toString()] = it?.filename.toString() }
                mAttachmentsListAdapter.replaceData(mAttachmentIdAndFilename)
            }
        }

        (findViewById<ImageView>(R.id.ticket_update_recipients_update_iv)).setOnClickListener {
            showRecipientsDialog()
        }

        (findViewById<Button>(R.id.ct_ticket_issue_details_done)).setOnClickListener { saveTicket() }

    }

    private fun showRecipientsDialog() {
        // Sends the current ticket with the update flag false; the chosen list comes back through
        // onActivityResult under TICKET_RECIPIENT_REQUEST_CODE.
        val recipientsIntent = Intent(this, ConsolidatedTicketRecipientsActivity::class.java).apply {
            putExtra(TICKET_DETAILS, mTicketDetails)
            putExtra("com.dalvilio.cloudmobile.TICKET_IS_UPDATE", false)
        }
        startActivityForResult(recipientsIntent, TICKET_RECIPIENT_REQUEST_CODE)
    }

    private fun submitAttachments() {
        // A tap while uploads are running is ignored.
        if (mUploadsStarted) return
        // Reads the fields directly, so whitespace-only text is refused here even though the
        // watchers enabled the button.
        if ((findViewById<EditText>(R.id.ticket_subject_et)).text.toString().isBlank()) {
            showToast(R.string.ct_ticket_create_issue_details_no_subject_txt)
            return
        }

        if ((findViewById<AppEditText>(R.id.ticket_comment_et)).text.toString().isBlank()) {
            showToast(R.string.ct_ticket_create_issue_details_no_comment_txt)
            return
        }

        // Subject and comment text are written into the ticket before any upload, so the returned
        // ticket carries them even when uploads fail.
        mTicketDetails?.subject = (findViewById<EditText>(R.id.ticket_subject_et)).text.toString()

        val currentComment: ConsolidatedTickets.Comment?
        if (mTicketDetails?.comments!!.isEmpty()) {
            currentComment = ConsolidatedTickets.Comment()
            mTicketDetails?.comments?.add(currentComment)
        } else {
            currentComment = mTicketDetails?.comments!![0]
        }
        currentComment?.text = (findViewById<AppEditText>(R.id.ticket_comment_et)).text.toString()

        // Upload callbacks run later. Both success and failure advance index, and the ticket is
        // returned from whichever callback's increment reaches total. For example, with three
        // files, a third answer makes index 3 == total.
        var index = 0
        val total = mFileAndInfo.keys.size
        // Sets RESULT_OK with the edited ticket under NEW_TICKET_DETAILS and closes the screen.
        fun returnTicket() {
            setResult(RESULT_OK, Intent().putExtra(NEW_TICKET_DETAILS, mTicketDetails))
            finish()
        }

        // With no queued files the ticket is returned at once.
        if (mFileAndInfo.keys.isEmpty()) {
            returnTicket()
        } else {
            // The ticket is returned once every upload has answered
            mUploadsStarted = true
            for (key in mFileAndInfo.keys) {

                if (mFileAndInfo[key] != null) {
                    ConsolidatedTicketsServiceUtils(this).addAttachment(mFileAndInfo[key]!!, key, object : ConsolidatedTicketsServiceUtils.AddAttachmentsCallbacks {
                        override fun onSuccess() {

                            index++
                            val attachment = ConsolidatedTickets.Attachment()
                            // Only uploads that succeed are recorded on the comment, with their
                            // uuid and the picked file's name.
                            attachment.uuid = key.attachment_data?.uuid
                            attachment.filename = mFileAndInfo[key]?.name

                            currentComment?.attachments?.add(attachment)

                            if (index == total) returnTicket()
                        }

                        // A failed file is dropped and reported, but it still counts toward total,
                        // so the ticket is returned without it.
                        override fun onFailure() {
                            index++
                            mFileAndInfo.remove(key)
                            showToast(R.string.ct_ticket_attachment_upload_error_txt)
                            if (index == total) returnTicket()
                        }
                    })
                }
            }
        }
    }

    private fun updateDoneBtnStatus() {
        // Both counts must be nonzero; for example a 5-character subject with an empty comment
        // keeps the button disabled and grey.
        if (subjectCharCount == 0 || commentCharCount == 0) {
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).isEnabled = false
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).setBackgroundResource(R.drawable.bg_login_btn_greyed)
        } else {
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).isEnabled = true
            (findViewById<Button>(R.id.ct_ticket_issue_details_done)).setBackgroundResource(R.drawable.bg_login_btn)
        }
    }

    private fun updateRecipientsView() {
        // A present but empty list triggers a lookup for non-dedicated accounts, which fills it
        // from Primary contacts, while dedicated accounts see the no-recipients text. Otherwise
        // the names in the current list are shown, which needs recipients to be non-null.
        if (mTicketDetails?.recipients != null && mTicketDetails?.recipients!!.size == 0) {
            if (!(application as RackspaceCloudApplication).isDedicatedUser((application as RackspaceCloudApplication).currentAccount)) {
                getRecipients()
            } else {
                (findViewById<TextView>(R.id.ticket_update_recipients_tv)).text = resources.getString(R.string.ct_ticket_no_recipients_txt)
            }
        } else {
            (findViewById<TextView>(R.id.ticket_update_recipients_tv)).text = ConsolidatedTicketUtils.getTicketRecipientNames(mTicketDetails?.recipients!!)
        }
    }

    /**
     * When returning to this screen, Android calls this before onResume, so recipients set here
     * are shown by the updateRecipientsView call in onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            TICKET_RECIPIENT_REQUEST_CODE -> if (resultCode == RESULT_OK) {

                val recipientsList = data?.getParcelableArrayListExtra<ConsolidatedTickets.Recipient>(TICKET_RECIPIENT_LIST)

                // Replaces the whole list; a result without the extra sets recipients to null.
                mTicketDetails?.recipients = (recipientsList)
            }
            // Result of the document picker opened by openGalleryActivity; a cancelled pick does
            // nothing.
            1111 ->
                if (resultCode != RESULT_OK) {
                } else {
                    val uri: Uri? = data?.data
                    // A URI that PathUtil cannot map to a path is skipped and nothing is queued,
                    // though the analytics event below is still logged.
                    if (PathUtil.getPath(baseContext, uri) != null) {
                        // The file is keyed by the AttachmentInfo fetched before this pick, so its
                        // uuid ties together the list row, the cancel handler and the upload.
                        mFileAndInfo[mCurrentAttachmentInfo!!] = File(PathUtil.getPath(baseContext, uri))
                        mAttachmentIdAndFilename[mCurrentAttachmentInfo?.attachment_data?.uuid!!] = File(PathUtil.getPath(baseContext, uri)).name

                        mAttachmentsListAdapter.updateData(mCurrentAttachmentInfo!!.attachment_data?.uuid!!, File(PathUtil.getPath(baseContext, uri)).name)
                    }
                    Analytics.logEvent(application, "Tickets.Add New Attachment Selected")
                }
        }
    }

    /**
     * Closes without setResult, so the caller gets Android's default RESULT_CANCELED and no
     * ticket.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_ct_ticket_create_issue_details)
        setSupportActionBar((findViewById<AppBarLayout>(R.id.ct_ticket_app_bar_lt)).findViewById(R.id.ct_ticket_toolbar))
        supportActionBar!!.title = resources.getString(R.string.ct_ticket_create_issue_details_txt)

        // Requires intent extras; setupUI needs the TICKET_DETAILS value, since its !! checks
        // throw on a null ticket.
        if (intent.extras!!.get(TICKET_DETAILS) != null)
            mTicketDetails = intent.extras!![TICKET_DETAILS] as ConsolidatedTickets.TicketDetails
        setupUI()
    }

    override fun onGetRecipientsFailure() {
        EspressoIdling.decrement()
        hideProgressDialog()
        Toast.makeText(this@ConsolidatedTicketCreateIssueDetailsActivity, resources.getString(R.string.ct_ticket_recipients_load_error_txt), Toast.LENGTH_SHORT).show()
    }

    override fun onGetRecipientsSuccess(recipients: ConsolidatedTickets.Contacts) {
        EspressoIdling.decrement()
        hideProgressDialog()

        // Each contact with the Primary role is added to recipients, and the label is overwritten
        // each time, so it shows the last such contact. Once filled, the list is non-empty, so
        // later resumes do not fetch again.
        for (contact in recipients.contacts!!) {
            if (contact.roles?.contains("Primary")!!) {
                (findViewById<TextView>(R.id.ticket_update_recipients_tv)).text = contact.firstName + " " + contact.lastName
                mTicketDetails?.recipients!!.add(contact)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A new data manager and presenter are built on each resume; recipients are then shown or
        // fetched now that the presenter exists.
        val dataManager = ConsolidatedTicketDataManagerImpl(this, ConsolidatedTicketRepositoryImpl(this))
        mPresenter = ConsolidatedTicketRecipientsFragmentPresenterImpl(this, dataManager)

        updateRecipientsView()
    }

    override fun onUpdateRecipientsFailure() {
        EspressoIdling.decrement()
        hideProgressDialog()
        Toast.makeText(this, resources.getString(R.string.ct_ticket_recipients_update_error_txt), Toast.LENGTH_SHORT).show()
    }

    /**
     * Empty, as are the account, filter, group and clear overrides below.
     */
    override fun onUpdateRecipientsSuccess() {
    }

    fun openGalleryActivity() {
        // Opens the system document picker for any openable file type inside a chooser; request
        // code 1111 is matched in onActivityResult.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(
                Intent.createChooser(intent, "Select File"),
                1111)
    }

    override fun onSwapAccount(account: Account?) {
    }

    override fun showFilteredRecipients(filteredRecipients: ArrayList<ConsolidatedTickets.Recipient>) {
    }

    override fun showNoRecipientGroupToast() {
    }

    /**
     * Ends a recipients load the same way as the failure callback, but with a no-recipients
     * message.
     */
    override fun showNoRecipientsToast() {
        EspressoIdling.decrement()
        hideProgressDialog()
        Toast.makeText(this, resources.getString(R.string.ct_ticket_no_recipients_found_error_txt), Toast.LENGTH_SHORT).show()
    }

    override fun clearFunction() {
    }

    override fun showFilteredRecipientGroup(filteredRecipients: ArrayList<ConsolidatedTickets.Group>) {
    }

    override fun onGetRecipientGroupFailure() {
    }

    override fun onGetRecipientGroupSuccess(contactGroups: ConsolidatedTickets.ContactGroups) {
    }

    companion object {
        /**
         * Tells the recipients result apart from the picker's 1111 in onActivityResult.
         */
        const val TICKET_RECIPIENT_REQUEST_CODE = 5005
        /**
         * Intent extra keys for the ticket passed in, the recipient list returned by the
         * recipients screen and the edited ticket returned to the caller.
         */
        const val TICKET_DETAILS = "com.dalvilio.cloudmobile.TICKET_DETAILS"
        const val TICKET_RECIPIENT_LIST = "com.dalvilio.cloudmobile.TICKET_RECIPIENT_LIST"
        const val NEW_TICKET_DETAILS = "com.dalvilio.cloudmobile.NEW_TICKET_DETAILS"
    }
}
