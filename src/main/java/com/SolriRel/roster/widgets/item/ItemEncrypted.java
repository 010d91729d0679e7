/*
 * Setting row for a password kept encrypted in shared preferences under the item key. The
 * description shows one bullet for each character of the decrypted value, and
 * getValueFromSharePref returns "", so reloadDescription blanks it. A click opens a dialog filled
 * with the decrypted password and toggles the soft keyboard on. OK stores the encrypted entry and
 * passes the encrypted text to onUpdateDescription, after length and character checks when isCheck
 * is true. Each closing path toggles the keyboard again.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;

public class ItemEncrypted extends ItemBase {

    /**
     * Set to true in the constructor; when false, OK stores whatever was typed without checks.
     */
    private boolean isCheck;

    public ItemEncrypted(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isCheck = true;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_setting_base, this);
    }

    @Override
    public void onCustomUpdateUi(String data, View v) {
        if (!TextUtils.isEmpty(data)) {
            StringBuilder sb = new StringBuilder();
            // Stored values are encrypted, so the text is decrypted only to count its characters;
            // a four-character password shows four bullets.
            String password = SecurityUtils.decrypt(data);
            for (int i = 0; i < password.length(); i++) {
                sb.append('\u2022');
            }

            mTvDescription.setText(sb.toString());
        }
    }

    @Override
    public String getValueFromSharePref(String data) {
        return "";
    }

    /**
     * Masks a plaintext value the same way; null or empty clears the description.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                sb.append('\u2022');
            }

            mTvDescription.setText(sb.toString());
        } else {
            mTvDescription.setText("");
        }
    }

    @Override
    public void onItemClick(final ItemSettingInterface.ItemSettingListenner obItemSettingListenner, final View view) {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the attribute default when nothing is stored under the key.
        final String encryptedPass = StorageUtils.getStringFromSharedPref(mContext, TAG, mDefault);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputTextDialog = inflater.inflate(R.layout.dialog_input_text_password, null);
        final EditText inputText = (EditText) inputTextDialog.findViewById(R.id.input);
        String decryptedPass = SecurityUtils.decrypt(encryptedPass);
        inputText.setText(decryptedPass);
        // Puts the cursor after the prefilled text.
        inputText.setSelection(decryptedPass.length());
        inputText.setFocusable(true);

        // Same title rule as getDefaultTitle: attribute 8, or the item title (attribute 1) when
        // that is empty.
        String titleDialog = mTypedAttrs.getString(8);
        if (TextUtils.isEmpty(titleDialog)) {
            titleDialog = mTypedAttrs.getString(1);
        }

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
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        int sLength = inputText.length();
                        String s = inputText.getText().toString();
                        // Accepted lengths are 0 or 4 to 16 in general, and 0 or 3 to 16 when
                        // pref_company is "QTR". A 3-character entry is refused with
                        // invalid_password_length for other companies and passes for QTR. A
                        // 17-character entry is refused in both cases. An empty entry passes and
                        // is stored encrypted.
                        if (isCheck) {
                            // QTR accepts passwords from 3 characters, others from 4
                            boolean isCompanyQtr = "QTR".equals(StorageUtils
                                    .getStringFromSharedPref(mContext,
                                            "pref_company"));
                            if (isCompanyQtr && (sLength > 16 || (sLength < 3 && sLength > 0))) {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.invalid_password_length_quatar),
                                        Toast.LENGTH_LONG).show();
                            } else if (sLength <= 16 && (sLength >= 4 || sLength <= 0 || isCompanyQtr)) {
                                // Entries that contain a space or a comma are refused, for example
                                // "ab cd".
                                if ((!s.contains(" ")) && (!s.contains(","))) {
                                    StorageUtils.writeStringToSharedPref(
                                            mContext, TAG, SecurityUtils.encrypt(inputText.getText()
                                                    .toString()));
                                    // Passing the encrypted form lets onCustomUpdateUi decrypt and
                                    // mask it. With mIsUpdateApi set, ItemBase compares encrypted
                                    // strings against mValue.
                                    obItemSettingListenner.onUpdateDescription(SecurityUtils.encrypt(inputText.getText()
                                            .toString()), view);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.invalid_password_contains),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.invalid_password_length),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            StorageUtils.writeStringToSharedPref(
                                    mContext, TAG, SecurityUtils.encrypt(inputText.getText()
                                            .toString()));
                            obItemSettingListenner.onUpdateDescription(SecurityUtils.encrypt(inputText.getText()
                                    .toString()), view);
                            dialog.dismiss();
                        }
                    }
                }).show();

        // Runs right after show(), so the keyboard comes up with the dialog; the cancel, back and
        // OK handlers each toggle it with HIDE_IMPLICIT_ONLY.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
