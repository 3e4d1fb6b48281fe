/*
 * A bottom-anchored menu with edit, delete and cancel buttons, assembled through a fluent Builder.
 * The Builder's init sets the content view, so the lazily found views exist by the time any setter
 * touches them. Setters change button text, colors and visibility, and createDialog caps the
 * dialog at half the screen height. Clicks on the three buttons arrive in onClick, which dismisses
 * the dialog and then reports to the MenuListener given to setListener.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import base.BaseDialog as DialogView
import base.ThemedDialog
import com.hjq.shape.layout.ShapeLinearLayout
import com.zhike.naitangai.R
import style.DialogDefaults

class MenuDialog {

    /**
     * Only onEdit and onDelete must be implemented, because onCancel has an empty default body.
     */
    interface MenuListener {

        /**
         * 点击编辑按钮
         */
        fun onEdit(dialog: DialogView?)

        /**
         * 点击删除按钮
         */
        fun onDelete(dialog: DialogView?)

        /**
         * 点击取消按钮
         */
        fun onCancel(dialog: DialogView?) {}

    }

    class Builder(context: Context)
        : DialogView.Builder<Builder>(context) {

        /**
         * Each view is looked up on first access from the layout set in init. Every use goes
         * through ?., so a missing view turns that call into a no-op.
         */
        private val parentLayout by lazy { findViewById<ShapeLinearLayout>(R.id.sllParent) }
        private val bodyCard by lazy { findViewById<CardView>(R.id.cvBody) }
        private val bodyLayout by lazy { findViewById<ShapeLinearLayout>(R.id.sllBody) }
        private val cancelCard by lazy { findViewById<CardView>(R.id.cvCancel) }
        private val cancelLayout by lazy { findViewById<ShapeLinearLayout>(R.id.sllCancel) }
        private val editButton by lazy { findViewById<TextView>(R.id.tvBtnEdit) }
        private val deleteButton by lazy { findViewById<TextView>(R.id.tvBtnDel) }
        private val cancelButton by lazy { findViewById<TextView>(R.id.tvBtnCancel) }
        private val dividerLine by lazy { findViewById<View>(R.id.vLine) }

        /**
         * With no listener set, each button click only dismisses the dialog.
         */
        private var listener: MenuListener? = null

        init {
            setContentView(R.layout.menu_dialog)
            setBackground(DialogDefaults.Default.background())
            setGravity(Gravity.BOTTOM)
            // Registers the three button ids so their clicks are delivered to onClick below.
            setOnClickListener(R.id.tvBtnEdit, R.id.tvBtnDel, R.id.tvBtnCancel)
        }

        fun setListener(listener: MenuListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Overwrites the delete button's color, so the order of this call and setDeleteStyle
         * decides which red is shown.
         */
        fun applyTheme(): Builder {
            parentLayout?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.cr_111827))?.intoBackground()
            bodyLayout?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.cr_1f2937))?.intoBackground()
            cancelLayout?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.cr_1f2937))?.intoBackground()
            bodyCard?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cr_1f2937))
            cancelCard?.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cr_1f2937))
            dividerLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.white10))
            editButton?.setTextColor(ContextCompat.getColor(context, R.color.white))
            deleteButton?.setTextColor(ContextCompat.getColor(context, R.color.cr_dc26))
            cancelButton?.setTextColor(ContextCompat.getColor(context, R.color.white50))
            return this
        }

        /**
         * 最大高度为屏幕高度的一半
         */
        override fun createDialog(context: Context, themeStyleId: Int): DialogView {
            // The height is capped at half the display height using integer division, so 2400 px
            // gives 1200 and 2401 also gives 1200.
            return ThemedDialog(context, themeStyleId).apply {
                settings.maxHeight = resources.displayMetrics.heightPixels / 2
            }
        }

        fun setEditText(string: String): Builder {
            editButton?.text = string
            return this
        }

        fun setDeleteText(string: String): Builder {
            deleteButton?.text = string
            return this
        }

        fun setDeleteStyle(): Builder {
            // Resets the label to a fixed text and overrides any earlier setDeleteText, so a
            // custom label must be set after this call.
            deleteButton?.text = "删除"
            deleteButton?.setTextColor(ContextCompat.getColor(context, R.color.cr_ef4444))
            return this
        }

        /**
         * Only hides; passing true does not bring back a button hidden earlier. The divider is
         * hidden along with the button so no stray line is left.
         */
        fun setEditVisible(isShow: Boolean): Builder {
            if (!isShow) {
                editButton?.visibility = View.GONE
                dividerLine?.visibility = View.GONE
            }
            return this
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tvBtnEdit -> {
                    // The dialog is dismissed before the callback runs, so the listener gets an
                    // already dismissed dialog. The nullable dialog property is passed as is.
                    dismiss()
                    listener?.onEdit(dialog)
                }

                R.id.tvBtnDel -> {
                    dismiss()
                    listener?.onDelete(dialog)
                }

                R.id.tvBtnCancel -> {
                    dismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }
}
