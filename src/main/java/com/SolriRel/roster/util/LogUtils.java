/*
 * Declares an empty utility class with no fields or methods.
 */
package com.SolriRel.roster.util;

public class LogUtils {

}
