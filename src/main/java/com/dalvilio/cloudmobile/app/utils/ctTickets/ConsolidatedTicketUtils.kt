package com.dalvilio.cloudmobile.app.utils.ctTickets

import com.dalvilio.cloudmobile.app.features.ctTickets.create.SimpleSectionedRecyclerViewAdapter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Locale
import java.util.TimeZone

class ConsolidatedTicketUtils {

    companion object {

        /**
         * The date and time format
         */
        val DATE_TIME_FORMAT = "MMM d, yyyy, h:mm a"

        /**
         * The date format
         */
        val DATE_TIME_FORMAT2 = "MMM d, yyyy"

        /**
         * Gets the base of a resource's ID
         *
         * @param resource The resource's links string's
         * @return The resources ID
         */
        fun getResourceId(resource: String?): String? {
            // Keeps the text after the last "/": "a/b/123" gives "123". With no "/" the whole
            // string comes back, and a null input yields the text "null", not null.
            return resource.toString().substring(resource.toString().lastIndexOf("/") + 1)
        }

        /**
         * The function that provides the alphanumeric order for accounts
         *
         * @param account The account that should be used to determine the order position
         * @return The order position depending on its name
         */
        fun accountSelector(account: ConsolidatedTickets.Account): String = account.name!!.lowercase(Locale.getDefault())

        /**
         * The function that provides the alphanumeric order for recipients
         *
         * @param recipient The recipient that should be used to determine the order position
         * @return The order position depending on its first name
         */
        fun recipientSelector(recipient: ConsolidatedTickets.Recipient): String = recipient.firstName!!

        /**
         * The function that provides the alphanumeric order for groups
         *
         * @param group The group that should be used to determine the order position
         * @return The order position depending on its name
         */
        fun recipientGroupSelector(group: ConsolidatedTickets.Group): String = group.name!!

        /**
         * Sorting recipients based on roles, look for primary role recipients if found place it at top
         * After sorting consists of primary role over all other roles
         *
         */
        fun getRecipientSortWithPrimaryComparator(): Comparator<ConsolidatedTickets.Recipient> {
            return object : Comparator<ConsolidatedTickets.Recipient> {
                override fun compare(a: ConsolidatedTickets.Recipient, b: ConsolidatedTickets.Recipient): Int {
                    // Primary recipients sort before all others; every other pair returns 0, so a
                    // stable sort keeps their incoming order. Null roles throw.
                    if (a.roles!!.contains("Primary")) {
                        if (!b.roles!!.contains("Primary")) {
                            return -1
                        }
                    }
                    if (!a.roles!!.contains("Primary")) {
                        if (b.roles!!.contains("Primary")) {
                            return 1
                        }
                    }
                    return 0
                }
            }
        }

        /**
         * Format the Date to look like "Mar 5, 2020, 5:05 PM"
         *
         * @param date The date that should be formatted
         * @return The formatted date string
         */
        fun formatDate(date: String?): String? {
            // Null input returns null without parsing.
            if (date == null) return null
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            simpleDateFormat.timeZone =
                TimeZone.getTimeZone(Calendar.getInstance().timeZone.displayName)
            val format = SimpleDateFormat(DATE_TIME_FORMAT, Locale.US)
            return try {
                // DateFormat.parse(String) stops after the pattern, so a trailing ".000Z" or
                // offset is ignored rather than rejected. Output uses Locale.US so month names
                // stay English.
                format.format(simpleDateFormat.parse(date))
            } catch (e: ParseException) {
                // Unparseable input yields null instead of throwing.
                null
            }
        }

        /**
         * Format the Date to look like "Mar 5, 2020"
         *
         * @param date The date that should be formatted
         * @return The formatted date string with short month
         */
        fun formatDateAndMonth(date: String?): String? {
            if (date == null) return null
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            simpleDateFormat.timeZone =
                TimeZone.getTimeZone(Calendar.getInstance().timeZone.displayName)
            val format = SimpleDateFormat(DATE_TIME_FORMAT2, Locale.US)
            return try {
                format.format(simpleDateFormat.parse(date))
            } catch (e: ParseException) {
                null
            }
        }

        /**
         * The function that returns the required products based on compatibility with the selected
         * account and feature tags.
         *
         * @param account the selected Account
         * @param allSubCategories the complete list of products
         *
         */
        fun getProductsForAccountCategory(
            account: ConsolidatedTickets.Account?,
            allSubCategories: List<ConsolidatedTickets.Subcategory>?
        ): ArrayList<String> {
            val products = ArrayList<String>()

            // A null list gives an empty result. A null allowedProducts or product name throws.
            allSubCategories?.let { list ->
                list.forEach { product ->
                    if(product.allowedProducts!!.contains(account?.type?.id) && hasAllowedTags(product, account))
                        products.add(product.name!!)
                }
            }

            return products
        }

        private fun hasAllowedTags(
            product: ConsolidatedTickets.Subcategory,
            account: ConsolidatedTickets.Account?
        ): Boolean {
            // Tag rules are keyed by account type ID; a type with no entry has no restrictions.
            val productAccountTags = product.tags[account?.type?.id]
            if (productAccountTags != null) {

                // When the account carries every required tag, it passes without checking the
                // prefixed groups. Null account tags throw here.
                if (account?.tags?.distinct()!!.containsAll(productAccountTags.distinct()))
                    return true

                val productOperationTags = productAccountTags.filter { tag -> tag.startsWith("product:")}
                // The "product:" tags must equal the account's whole tag list, element for element
                // and in order.
                val hasSameProductTag = productOperationTags.isEmpty() || productOperationTags ==  account.tags

                val productZoneTags = productAccountTags.filter { tag -> tag.startsWith("segment:")}
                // Every "segment:" tag must be present on the account.
                val hasSameZoneTag = productZoneTags.isEmpty() || account.tags!!.containsAll(productZoneTags)

                return hasSameProductTag && hasSameZoneTag
            }

            // No tag restrictions for this account type
            return true
        }


        /**
         * This function separates single categories and sections based on availability of sections
         * Sections will be having more than one category products
         * another list is returned with single category products at first and all its other section products below them wrt to their section position
         *
         */
        fun getSortedCategoriesAndSections(categories: List<ConsolidatedTickets.Category?>): Pair<ArrayList<ConsolidatedTickets.Category>, ArrayList<SimpleSectionedRecyclerViewAdapter.Section>> {
            // Groups categories by classification. Null categories are skipped; a null
            // classification throws.
            val sectionMap: HashMap<String?, ArrayList<ConsolidatedTickets.Category>> = hashMapOf()
            categories.forEach { category ->
                if (category != null) {
                    sectionMap[category.classification].let { classificationList ->
                        if (classificationList == null) {
                            sectionMap[category.classification!!] = arrayListOf()
                            sectionMap[category.classification]!!.add(category)
                        } else {
                            classificationList.add(category)
                        }
                    }
                }
            }

            val tempCategoryList: ArrayList<ConsolidatedTickets.Category> = arrayListOf()
            val individualCategoryList: ArrayList<ConsolidatedTickets.Category> = arrayListOf()
            val sectionList = arrayListOf<SimpleSectionedRecyclerViewAdapter.Section>()
            var sectionPosition = 0
            // Ascending size puts single-category groups first, matching their place at the top of
            // the returned list. sectionPosition sums every group's size, so each header index
            // lines up. Example: sizes 1,1,2,3 give sections at 2 and 4.
            sectionMap.toList().sortedBy { (_, value) -> value.size }.toMap().forEach(action = {
                val listValue = it.value.size
                if (it.value.size > 1) {
                    sectionList.add(
                        SimpleSectionedRecyclerViewAdapter.Section(
                            sectionPosition,
                            it.key
                        )
                    )
                    // Names within a section are ordered Z to A.
                    tempCategoryList.addAll(it.value.sortedByDescending { section -> section.name })
                } else if (it.value.size == 1) {
                    individualCategoryList.add(it.value[0])
                }
                sectionPosition += listValue
            })
            val tempList = arrayListOf<ConsolidatedTickets.Category>()
            // Singles are re-sorted by name here, independent of group order; they get no header.
            tempList.addAll(individualCategoryList.sortedByDescending { it.name })
            tempList.addAll(tempCategoryList)

            return Pair(tempList, sectionList)
        }

        /**
         * Converts array of recipients to comma separated recipient names
         *
         * @param recipients: List<Recipient>
         * @return String
         */
        fun getTicketRecipientNames(recipients: List<ConsolidatedTickets.Recipient?>): String {
            // Each recipient shows first and last name, else email, else username. Example: two
            // named recipients give "Ann Lee, Bo Kim".
            return recipients.fold("") { acc, recipient ->
                when {
                    !recipient?.firstName.isNullOrEmpty() -> {
                        "$acc${recipient?.firstName} ${recipient?.lastName}, "
                    }
                    recipient?.email != null && recipient.email != "" -> {
                        "$acc${recipient.email}, "
                    }
                    else -> {
                        "$acc${recipient?.username}, "
                    }
                }
            }
                .replace(Regex(", $"), "")
        }

        /**
         * Replace unicode to respective symbol
         *
         * @param stringToBeDecoded
         * @return String
         */
        fun decodeString(stringToBeDecoded: String?): String? {
            return stringToBeDecoded?.replace("\u00c3\u0097","\u00d7", false)?.replace("\u00c3\u00b7","\u00f7", false)?.replace("\u00c2","", false)
        }
    }
}
