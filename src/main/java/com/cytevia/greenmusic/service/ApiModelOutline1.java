/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.cytevia.greenmusic.service;

public abstract class ApiModelOutline1 {
}
