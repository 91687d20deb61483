/*
 * Declares an empty public class with no fields or methods.
 */
package com.yg.xmxx.util;

public class Jaudiotagger {
}
