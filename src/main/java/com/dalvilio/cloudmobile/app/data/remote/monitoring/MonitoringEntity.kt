/*
 * Describes a monitored entity; the parser matches entities by the end of uri.
 */
package com.dalvilio.cloudmobile.app.data.remote.monitoring

import java.io.Serializable

class MonitoringEntity : Serializable {
    var id: String? = null
    var uri: String? = null
    var label: String? = null
    var ip_addresses: HashMap<String, String>? = null
}
