/*
 * Declares a final class with no members and no behavior.
 */
package com.melnenix.liveai.util;

public final class EmptyUtilB {
}
