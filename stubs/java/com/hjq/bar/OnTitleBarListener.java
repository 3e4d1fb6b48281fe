// Stand-in for TitleBar's OnTitleBarListener (com.hjq.bar, not served by any registry here):
// clicks on the three parts of a TitleBar.
package com.hjq.bar;

/** Receives clicks on a title bar's left, title and right views. */
public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {}

    default void onTitleClick(TitleBar titleBar) {}

    default void onRightClick(TitleBar titleBar) {}
}
