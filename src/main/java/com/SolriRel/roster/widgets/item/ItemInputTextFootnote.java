/*
 * Setting row whose layout adds a footnote under the description. A non-empty value is shown as
 * the description, and the footnote shows getCountryAirline for that value from
 * AirfieldDataAccess. A click only forwards to the OnInitDialog listener and does nothing if none
 * is set. getValueFromSharePref returns "", so reloadDescription blanks the description.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.SolriRel.roster.R;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import org.holoeverywhere.widget.TextView;

public class ItemInputTextFootnote extends ItemBase {

    private TextView tvFootNote;

    public ItemInputTextFootnote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(),
                R.layout.item_my_profile_input_text_footnote, this);
        // Set during the base constructor. The field has no initializer, so this value is not
        // overwritten afterwards and the footnote view is ready for the first onCustomUpdateUi.
        tvFootNote = (TextView) findViewById(R.id.txt_setting_footnote);
    }

    @Override
    public void onCustomUpdateUi(String data, View v) {
        if (!TextUtils.isEmpty(data)) {
            AirfieldDataAccess airfieldDA = new AirfieldDataAccess(this.mContext);
            mTvDescription.setText(data);
            tvFootNote.setText(airfieldDA.getCountryAirline(data));
        }
    }

    @Override
    public String getValueFromSharePref(String data) {
        return "";
    }

    @Override
    public void onItemClick(ItemSettingInterface.ItemSettingListenner obItemSettingListenner,
                            final View view) {
        if (onInitDialog != null) {
            onInitDialog.onCreateDialog(view);
        }
    }

    public void setTextFootnote(String text) {
        tvFootNote.setText(text);
    }

    public void setTextDescription(String text) {
        mTvDescription.setText(text);
    }
}
