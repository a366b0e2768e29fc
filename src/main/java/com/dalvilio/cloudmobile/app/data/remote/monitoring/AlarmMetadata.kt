/*
 * Holds the template name attached to a monitoring alarm.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import java.io.Serializable

class AlarmMetadata : Serializable {
    var template_name: String? = null
}
