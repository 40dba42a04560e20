/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package com.cytevia.music.util;

public abstract class NotchApiHelper2 {

}
