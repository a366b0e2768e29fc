/*
 * Holds fixed ticket vocabularies: statuses with string resources, categories with numeric ids and
 * icons, search filters with ids, and string constants for statuses, account types and a product
 * name.
 */
package com.dalvilio.cloudmobile.app.utils.ctTickets

import androidx.annotation.DrawableRes
import com.dalvilio.cloudmobile.R

class ConsolidatedTicketConstants {
    /**
     * statusName holds a string resource id, not text, so it must be resolved through resources
     * before display.
     */
    enum class TicketStatus(val statusName: Int) {
        OPEN(R.string.ct_ticket_open_tab_title_txt),
        CLOSED(R.string.ct_ticket_closed_tab_title_txt),
        ALL(R.string.ct_ticket_all_tab_title_txt)
    }

    enum class Category(val categoryId: Int, @DrawableRes val icon: Int) {
        ACCOUNT(1, R.drawable.ic_ct_ticket_category_account),
        BILLING_AND_PAYMENTS(2, R.drawable.ic_ct_ticket_category_billing),
        /**
         * Declaration order differs from categoryId here: ordinal is 2 but categoryId is 5, so the
         * two are not interchangeable.
         */
        REQUEST_OF_INFORMATION(5, R.drawable.ic_ct_ticket_category_roi),
        TECHNICAL_CHANGE_REQUEST(3, R.drawable.ic_ct_ticket_category_technical_change),
        TECHNICAL_INCIDENT(4, R.drawable.ic_ct_ticket_category_technical_incident),
    }

    enum class SearchFilter(val filterId: Int) {
        /**
         * Filter ids run from 11 to 15 and do not overlap Category ids 1 to 5.
         */
        STATUS(11),
        SUBJECT(12),
        ID(13),
        ACCOUNT(14),
        DATE(15),
    }

    companion object {
        val CT_TICKET_STATUS_IN_PENDING_CUST = "Pending Customer"
        val CT_TICKET_STATUS_IN_CLOSED = "Closed"
        val CT_TICKET_ACCOUNT_TYPE_CLOUD = "cloud"
        val CT_TICKET_ACCOUNT_TYPE_FAWS = "faws"
        val CT_TICKET_ACCOUNT_TYPE_MGCP = "managed_gcp"
        val CT_TICKET_ACCOUNT_TYPE_AZURE = "azure"
        val CT_TICKET_ACCOUNT_TYPE_DEDICATED = "hybrid"
        val CT_TICKET_PRODUCT_DEDICATED_HOSTING = "Dedicated Hosting"
    }
}
