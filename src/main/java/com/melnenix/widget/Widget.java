package com.melnenix.widget;

/**
 * The widget module's entry object, created by the app's Koin module on each request.
 */
public final class Widget {
}
