// Replacement for Kotlin Android Extensions' synthetic properties of layout_server_create_region_type (the plugin can't be had).
package kotlinx.android.synthetic.main.layout_server_create_region_type.view

val android.view.View.server_region_virtual_rl: android.widget.RelativeLayout get() = findViewById(com.dalvilio.cloudmobile.R.id.server_region_virtual_rl)
val android.view.View.server_region_on_metal_rl: android.widget.RelativeLayout get() = findViewById(com.dalvilio.cloudmobile.R.id.server_region_on_metal_rl)
val android.view.View.server_virtual_region_icon: android.widget.ImageView get() = findViewById(com.dalvilio.cloudmobile.R.id.server_virtual_region_icon)
val android.view.View.server_onmetal_region_icon: android.widget.ImageView get() = findViewById(com.dalvilio.cloudmobile.R.id.server_onmetal_region_icon)
