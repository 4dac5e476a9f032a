/*
 * Declares an empty public class with no fields or methods.
 */
package com.pellatia.utils;

public class CBookmarkMain {
}
