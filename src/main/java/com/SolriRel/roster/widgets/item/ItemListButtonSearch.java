/*
 * Variant of ItemSettingList that inflates the icon list layout. It loads the title and value
 * arrays from attributes 3 and 4 twice: as resource ids looked up by name in the app package, and
 * as text arrays.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.util.AttributeSet;

import com.SolriRel.roster.R;

public class ItemListButtonSearch extends ItemSettingList {

    public ItemListButtonSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_setting_list_icon, this);
        // getIdentifier returns 0 when no array resource of that name exists.
        idArrTitle = mContext.getResources().getIdentifier(mTypedAttrs.getString(3), "array", mContext.getPackageName());
        idArrValue = mContext.getResources().getIdentifier(mTypedAttrs.getString(4), "array", mContext.getPackageName());
        mArrTitle = mTypedAttrs.getTextArray(3);
        mArrValue = mTypedAttrs.getTextArray(4);
    }
}
