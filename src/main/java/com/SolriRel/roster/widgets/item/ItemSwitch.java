/*
 * A boolean setting row driven by a Switch, storing "true" or "false" under TAG. onCreateLayout
 * reads the summary and switch texts from styled attributes. It also attaches a listener that, on
 * each change, updates the description through onUpdateDescription and writes the new state.
 * onCustomUpdateUi maps a stored string back to the switch state and summary. Row clicks do
 * nothing, since the switch takes the input.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import org.holoeverywhere.widget.Switch;

/*
 * A ItemSwitch for settings dialog with Holo Everywhere
 */
public class ItemSwitch extends ItemBase {

    private static final String OFF = "false";
    private static final String ON = "true";

    private String mSummaryOn;
    private String mSummaryOff;
    private String mSwitchTextOn;
    private String mSwitchTextOff;
    private Switch mSwitch;

    public ItemSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public String getValueFromSharePref(final String value) {
        // Returns empty text; this row's description comes from the on and off summaries instead.
        return "";
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_switch, this);
        mSwitch = (Switch)findViewById(R.id.sw_setting);
        mSummaryOn = mTypedAttrs.getString(9);
        mSummaryOff = mTypedAttrs.getString(10);
        mSwitchTextOn = mTypedAttrs.getString(11);
        mSwitchTextOff = mTypedAttrs.getString(12);
        // Custom switch labels apply only when both are given, so a single label is never paired
        // with the default of the other.
        if (mSwitchTextOn != null && mSwitchTextOff != null) {
            mSwitch.setTextOn(mSwitchTextOn);
            mSwitch.setTextOff(mSwitchTextOff);
        }

        // setChecked in onCustomUpdateUi also fires this listener whenever it changes the state.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                onUpdateDescription(String.valueOf(isChecked), null);
                StorageUtils.writeStringToSharedPref(mContext, TAG,
                    String.valueOf(isChecked));

            }
        });
    }

    @Override
    public void onCustomUpdateUi(final String value, final View view) {
        // Only the exact string "true" counts as on; any other value, including null, shows the
        // off summary and unchecks the switch.
        if (ON.equals(value)) {
            mTvDescription.setText(mSummaryOn);
            mSwitch.setChecked(true);
        } else {
            mTvDescription.setText(mSummaryOff);
            mSwitch.setChecked(false);
        }
    }

    /**
     * Left empty because toggling is handled by the switch's own listener.
     */
    @Override
    public void onItemClick(final ItemSettingInterface.ItemSettingListenner obItemSettingListenner, final View view) {}
}
