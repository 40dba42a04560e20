/*
 * Declares an empty abstract class with no members in this package.
 */
package com.cytevia.music.service;

public abstract /* synthetic */ class MediaNotification$$ExternalSyntheticApiModelOutline1 {
}
