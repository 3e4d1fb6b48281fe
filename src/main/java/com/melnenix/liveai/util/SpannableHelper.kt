/*
 * Handles text containing {{role}} placeholders whose inner text is matched against the roleName
 * of NineGridPlotSettingRoleBean entries. parseTemplate works out the text lengths and counts that
 * result from replacing each resolvable placeholder with that role's userName, using findUserName.
 * buildSpannable instead keeps the text and covers each placeholder with an image captured from
 * the RecyclerView item at the role's list index, through recyclerItemDrawable; viewDrawable
 * captures the same kind of image from a tagged child of a container view. When several roles
 * share a roleName, every lookup uses the last one in the list.
 */
package com.melnenix.liveai.util

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.media.ImageFileHelper
import com.zhike.naitangai.R
import com.melnenix.liveai.bean.NineGridPlotSettingRoleBean
import java.util.regex.Pattern

/**
 * 功能模板
 */
object SpannableHelper {

    /**
     * Result of parseTemplate; the two lists are parallel, so matcherGroupList[i] is the
     * placeholder that replacementCharList[i] replaced.
     */
    data class MatcherBean(

        //修改后的文本总长度
        var modifiedTextLength: Int = 0,


        //替换前的正则表达式,如  "{{角色A}}"
        var matcherGroupList: MutableList<String> = mutableListOf(),


        //替换后的名字
        var replacementCharList: MutableList<String> = mutableListOf(),

        //匹配正则表达式的字符总数   replace

        var matcherGroupCount: Int = 0,


        //替换字符的总数
        var replacementCharCount: Int = 0,


        //提取的文本子串的个数
        var matcherCount: Int = 0,
    )


    /**
     * 将原始文本中的{{xxx}}模版还原成角色名字
     */
    fun parseTemplate(text: String, userList: List<NineGridPlotSettingRoleBean?>?): MatcherBean {
        val matcherBean = MatcherBean()
        val modifiedString = StringBuilder()
        /**
         * One '{', one or more further '{' in group 1, the lazily matched role in group 2, then
         * '}}'; e.g. "{{{A}}}" matches "{{{A}}" with group 2 "A", leaving a trailing "}". No
         * DOTALL is set, so a placeholder cannot span a line break.
         */
        val pattern = Pattern.compile("\\{(\\{+)(.*?)\\}\\}")
        val matcher = pattern.matcher(text)
        var lastEnd = 0

        //匹配正则表达式的字符总数   replace
        var matcherGroupCount = 0
        //提取的子串的个数
        var matcherCount = 0
        //替换的字符的总数
        var replacementCharCount = 0


        //替换前的正则表达式
        val matcherGroupList = mutableListOf<String>()

        //替换后的名字
        val replacementCharList = mutableListOf<String>()
        /**
         * Example: "Hi {{A}}!" with role A named Tom gives "Hi Tom!", modifiedTextLength 7,
         * matcherGroupCount 5, replacementCharCount 3, matcherCount 1.
         */
        while (matcher.find()) {

            //角色名字
            val special_char_str = matcher.group(2)

            //替换后的名字
            val user = findUserName(special_char_str, userList)

            // lastEnd is not advanced here, so an unresolved placeholder is copied unchanged with
            // the next append and counts toward none of the totals.
            if (user.isNullOrEmpty()) {
                continue
            }
            //添加原始字符串中匹配正则表达式前的字符
            modifiedString.append(text, lastEnd, matcher.start())
            //追加替换后的名字

            modifiedString.append(user)

            //更新lastEnd为当前匹配项之后的位置
            lastEnd = matcher.end()

            ///提取的子串的个数
            matcherCount++
            //替换的字符的总数
            replacementCharCount += user.length
            //匹配正则表达式的字符总数   replace
            matcherGroupCount += matcher.group().length

            matcherGroupList.add(matcher.group())
            replacementCharList.add(user)
        }

        /**
         * Copies whatever follows the last replaced placeholder.
         */
        if (lastEnd < text.length) {
            //追加剩余字符串
            modifiedString.append(text.substring(lastEnd))
        }


        //修改后的文本总长度
        matcherBean.modifiedTextLength = modifiedString.length


        //替换前的正则表达式,如  "{{角色A}}"
        matcherBean.matcherGroupList = matcherGroupList


        //替换后的名字
        matcherBean.replacementCharList = replacementCharList

        //匹配正则表达式的字符总数   replace
        matcherBean.matcherGroupCount = matcherGroupCount

        //替换字符的总数
        matcherBean.replacementCharCount = replacementCharCount


        //提取的文本子串的个数
        matcherBean.matcherCount = matcherCount

        //返回匹配结果
        return matcherBean
    }


    /**
     * 根据{{xxx}}  的   xxx 角色名字
     */
    fun viewDrawable(
        context: Context,
        text: String,
        userList: List<NineGridPlotSettingRoleBean?>?,
        frameLayout: View?
    ): Drawable? {
        // The loop does not stop at a match, so user_position ends at the last role whose roleName
        // equals text.
        var flag = false
        var user_position = 0
        if (userList != null) {
            for ((i, user) in userList.withIndex()) {
                if (text == user?.roleName) {
                    user_position = i
                    flag = true
                }
            }
        }
        if (!flag) {
            return null
        }
        // The container is found by the tag "userBottomLittleContainerView" plus the role's list
        // index.
        val userBottomLittleContainerView = frameLayout?.findViewWithTag<View>("userBottomLittleContainerView$user_position")
        val viewById = userBottomLittleContainerView?.findViewById<LinearLayout>(R.id.sllBody)

        val bitmap = viewById?.let { ImageFileHelper.captureView(it) }

        // If the tagged view or sllBody is absent, bitmap is null and the drawable still returned
        // holds no bitmap, so a non-null result alone does not mean an image was captured.
        return BitmapDrawable(context.resources, bitmap)
    }


    /**
     * 根据{{xxx}}  的   xxx 角色名字
     */
    fun recyclerItemDrawable(
        context: Context,
        text: String,
        userList: List<NineGridPlotSettingRoleBean?>?,
        targetView: RecyclerView?
    ): Drawable? {
        var flag = false
        var user_position = 0
        if (userList != null) {
            for ((i, user) in userList.withIndex()) {
                if (text == user?.roleName) {
                    user_position = i
                    flag = true
                }
            }
        }
        if (!flag) {
            return null
        }


        // The role's index in userList is used as the adapter position; findViewByPosition gives
        // null for items that are not laid out.
        val viewByPosition = targetView?.layoutManager?.findViewByPosition(user_position)

        val bitmap = viewByPosition?.let { ImageFileHelper.captureView(it) }

        return BitmapDrawable(context.resources, bitmap)
    }


    /**
     * Returns null only when no role matches, which makes parseTemplate skip the placeholder; a
     * matching role with an empty userName yields that empty or null name, except that the role
     * "用户" falls back to itself.
     */
    private fun findUserName(
        innerText: String,
        userList: List<NineGridPlotSettingRoleBean?>?
    ): String? {
        var imgUrl: String? = null
        var flag = false
        if (userList != null) {
            for (user in userList) {
                //匹配添加
                if (innerText == user?.roleName) {
                    imgUrl = user?.userName
                    if (imgUrl.isNullOrEmpty()) {

                        //兜底策略,名字为空时使用默认值

                        if (innerText == "用户") {
                            imgUrl = "用户"
                        }
                    }
                    flag = true
                }
            }
        }

        if (!flag) {
            return null
        }

        return imgUrl
    }


    /**
     * Unlike parseTemplate, the text is not changed: each placeholder keeps its characters and is
     * drawn as an image, so indices stay the same; the result is never null.
     */
    fun buildSpannable(
        context: Context,
        text: String,
        userList: List<NineGridPlotSettingRoleBean?>?,
        targetView: RecyclerView?
    ): SpannableString? {
        val spannableString = SpannableString(text)
        val pattern = Pattern.compile("\\{(\\{+)(.*?)\\}\\}")
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            //角色名字
            val special_char_str = matcher.group(2)


            val mDrawable = recyclerItemDrawable(context, special_char_str, userList, targetView)

            // Placeholders with no matching role get no span and show as plain text.
            if (mDrawable != null) {
                //设置图片的大小为intrinsic
                mDrawable.setBounds(
                    0, 0,
                    mDrawable.intrinsicWidth,
                    mDrawable.intrinsicHeight
                )
                spannableString.setSpan(
                    ImageSpan(mDrawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return spannableString
    }

}
