// Replacement for Kotlin Android Extensions' synthetic properties of layout activity_identity_provider (the plugin can't be had).
package kotlinx.android.synthetic.main.activity_identity_provider

val android.app.Activity.usernameEmail: android.widget.EditText get() = findViewById(com.dalvilio.cloudmobile.R.id.usernameEmail)
val android.app.Activity.submit: android.widget.Button get() = findViewById(com.dalvilio.cloudmobile.R.id.submit)
val android.app.Activity.identity_cancel_btn: android.widget.TextView get() = findViewById(com.dalvilio.cloudmobile.R.id.identity_cancel_btn)
