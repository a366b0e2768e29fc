/*
 * Converts notification filter dates from month-day-year to year-month-day, maps regions to
 * display labels and to their data-center codes in both directions, and tests whether a
 * notification filter still holds its default values. Both data-center lookups read the same
 * region map, so a code added there is found in either direction.
 */
package com.dalvilio.cloudmobile.app.utils.notificaitons

import com.dalvilio.cloudmobile.app.model.notifications.Notifications
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationConstantsV2 {

    companion object {

        /**
         * ALL has no entry, so getDataCentersForRegion(ALL) returns null and
         * getRegionForDataCenter never returns ALL.
         */
        val regionToDataCentersMap :Map<Region,Array<String>> = mapOf(
            Region.DFW to arrayOf("DFW1","DFW2","DFW3"),
            Region.HKG to arrayOf("HKG1"),
            Region.IAD to arrayOf("IAD1","IAD2","IAD3"),
            Region.LON to arrayOf("LON1","LON2","LON3","LON4" ,"LON5"),
            Region.ORD to arrayOf("ORD1"),
            Region.SYD to arrayOf("SYD1","SYD2","SYD4")
        )

        fun formatDateFroNotifications(date : String?): String? {
            if(date == null)
                return null
            val inputFormat = SimpleDateFormat("MM-dd-yyyy", Locale.US)
            // Strict parsing rejects out-of-range fields such as "13-40-2020" instead of rolling
            // them into a later date, while "03-15-2021" becomes "2021-03-15".
            inputFormat.isLenient = false
            val outputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            try {
                val newDate: Date = inputFormat.parse(date)
                return outputFormat.format(newDate)
            } catch (e: ParseException) {
            }
            // Reached when the text does not parse, so bad input gives null just as null input
            // does.
            return null
        }

        fun getBeautifulNameForRegion(region: Region): String {
            // The when is exhaustive over the enum, so a new Region constant without a label here
            // fails to compile.
            return when (region) {
                NotificationConstantsV2.Region.ALL -> "View All"
                NotificationConstantsV2.Region.DFW -> "Dallas (DFW)"
                NotificationConstantsV2.Region.HKG -> "Hong Kong (HKG)"
                NotificationConstantsV2.Region.IAD -> "Northern Virginia (IAD)"
                NotificationConstantsV2.Region.LON -> "London (LON)"
                NotificationConstantsV2.Region.ORD -> "Chicago (ORD)"
                NotificationConstantsV2.Region.SYD -> "Sydney (SYD)"
            }
        }

        fun getDataCentersForRegion(region: Region): Array<String>? {
            return regionToDataCentersMap[region]
        }

        fun getRegionForDataCenter(datacenter: String): Region? {

            // Returns the first region whose array holds the exact code, matching case, so "dfw1"
            // gives null; the !! holds because each key comes from the same map.
            for (region in regionToDataCentersMap.keys) {
                val dcList = regionToDataCentersMap[region]
                if (dcList!!.contains(datacenter)) {
                    return region
                }
            }
            return null
        }


        /**
         * A null filter or null category makes the first test false, so the rest is skipped and
         * the result is false, never null; otherwise the filter must have category id -1, no
         * devices or device types, no dates, and a region value equal to a one-element list
         * holding ALL.
         */
        public fun isNotificationFilterDefault(filter : Notifications.NotificationFilter?) : Boolean? {
            return filter?.category?.id == -1
                    && filter!!.devices.isEmpty()
                    && filter!!.region == ArrayList(listOf(Region.ALL))
                    && filter!!.deviceType.isEmpty()
                    && filter.startDate == null
                    && filter.endDate == null
        }


    }

    enum class Region {
        ALL, DFW, HKG, IAD, LON, ORD, SYD
    }


}
