/*
 * Shows a bottom-sheet dialog where the user picks up to five role tags from server-provided
 * categories, and can create or delete custom tags. One TagSelectionManager is shared by the
 * Builder, the category list and the header strip, so a toggle in any of them is seen by all and
 * refreshes the title count. On each show, loadTags fetches categories for roleType and fills
 * CategoryAdapter. Custom tags live in HeaderTagAdapter ahead of a placeholder item with id "-1",
 * and they are created or deleted through EasyHttp calls. Confirm dismisses the dialog and hands
 * the selected set to OnConfirmListener.
 */
package com.melnenix.liveai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import base.BottomSheetDialogView
import base.BaseDialog as DialogView
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.layout.ShapeFrameLayout
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.UserCreateRoleTagsApi
import com.melnenix.liveai.http.api.UserDeleteRoleTagsApi
import com.melnenix.liveai.http.api.UserGetRoleTagsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.util.ToastUtils
import com.melnenix.widget.layout.WrapRecyclerView
import androidx.core.content.ContextCompat

class RoleTagsDialog {

    interface OnConfirmListener {
        /**
         * Receives the selection manager's own insertion-ordered set, not a snapshot, so later
         * toggles on the same builder show up in it.
         */
        fun onConfirm(dialog: DialogView?, tags: Set<UserGetRoleTagsApi.Data?>)
    }

    @SuppressLint("SetTextI18n")
    class Builder(context: Context) : DialogView.Builder<Builder>(context),
        BaseRecyclerAdapter.ItemClickListener, BaseRecyclerAdapter.ChildClickListener {

        private var onConfirmListener: OnConfirmListener? = null
        private val rvList: WrapRecyclerView? by lazy { findViewById(R.id.rv_list) }
        private val tvTitle: TextView? by lazy { findViewById(R.id.tv_title) }

        /**
         * Selection cap passed to TagSelectionManager and shown in the title; the limit toasts
         * hard-code the same number 5.
         */
        private val MAX_SELECTION = 5
        /**
         * Existing tags from the categories named 自定义, gathered by loadTags; addTag looks names up
         * here so it can reuse a tag instead of creating a duplicate on the server.
         */
        private val tags = ArrayList<UserGetRoleTagsApi.Data>()
        /**
         * Sent as the type field of UserGetRoleTagsApi; setRoleType must be called before show for
         * a different value to be used.
         */
        private var roleType: String = "1"

        // 标签选中状态管理
        private lateinit var selectionManager: TagSelectionManager
        private lateinit var categoryAdapter: CategoryAdapter
        private lateinit var headerTagAdapter: HeaderTagAdapter

        /**
         * Order matters here: selectionManager must exist before either adapter is built, because
         * both receive it in their constructors.
         */
        init {
            setContentView(R.layout.role_tags_dialog)
            setOnClickListener(R.id.iv_btn_close, R.id.tv_btn_confirm)

            // 初始化 manager
            selectionManager = TagSelectionManager(MAX_SELECTION) { open ->
                // 回调里更新标题中的已选数量
                tvTitle?.let { tv ->
                    tv.text = "添加标签（${selectionManager.count()}/${MAX_SELECTION}）"
                }
            }

            // 构造分类适配器，把同一个 manager 传入
            categoryAdapter = CategoryAdapter(context, selectionManager)
            // The Builder is also the click listener for the category list, but onItemClick
            // returns at once for clicks coming from rvList, so only header clicks do anything.
            categoryAdapter.setOnItemClickListener(this)
            rvList?.adapter = categoryAdapter
            rvList?.isNestedScrollingEnabled = false

            // 顶部已选标签 adapter（同样使用 selectionManager）
            val rvHeaderTagList: RecyclerView? = rvList?.addHeaderView(R.layout.role_tags_dialog_header_tag)
            // The header adapter starts with the 自定义 placeholder, so the header is never empty
            // before any data loads.
            headerTagAdapter =
                HeaderTagAdapter(getContext(), selectionManager) { isOpen ->
                    if (isOpen) {
                        setupWindow()
                    }
                }
            headerTagAdapter.setOnItemClickListener(this)
            headerTagAdapter.setOnChildClickListener(R.id.ivBtnDel, this)

            rvHeaderTagList?.let { rv ->
                val layoutManager = FlexboxLayoutManager(context)
                // Flexbox constants: wrap 1 is WRAP, direction 0 is ROW and justify 0 is
                // FLEX_START, so chips flow left to right and wrap onto new lines.
                layoutManager.setFlexWrap(1)
                layoutManager.setFlexDirection(0)
                layoutManager.setJustifyContent(0)

                rv.layoutManager = layoutManager
                rv.adapter = headerTagAdapter
                rv.isNestedScrollingEnabled = false
                rv.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                    rv.context,
                    R.anim.layout_from_bottom
                )
            }

            // Tags are fetched each time the dialog is shown, not when it is built, so roleType
            // and setSelectedTags take effect if they are set before show.
            addOnShowListener(object : DialogView.OnShowListener {
                override fun onShow(dialog: DialogView?) {
                    loadTags()
                }
            })
        }

        override fun createDialog(context: Context, themeResId: Int): DialogView {
            val dialog = BottomSheetDialogView(context, themeResId)

            // A peek height equal to the screen height makes the bottom sheet open fully expanded
            // rather than half way.
            dialog.getBehavior().setPeekHeight(getResources().displayMetrics.heightPixels)

            return dialog
        }

        /**
         * Adds a tag to the header at position once the manager accepts it. toggle returns true
         * both when it adds and when it removes, so only the cap case, where toggle returns false,
         * shows the limit toast.
         */
        private fun selectTag(item: UserGetRoleTagsApi.Data, position: Int) {
            try {
                // 使用 manager 的 toggle 方法来管理选中逻辑
                if (selectionManager.toggle(item, selectionManager.count())) {
                    headerTagAdapter.addItem(position, item)
                } else {
                    ToastUtils.toast("最多选择5个标签")
                }
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                ToastUtils.toast("未知异常")
            }
        }

        /**
         * Reuses an existing tag of the same name when one is known. Otherwise it creates the tag
         * on the server first and selects it only after a successful response. Example: content
         * "Cat" with a Data named "Cat" in tags selects that object at once and sends no request.
         */
        private fun addTag(content: String, position: Int) {
            try {
                val myAddedTags = tags.filter {
                    it.name == content
                }
                if (myAddedTags.isEmpty()) {

                    // Tying the request to getDialog() gives EasyHttp the dialog as its lifecycle
                    // owner.
                    EasyHttp.post(getDialog())
                        .api(UserCreateRoleTagsApi().apply {
                            name = content
                        })
                        .request(object :
                            OnHttpListener<HttpData<UserCreateRoleTagsApi.Bean?>> {
                            override fun onHttpFail(throwable: Throwable) {
                                ToastUtils.toastWait(throwable.message)
                            }

                            override fun onHttpSuccess(result: HttpData<UserCreateRoleTagsApi.Bean?>) {
                                result.takeIf {
                                    result.isSuccess()
                                }?.let {
                                    // The new tag uses content for both name fields and the
                                    // server-assigned id, so a later deleteTag can send that id.
                                    val data = UserGetRoleTagsApi.Data(
                                        content,
                                        result.data?.id,
                                        content
                                    )
                                    // position is the placeholder's index, so the new tag is
                                    // inserted in front of the placeholder and pushes it one slot
                                    // right.
                                    selectTag(data, position)
                                }
                            }
                        })
                } else {
                    selectTag(myAddedTags[0], position)
                }
            } catch (e: Exception) {
                ToastUtils.toast("未知异常！")
                CrashReport.postCatchedException(e)
            }
        }

        /**
         * The tag at position is read when the request starts, and on success it is looked up again
         * by identity, so earlier removals in the header do not shift it.
         */
        private fun deleteTag(position: Int) {
            // Captured before the request so the success callback can find this exact object with
            // === even if other items moved in the meantime.
            val target = headerTagAdapter.getItem(position)
            EasyHttp.post(getDialog())
                .api(UserDeleteRoleTagsApi().apply {
                    id = target?.id
                })
                .request(object :
                    OnHttpListener<HttpData<Any?>> {
                    override fun onHttpFail(throwable: Throwable) {
                        ToastUtils.toastWait(throwable.message)
                    }

                    override fun onHttpSuccess(result: HttpData<Any?>) {
                        result.takeIf {
                            result.isSuccess()
                        }?.let {
                            try {
                                val index = headerTagAdapter.getData().indexOfFirst { it === target }
                                if (index < 0) {
                                    return@let
                                }
                                val model = headerTagAdapter.getItem(index)
                                // Because the tag is already selected, toggle removes it from the
                                // manager here, and the title count drops.
                                selectionManager.toggle(model, selectionManager.count())
                                headerTagAdapter.removeItem(index)
                                // 列表中已没有自定义项时，重新添加一个自定义标签
                                headerTagAdapter.getData().filter { it.id == "-1" }
                                    .let { dataList ->
                                        if (dataList.isEmpty()) {
                                            headerTagAdapter.addItem(
                                                UserGetRoleTagsApi.Data("自定义", "-1", "自定义")
                                            )
                                        }
                                    }
                            } catch (e: Exception) {
                                ToastUtils.toast("未知异常！")
                                CrashReport.postCatchedException(e)
                            }

                        }
                    }
                })
        }

        /**
         * On success, categories named 自定义 are split out: their tags go into tags for name lookup,
         * and the remaining categories fill the list.
         */
        private fun loadTags() {
            EasyHttp.post(getDialog())
                .api(UserGetRoleTagsApi().apply {
                    type = roleType
                })
                .request(object :
                    OnHttpListener<HttpData<UserGetRoleTagsApi.Bean?>> {
                    override fun onHttpFail(throwable: Throwable) {
                        ToastUtils.toastWait(throwable.message)
                        // The 400 ms delay gives the failure toast time to appear before the
                        // dialog closes.
                        postDelayed({ dismiss() }, 400)
                    }

                    override fun onHttpSuccess(result: HttpData<UserGetRoleTagsApi.Bean?>) {
                        result.takeIf {
                            result.isSuccess()
                        }?.let {
                            try {
                                val data = result.data?.filterNot { bean ->
                                    bean.name == "自定义"
                                }?.toList()
                                result.data?.filter { bean -> bean.name == "自定义" }
                                    ?.forEach { bean ->
                                        bean.tags?.let {
                                            tags.addAll(it)
                                        }
                                    }
                                // If only 自定义 categories, or none, come back, the list stays empty
                                // and the header is not rebuilt.
                                if (data.isNullOrEmpty()) {
                                    return@let
                                }

                                categoryAdapter.setData(data)

                                rvList?.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                                    getContext(),
                                    R.anim.layout_from_bottom
                                )
                                // Preselected tags that appear in no displayed category are
                                // treated as custom and put into the header. Each is inserted at
                                // 0, so selected [X, Y], both missing from the categories, ends up
                                // as header [Y, X, placeholder].
                                if (selectionManager.count() > 0 && !data.isNullOrEmpty()) {
                                    val alltags = ArrayList<UserGetRoleTagsApi.Data>()
                                    for (item in data) {
                                        // A category with null tags adds nothing here.
                                        item.tags?.let { alltags.addAll(it) }
                                    }
                                    // A hash set makes each contains check constant time. Matching
                                    // depends on Data equality, the same rule the selection set
                                    // uses.
                                    val alltagsSet = alltags.toHashSet()
                                    selectionManager.selectedTags()
                                        .toList()
                                        .filterNotNull()
                                        .filter { !alltagsSet.contains(it) }.forEach { item ->
                                            headerTagAdapter.addItem(0, item)
                                        }
                                }
                            } catch (e: Exception) {
                                CrashReport.postCatchedException(e)
                            }

                        }
                    }
                })
        }

        /**
         * Switches the dialog window to full size with a sticky hidden navigation bar. It is
         * called again after the input dialog closes, so the window returns to the immersive
         * state.
         */
        private fun setupWindow() {
            getDialog()?.window?.let { window ->
                window.apply {
                    // 设置 Flag 标记
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw behind the system
                    // bars once the translucent status flag is cleared.
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                    // 隐藏导航栏（沉浸式）
                    decorView.systemUiVisibility = decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                    // 设置窗口宽高
                    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                }
            }
        }


        /**
         * Only the header's ivBtnDel is registered as a child-click target, so position is always
         * an index into headerTagAdapter.
         */
        override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
            when (childView?.id) {
                R.id.ivBtnDel -> {
                    deleteTag(position)
                }
            }
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.iv_btn_close -> dismiss()
                // The dialog is dismissed before the listener runs, so the listener receives a
                // dialog that is already closing.
                R.id.tv_btn_confirm -> {
                    dismiss()
                    onConfirmListener?.onConfirm(
                        getDialog(),
                        selectionManager.selectedTags()
                    )
                }
            }
        }

        /**
         * Only the placeholder (id "-1") reacts in the header. Tapping a custom tag does nothing,
         * and deletion goes through onChildClick.
         */
        override fun onItemClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
            if (recyclerView != null && recyclerView === rvList) {
                return
            }
            val model = headerTagAdapter.getItem(position)
            when (model?.id) {
                "-1" -> {
                    // The cap is checked before the input dialog opens, so the user is not asked
                    // to type a tag that cannot be added.
                    if (selectionManager.count() >= selectionManager.limit()) {
                        ToastUtils.toast("最多选择5个标签")
                        return
                    }
                    InputDialog.Builder(getContext())
                        .setTitle("自定义标签")
                        .setConfirmText("提交")
                        .setCancelText("取消")
                        .setMaxLengthWithCounter(5)
                        .addOnDismissListener(object : DialogView.OnDismissListener {

                            override fun onDismiss(dialog: DialogView?) {
                                setupWindow()
                            }
                        })
                        .setInputListener(object : InputDialog.InputListener {
                            override fun onConfirm(dialog: DialogView?, content: String) {
                                // Blank input is dropped quietly. Non-blank input is passed on
                                // untrimmed, so names with surrounding spaces stay as typed.
                                if (content.trim().isEmpty()) {
                                    return
                                }
                                // This duplicate check only sees tags already in the header.
                                // Server-side tags with the same name are handled later by
                                // addTag's lookup in tags.
                                headerTagAdapter.getData().filter { it.name == content }.let {
                                    if (it.isNotEmpty()) {
                                        ToastUtils.toast("标签已存在")
                                        return
                                    }
                                }
                                // position is the placeholder's index at the time it was tapped,
                                // which addTag uses as the insertion point.
                                addTag(content, position)
                            }
                        })
                        .show()
                }
            }
        }

        fun setOnConfirmListener(listener: OnConfirmListener?): Builder {
            this.onConfirmListener = listener
            return this
        }

        /**
         * Each model is toggled, so a tag that appears twice in models is selected and then
         * deselected again. Entries after the fifth are dropped silently, because toggle returns
         * false at the cap and the result is ignored here.
         */
        fun setSelectedTags(models: List<UserGetRoleTagsApi.Data>): Builder {
            // 更新选中的标签
            models.forEach { tag ->
                // 使用 manager 的 toggle 方法添加标签
                selectionManager.toggle(tag, selectionManager.count())
            }
            return this
        }

        fun setRoleType(type: String): Builder {
            this.roleType = type
            return this
        }
    }

    /**
     * Shows one row per category with a title and a wrapping chip list of its tags. Every row
     * shares the same selection manager, so chip state stays in step across categories.
     */
    class CategoryAdapter(
        context: Context,
        private val selectionManager: RoleTagsDialog.TagSelectionManager?
    ) : BaseListAdapter<UserGetRoleTagsApi.BeanItem>(context) {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CategoryViewHolder {
            return CategoryViewHolder()
        }

        inner class CategoryViewHolder :
            BaseViewHolder(R.layout.role_tags_dialog_category_item) {
            private val titleView: TextView? by lazy { findViewById(R.id.tvTitle) }
            private val rvTags: RecyclerView? by lazy { findViewById(R.id.rvTags) }

            override fun onBindView(position: Int) {
                val model = this@CategoryAdapter.getItem(position)
                titleView?.text = model.name

                // A new TagAdapter is built on every bind. Its change callback goes to refresh,
                // which does nothing, so restyling relies on notifyItemChanged below.
                val adapter = TagAdapter(
                    context,
                    selectionManager
                ) { isOpen ->
                    if (isOpen) {
                        refresh()
                    }
                }.apply {
                    setOnItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
                        override fun onItemClick(
                            recyclerView: RecyclerView?,
                            childView: View?,
                            position: Int
                        ) {
                            try {
                                // position here is the chip's index inside this category's tag
                                // list, not the category row index.
                                val model = this@apply.getItem(position)   // ← 拿 Data
                                if (selectionManager != null &&
                                    selectionManager.toggle(model, selectionManager.count())
                                ) {
                                    // Rebinding only the tapped chip is enough, because
                                    // TagViewHolder reads the selected state from the manager each
                                    // time it binds.
                                    this@apply.notifyItemChanged(position)
                                } else {
                                    ToastUtils.toast("最多选择5个标签")
                                }
                            } catch (e: Exception) {
                                CrashReport.postCatchedException(e)
                                ToastUtils.toast("未知异常")
                            }
                        }
                    })
                }

                rvTags?.let {
                    val layoutManager = FlexboxLayoutManager(it.context).apply {
                        setFlexWrap(1)
                        setFlexDirection(0)
                        setJustifyContent(0)
                    }
                    it.layoutManager = layoutManager
                    it.adapter = adapter
                    it.isNestedScrollingEnabled = false
                }
                // A category with null tags gets a null list, so its row shows only the title.
                adapter.setData(model.tags?.toList())
                rvTags?.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                    getContext(),
                    R.anim.layout_from_bottom
                )
            }

            private fun refresh() {
                // 预留的刷新回调，目前不做处理
            }
        }
    }

    /**
     * Binds tag chips inside a category. onSelectionChange is stored but not called in this class.
     */
    class TagAdapter(
        context: Context,
        private val selectionManager: RoleTagsDialog.TagSelectionManager?,
        private val onSelectionChange: (open: Boolean) -> Unit
    ) : BaseListAdapter<UserGetRoleTagsApi.Data>(context) {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): TagViewHolder {
            return TagViewHolder()
        }

        inner class TagViewHolder :
            BaseViewHolder(R.layout.role_tags_dialog_tag_item) {

            private val sflTags: ShapeFrameLayout? by lazy {
                findViewById(R.id.sflTags)
            }

            private val tvTags: TextView? by lazy {
                findViewById(R.id.tvTags)
            }

            override fun onBindView(position: Int) {
                val data = this@TagAdapter.getItem(position) ?: return
                tvTags?.text = data.name

                // A null manager counts as not selected, so every chip gets the unselected style.
                val isSelected = selectionManager?.isSelected(data) == true


                //更新布局状态
                val ctx = context
                // Selected chips get a purple left-to-right gradient with white text; unselected
                // chips get a flat grey fill with dark text. Both set a transparent stroke.
                if (isSelected) {
                    sflTags?.shapeDrawableBuilder
                        ?.setSolidGradientOrientation(ShapeGradientOrientation.START_TO_END)
                        ?.setSolidGradientColors(
                            ContextCompat.getColor(ctx, R.color.cr_a05cff),
                            ContextCompat.getColor(ctx, R.color.cr_b078ff)
                        )
                        ?.setStrokeColor(ContextCompat.getColor(ctx, R.color.transparent))
                        ?.intoBackground()
                    tvTags?.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                } else {
                    sflTags?.shapeDrawableBuilder
                        ?.setSolidColor(ContextCompat.getColor(ctx, R.color.cr_e5e7eb))
                        ?.setStrokeColor(ContextCompat.getColor(ctx, R.color.transparent))
                        ?.intoBackground()
                    tvTags?.setTextColor(ContextCompat.getColor(ctx, R.color.cr_374151))
                }
            }
        }
    }

    /**
     * Holds the user's custom tags followed by the placeholder. The onInputDialogDismiss callback
     * passed in by the Builder is stored but not called in this class.
     */
    class HeaderTagAdapter(
        context: Context,
        private val selectionManager: RoleTagsDialog.TagSelectionManager?,
        private val onInputDialogDismiss: (open: Boolean) -> Unit
    ) : BaseListAdapter<UserGetRoleTagsApi.Data>(context) {

        init {
            // The placeholder is recognised everywhere by id "-1", not by name.
            addItem(UserGetRoleTagsApi.Data("自定义", "-1", "自定义"))
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HeaderTagViewHolder {
            return HeaderTagViewHolder()
        }

        inner class HeaderTagViewHolder :
            BaseViewHolder(R.layout.role_tags_dialog_header_tag_item) {

            private val sflTags: ShapeFrameLayout? by lazy {
                findViewById(R.id.sflTags)
            }

            private val tvTags: TextView? by lazy {
                findViewById(R.id.tvTags)
            }

            private val ivAdd: ImageView? by lazy {
                findViewById(R.id.ivAdd)
            }

            private val ivBtnDel: ImageView? by lazy {
                findViewById(R.id.ivBtnDel)
            }

            override fun onBindView(position: Int) {
                val model = this@HeaderTagAdapter.getItem(position) ?: return
                val ctx = context

                tvTags?.text = model.name

                // Real tags show the selected gradient and a delete icon. The placeholder shows a
                // transparent outlined chip with an add icon, so the same layout serves both
                // roles.
                if (model.id != "-1") {
                    sflTags?.shapeDrawableBuilder
                        ?.setSolidGradientOrientation(ShapeGradientOrientation.START_TO_END)
                        ?.setSolidGradientColors(
                            ContextCompat.getColor(ctx, R.color.cr_a05cff),
                            ContextCompat.getColor(ctx, R.color.cr_b078ff)
                        )
                        ?.setStrokeColor(ContextCompat.getColor(ctx, R.color.transparent))
                        ?.intoBackground()
                    tvTags?.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                    ivAdd?.visibility = View.GONE
                    ivBtnDel?.visibility = View.VISIBLE
                } else {
                    sflTags?.shapeDrawableBuilder
                        ?.setSolidColor(ContextCompat.getColor(ctx, R.color.transparent))
                        ?.setStrokeColor(ContextCompat.getColor(ctx, R.color.cr_6b7280_10))
                        ?.intoBackground()
                    tvTags?.setTextColor(ContextCompat.getColor(ctx, R.color.cr_6b7280))
                    ivBtnDel?.visibility = View.GONE
                    ivAdd?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Keeps the selection in a LinkedHashSet, so selectedTags keeps the order of first selection.
     * Null entries are allowed and count toward the limit.
     */
    class TagSelectionManager(
        private var maxSelection: Int,
        private val onSelectionChange: (open: Boolean) -> Unit
    ) {
        private val selected = LinkedHashSet<UserGetRoleTagsApi.Data?>()

        fun limit(): Int = maxSelection
        fun count(): Int = selected.size
        /**
         * Returns the live backing set, not a copy, so callers see later toggles.
         */
        fun selectedTags(): Set<UserGetRoleTagsApi.Data?> = selected

        fun isSelected(key: UserGetRoleTagsApi.Data?): Boolean = selected.contains(key)

        /**
         * @return true if toggled (selected or deselected), false if max selection reached (when selecting)
         */
        fun toggle(model: UserGetRoleTagsApi.Data?, currentCount: Int): Boolean {
            // Example with maxSelection 5 and 5 already selected: toggling a selected tag removes
            // it and returns true, while toggling a new tag returns false and changes nothing.
            // Each call passes count() as currentCount, so the check uses the real size.
            return if (selected.contains(model)) {
                    selected.remove(model)
                    // The callback fires on every add and remove with the direction as its
                    // argument; the Builder uses it to rewrite the title count.
                    onSelectionChange(false)
                true
            } else {
                    // 当前已选数量 >= maxSelection 时不允许再选
                if (currentCount >= maxSelection) return false
                selected.add(model)
                onSelectionChange(true)
                true
            }
        }
    }
}
