/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.cytevia.greenmusic.dialog;

public abstract class MediaMenu$$ExternalSyntheticApiModelOutline0 {
}
