/*
 * Keeps an editable list of role tags, with an "add" placeholder entry whose id is "-1" appended
 * when there is room. Clicking any row opens RoleTagsDialog seeded with the current real tags, and
 * the confirmed set replaces the list through setTags. The delete button removes a single tag and
 * restores the placeholder if it is missing. Every change through setTags or a delete reports true
 * to onSelectionChange.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.layout.ShapeFrameLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.UserGetRoleTagsApi
import com.melnenix.liveai.ui.dialog.RoleTagsDialog
import base.BaseRecyclerAdapter.ChildClickListener
import base.BaseRecyclerAdapter.ItemClickListener
import base.BaseDialog as DialogView

/**
 * Shows the chosen role tags followed by an "add" placeholder, which is marked by the id "-1"
 * returned from id. A placeholder is present after construction.
 */
class RoleTagAdapter(
    context: Context,
    type: String = "1",
    private val onSelectionChange: (Boolean) -> Unit
) : BaseListAdapter<UserGetRoleTagsApi.Data>(context),
    ItemClickListener,
    ChildClickListener {
    /**
     * Handed to RoleTagsDialog as the role type each time the dialog is opened.
     */
    private var tagType: String = type
    /**
     * Click handling is registered here for whole rows and for the ivBtnDel child only. The
     * placeholder is added at once, so the list is never shown empty before tags are loaded.
     */
    init {
        setOnItemClickListener(this)
        addOnChildClickListener(R.id.ivBtnDel, this)
        addItem(UserGetRoleTagsApi.Data("添加标签", "-1", "添加标签"))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleTagViewHolder {
        return RoleTagViewHolder()
    }

    /**
     * Rebuilds the list from scratch, so any earlier items, including an old placeholder, are
     * dropped before the new tags are added.
     */
    fun setTags(data: List<UserGetRoleTagsApi.Data>, position: Int = 0) {
        clearItems()
        data.forEach {
            addItem(it)
        }
        // The placeholder is added only while fewer than 5 tags are chosen. With 4 tags the list
        // holds 5 rows; with 5 tags it holds exactly those 5 and offers no add entry.
        if (data.size < 5) {
            addItem(UserGetRoleTagsApi.Data("添加标签", "-1", "添加标签"))
        }
        onSelectionChange.invoke(true)
    }

    override fun onChildClick(
        recyclerView: RecyclerView?,
        childView: View?,
        position: Int
    ) {
        // Only real tags show ivBtnDel (see bind), so a delete normally comes from a real tag row.
        if (childView?.id == R.id.ivBtnDel) {
            removeItem(position)
            // Removing one of 5 tags leaves 4 and no placeholder, so one is added back here. When
            // a placeholder already exists, no second one is added.
            if (getItems().filter { it?.id == "-1" }.isEmpty()) {
                addItem(UserGetRoleTagsApi.Data("添加标签", "-1", "添加标签"))
            }
            onSelectionChange.invoke(true)
        }
    }

    override fun onItemClick(
        recyclerView: RecyclerView?,
        itemView: View?,
        position: Int
    ) {
        // The placeholder is filtered out so the dialog receives only real tags as its
        // preselection.
        val items = getItems().filter { item ->
            item?.id != "-1"
        }.toMutableList()
        RoleTagsDialog.Builder(context)
            .setSelectedTags(items)
            .setRoleType(tagType)
            .setOnConfirmListener(object : RoleTagsDialog.OnConfirmListener {
                override fun onConfirm(
                    dialog: DialogView?,
                    selectedItems: Set<UserGetRoleTagsApi.Data?>
                ) {
                    // Nulls are dropped from the confirmed set, and setTags then reapplies the
                    // 5-tag placeholder rule.
                    setTags(selectedItems.filterNotNull(), position)
                }
            })
            .show()
    }

    inner class RoleTagViewHolder : BaseViewHolder(R.layout.role_tag_item) {
        private val tagsLayout: ShapeFrameLayout? by lazy { findViewById<ShapeFrameLayout>(R.id.sflTags) }
        private val tagText: TextView? by lazy { findViewById<TextView>(R.id.tvTags) }
        private val delIcon: ImageView? by lazy { findViewById<ImageView>(R.id.ivBtnDel) }
        private val addIcon: ImageView? by lazy { findViewById<ImageView>(R.id.ivAdd) }

        override fun bind(position: Int) {
            getItem(position)?.let { item ->
                tagText?.text = item.name
                // The id "-1" picks the placeholder style: a transparent fill, a faint stroke and
                // the add icon. Real tags get a solid fill and the delete icon.
                if (item.id != "-1") {
                    tagsLayout?.shapeDrawableBuilder
                        ?.setSolidColor(ContextCompat.getColor(context, R.color.cr_f3f4f6))
                        ?.setStrokeColor(ContextCompat.getColor(context, R.color.transparent))
                        ?.intoBackground()
                    addIcon?.visibility = View.GONE
                    delIcon?.visibility = View.VISIBLE
                } else {
                    tagsLayout?.shapeDrawableBuilder
                        ?.setSolidColor(ContextCompat.getColor(context, R.color.transparent))
                        ?.setStrokeColor(ContextCompat.getColor(context, R.color.cr_6b7280_10))
                        ?.intoBackground()
                    delIcon?.visibility = View.GONE
                    addIcon?.visibility = View.VISIBLE
                }
            }
        }
    }
}
