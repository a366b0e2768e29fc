// Replacement for Kotlin Android Extensions' synthetic properties of layout_server_create_ssh_item (the plugin can't be had).
package kotlinx.android.synthetic.main.layout_server_create_ssh_item.view

val android.view.View.server_ssh_checked_icon_iv: android.widget.ImageView get() = findViewById(com.dalvilio.cloudmobile.R.id.server_ssh_checked_icon_iv)
val android.view.View.server_ssh_key_tv: android.widget.TextView get() = findViewById(com.dalvilio.cloudmobile.R.id.server_ssh_key_tv)
