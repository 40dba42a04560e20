/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.cytevia.music.util;

public abstract class NavigationHelper$$ExternalSyntheticApiModelOutline1 {
}
