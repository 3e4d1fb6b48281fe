/*
 * Draws a fixed number of boxes for a numeric code and lays a transparent EditText over them that
 * receives all typing. The EditText's text is the only state. After each change, onCodeChanged
 * puts one character into each box, recolours each box's border, and tells the listener whether
 * the code is now empty, full or partial. Length, sizes and colours come from XML attributes read
 * once at construction.
 */
package com.melnenix.liveai.widget.passwordlayout

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zhike.naitangai.R

/**
 * A row of code boxes, one digit each, typed through one hidden input. The listener hears each
 * input, the completed code and a cleared code.
 */
class PassWordLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * onInput is called for a partial code, onComplete with the full code, and onClear with an
     * empty string.
     */
    interface OnPasswordListener {
        fun onInput()
        fun onComplete(content: String?)
        fun onClear(content: String?)
    }

    private val boxes = mutableListOf<TextView>()
    private val input = EditText(context)
    private var listener: OnPasswordListener? = null
    /**
     * The number of boxes, which is also the maximum number of digits. Read once; it defaults to
     * 6.
     */
    private val length: Int
    private val inputColor: Int
    private val emptyColor: Int
    private val lineSize: Int

    /** The code typed so far. */
    val code: String get() = input.text.toString()

    init {
        val density = resources.displayMetrics.density
        val array = context.obtainStyledAttributes(attrs, R.styleable.PassWordLayout)
        length = array.getInt(R.styleable.PassWordLayout_pass_leng, 6)
        val itemWidth = array.getDimensionPixelSize(R.styleable.PassWordLayout_item_width, (44 * density).toInt())
        val itemHeight = array.getDimensionPixelSize(R.styleable.PassWordLayout_item_height, (44 * density).toInt())
        val interval = array.getDimensionPixelSize(R.styleable.PassWordLayout_interval_width, (8 * density).toInt())
        val textColor = array.getColor(R.styleable.PassWordLayout_text_input_color, Color.BLACK)
        val textSize = array.getDimension(R.styleable.PassWordLayout_draw_txt_size, 20 * density)
        val bold = array.getBoolean(R.styleable.PassWordLayout_draw_txt_is_blot, true)
        val boxColor = array.getColor(R.styleable.PassWordLayout_box_bg_color, Color.TRANSPARENT)
        // Defaults to one density unit but at least 1 px. For example, density 0.75 gives 0, which
        // is raised to 1.
        lineSize = array.getDimensionPixelSize(R.styleable.PassWordLayout_draw_box_line_size, density.toInt().coerceAtLeast(1))
        inputColor = array.getColor(R.styleable.PassWordLayout_box_input_color, Color.BLACK)
        emptyColor = array.getColor(R.styleable.PassWordLayout_box_no_input_color, Color.LTGRAY)
        array.recycle()

        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        repeat(length) { i ->
            val box = TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(textColor)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                if (bold) typeface = Typeface.DEFAULT_BOLD
                // Each box has its own GradientDrawable, so onCodeChanged can recolour one border
                // without affecting the others.
                this.background = GradientDrawable().apply {
                    setColor(boxColor)
                    setStroke(lineSize, emptyColor)
                    cornerRadius = 6 * density
                }
            }
            boxes.add(box)
            row.addView(box, LinearLayout.LayoutParams(itemWidth, itemHeight).apply {
                // The gap goes only before the second box onward. Six 44dp boxes with 8dp gaps are
                // 6 * 44 + 5 * 8 = 304dp wide.
                if (i > 0) marginStart = interval
            })
        }
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        input.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // The filter keeps the text no longer than the number of boxes, so every character has
            // a box to go into.
            filters = arrayOf(InputFilter.LengthFilter(length))
            // Text, background and cursor are hidden so only the boxes show. The input still fills
            // the layout and takes taps and focus.
            setTextColor(Color.TRANSPARENT)
            setBackgroundColor(Color.TRANSPARENT)
            isCursorVisible = false
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = onCodeChanged()
            })
        }
        // Added after the row, so it lies on top and receives the touches.
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPasswordListener(listener: OnPasswordListener?) {
        this.listener = listener
    }

    /** Empties every box. */
    fun clear() {
        // Setting empty text fires afterTextChanged, so the listener receives onClear.
        input.setText("")
    }

    private fun onCodeChanged() {
        val text = code
        // Boxes past the text length get empty text and the empty border colour. With "12" and
        // length 6, only the first two are filled.
        boxes.forEachIndexed { i, box ->
            box.text = text.getOrNull(i)?.toString() ?: ""
            (box.background as? GradientDrawable)?.setStroke(
                lineSize,
                if (i < text.length) inputColor else emptyColor
            )
        }
        when {
            // Empty is checked first. onComplete fires whenever a change leaves the text exactly
            // full length.
            text.isEmpty() -> listener?.onClear(text)
            text.length == length -> listener?.onComplete(text)
            else -> listener?.onInput()
        }
    }
}
