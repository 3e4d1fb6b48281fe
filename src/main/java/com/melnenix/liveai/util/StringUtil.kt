/*
 * Helpers that drop a prefix, remove HTML markup and mask text for display.
 */
package com.melnenix.liveai.util

import android.content.Context
import android.text.Html
import android.widget.TextView

object StringUtil {

    /**
     * 去掉字符串的前四个字符。
     *
     * @param input 原始字符串
     * @return 去掉前四个字符后的字符串；长度不足 4 时返回原始字符串。
     */
    fun skipLeadingFour(input: String): String {
        // Lengths 0 to 3 come back unchanged. Length 4 gives an empty string, and "abcdef" gives
        // "ef".
        if (input.isEmpty()) return input
        if (input.length < 4) return input

        return input.drop(4)
    }

    fun stripHtmlTags(html: String?): String? {
        // Removes each run from '<' to the next '>', so "a<b>c" becomes "ac". An unclosed '<'
        // stays.
        return html?.replace("<[^>]*>".toRegex(), "")
    }

    fun htmlToPlainText(html: String?, context: Context?): String? {
        if (context == null) {
            return null
        }
        if (html == null) {
            return null
        }
        // Unlike stripHtmlTags, legacy-mode parsing also decodes entities. A null context or null
        // html gives null.
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        val textView = TextView(context)
        textView.text = spanned
        return textView.text.toString()
    }

    /**
     * 将字符串除首尾字符外的部分用*号替换，长度为 2 时替换首字符
     */
    fun maskMiddle(input: String): String {
        // "ab" gives "*b", and "abcd" gives "a**d". Lengths 0 and 1 come back as they are.
        if (input.length == 2) {
            return "*${input.last()}"
        }
        if (input.length <= 2) {
            return input
        }
        val first = input.first()
        val last = input.last()
        return "$first" + "*".repeat(input.length - 2) + "$last"
    }
}
