/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its SparseArray, the platform's.
 */
package org.holoeverywhere.util;

public class SparseArray<E> extends android.util.SparseArray<E> {
}
