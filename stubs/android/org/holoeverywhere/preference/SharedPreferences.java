/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its SharedPreferences type, the
 * platform interface.
 */
package org.holoeverywhere.preference;

public interface SharedPreferences extends android.content.SharedPreferences {
}
