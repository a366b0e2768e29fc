// Replacement for Kotlin Android Extensions' synthetic properties of layout_ct_ticket_update (the plugin can't be had).
package kotlinx.android.synthetic.main.layout_ct_ticket_update

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.widget.AppEditText

/**
 * Each getter calls findViewById again on every read, whereas the Kotlin Android Extensions plugin
 * caches the views it finds on an activity and reuses them.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.ticket_comment_et: AppEditText get() = findViewById(R.id.ticket_comment_et)
val Activity.ticket_update_subject_tv: TextView get() = findViewById(R.id.ticket_update_subject_tv)
val Activity.ticket_update_pending_indicator: View get() = findViewById(R.id.ticket_update_pending_indicator)
val Activity.ticket_update_status_tv: TextView get() = findViewById(R.id.ticket_update_status_tv)
val Activity.ticket_update_category_tv: TextView get() = findViewById(R.id.ticket_update_category_tv)
val Activity.ticket_update_created_tv: TextView get() = findViewById(R.id.ticket_update_created_tv)
val Activity.ticket_update_updated_tv: TextView get() = findViewById(R.id.ticket_update_updated_tv)
val Activity.ticket_update_recipients_tv: TextView get() = findViewById(R.id.ticket_update_recipients_tv)
val Activity.ticket_update_details_expand_iv: ImageView get() = findViewById(R.id.ticket_update_details_expand_iv)
val Activity.ticket_update_minor_details_rl: View get() = findViewById(R.id.ticket_update_minor_details_rl)
val Activity.ticket_update_recipients_update_iv: ImageView get() = findViewById(R.id.ticket_update_recipients_update_iv)
val Activity.ticket_update_attachments_list_view: RecyclerView get() = findViewById(R.id.ticket_update_attachments_list_view)
