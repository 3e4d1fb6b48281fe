/*
 * Builds a bottom-anchored input dialog in which the user types text and taps entries in a
 * horizontal role list to insert "{{roleId}}" markers at the cursor. Text is rendered through
 * SpannableHelper.buildSpannable with the adapter's current roles. A TextWatcher measures each
 * edit with SpannableHelper.parseTemplate against the same roles, shows "length/50" and trims text
 * past that limit. The adapter starts with one built-in entry of roleType "1", and addRole appends
 * more. Confirm hands the text to the listener without dismissing, while cancel dismisses first
 * and then notifies.
 */
package com.melnenix.liveai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import base.BaseDialog as DialogView
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.bean.NineGridPlotSettingRoleBean
import com.melnenix.liveai.util.SpannableHelper
import com.melnenix.liveai.util.ToastUtils
import com.melnenix.widget.view.RegexEditText
import extension.NumberUtils
import app.ui.helper.ClickThrottler
import image.ImageLoader

class InputMemoryBookDialogs {

    /**
     * Builder that acts as its own click, shown and item-click listener; its public setters return
     * this so they can be chained.
     */
    class InputMemoryBookDialog(context: Context) : DialogView.Builder<InputMemoryBookDialog>(context),
        DialogView.OnDialogShownListener, BaseRecyclerAdapter.ItemClickListener {

        private val editText: RegexEditText? by lazy { findViewById<RegexEditText>(R.id.edtInput) }
        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
        private val maxCountView: TextView? by lazy { findViewById<TextView>(R.id.tvNumMax) }

        /**
         * Created in init and shared by the list, the text watcher and buildSpannable, so its data
         * is the role set passed to every parse and render.
         */
        private val adapter: RoleAdapter
        private var listener: InputMemoryBookListener? = null
        /**
         * Last cursor start read in onItemClick; it is nullable because it is read through the
         * nullable editText.
         */
        private var selectionStart: Int? = 0

        init {
            setContentView(R.layout.input_memory_book_dialog)
            setOnClickListener(R.id.tvBtnConfirm, R.id.tvBtnCancel)
            setGravity(Gravity.BOTTOM)
            setAnimStyle(0)
            setOnDialogShownListener(this)

            adapter = RoleAdapter(context)
            adapter.setOnItemClickListener(this)
            recyclerView?.let { rv ->
                rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rv.adapter = adapter
                rv.itemAnimator = null
            }

            // The limit is compared with the length reported by parseTemplate, falling back to the
            // raw length when there is no result or parsing throws.
            val maxCount = 50
            editText?.addTextChangedListener(object : TextWatcher {
                // Kept from the last successful parse; if a later parse throws, the earlier value
                // is still used by the trim step below.
                private var matcherBean: SpannableHelper.MatcherBean? = null
                private var mLength = 0

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                @SuppressLint("SetTextI18n")
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) return
                    try {
                        // 按解析结果计算长度, 解析失败时取原文长度
                        matcherBean = SpannableHelper.parseTemplate(s.toString(), adapter.data)
                        mLength = (matcherBean?.modifiedTextLength ?: s.length)
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                        mLength = s.length
                    }

                    maxCountView?.text = "$mLength/$maxCount"

                    if (mLength > maxCount) {
                        try {
                            // The cut point is the limit plus matcherGroupCount minus
                            // replacementCharCount, with each null taken as zero; with 10 and 4
                            // the raw text is cut at 56.
                            val newLength = maxCount + (NumberUtils.orZero(matcherBean?.matcherGroupCount)-NumberUtils.orZero(matcherBean?.replacementCharCount))
                            // setText re-enters this watcher, which measures the shortened text
                            // again; if newLength is past the end of s, subSequence throws and the
                            // catch reports it.
                            editText?.setText(s.subSequence(0, newLength))
                            // Puts the cursor at the cut point, clamped to the resulting text
                            // length.
                            if (newLength <= NumberUtils.orZero(editText?.text?.length)) {
                                editText?.setSelection(newLength)
                            } else {
                                editText?.setSelection(NumberUtils.orZero(editText?.text?.length))
                            }
                        } catch (e: Exception) {
                            CrashReport.postCatchedException(e)
                        }
                    }
                }
            })
        }

        /**
         * 设置内容
         */
        fun setText(@StringRes id: Int): InputMemoryBookDialog {
            return setText(getString(id))
        }

        /**
         * Null or empty text is ignored. The render is posted 400 ms later and reads adapter.data
         * only when it runs, so roles added by addRole right after setText in the same chain are
         * included; the cursor then moves to the end.
         */
        fun setText(text: CharSequence?): InputMemoryBookDialog {
            if (!text.isNullOrEmpty()) {
                editText?.postDelayed({
                    editText?.setText(
                        SpannableHelper.buildSpannable(context, text.toString(), adapter.data, recyclerView)
                    )
                    // 将光标移动到文字后
                    val length = editText?.text?.length ?: 0
                    if (length <= 0) return@postDelayed
                    editText?.setSelection(length)
                }, 400)
            }
            return this
        }

        /**
         * Appends one roleType "2" role after the built-in entry; its id becomes the marker body,
         * so id "7" is inserted as "{{7}}".
         */
        fun addRole(id: String?, name: String?, image: String?): InputMemoryBookDialog {
            val list = mutableListOf<NineGridPlotSettingRoleBean>()
            list.add(
                NineGridPlotSettingRoleBean(
                    roleId = id,
                    roleName = name,
                    roleType = "2",
                    upImage = image
                )
            )
            adapter.addData(list)
            return this
        }

        fun setListener(listener: InputMemoryBookListener?): InputMemoryBookDialog {
            this.listener = listener
            return this
        }

        /**
         * Runs 200 ms after the dialog shows to focus the field, open the keyboard and move the
         * cursor to the end; text from setText is applied on its own 400 ms delay and moves the
         * cursor again.
         */
        override fun onDialogShown(dialog: DialogView?) {
            editText?.postDelayed({
                editText?.requestFocus()
                showKeyboard(editText)
                // 将光标移动到文字后
                val length = editText?.text?.length ?: 0
                if (length <= 0) return@postDelayed
                editText?.setSelection(length)
            }, 200)
        }

        override fun onClick(view: View) {
            when(view.id) {
                R.id.tvBtnConfirm -> {
                    // Confirm does not dismiss; the listener receives the field's content as a
                    // plain string with spans dropped, and an empty string when the field is
                    // missing.
                    if (listener != null) {
                        listener?.onConfirm(getDialog(), editText?.text?.toString() ?: "")
                    }
                }
                // Cancel dismisses before the listener is notified.
                R.id.tvBtnCancel -> {
                    dismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        override fun onItemClick(rv: RecyclerView?, itemView: View?, position: Int) {
            // When ClickThrottler reports the tapped view as blocked for 300 ms, only a toast is
            // shown and nothing is inserted.
            if (itemView != null && ClickThrottler.isViewBlocked(itemView, 300)) {
                ToastUtils.toast("您的手速怎么练的，教教我~")
            } else {
                var text = editText?.text?.toString()
                // The marker wraps the role id in double braces; for roleId "7" it is "{{7}}", 5
                // characters long.
                val marckText = "{{${adapter.data?.get(position)?.roleId}}}"
                val marckTextLength = marckText.length
                var selectCursor = 0
                try {
                    selectionStart = editText?.selectionStart
                    val sb = StringBuilder(text ?: "")
                    // With the cursor inside the text, the marker goes there and the cursor lands
                    // after it, so cursor 3 plus 5 gives 8. With the cursor at or past the end,
                    // including on empty text, the marker is appended and selectCursor stays 0.
                    if (NumberUtils.orZero(selectionStart) < sb.length) { // 光标不在末尾时插入到光标处
                        sb.insert(NumberUtils.orZero(selectionStart), marckText)
                        selectCursor = NumberUtils.orZero(selectionStart)+marckTextLength
                    } else {
                        sb.append(marckText)
                    }
                    text = sb.toString()
                } catch (e: Exception) {
                    // If building the new string fails, the marker is appended to the original
                    // string and the cursor is sent to the end.
                    CrashReport.postCatchedException(e)
                    text += marckText
                    selectCursor = 0
                }
                // 生成样式文本
                editText?.setText(
                    SpannableHelper.buildSpannable(context, text ?: "", adapter.data, rv)
                )
                // A selectCursor of 0 means the marker was appended, so the cursor goes to the
                // end; an insert at position 0 still gives a non-zero cursor because the marker
                // length is added.
                if (selectCursor != 0) {
                    editText?.setSelection(selectCursor)
                } else {
                    editText?.setSelection(NumberUtils.orZero(editText?.text?.length))
                }
            }
        }
    }

    /**
     * Callbacks from the input dialog; onCancel does nothing by default, so only onConfirm has to
     * be implemented.
     */
    interface InputMemoryBookListener {
        fun onConfirm(dialog: DialogView?, content: String)
        fun onCancel(dialog: DialogView?) {}
    }

    /**
     * Role list shown under the input; its data is also the role set used to parse and render
     * markers.
     */
    class RoleAdapter(context: Context) : BaseListAdapter<NineGridPlotSettingRoleBean>(context) {

        /**
         * Seeds a single roleType "1" entry whose roleId is a fixed user label, so position 0 is
         * that entry and addData appends after it.
         */
        init {
            val list = mutableListOf<NineGridPlotSettingRoleBean>()
            list.add(
                NineGridPlotSettingRoleBean(
                    roleId = "用户",
                    roleName = "",
                    roleType = "1"
                )
            )
            setData(list)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleViewHolder {
            return RoleViewHolder()
        }

        inner class RoleViewHolder : BaseViewHolder(R.layout.input_memory_book_dialog_item) {

            private val avatarView: ImageView? by lazy { findViewById<ImageView>(R.id.iv_avatar) }
            private val nameView: TextView? by lazy { findViewById<TextView>(R.id.tv_name) }

            override fun bind(position: Int) {
                val item = getItem(position)
                item?.let {
                    // Type "1" shows its name, or the fixed label when the name is empty, with a
                    // fixed mention icon; other types show their name and clear the avatar so a
                    // reused holder keeps no earlier image.
                    if (it.roleType == "1") {
                        // 判断 name 是否为空
                        val nickName = it.roleName
                        if (!nickName.isNullOrEmpty()) {
                            nameView?.text = it.roleName
                        } else {
                            nameView?.text = "用户"
                        }
                        avatarView?.setImageResource(R.drawable.plot_create_text_mention_icon)
                    } else {
                        nameView?.text = it.roleName
                        avatarView?.setImageDrawable(null)
                    }

                    // A non-empty upImage is loaded over whichever avatar the branch above set.
                    if (!it.upImage.isNullOrEmpty()) {
                        ImageLoader.load(context, avatarView, it.upImage)
                    }
                }
            }
        }
    }
}
