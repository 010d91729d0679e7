/*
 * Backs a setting row that picks one entry from two parallel resource arrays: titles shown to the
 * user and values that are stored. onCreateLayout loads both arrays from styled attributes 3 and 4
 * and must run first. The other methods find a stored value's position in the value array and read
 * the title at that same position, so the two arrays must line up. Clicking opens a single-choice
 * dialog whose selection is written under TAG and handed to the listener.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import org.holoeverywhere.app.AlertDialog;

/*
 * A ItemSettingList base class
 */
public class ItemSettingList extends ItemBase {

    /**
     * Shown labels; mArrTitle[i] describes the value at mArrValue[i].
     */
    protected CharSequence[] mArrTitle;
    /**
     * Stored strings; each entry is cast to String where it is read.
     */
    protected CharSequence[] mArrValue;
    protected int idArrTitle;
    protected int idArrValue;

    public ItemSettingList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_setting_base, this);
        // Resolves array resource ids by name in the app's package; getIdentifier gives 0 when no
        // such name exists.
        idArrTitle = mContext.getResources().getIdentifier(mTypedAttrs.getString(3), "array",
            mContext.getPackageName());
        idArrValue = mContext.getResources().getIdentifier(mTypedAttrs.getString(4), "array",
            mContext.getPackageName());

        mArrTitle = mTypedAttrs.getTextArray(3);

        mArrValue = mTypedAttrs.getTextArray(4);

    }

    @Override
    public void onCustomUpdateUi(final String value, final View view) {
        final int indexOfValue = indexOfValue(value, mArrValue);
        // A value missing from the array leaves the description text as it was.
        if (indexOfValue >= 0) {
            mTvDescription.setText(mArrTitle[indexOfValue]);
        }
    }

    @Override
    public String getValueFromSharePref(final String value) {
        final int indexOfValue = indexOfValue(value, mArrValue);
        if (indexOfValue >= 0) {
            // With values {"a","b"} and titles {"One","Two"}, a stored "b" yields "Two"; an
            // unknown value yields an empty string.
            return (String)mArrTitle[indexOfValue];
        }
        return "";
    }

    @Override
    public void onItemClick(final ItemSettingInterface.ItemSettingListenner obItemSettingListenner, final View view) {
        final String value = StorageUtils.getStringFromSharedPref(mContext, TAG, mDefault);
        final int indexOfValue = indexOfValue(value, mArrValue);

        // Attribute 8 is an optional dialog title; when it is empty, the row title from attribute
        // 1 is used.
        String titleDialog = mTypedAttrs.getString(8);
        if (TextUtils.isEmpty(titleDialog)) {
            titleDialog = mTypedAttrs.getString(1);
        }

        // Unlike ItemPrivacy, the dialog opens even when the stored value is unmatched, with
        // indexOfValue's result as the checked row.
        new AlertDialog.Builder(mContext).setTitle(titleDialog)
            .setSingleChoiceItems(mArrTitle, indexOfValue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    StorageUtils.writeStringToSharedPref(mContext, TAG, (String)mArrValue[which]);
                    obItemSettingListenner.onUpdateDescription((String)mArrValue[which], view);
                    dialog.dismiss();

                }
            }).show();

    }

    /**
     * Refreshes the description from mValue held by the base class without reading preferences; an
     * unmatched value leaves the text unchanged.
     */
    public void updateDescriptionFromPrefernce() {
        final int indexOfValue = indexOfValue(mValue, mArrValue);
        if (indexOfValue >= 0) {
            mTvDescription.setText(mArrTitle[indexOfValue]);
        }
    }
}
