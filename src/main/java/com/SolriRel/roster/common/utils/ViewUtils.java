/*
 * Keeps one process-wide enabled flag and reflects it on a menu item by toggling the item and
 * dimming its icon.
 */
package com.SolriRel.roster.common.utils;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class ViewUtils {

    /**
     * Static and shared, and updated even when the menu item is null.
     */
    public static boolean isEnable = true;

    public static void setEnableMenuItem(MenuItem menuItem, boolean enable) {
        isEnable = enable;
        if (menuItem != null) {
            menuItem.setEnabled(enable);
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                if (enable) {
                    // 255 is fully opaque; 130 dims the icon to roughly half.
                    drawable.setAlpha(255);
                } else {
                    drawable.setAlpha(130);
                }
            }
        }
    }

    public static boolean isMenuEnable() {
        return isEnable;
    }

}
