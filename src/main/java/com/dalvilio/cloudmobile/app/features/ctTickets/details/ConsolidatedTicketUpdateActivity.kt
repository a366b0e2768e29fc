/*
 * Screen for adding a comment, optionally with file attachments, to a ticket passed in the intent,
 * and for changing the ticket's recipients. onCreate reads the ticket extra, fills the header and
 * builds the attachment list. Adding an attachment takes two steps: getAttachmentInfo first gets
 * an AttachmentInfo from the service, then the document picker runs, and onActivityResult pairs
 * the picked file with that info. Sending runs doUpdateTicket, which uploads every pending file
 * and then posts the comment; on success it returns RESULT_OK and finishes. Recipients are edited
 * in a separate activity, and its result replaces the ticket's list, which onResume shows again.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketsServiceUtils
import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketAttachmentListAdapter
import com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients.ConsolidatedTicketRecipientsActivity
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketUtils
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity
import com.dalvilio.cloudmobile.utils.PathUtil
import com.dalvilio.cloudmobile.widget.AppEditText

import kotlinx.android.synthetic.main.layout_ct_ticket_update.*

import org.jetbrains.anko.textColor

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class ConsolidatedTicketUpdateActivity : AccountRequiredFragmentActivity() {

    /**
     * Ticket being updated, read from the TICKET_DETAILS extra. It stays null if the extra is
     * absent, yet later code uses ticketId with !!, so sending then throws.
     */
    private var mTicketDetails: ConsolidatedTickets.TicketDetails? = null
    /**
     * Starts false, and each tap on the expand caret flips it to show or hide the minor details
     * block.
     */
    private var mShowTicketMinorDetails: Boolean = false
    /**
     * AttachmentInfo from the latest getAttachmentInfo success, held until the picker returns. A
     * second fetch before the picker answers overwrites it.
     */
    private var mCurrentAttachmentInfo: ConsolidatedTickets.AttachmentInfo? = null
    /**
     * Pending uploads keyed by their AttachmentInfo. LinkedHashMap keeps pick order, so uploads
     * start in the order the files were chosen.
     */
    private var mFileAndInfo: LinkedHashMap<ConsolidatedTickets.AttachmentInfo, File> = LinkedHashMap() // Temp map- for usage in doUpdateTicket()
    /**
     * Maps attachment uuid to display name. The same map is handed to the attachment list adapter
     * when it is built in onCreate.
     */
    private var mAttachmentIdAndFilename: LinkedHashMap<String, String> = LinkedHashMap()         // for display purposes in AttachmentListAdapter
    private lateinit var mAttachmentsListAdapter: ConsolidatedTicketAttachmentListAdapter
    companion object {
        const val TICKET_DETAILS = "com.dalvilio.cloudmobile.INTENT_EXTRA_TICKET_DETAILS"
    }

    /**
     * A blank comment, including whitespace only, is rejected with a toast. With no files, the
     * comment is posted at once. Otherwise the comment is posted only after every upload has
     * answered.
     */
    private fun doUpdateTicket() {
        val commentText: AppEditText = this.ticket_comment_et
        if(commentText.text.toString().isBlank()) {
            showToast(R.string.ct_ticket_no_comment_error_txt)
        } else {
            val commentObj = ConsolidatedTickets.Comment()
            commentObj.text = this.ticket_comment_et.text.toString()

            // num is fixed before any upload starts. Failures remove entries from the map but do
            // not change num, so count can still reach it. Example: with 3 files where 1 fails,
            // the third answer brings count to 3 and the comment goes out with 2 attachments.
            val num = mFileAndInfo.keys.size
            var count = 0
            if (mFileAndInfo.keys.isEmpty()) {
                EspressoIdling.increment()
                // mTicketDetails?.ticketId!! throws if the screen has no ticket.
                ConsolidatedTicketsServiceUtils(this).addComment(commentObj, mTicketDetails?.ticketId!!, object: ConsolidatedTicketsServiceUtils.UpdateCommentCallbacks{
                    override fun onFailure(errorMessage: String?) {
                        reportAnalytics(false)
                        EspressoIdling.decrement()
                        Toast.makeText(this@ConsolidatedTicketUpdateActivity, errorMessage ?: resources.getString(R.string.ct_ticket_add_comment_error_txt), Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess() {
                        reportAnalytics(true)
                        EspressoIdling.decrement()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                })
            } else {
                // All uploads are started at once. The comment is sent from whichever callback
                // brings count up to num, so it carries the uuids of every attachment uploaded by
                // then.
                // Runs after each upload's answer, success or failure; the last answer sends the comment.
                fun sendCommentWhenAllAnswered() {
                    // check if last one has been uploaded and retrieved its ID
                    if (count == num) {
                        // comment add
                        EspressoIdling.increment()
                        // Identical to the no-attachment path: a failure leaves the screen open
                        // with a toast, and a success finishes with RESULT_OK.
                        ConsolidatedTicketsServiceUtils(this@ConsolidatedTicketUpdateActivity).addComment(commentObj, mTicketDetails?.ticketId!!, object: ConsolidatedTicketsServiceUtils.UpdateCommentCallbacks{
                            override fun onFailure(errorMessage: String?) {
                                reportAnalytics(false)
                                EspressoIdling.decrement()
                                Toast.makeText(this@ConsolidatedTicketUpdateActivity, errorMessage ?: resources.getString(R.string.ct_ticket_add_comment_error_txt), Toast.LENGTH_SHORT).show()
                            }

                            override fun onSuccess() {
                                reportAnalytics(true)
                                EspressoIdling.decrement()
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
                    }
                }

                // Starts one upload per pending file; each callback updates the shared count and
                // commentObj captured from this call.
                for (key in mFileAndInfo.keys) {

                    val file = mFileAndInfo[key]

                    if (file != null) {
                        EspressoIdling.increment()
                        // A new service helper is created for each upload, and each upload gets
                        // its own callback object.
                        val utils = ConsolidatedTicketsServiceUtils(this)
                        utils.addAttachment(file, key,object: ConsolidatedTicketsServiceUtils.AddAttachmentsCallbacks{
                            override fun onSuccess() {
                                EspressoIdling.decrement()
                                // count is a local captured by every callback, so each success and
                                // failure increments the same counter.
                                count++
                                val attachmentObj = ConsolidatedTickets.Attachment()
                                // The uuid comes from the AttachmentInfo fetched before the file
                                // was picked, not from the upload's answer.
                                attachmentObj.uuid = key.attachment_data?.uuid
                                attachmentObj.filename = mFileAndInfo[key]?.name
                                // Attachments are added in the order uploads succeed, which can
                                // differ from pick order.
                                commentObj.attachments?.add(attachmentObj)
                                sendCommentWhenAllAnswered()
                            }

                            // A failed upload still adds to count, so the last answer sends the
                            // comment. The file is also dropped from the pending map.
                            override fun onFailure() {
                                EspressoIdling.decrement()
                                count++
                                mFileAndInfo.remove(key)
                                // Removes the failed file's row from the list and from the display
                                // map by its uuid; nothing is removed if the uuid is null.
                                key.attachment_data?.uuid?.let {
                                    mAttachmentsListAdapter.remove(it)
                                    mAttachmentIdAndFilename.remove(it)
                                }
                                showToast(R.string.ct_ticket_attachment_upload_error_txt)
                                sendCommentWhenAllAnswered()
                            }

                        })
                    }
                }
            }
        }
    }

    /**
     * Switching accounts does nothing on this screen.
     */
    override fun onSwapAccount(account: Account?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_ct_ticket_update)
        setSupportActionBar(toolbar)

        // extras!! throws if the activity is started with no extras at all.
        if(intent.extras!!.get(TICKET_DETAILS) != null)
            mTicketDetails = intent.extras!!.get(TICKET_DETAILS) as ConsolidatedTickets.TicketDetails

        // Reset constraint layout/padding incase view is being reused
        val textParams: RelativeLayout.LayoutParams = ticket_update_subject_tv.layoutParams as RelativeLayout.LayoutParams
        // String?.equals treats a null status as not equal, so a ticket with no status takes the
        // else branch.
        if(mTicketDetails?.status.equals(ConsolidatedTicketConstants.CT_TICKET_STATUS_IN_PENDING_CUST)) {
            // show red triangle indicator, set appropriate color for status text
            ticket_update_pending_indicator.visibility = View.VISIBLE
            // Pending-customer tickets show the red indicator and a distinct status colour.
            ticket_update_status_tv.textColor = resources.getColor(R.color.ct_new_ticket_status_color_2018)

            //Update ticket status text view margin to align with red triangle indicator
            textParams.setMargins(resources.getDimensionPixelSize(R.dimen.global_margin_medium_2018), 0, 0, 0)
            ticket_update_subject_tv.layoutParams = textParams
        } else {
            textParams.setMargins(0,0,0,0)
            ticket_update_subject_tv.layoutParams
        }

        ticket_update_subject_tv.text = mTicketDetails?.subject
        ticket_update_category_tv.text = mTicketDetails?.category
        // Created and modified dates are formatted by ConsolidatedTicketUtils and placed into
        // localized label templates.
        ticket_update_created_tv.text = String.format(resources.getString(R.string.ct_ticket_details_created_label_txt), ConsolidatedTicketUtils.formatDate(mTicketDetails?.created))
        ticket_update_status_tv.text = mTicketDetails?.status
        ticket_update_updated_tv.text = String.format(resources.getString(R.string.ct_ticket_details_updated_label_txt), ConsolidatedTicketUtils.formatDate(mTicketDetails?.modified))
        ticket_update_details_expand_iv.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mShowTicketMinorDetails = !mShowTicketMinorDetails
                if(mShowTicketMinorDetails) {
                    ticket_update_details_expand_iv.setImageDrawable(resources.getDrawable(R.drawable.ic_up_caret_img_2018))
                    ticket_update_minor_details_rl.visibility = View.VISIBLE
                }else {
                    ticket_update_minor_details_rl.visibility = View.GONE
                    ticket_update_details_expand_iv.setImageDrawable(resources.getDrawable(R.drawable.ic_down_caret_img_2018))
                }
            }
        })

        // Recipients
        updateRecipientsView()
        // Opens the recipients screen, which answers with request code 5005.
        ticket_update_recipients_update_iv.setOnClickListener { showRecipientsDialog() }

        // Attachments list
        ticket_update_attachments_list_view.setHasFixedSize(true)
        ticket_update_attachments_list_view.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // The adapter starts with the shared uuid-to-name map and an empty list. The cancel
        // callback removes the matching entry from the pending map, the adapter and the display
        // map.
        mAttachmentsListAdapter = ConsolidatedTicketAttachmentListAdapter(mAttachmentIdAndFilename, ArrayList<String>(), object: ConsolidatedTicketAttachmentListAdapter.OnCancelClickListener{
            override fun onCancelClick(attachmentInfoUUID: String) {
                val iterator = mFileAndInfo.entries.iterator()
                while(iterator.hasNext()) {
                    val entry = iterator.next()
                    // Assumes every pending key has attachment_data and a uuid; the !! throws
                    // otherwise.
                    if(entry.key.attachment_data!!.uuid!!.equals(attachmentInfoUUID)) {
                        mAttachmentsListAdapter.remove(entry.key.attachment_data!!.uuid!!)
                        // iterator.remove is used because removing from the map directly while
                        // looping over its entries would break the iteration.
                        iterator.remove()
                        mAttachmentIdAndFilename.remove(entry.key.attachment_data!!.uuid!!)
                    }
                }
            }
        })
        ticket_update_attachments_list_view.adapter = mAttachmentsListAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_ct_ticket_update, menu)
        return true
    }

    /**
     * Returns true only for the send and add-attachment items, and false for any other item.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.ct_ticket_send -> {
                doUpdateTicket()
                return true
            }
            R.id.ct_ticket_add_attachment -> {
                getAttachmentInfo()
                return true
            }
            else -> return false
        }
    }

    override fun onResume() {
        super.onResume()
        // Ticket id is used as the toolbar title, reapplied on each resume.
        supportActionBar!!.title = mTicketDetails?.ticketId
        // onActivityResult runs before onResume, so a recipient list returned from the recipients
        // screen is shown here.
        updateRecipientsView()
    }

    /**
     * Get attachment info object. If get attachmentInfo oject is successful, launch the activity to get file.
     * The attachment obj will be referenced when the file is successfully returned
     * */
    private fun getAttachmentInfo() {
        // The AttachmentInfo must be fetched before the file is chosen, since onActivityResult
        // keys the picked file by it.
        ConsolidatedTicketsServiceUtils(this).getAttachmentInfo(object: ConsolidatedTicketsServiceUtils.GetAttachmentsInfoCallbacks {
            override fun onSuccess(attachmentInfo: ConsolidatedTickets.AttachmentInfo) {
                mCurrentAttachmentInfo = attachmentInfo
                // 202: storage read permission request code
                if (permissionRequest(202)) {
                    // The picker opens here only when permissionRequest returns true.
                    openGalleryActivity()
                }
            }

            override fun onFailure() {
                Toast.makeText(this@ConsolidatedTicketUpdateActivity, this@ConsolidatedTicketUpdateActivity.resources.getString(R.string.ct_ticket_attachment_info_load_error_txt), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showRecipientsDialog() {
        val intent = Intent(this, ConsolidatedTicketRecipientsActivity::class.java)
        // Passes the ticket and an update flag so the recipients screen can send back an edited
        // list.
        intent.putExtra("com.dalvilio.cloudmobile.TICKET_DETAILS", mTicketDetails)
        intent.putExtra("com.dalvilio.cloudmobile.TICKET_IS_UPDATE", true)
        startActivityForResult(intent, 5005)
    }

    private fun updateRecipientsView() {
        // Show a placeholder text when the ticket has no recipients
        if((mTicketDetails?.recipients?.size ?: 0) == 0)
            ticket_update_recipients_tv.text = resources.getString(R.string.ct_ticket_no_recipients_txt)
        else
            ticket_update_recipients_tv.text = ConsolidatedTicketUtils.getTicketRecipientNames(mTicketDetails?.recipients!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // file picker result
            1111 -> {
                if (resultCode == Activity.RESULT_OK) {
                        val uri: Uri? = data?.data // parse uri into actual direcotry
                        // PathUtil turns the content uri into a file path; if no path is found,
                        // the pick is ignored.
                        val filePath = PathUtil.getPath(this.baseContext, uri)
                        if (filePath != null) {
                            val file = File(filePath)
                            // Assumes an AttachmentInfo was fetched earlier;
                            // mCurrentAttachmentInfo!! throws otherwise. Picking again with the
                            // same info replaces the earlier file.
                            mFileAndInfo[mCurrentAttachmentInfo!!] = file
                            // The display name comes from the document provider, not from the
                            // resolved path, so it can differ from file.name used in the comment.
                            val df: DocumentFile? = DocumentFile.fromSingleUri(baseContext, uri!!)
                            val filename: String? = df?.name
                            mAttachmentIdAndFilename[mCurrentAttachmentInfo?.attachment_data?.uuid!!] = filename!!
                            mAttachmentsListAdapter.updateData(mCurrentAttachmentInfo!!.attachment_data?.uuid!!, filename)
                        }
                }
            }
            // recipients list result
            5005 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Replaces the ticket's recipients with the returned list, which is null if
                    // the extra is missing; the view refreshes in onResume.
                    mTicketDetails?.recipients = data?.getParcelableArrayListExtra("com.dalvilio.cloudmobile.TICKET_RECIPIENT_LIST")
                }
            }
        }
    }

    /**
     * Launches an intent to select a file
     * */
    fun openGalleryActivity() {
        // Asks for any openable document of any MIME type; the result comes back with request code
        // 1111.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1111)
    }

    /**
     * Logs a success or failure event carrying the ticket id and status; either value may be null.
     */
    fun reportAnalytics(isSuccess: Boolean) {
        val properties = HashMap<String, String?>()
        properties["ticketId"] = mTicketDetails?.ticketId
        properties["ticketStatus"] = mTicketDetails?.status
        if (isSuccess) {
            Analytics.logEvent(application, "Tickets.Update Success", properties)
        } else {
            Analytics.logEvent(application, "Tickets.Update Failed", properties)
        }
    }
}
