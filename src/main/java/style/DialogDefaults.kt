package style

import com.zhike.naitangai.R

/** Default looks of dialogs. */
object DialogDefaults {

    object Default {
        /** The dialog content's background, a drawable resource. */
        fun background(): Int = R.drawable.framework_dialog_background

        /** The dialog window's show and hide animations, a style resource. */
        fun animations(): Int = android.R.style.Animation_Dialog
    }
}
