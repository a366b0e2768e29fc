/*
 * Holds the Parcelable data types for tickets, accounts, devices, contacts and attachments. They
 * are grouped as nested classes under one empty outer class. A TicketList page carries Ticket
 * summaries plus paging links and counts. A TicketDetails holds one ticket in full with its
 * account, category and comments. TicketFilter keeps the search criteria and can be reset to its
 * defaults or copied. Because of @Parcelize, every nested type can be written to a Parcel, so it
 * can pass through Intents and Bundles.
 */
package com.dalvilio.cloudmobile.app.model.ctTickets

import android.os.Parcelable
import com.dalvilio.cloudmobile.app.model.base.BaseFilter
import kotlinx.android.parcel.Parcelize

/**
 * The outer class has no constructor properties, so parcelling it writes nothing; it only serves
 * as a namespace.
 */
@Parcelize
class ConsolidatedTickets : Parcelable {

    /**
     * One page of results: total is the overall count, _links points to neighbouring pages and
     * _meta gives page sizes.
     */
    @Parcelize
    data class TicketList(
        val tickets: List<Ticket>?,
        val total: Int?,
        val _links: Links?,
        val _meta: Meta?
    ) : Parcelable

    /**
     * favorite is a var, so it can be toggled in place; as a data-class property it changes equals
     * and hashCode, so a Ticket kept in a hash-based set or map must not be toggled there.
     */
    @Parcelize
    data class Ticket(
        val ticketId: String?,
        val accountId: String?,
        val subject: String?,
        val status: String?,
        val lastComment: LastComment?,
        val resources: List<String>?,
        val modified: String?,
        val modifiedBy: ModifiedBy?,
        val createdBy: CreatedBy?,
        var favorite: Boolean?
    ) : Parcelable

    @Parcelize
    data class LastComment(
        val text: String?
    ) : Parcelable

    @Parcelize
    data class CreatedBy(
        val id: String?,
        val name: String?,
        val roles: List<String>?,
        val type: String?
    ) : Parcelable

    /**
     * Has the same shape as CreatedBy but is a distinct type, so the two are not interchangeable.
     */
    @Parcelize
    data class ModifiedBy(
        val id: String?,
        val name: String?,
        val roles: List<String>?,
        val type: String?
    ) : Parcelable

    /**
     * Each field holds a page reference as a string; prev or next may be null when no such page
     * exists.
     */
    @Parcelize
    data class Links(
        val self: String?,
        val first: String?,
        val last: String?,
        val prev: String?,
        val next: String?
    ) : Parcelable

    @Parcelize
    data class Meta(
        val totalPages: Int?,
        val pageTotal: Int?,
        val pageSize: Int?
    ) : Parcelable

    // ticket Details

    @Parcelize
    data class TicketDetails(
        var ticketId: String? = "",
        var accountId: String? = "",
        var account: Account? = null,
        var subject: String? = "",
        var status: String? = "",
        var severity: String? = "",
        var favorite: Boolean = false,
        var resources: List<String>? = ArrayList(),
        var category: String? = "",
        var categoryObject: Category? = null,
        var allPossibleSubcategories: List<Subcategory>? = ArrayList(),
        var allPossibleSeverities: List<String>? = ArrayList(),
        var subcategory: String? = "",
        var created: String? = "",
        var createdBy: CreatedBy? = null,
        var modified: String? = "",
        var modifiedBy: ModifiedBy? = null,
        var recipients: MutableList<Recipient>? = ArrayList(),
        var comments: ArrayList<Comment>? = ArrayList()

    ) : Parcelable {
        /**
         * Clears the fields back to empty strings, empty lists or null, but leaves favorite and
         * categoryObject unchanged.
         */
        fun reset() {
            ticketId = ""
            ticketId = ""
            accountId = ""
            account = null
            subject = ""
            status = ""
            severity = ""
            resources = ArrayList()
            category = ""
            allPossibleSubcategories = ArrayList()
            allPossibleSeverities = ArrayList()
            subcategory = ""
            created = ""
            createdBy = null
            modified = ""
            modifiedBy = null
            recipients = ArrayList()
            comments = ArrayList()
        }
    }

    @Parcelize
    data class Recipient(
        var firstName: String? = "",
        var lastName: String? = "",
        var id: String? = "",
        var username: String? = "",
        var roles: List<String>? = ArrayList(),
        var email: String? = ""
    ) : Parcelable

    /**
     * author defaults to a fresh Author and attachments to an empty list, so a Comment built with
     * no arguments has non-null nested values.
     */
    @Parcelize
    data class Comment(
        var id: String? = "",
        var text: String? = "",
        var created: String? = "",
        var author: Author? = Author(),
        var attachments: MutableList<Attachment>? = ArrayList()
    ) : Parcelable

    @Parcelize
    data class Attachment(
        var uuid: String? = "",
        var url: String? = "",
        var filename: String? = ""
    ) : Parcelable

    /**
     * Differs from Attachment only in having no url field.
     */
    @Parcelize
    data class CommentAttachment(
        var uuid: String? = "",
        var filename: String? = ""
    ) : Parcelable

    @Parcelize
    data class Author(
        var id: String? = "",
        var name: String? = "",
        var roles: List<String>? = ArrayList(),
        var type: String? = ""
    ) : Parcelable

    @Parcelize
    data class Contacts(
        val contacts: ArrayList<Recipient>?
    ) : Parcelable

    @Parcelize
    data class AttachmentInfo(
        val attachment_data: AttachmentData?
    ) : Parcelable

    /**
     * Upload parameters for attachments: limits on file count and size, plus the url, signature
     * and uuid values returned with them.
     */
    @Parcelize
    data class AttachmentData(
        val expires: Int?,
        val max_file_count: Int?,
        val max_file_size: Int?,
        val redirect_url: String?,
        val signature: String?,
        val url: String?,
        val uuid: String?
    ) : Parcelable

    @Parcelize
    data class Accounts(
        val accounts: List<Account>?
    ) : Parcelable

    @Parcelize
    data class Account(
        val name: String?,
        val id: String?,
        val rcn: String?,
        val type: Type?,
        val serviceLevel: String?,
        val permission: String?,
        val severities: List<String>?,
        val tags: List<String>?
    ) : Parcelable

    @Parcelize
    data class Type(
        val id: String?,
        val name: String?
    ) : Parcelable

    @Parcelize
    data class Categories(
        val categories: List<Category>?
    ) : Parcelable

    @Parcelize
    data class Category(
        val name: String?,
        val id: Int?,
        val description: String?,
        val classification: String?,
        val subcategories: List<Subcategory>?
    ) : Parcelable

    /**
     * tags is non-nullable, unlike the other fields here, so a Subcategory cannot be built without
     * a map.
     */
    @Parcelize
    data class Subcategory(
        val name: String?,
        val allowedProducts: List<String>?,
        val tags: Map<String, List<String>>
    ) : Parcelable

    /**
     * status starts as "Open"; every other criterion starts unset, and showFavorites starts false.
     */
    @Parcelize
    data class TicketFilter(
        var text: String? = null,
        var status: String? = "Open",
        var account: Account? = null,
        var device: Device? = null,
        var classification: String? = null,
        var severity: String? = null,
        var startDate: String? = null,
        var endDate: String? = null,
        var showFavorites: Boolean = false

    ) : BaseFilter(), Parcelable {
        /**
         * Restores the constructor defaults but keeps text. For example, text "vpn" with status
         * "Closed" becomes text "vpn" with status "Open" and every other criterion cleared.
         */
        fun reset() {
            status = "Open"
            account = null
            device = null
            classification = null
            severity = null
            endDate = null
            startDate = null
            showFavorites = false
        }

        /**
         * Clears only the lower date bound; resetEnd below clears only the upper one.
         */
        fun resetStart() {
            startDate = null
        }

        fun resetEnd() {
            endDate = null
        }

        /**
         * Builds a new filter from the current values. account and device are passed as the same
         * object references, not copies.
         */
        fun clone(): TicketFilter {
            return TicketFilter(
                text,
                status,
                account,
                device,
                classification,
                severity,
                startDate,
                endDate,
                showFavorites
            )

        }
    }

    /**
     * A device listing with its own paging links; each Device also carries a separate _links.
     */
    @Parcelize
    data class Devices(
        val resources: List<Device>?,
        val _links: Links?
    ):Parcelable
    @Parcelize
    data class Device(
        val accountId: String?,
        val name: String?,
        val id: String?,
        val platform: String?,
        val type: String?,
        val location: String?,
        val _links: Links?
    ) : Parcelable

    @Parcelize
    data class ContactGroups(
        val contactGroups: ArrayList<Group>?
    ) : Parcelable

    /**
     * members is a list of strings, while contacts holds full Recipient objects; contacts is a
     * non-null var that can be reassigned.
     */
    @Parcelize
    data class Group(
        val id: String?,
        val accountNumber: String?,
        val name: String?,
        val members: ArrayList<String>?,
        var contacts: ArrayList<Recipient>
    ) : Parcelable


}
