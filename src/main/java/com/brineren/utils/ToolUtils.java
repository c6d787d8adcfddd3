/*
 * Declares a public class with no members, holding no state or behavior.
 */
package com.brineren.utils;

public class ToolUtils {
}
