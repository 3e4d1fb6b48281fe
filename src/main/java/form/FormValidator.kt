/*
 * Builder FormValidatorEntry collects text inputs and one submit view into a FormValidator; bind
 * registers it as the TextWatcher of every input and sets the starting state. After each edit, the
 * submit view is enabled only if no input is empty.
 */
package form

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Enables a submit view only while every bound input holds text.
 */
class FormValidator private constructor() : TextWatcher {

    private val inputs = mutableListOf<TextView>()
    private var submitView: View? = null

    /** Builder: `FormValidatorEntry.of(activity).input(a).input(b).submit(button).bind()`. */
    class FormValidatorEntry private constructor() {
        private val validator = FormValidator()

        /**
         * Null views are skipped.
         */
        fun input(view: TextView?) = apply { view?.let { validator.inputs.add(it) } }

        fun submit(view: View?) = apply { validator.submitView = view }

        fun add(view: TextView?) = input(view)

        fun setButton(view: View?) = submit(view)

        fun build() = bind()

        fun bind(): FormValidator {
            // The state is evaluated once here, so the button is right before any typing. With no
            // inputs, all() is true and the button is enabled.
            validator.inputs.forEach { it.addTextChangedListener(validator) }
            validator.update()
            return validator
        }

        companion object {
            fun of(activity: Activity): FormValidatorEntry = FormValidatorEntry()
        }
    }

    private fun update() {
        submitView?.isEnabled = inputs.all { it.text.isNotEmpty() }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = update()
}
