/*
 * Extends the list setting row with a check box that mirrors the "pref_privacy_share_age"
 * preference: "1" leaves the box unchecked and any other integer checks it. onCreateLayout wires
 * the box and loads the title and value arrays as the base class does, without calling it.
 * reloadDescription resyncs the box after the base refresh. Each toggle writes the new flag and
 * sets "pref_flag_sync_data". onCustomUpdateUi hides the box when the matched entry is at index 3.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;

import org.holoeverywhere.widget.CheckBox;

/*
 * A ItemSettingPrivacyBirthday for settings dialog with Holo Everywhere
 */
public class ItemSettingPrivacyBirthday extends ItemSettingList {

    private CheckBox mCheckBox;

    public ItemSettingPrivacyBirthday(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        // Replaces the base layout instead of calling super.onCreateLayout, so the array loading
        // below repeats the base steps.
        inflate(getContext(), R.layout.item_setting_privacy_birhday, this);
        
        // An absent flag counts as "1"; a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        int isShare = Integer.parseInt(StorageUtils.getStringFromSharedPref(
            getContext(),
            "pref_privacy_share_age",
            "1"));
        
        mCheckBox = (CheckBox)findViewById(R.id.cb_birth_day);
        
        // "1" means the age is shared, so the box stays unchecked
        if (isShare == 1) {
            mCheckBox.setChecked(false);
        } else {
            mCheckBox.setChecked(true);
        }
        
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // CompoundButton has already toggled when the click listener runs, so a checked
                // box stores "0" and an unchecked one stores "1".
                if (mCheckBox.isChecked()){
                    StorageUtils.writeStringToSharedPref(getContext(), "pref_privacy_share_age", "0");
                }else{
                    StorageUtils.writeStringToSharedPref(getContext(), "pref_privacy_share_age", "1");
                }
                // Set to true on every toggle, whichever way the box moves.
                StorageUtils.writeBoolenToSharedPref(getContext(), "pref_flag_sync_data", true);
            }
        });

        idArrTitle = mContext.getResources().getIdentifier(mTypedAttrs.getString(3), "array",
            mContext.getPackageName());
        idArrValue = mContext.getResources().getIdentifier(mTypedAttrs.getString(4), "array",
            mContext.getPackageName());

        mArrTitle = mTypedAttrs.getTextArray(3);
        mArrValue = mTypedAttrs.getTextArray(4);
    }

    @Override
    public void onCustomUpdateUi(final String value, final View view) {
        int indexOfValue = indexOfValue(value, mArrValue);
        if (indexOfValue >= 0) {
            mTvDescription.setText(arrTitle[indexOfValue]);
        }
        // Index 3, the fourth value entry, hides the check box; any other index, including an
        // unmatched value, shows it.
        if (indexOfValue == 3) {
            mCheckBox.setVisibility(GONE);
        } else {
            mCheckBox.setVisibility(VISIBLE);
        }
    }

    @Override
    public void reloadDescription() {
        // The base refresh runs first, then the box is re-read from preferences so it matches a
        // flag written elsewhere.
        super.reloadDescription();        
        int isShare = Integer.parseInt(StorageUtils.getStringFromSharedPref(
            getContext(),
            "pref_privacy_share_age",
            "1"));       
        if (isShare == 1) {
            mCheckBox.setChecked(false);
        } else {
            mCheckBox.setChecked(true);
        }
    }
}
