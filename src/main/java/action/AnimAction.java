package action;

import com.zhike.naitangai.R;

/** Window animation styles for dialogs and popups. */
public interface AnimAction {

    /** Keeps the theme's own animation. */
    int ANIM_DEFAULT = -1;

    /** Comes in from the top and leaves to it. */
    int ANIM_TOP = R.style.FrameworkAnimTop;

    /** Comes in from the right and leaves to it. */
    int ANIM_RIGHT = R.style.FrameworkAnimRight;
}
