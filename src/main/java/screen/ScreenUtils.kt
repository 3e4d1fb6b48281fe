package screen

import android.graphics.Color

/**
 * Screen-level colours of full-screen dialogs.
 */
object ScreenUtils {

    /** Background of a full-screen dialog: see-through, so the dialog's own card shows. */
    fun color(): Int = Color.TRANSPARENT
}
