/*
 * Converts dp to pixels, builds fixed-height spacer views and reads status and navigation bar
 * heights from the platform's dimension resources. The Activity helpers combine display metrics
 * with those bar heights to estimate the usable content area, and the top-level shortcuts and the
 * DimenUtils object just forward to these extensions.
 */
package extensions

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

// 创建一个占位 View
fun Context.createSpacerView(
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    heightDimenRes: Int? = null,
    heightPx: Int? = null
): View {
    return View(this).apply {
        // An explicit pixel height wins over the dimension resource; with neither given the spacer
        // is zero pixels tall.
        val heightInPx = when {
            heightPx != null -> heightPx
            heightDimenRes != null -> resources.getDimensionPixelSize(heightDimenRes)
            else -> 0
        }
        layoutParams = ViewGroup.LayoutParams(width, heightInPx)
    }
}


// dp → px
fun Int.dpToPx(context: Context): Int {
    val scale = context.resources.displayMetrics.density
    // Truncates toward zero: 3 dp at density 2.75 gives 8.25, returned as 8.
    return (this * scale).toInt()
}

// dp → px，结果不超过屏幕宽度
fun Context.dpToPxFitScreen(dp: Int): Int {
    val metrics = resources.displayMetrics
    val px = (dp * metrics.density).toInt()
    // The cap is the full display width, so 500 dp at density 3 on a 1080-pixel-wide screen gives
    // 1500, returned as 1080.
    val halfScreen = metrics.widthPixels
    return (px).coerceAtMost(halfScreen)
}

// 获取底部导航栏高度
fun Activity.getNavigationBarHeight(): Int {
    // Looks the height up by name among framework dimensions; an id of 0 means not found, so 0 is
    // returned.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

// 获取除去状态栏和底部导航栏之后的可视内容区域大小（应用显示区）
fun Activity.getScreenSizeExcludeSystemBars(): Pair<Int, Int> {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)

    val screenWidth = displayMetrics.widthPixels
    // Subtracts both bar heights and a further fixed 200 pixels from the full display height; the
    // width is not reduced.
    val screenHeight =
        displayMetrics.heightPixels - getStatusBarHeight() - getNavigationBarHeight() - 200

    return Pair(screenWidth, screenHeight)
}

// 状态栏高度
fun Activity.getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

// 创建一个指定高度资源的占位 View
fun Context.createSpaceView(heightRes: Int): View = createSpacerView(heightDimenRes = heightRes)

// 屏幕可视内容区域大小
fun getScreenSize(activity: Activity): Pair<Int, Int> = activity.getScreenSizeExcludeSystemBars()

/**
 * The size helpers above as one object, for callers that reach them through `DimenUtils`.
 */
object DimenUtils {

    fun createSpacerView(context: Context, height: Int): View = context.createSpacerView(heightDimenRes = height)

    fun dpToPx(dp: Int, context: Context): Int = dp.dpToPx(context)

    fun toPixels(dp: Int, context: Context): Int = dp.dpToPx(context)
}
