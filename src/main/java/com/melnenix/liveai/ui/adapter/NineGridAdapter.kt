/*
 * Manages a grid of picked image paths, in which an empty string marks the slot that shows the add
 * button. The list starts as a single empty slot. Tapping add opens the image picker for the
 * remaining room; picked paths go in front of that slot until the limit is reached, and then the
 * last pick fills the slot itself. Tapping an image opens a preview. Deleting either clears the
 * last slot back to empty, or removes the item and adds an empty slot back when none remains. The
 * holder shows or hides its views only by whether each entry is empty.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.layout.ShapeFrameLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.common.activity.ImagePreviewActivity
import com.melnenix.liveai.common.activity.ImageSelectActivity
import image.ImageLoader
import base.BaseActivity
import base.BaseRecyclerAdapter

class NineGridAdapter(
    context: Context,
    private val activity: BaseActivity? = null,
    private val maxNum: Int = 3,
    @ColorRes private val addColorRes: Int = R.color.cr_374151,
) : BaseListAdapter<String>(context), BaseRecyclerAdapter.ChildClickListener {

    /**
     * Registers this adapter as the click handler for the add, image and delete views of every
     * row.
     */
    init {
        addChildClickViewIds(R.id.sfl_btn_add, this);
        addChildClickViewIds(R.id.siv_btn_image, this);
        addChildClickViewIds(R.id.siv_btn_del, this);
        // start with a single empty slot that acts as the "add" button
        val dataList = ArrayList<String>()
        dataList.add("")
        setDataList(dataList)
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return NineGridViewHolder()
    }

    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        val id = childView?.id
        when (id) {
            R.id.sfl_btn_add -> {
                // Remaining room is the limit minus the non-empty entries; for example, maxNum 3
                // with one image gives 2.
                val currentList = getData().filter { it?.isNotEmpty() == true }
                var maxNum = maxNum - currentList.size;
                activity?.let {
                    ImageSelectActivity.start(it, maxNum, object : ImageSelectActivity.ImageSelectListener {

                        override fun onSelected(data: List<String>) {
                            // the last selected image replaces the trailing empty slot
                            for (image in data) {
                                // The count goes down once per picked image. With room 2 and two
                                // picks, the first is inserted at index 0 (count 1) and the second
                                // replaces the last slot (count 0), leaving three images and no
                                // empty slot.
                                maxNum--
                                if (maxNum == 0) {
                                    setItem(getData().size - 1, image);
                                } else {
                                    insertItem(0, image)
                                }
                            }
                        }

                        override fun onCancel() {
                            super.onCancel()
                        }
                    }, "在 “举报/问题反馈” 处，需获取更换、发送图片及调用摄像头权限，仅用于上传图片证据，不涉隐私泄露。")
                }
            }

            R.id.siv_btn_image -> {
                val item = getData()[position];
                item?.let {
                    ImagePreviewActivity.start(getContext(), it)
                }
            }

            R.id.siv_btn_del -> {
                // The last position is the slot that becomes the add slot again, so it is cleared
                // to an empty string instead of removed, and its image and delete views are hidden
                // at once.
                if (position == getData().size - 1) {
                    recyclerView?.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<ImageView>(R.id.siv_btn_image)?.visibility = View.GONE
                    childView?.visibility = View.GONE;
                    setItem(position, "")
                } else {
                    removeItem(position);
                    // make sure an empty "add" slot is still present
                    val currentList = getData().filter { it?.isEmpty() == true }
                    if (currentList.isNullOrEmpty()) {
                        addItem("")
                    }
                }
            }
        }
    }

    inner class NineGridViewHolder : BaseViewHolder(R.layout.nine_grid_item) {

        private val addButton by lazy { findViewById<ShapeFrameLayout>(R.id.sfl_btn_add) };
        private val imageView by lazy { findViewById<ImageView>(R.id.siv_btn_image) };
        private val deleteButton by lazy { findViewById<ImageView>(R.id.siv_btn_del) };

        override fun bind(position: Int) {
            val item = getItem(position)
            item?.let {
                // The add button is tinted with the constructor's colour on every bind, whether or
                // not the slot is empty.
                addButton?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(getContext(), addColorRes))?.intoBackground();
                if (it.isEmpty()) {
                    imageView?.visibility = View.GONE;
                    deleteButton?.visibility = View.GONE;
                } else {
                    ImageLoader.loadRounded(getContext(), imageView, it, getContext().resources.getDimension(R.dimen.dp_4).toInt())
                    imageView?.visibility = View.VISIBLE;
                    deleteButton?.visibility = View.VISIBLE;
                }
            }
        }
    }

}
