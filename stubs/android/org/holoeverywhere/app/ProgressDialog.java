/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its ProgressDialog, the platform's.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
