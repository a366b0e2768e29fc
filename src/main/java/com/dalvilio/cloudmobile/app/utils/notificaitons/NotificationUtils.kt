package com.dalvilio.cloudmobile.app.utils.notificaitons

/**
 * Helpers for texts that come from the notifications and ticketing APIs.
 */
object NotificationUtils {

    private val BBCODE_TAGS = listOf(
            Regex("(?is)\\[b](.*?)\\[/b]") to "<b>$1</b>",
            Regex("(?is)\\[i](.*?)\\[/i]") to "<i>$1</i>",
            Regex("(?is)\\[u](.*?)\\[/u]") to "<u>$1</u>",
            Regex("(?is)\\[s](.*?)\\[/s]") to "<strike>$1</strike>",
            Regex("(?is)\\[url=([^\\]]+)](.*?)\\[/url]") to "<a href=\"$1\">$2</a>",
            Regex("(?is)\\[url](.*?)\\[/url]") to "<a href=\"$1\">$1</a>",
            Regex("(?is)\\[email](.*?)\\[/email]") to "<a href=\"mailto:$1\">$1</a>",
            Regex("(?is)\\[color=([^\\]]+)](.*?)\\[/color]") to "<font color=\"$1\">$2</font>",
            Regex("(?is)\\[quote](.*?)\\[/quote]") to "<blockquote>$1</blockquote>",
            Regex("(?is)\\[code](.*?)\\[/code]") to "<tt>$1</tt>",
            Regex("(?is)\\[\\*]") to "&#8226; ",
            Regex("(?is)\\[/?list]") to "")

    /** Turns BBCode markup into the HTML that Html.fromHtml shows; line breaks become <br>. */
    @JvmStatic
    fun bbcode(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        var html = text.replace("\r\n", "\n").replace("\n", "<br>")
        for ((pattern, replacement) in BBCODE_TAGS) {
            var previous: String
            do {
                previous = html
                html = pattern.replace(html, replacement)
            } while (html != previous)
        }
        return html
    }

    /** The id without its type prefix: "hybrid:123456" gives "123456"; null gives "". */
    @JvmStatic
    fun getRawId(id: String?): String {
        if (id == null) return ""
        return id.substringAfter(':')
    }
}
