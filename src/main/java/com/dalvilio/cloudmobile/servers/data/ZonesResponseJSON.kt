/*
 * Holds a zone list reply: paging metadata plus an array of zone entries; every field starts null
 * or zero until something fills it.
 */
package com.dalvilio.cloudmobile.servers.data

import kotlin.jvm.JvmField

/**
 * Zones class to get the results from Server
 */
class ZonesResponseJSON {
    class ZonesMetadataJSON {
        var count: Int = 0
        var marker: String? = null
        var next_marker: String? = null
        var limit: Int = 0
        var next_href: String? = null
    }

    class ZonesJSON {

        @JvmField
        var id: String? = null
        var country_code: String? = null
        @JvmField
        var label: String? = null
        var source_ips: Array<String>? = null
    }

    var metadata: ZonesMetadataJSON? = null
    /**
     * Both the array and each entry in it may be null.
     */
    @JvmField
    var values: Array<ZonesResponseJSON.ZonesJSON?>? = null
}
