// Replacement for Kotlin Android Extensions' synthetic properties of layout_ct_ticket_search_device (the plugin can't be had).
package kotlinx.android.synthetic.main.layout_ct_ticket_search_device.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.widget.AppEditText

val View.devices_search_et: AppEditText get() = findViewById(R.id.devices_search_et)
val View.ticket_devices_list_view: RecyclerView get() = findViewById(R.id.ticket_devices_list_view)
