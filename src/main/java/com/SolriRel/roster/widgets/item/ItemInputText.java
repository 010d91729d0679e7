/*
 * Setting row for free text stored under the item key. The description shows the value, passed
 * through an OnCustomText listener when one is set, with a minimum line count from attribute 13. A
 * click hands off to the OnInitDialog listener if one is set. Otherwise it opens a text dialog
 * limited to attribute 14 characters and filled with the stored value. OK stores the text,
 * validated and transformed first when a custom listener is set, and reports it through
 * onUpdateDescription.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class ItemInputText extends ItemBase {

    private ItemSettingInterface.OnCustomText customTextListener = null;

    public ItemInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_setting_base, this);
    }

    @Override
    public void onCustomUpdateUi(String data, View v) {
        // During ItemBase's constructor customTextListener is not yet set, so the first display is
        // never transformed.
        String s = data;

        if (customTextListener != null)
            s = customTextListener.onCustomText(s, v);

        mTvDescription.setText(s);

        // Attribute 13 sets the minimum number of description lines, defaulting to 1.
        int lines = mTypedAttrs.getInt(13, 1);
        mTvDescription.setMinLines(lines);
    }

    @Override
    public String getValueFromSharePref(String data) {
        return data;
    }

    public void setText(String text) {

        if (text != null)
            mTvDescription.setText(text);
    }

    @Override
    public void onItemClick(final ItemSettingInterface.ItemSettingListenner obItemSettingListenner, final View view) {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the attribute default when nothing is stored under the key.
        String str = StorageUtils.getStringFromSharedPref(mContext, TAG, mDefault);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputTextDialog = inflater.inflate(R.layout.dialog_input_text, null);
        final EditText inputText = (EditText) inputTextDialog.findViewById(R.id.input);

        // LengthFilter stops input beyond maxLength characters; attribute 14 supplies the limit,
        // 50 when unset.
        int maxLength = mTypedAttrs.getInt(14, 50);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        inputText.setFilters(fArray);

        // A null or empty stored value leaves the field blank.
        if (!TextUtils.isEmpty(str)) {
            inputText.setText(str);
            inputText.setSelection(str.length());
        }
        inputText.setFocusable(true);

        String titleDialog = mTypedAttrs.getString(8);
        if (TextUtils.isEmpty(titleDialog)) {
            titleDialog = mTypedAttrs.getString(1);
        }

        // With a dialog listener set, the prepared input view goes unused and the keyboard is not
        // toggled.
        if (onInitDialog != null) {
            onInitDialog.onCreateDialog(view);
        } else {
            new AlertDialog.Builder(
                    mContext)
                    .setTitle(titleDialog)
                    .setView(inputTextDialog)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                            if (customTextListener != null) {
                                if (customTextListener.validInputText(inputText.getText().toString(), view)) {
                                    String s = inputText.getText().toString();
                                    // The transformed text is what gets stored.
                                    // onUpdateDescription gets the raw input, and onCustomUpdateUi
                                    // applies onCustomText again when it draws. With mIsUpdateApi
                                    // set, mValue becomes that raw input.
                                    s = customTextListener.onCustomText(s, view);
                                    StorageUtils.writeStringToSharedPref(
                                            mContext, TAG, s);

                                    obItemSettingListenner.onUpdateDescription(inputText.getText().toString(), view);
                                } else
                                    customTextListener.doInvalid(view);
                            } else {
                                StorageUtils.writeStringToSharedPref(
                                        mContext, TAG, inputText.getText().toString());

                                obItemSettingListenner.onUpdateDescription(inputText.getText().toString(), view);
                            }

                            // Reached in every case, so invalid input also closes the dialog after
                            // doInvalid, with nothing stored.
                            dialog.dismiss();
                        }
                    }).show();

            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void setObCustomTextListener(ItemSettingInterface.OnCustomText customTextListener) {
        this.customTextListener = customTextListener;
    }

    public ItemSettingInterface.OnCustomText getObCustomTextListener() {
        return this.customTextListener;
    }
}
