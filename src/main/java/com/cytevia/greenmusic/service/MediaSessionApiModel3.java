/*
 * An empty abstract class in the service package that declares no members.
 */
package com.cytevia.greenmusic.service;

public abstract class MediaSessionApiModel3 {
}
