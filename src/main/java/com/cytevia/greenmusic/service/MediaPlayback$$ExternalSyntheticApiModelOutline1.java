/*
 * Declares an empty abstract class in the service package, with no fields or methods.
 */
package com.cytevia.greenmusic.service;

public abstract class MediaPlayback$$ExternalSyntheticApiModelOutline1 {}
