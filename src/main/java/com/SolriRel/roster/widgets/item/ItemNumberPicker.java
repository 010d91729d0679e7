/*
 * Shows a setting row whose value is an integer chosen in a dialog. onCreateLayout reads the
 * picker bounds from styled attributes, so it must run before onItemClick, which uses them. A
 * click reads the stored string (falling back to mDefault) and seeds a NumberPicker with it. On
 * confirm, the picked number is written back under TAG and passed to the listener so the row can
 * refresh. onCustomUpdateUi shows the value, or mDefault when it is empty.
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

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.NumberPicker;

/*
 * A ItemNumberPicker for settings dialog with Holo Everywhere
 */
public class ItemNumberPicker extends ItemBase {

    /**
     * Fallback bounds used when the styled attributes omit them, giving a range of 0 to 100.
     */
    private static final int DEFAULT_MAX = 100;
    private static final int DEFAULT_MIN = 0;

    private int maxNumber;
    private int minNumber;

    public ItemNumberPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_setting_base, this);
        // Attribute indices 5 and 6 give the lower and upper bounds; without them the picker spans
        // 0 to 100.
        minNumber = mTypedAttrs.getInteger(5, DEFAULT_MIN);
        maxNumber = mTypedAttrs.getInteger(6, DEFAULT_MAX);
    }

    @Override
    public void onCustomUpdateUi(final String value, final View view) {
        // An empty or null stored value shows the default text rather than a blank description.
        if (TextUtils.isEmpty(value)) {
            mTvDescription.setText(mDefault);
        } else {
            mTvDescription.setText(value);
        }
    }

    @Override
    public String getValueFromSharePref(final String value) {
        // The stored string is already the display text, so it is returned unchanged.
        return value;
    }

    @Override
    public void onItemClick(final ItemSettingInterface.ItemSettingListenner obItemSettingListenner, final View view) {
        final String value = StorageUtils.getStringFromSharedPref(mContext, TAG, mDefault);
        final LayoutInflater inflater =
            (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = inflater.inflate(R.layout.number_picker_dialog_layout, null);

        final NumberPicker numberPicker = (NumberPicker)v.findViewById(R.id.nb_picker);
        numberPicker.setMinValue(minNumber);
        numberPicker.setMaxValue(maxNumber);
        // The stored value, or mDefault when nothing is stored, must parse as an int, otherwise
        // parseInt throws NumberFormatException before the dialog opens.
        numberPicker.setValue(Integer.parseInt(value));

        // The dialog title comes from attribute index 1; the view is inflated with a null parent
        // because the dialog hosts it.
        new AlertDialog.Builder(mContext).setTitle(mTypedAttrs.getString(1)).setView(v)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The value is saved before the listener is told, so a listener that reads
                    // preferences back sees the new number.
                    StorageUtils.writeStringToSharedPref(mContext, TAG,
                        String.valueOf(numberPicker.getValue()));
                    obItemSettingListenner.onUpdateDescription(String.valueOf(numberPicker
                        .getValue()), view);
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int i) {
                    // Cancelling leaves the stored value untouched.
                    dialog.dismiss();
                }
            }).show();

    }
}
