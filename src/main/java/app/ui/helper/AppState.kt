package app.ui.helper

import com.melnenix.liveai.other.SaveDataHelper

/**
 * App-wide switches that depend on the user's state.
 */
object AppState {

    /** Teen mode asks for no store review. */
    fun isReviewPromptDisabled(): Boolean = SaveDataHelper.isUserModelType2()
}
