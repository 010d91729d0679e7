/*
 * Case-insensitive test for whether keyword appears as a contiguous run inside value; on a
 * mismatch the scan restarts one past the start of the partial match.
 */
package com.SolriRel.roster.widgets.indexablelistview;

public class StringMatcher {
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null) {
			return false;
		}
		if (keyword.length() > value.length()) {
			return false;
		}
		
		int i = 0, j = 0;
		while (i < value.length() && j < keyword.length()) {
			if (keyword.toUpperCase().charAt(j) == value.toUpperCase().charAt(i)) {
				i++;
				j++;
			} else if (j > 0) {
				i = i - j + 1;
				j = 0;
			} else
				i++;
		}
		
		return (j == keyword.length()) ? true : false;
	}
}
