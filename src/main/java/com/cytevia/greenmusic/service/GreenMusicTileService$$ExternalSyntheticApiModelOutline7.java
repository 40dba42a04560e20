/*
 * Empty abstract class in this package that declares no members.
 */
package com.cytevia.greenmusic.service;

public abstract class GreenMusicTileService$$ExternalSyntheticApiModelOutline7 {}
