/*
 * Applies bold styling to the whole Editable after each edit; LoginEmailActivity attaches it to
 * the email field so typed text shows bold.
 */
package com.melnenix.liveai.ui.activity

import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan

class BoldTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Null or empty text is skipped; otherwise a new span covering 0 to the current length is
        // added on each edit.
        if(s!=null && s.length > 0) {
            s.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

    }
}
