/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.cytevia.greenmusic.util;

public abstract class TintUtils$$ExternalSyntheticApiModelOutline0 {
}
