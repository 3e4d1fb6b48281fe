/*
 * Parses loosely formatted strings into Ints and builds SpannableStrings that colour, resize and
 * italicise bracketed text or colour quoted text. The span builders scan the string once per
 * delimiter style; any exception while adding spans is printed, and the copy is returned with
 * whatever spans were already set. The StringUtils object and the top-level parse wrapper forward
 * to these extensions so callers can use plain function calls.
 */
package extensions

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import java.util.Stack

/**
 * 将字符串转换为 Int，若转换失败则返回默认值
 *
 * @param default 转换失败时的默认值，默认为 0
 */
fun String?.toIntOrDefault(default: Int = 0): Int {
    // Cuts from the first dot onward and then trims, so " 12.7 " becomes 12 and "-2.5" becomes -2;
    // null, empty or non-numeric text gives default.
    return this?.takeIf { it.isNotEmpty() }
        ?.replace(Regex("\\..*"), "") // 去除小数部分
        ?.trim()                       // 去除前后空格
        ?.toIntOrNull()                // 尝试转换为Int
        ?: default
}

/**
 * 将字符串中所有成对的中英文括号内容设置指定颜色和字号，并设为斜体
 */
fun String.highlightParentheses(
    context: Context,
    @ColorRes colorRes: Int,
    @DimenRes textSizeRes: Int
): SpannableString {
    val spannable = SpannableString(this)
    try {
        // Holds positions of unmatched openers so each closer pairs with the nearest one; either
        // bracket style can close either style, and a closer met with an empty stack is skipped.
        val stack = Stack<Int>()
        val startChars = charArrayOf('(', '（')
        val endChars = charArrayOf(')', '）')

        for (i in indices) {
            val c = this[i]

            if (c in startChars) {
                stack.push(i)
            }

            if (c in endChars && stack.isNotEmpty()) {
                // Spans cover opener through closer inclusive: in "a(bc)" the opener is at 1 and
                // the closer at 4, giving the range 1 until 5; nested pairs get their own
                // overlapping spans.
                val start = stack.pop()

                // 设置前景色
                val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, colorRes))
                spannable.setSpan(colorSpan, start, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // 设置字体大小
                val textSizePx = context.resources.getDimensionPixelSize(textSizeRes)
                val sizeSpan = AbsoluteSizeSpan(textSizePx)
                spannable.setSpan(sizeSpan, start, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // 斜体
                val styleSpan = StyleSpan(Typeface.ITALIC)
                spannable.setSpan(styleSpan, start, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }catch (ignored: Exception){
        ignored.printStackTrace()
    }

    return spannable
}

/**
 * 将字符串中所有成对的中英文引号内容（含引号）设置指定颜色
 */
fun String.highlightQuotes(
    context: Context,
    @ColorRes colorRes: Int
): SpannableString {
    val spannable = SpannableString(this)
    try {
        val pairs = listOf(
            '"' to '"',           // 英文双引号
            '“' to '”'   // 中文双引号
        )

        // Each quote style is scanned separately; for straight quotes the opener and closer are
        // the same character, so inQuote makes them alternate, the first opening and the next
        // closing.
        for ((openChar, closeChar) in pairs) {
            var inQuote = false
            var startIndex = -1
            var index = 0
            for (c in this) {
                // An opener met while already inside a quote is ignored, and a quote left unclosed
                // at the end gets no span.
                if (c == openChar && !inQuote) {
                    inQuote = true
                    startIndex = index
                } else if (c == closeChar && inQuote) {
                    inQuote = false
                    val endIndex = index

                    // 引号内文字设置颜色
                    val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, colorRes))
                    // The inner text and each quote mark get separate spans of the same colour;
                    // for "x" at positions 0 to 2 the spans are 1 until 2, 0 until 1 and 2 until
                    // 3.
                    spannable.setSpan(colorSpan, startIndex + 1, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), endIndex, endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                index++
            }
        }
    }catch (ignored: Exception){
        ignored.printStackTrace()
    }
    return spannable
}

// 扩展函数：当 String? 为 null 或空时返回 fallback 值
fun String?.orIfEmpty(fallback: String?): String? {
    // Treats "" like null, so "".orIfEmpty("x") is "x" and null.orIfEmpty(null) stays null.
    return if (this.isNullOrEmpty()) fallback else this
}

// String 扩展 去掉两种括号（）()（包含内部内容）
fun String?.removeParentheses() = this?.replace(Regex("[(（][^)）]*[）)]"), "")

// String 扩展 去掉所有括号
fun String?.removeBrackets() = this?.replace(Regex("""[（({\[【][^）)}\]】]*[）)}\]】]"""), "")

/**
 * 将可空 Int 转换为 Int，为 null 时返回默认值
 */
fun Int?.toIntOrDefault(default: Int = 0): Int = this ?: default

/**
 * [toIntOrDefault] called as a plain function.
 */
fun parseIntOrDefault(value: String?, default: Int = 0): Int = value.toIntOrDefault(default)

/**
 * The string helpers above as one object, for callers that reach them through `StringUtils`.
 */
object StringUtils {

    /** Parses [value] as an Int; throws NumberFormatException when it is not one. */
    fun parseInt(value: String?): Int = Integer.parseInt(value?.trim() ?: throw NumberFormatException("null"))

    fun parseIntOrDefault(value: String?, default: Int = 0): Int = value.toIntOrDefault(default)

    // Goes through toString first, so an Int 7 gives 7, a Double 7.9 becomes "7.9" and gives 7,
    // and null gives default.
    fun toIntOrDefault(value: Any?, default: Int = 0): Int = value?.toString().toIntOrDefault(default)

    fun toIntSafely(value: Any?): Int = toIntOrDefault(value)

    /** [value], or [default] when it is null or empty. */
    fun orDefault(value: String?, default: String): String = if (value.isNullOrEmpty()) default else value

    // Unlike orDefault, the fallback may itself be null, and it is then returned as null.
    fun defaultIfEmpty(value: String?, default: String?): String? = value.orIfEmpty(default)

    /** [first] unless it is null or empty, else [second], else "". */
    fun firstNonEmpty(first: String?, second: String?): String = first.orIfEmpty(second) ?: ""

    fun firstNotEmpty(first: String?, second: String?): String = firstNonEmpty(first, second)

    /** [text] with its quoted passages, quotes included, in the colour [colorRes]. */
    fun highlight(text: String?, context: Context, @ColorRes colorRes: Int): CharSequence =
        text?.highlightQuotes(context, colorRes) ?: ""

    fun highlightText(text: String?, context: Context, @ColorRes colorRes: Int): CharSequence =
        highlight(text, context, colorRes)
}
