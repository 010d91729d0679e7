/*
 * A settings row that inflates an icon layout into itself, shows its stored value unchanged as the
 * description and, on click, hands itself to its OnInitDialog listener, if one is set. The passed
 * listener is not used here.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

/**
 * A text setting with an icon; a click opens the dialog that its OnInitDialog listener makes.
 */
public class ItemInputTextWithIcon extends ItemBase {

    public ItemInputTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_setting_base_with_icon, this);
    }

    @Override
    public void onCustomUpdateUi(String data, View v) {
        // The stored string is shown as it is, since getValueFromSharePref does not change it.
        mTvDescription.setText(data);
    }

    @Override
    public String getValueFromSharePref(String data) {
        return data;
    }

    @Override
    public void onItemClick(ItemSettingInterface.ItemSettingListenner obItemSettingListenner, View view) {
        // With no listener set the click does nothing.
        if (onInitDialog != null) {
            onInitDialog.onCreateDialog(this);
        }
    }

    /**
     * Needs the icon layout already inflated; findViewById looks in it for ib_setting_icon.
     */
    public void setIcon(int resource) {
        ((ImageView) findViewById(R.id.ib_setting_icon)).setImageResource(resource);
    }
}
