/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its Toast, the platform's.
 */
package org.holoeverywhere.widget;

public class Toast extends android.widget.Toast {
    public Toast(android.content.Context context) {
        super(context);
    }
}
