/*
 * Variant of the list setting whose dialog title reads Share "<title>" with, and which opens only
 * when the stored value matches an entry of the value array. It reuses the title and value arrays
 * loaded by ItemSettingList and stores the chosen value under TAG.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import org.holoeverywhere.app.AlertDialog;

/*
 * A ItemPrivacy custom layout for setting dialog
 */
public class ItemPrivacy extends ItemSettingList {

    public ItemPrivacy(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onItemClick(final ItemSettingInterface.ItemSettingListenner obItemSettingListenner, final View view) {
        final String valueOfArray = StorageUtils.getStringFromSharedPref(mContext, TAG, mDefault);
        final int indexOfValue = indexOfValue(valueOfArray, mArrValue);


        // When the stored value is not in the array, no dialog appears; the base class opens its
        // dialog regardless.
        if (indexOfValue >= 0) {
            String titleDialog = mTypedAttrs.getString(1);
            titleDialog = "Share \""+titleDialog+"\" with";
            new AlertDialog.Builder(mContext).setTitle(titleDialog)
                .setSingleChoiceItems(mArrTitle, indexOfValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Choosing a row saves and reports the value entry at the same index, not
                        // the title, and closes the dialog at once.
                        StorageUtils.writeStringToSharedPref(mContext, TAG, (String)mArrValue[which]);
                        obItemSettingListenner.onUpdateDescription((String)mArrValue[which], view);
                        dialog.dismiss();

                    }
                }).show();
        }

    }
}
