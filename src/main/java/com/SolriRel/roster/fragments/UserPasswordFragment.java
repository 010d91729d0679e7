/*
 * Lets a user change their account password, or ask for a reset sent to their account email, from
 * a screen of rows and two image buttons. Each row opens an input dialog whose OK listener checks
 * the entry and keeps it: the current password goes into currentPasswordInput (and into
 * "AccountPassword" when none is stored), and the new and repeated passwords go into shared
 * preferences under NEW_PASSWORD and REPEAT_NEW_PASSWORD. The change button reads those
 * preferences back, checks them and calls updatePassword on the networking service. The reset
 * button asks for confirmation and calls resetPassword with the stored account email. When the
 * server accepts either call, the stored password is updated, an activity result is set and the
 * host activity finishes.
 */
package com.SolriRel.roster.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.google.gson.JsonElement;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserPasswordFragment extends BaseFragment {

    /**
     * View tags for the two image buttons; the shared click handler tells them apart from the
     * rows, whose tags are their localized header strings.
     */
    public static final String CHANGE_BUTTON_TAG = "Change Button";
    public static final String RESET_BUTTON_TAG = "Reset Button";
    /**
     * Shared-preference keys for the pending new and repeated passwords; they live in preferences,
     * not fields, between dialog entries and the change request.
     */
    public static final String NEW_PASSWORD = "NewPassword";
    public static final String REPEAT_NEW_PASSWORD = "RepeatNewPassword";
    /**
     * Selects how showInputDialog prepares its EditText and which saved value, if any, it fills
     * in.
     */
    public static final int CASE_CURRENT_PASSWORD = 1;
    public static final int CASE_NEW_PASSWORD = 2;
    public static final int CASE_REPEAT_NEW_PASSWORD = 3;
    private View screenView;
    private Context context;
    /**
     * Summary text of the row that last opened a dialog; the click handler repoints it before each
     * dialog so the OK listener writes to that row.
     */
    private TextView itemSummary;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private android.app.AlertDialog.Builder builder;
    /**
     * Current password as typed in this session; an empty value makes updatePasswordAPI fall back
     * to the stored "AccountPassword".
     */
    private String currentPasswordInput = "";

    /**
     * Inflates the layout and wires it before the shared alertDialog exists; the listeners only
     * use alertDialog after a user click, so that order is enough.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        screenView = inflater.inflate(R.layout.user_password, container, false);
        initView(screenView);
        alertDialog = new AlertDialog(context);
        return screenView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.user_password);
    }

    /**
     * Sets the header text, tag and listener of each row from one shared row layout, so
     * profile_cat_pref and profile_cat_pref_summary resolve inside each row.
     */
    private void initView(View v) {
        // Clears pending new and repeated passwords so each visit starts empty, while a stored
        // "AccountPassword" is kept.
        StorageUtils.writeStringToSharedPref(context, NEW_PASSWORD, "");
        StorageUtils.writeStringToSharedPref(context, REPEAT_NEW_PASSWORD, "");

        LinearLayout currentPasswordLayout = (LinearLayout) v.findViewById(R.id.current_password_field);
        // The tag equals the header string, and onClick matches this same localized string to pick
        // the dialog.
        currentPasswordLayout.setTag(getString(R.string.current_passward));
        TextView currentPasswordHeader = (TextView) currentPasswordLayout.findViewById(R.id.profile_cat_pref);
        currentPasswordHeader.setText(getString(R.string.current_passward));
        itemSummary = (TextView) currentPasswordLayout.findViewById(R.id.profile_cat_pref_summary);
        currentPasswordLayout.setOnClickListener(onClick());

        LinearLayout newPasswordLayout =  (LinearLayout) v.findViewById(R.id.new_password_field);
        newPasswordLayout.setTag(getString(R.string.new_passward));
        TextView newPasswordHeader = (TextView) newPasswordLayout.findViewById(R.id.profile_cat_pref);
        newPasswordHeader.setText(getString(R.string.new_passward));
        newPasswordLayout.setOnClickListener(onClick());


        LinearLayout repeatNewPasswordLayout = (LinearLayout) v.findViewById(R.id.repeat_new_password_field);
        repeatNewPasswordLayout.setTag(getString(R.string.repeat_new_passward));
        TextView repeatNewPasswordHeader = (TextView) repeatNewPasswordLayout.findViewById(R.id.profile_cat_pref);
        repeatNewPasswordHeader.setText(getString(R.string.repeat_new_passward));
        repeatNewPasswordLayout.setOnClickListener(onClick());

        LinearLayout forgotPasswordLayout = (LinearLayout) v.findViewById(R.id.forgot_password_field);
        forgotPasswordLayout.setTag(getString(R.string.reset_password));
        TextView forgotPasswordHeader = (TextView) forgotPasswordLayout.findViewById(R.id.profile_cat_pref);
        forgotPasswordHeader.setTextColor(getResources().getColor(android.R.color.black));
        forgotPasswordHeader.setText(getString(R.string.reset_password));

        // itemSummary ends up pointing at the reset row, which shows the stored account email; the
        // reset row gets no click listener, so it only displays.
        itemSummary = (TextView) forgotPasswordLayout.findViewById(R.id.profile_cat_pref_summary);
        itemSummary.setTextColor(getResources().getColor(R.color.my_profile_pref_item));
        itemSummary.setText(StorageUtils.getStringFromSharedPref(context, "AccountEmail"));
        // Removes the divider under the last row.
        forgotPasswordLayout.findViewById(R.id.profile_line).setBackgroundDrawable(null);


        ImageView buttonChange = (ImageView)v.findViewById(R.id.change_password_button);
        buttonChange.setTag(CHANGE_BUTTON_TAG);
        buttonChange.setOnClickListener(onClick());

        ImageView buttonReset = (ImageView)v.findViewById(R.id.reset_password_button);
        buttonReset.setTag(RESET_BUTTON_TAG);
        buttonReset.setOnClickListener(onClick());

    }

    /**
     * Builds a new listener on each call; all rows and both buttons share the same logic and
     * branch on the clicked view's tag.
     */
    View.OnClickListener onClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String tagName = v.getTag().toString();
                // For a row this finds its summary; for an ImageView button it finds no such
                // child, but buttons open no input dialog that would use it.
                itemSummary = (TextView) v.findViewById(R.id.profile_cat_pref_summary);
                // A fresh dialog view per click, so no text or transformation method carries over
                // from an earlier dialog.
                View inputTextDialog = getLayoutInflater().inflate(R.layout.activity_my_profile_input_text_dialog, null);
                final EditText inputText = (EditText) inputTextDialog.findViewById(R.id.input);

                if (tagName.equals(getString(R.string.current_passward))) {//input current password
                        showInputDialog(inputTextDialog, tagName, inputText, CASE_CURRENT_PASSWORD, currentPasswordListener(inputText));
                } else if (tagName.equals(getString(R.string.new_passward))) {// input new password
                        showInputDialog(inputTextDialog, tagName, inputText, CASE_NEW_PASSWORD, newPasswordListener(inputText));
                } else if (tagName.equals(getString(R.string.repeat_new_passward))) {//input repeat password
                        showInputDialog(inputTextDialog, tagName, inputText, CASE_REPEAT_NEW_PASSWORD, repeatNewPasswordListener(inputText));
                } else if (tagName.equals(CHANGE_BUTTON_TAG)) {// change password
                    String currentPassword = StorageUtils.getStringFromSharedPref(context, "AccountPassword", "");
                    String newPassword = StorageUtils.getStringFromSharedPref(context, NEW_PASSWORD, "");
                    String repeatNewPassword = StorageUtils.getStringFromSharedPref(context, REPEAT_NEW_PASSWORD, "");
                    // Checks run in this order, and only the first failure is shown; for example,
                    // an empty new password with a filled repeat reports new_password_empty.
                    if ("".equals(currentPassword)) {
                        alertDialog.createDialog(R.string.message, R.string.current_password_empty).show();
                    } else if ("".equals(newPassword)) {
                        alertDialog.createDialog(R.string.message, R.string.new_password_empty).show();
                    } else if ("".equals(repeatNewPassword)) {
                        alertDialog.createDialog(R.string.message, R.string.repeat_new_password_empty).show();
                    } else if (!newPassword.equals(repeatNewPassword)) {
                        alertDialog.createDialog(R.string.message, R.string.password_not_the_same).show();
                    } else {
                        String userID = StorageUtils.getStringFromSharedPref(context, "pref_user_id", "");
                        // With no stored user id nothing happens, and no message is shown.
                        if (!userID.isEmpty()) {
                            if (NetworkUtils.isHavingNetwork(context)) {
                                updatePasswordAPI(newPassword, userID);
                            } else {
                                showErrorNetwork();
                            }
                        }
                    }
                } else {//Reset password
                    AlertDialog confirmDialog = new AlertDialog(context);
                    confirmDialog.createConfirmDialog(R.string.confirm_dialog_title, R.string.confirm_dialog_content,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (NetworkUtils.isHavingNetwork(context))
                                        resetPasswordAPI();
                                    else {
                                        showErrorNetwork();
                                    }
                                }
                            }).show();
                }
            }
        };
    }

    /**
     * Sends the old and new passwords with a fixed request type, the app version and the platform
     * constant, and keeps a progress dialog up until the callback.
     */
    private void updatePasswordAPI(String newPassword, String userID) {
        String type = "updateUser";
        // Stays empty if the package lookup fails; the request is still sent.
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The typed current password goes to the cloud; without one, the stored password does.
        String password = "".equals(currentPasswordInput)
                ? SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(context, "AccountPassword")) : currentPasswordInput;
        String platform = Constants.PLATFORM;
        // Final copy so the anonymous callback can store and return the new password.
        final String finalNewPassword = newPassword;
        MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.change_password_dialog_message));
        // Blocks outside taps so the dialog stays up until a callback dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        mccNetWorkingService.updatePassword(type, password, userID, appVersion, platform, newPassword,
                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                        // Gson's toString of a JSON number 1 gives "1", but a JSON string gives
                        // the value wrapped in quotes, so only a bare numeric status matches here
                        // and in the "100" check.
                        if ("1".equals(jsonElement.getAsJsonObject().get(getString(R.string.json_element_status)).toString())) {
                            new AlertDialog(context).createDialog(R.string.error, R.string.error_current_password_incorrect).show();
                            progressDialog.dismiss();
                        } else if (!"100".equals(jsonElement.getAsJsonObject().get(getString(R.string.json_element_status)).toString())) {
                            showErrorAlertDialog();
                            progressDialog.dismiss();
                        } else {
                            // The stored password changes only here, on status 100, kept in the
                            // form SecurityUtils.encrypt returns.
                            StorageUtils.writeStringToSharedPref(context, "AccountPassword", SecurityUtils.encrypt(finalNewPassword));
                            progressDialog.dismiss();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("Result", finalNewPassword);
                            // Returns the new password under the "Result" extra with result code
                            // 2110, then closes the screen.
                            getActivity().setResult(2110, returnIntent);
                            getActivity().finish();
                        }
                    }

                    // Network or conversion failures close the progress dialog, show the generic
                    // error and write a log line.
                    @Override
                    public void failure(RetrofitError error) {
                        progressDialog.dismiss();
                        showErrorAlertDialog();
                        Log.e("ChangePassword", "Failure");

                    }
                });
    }

    /**
     * Sends the stored account email with a fixed request type; status 100 counts as success, any
     * other status gets the generic error.
     */
    private void resetPasswordAPI() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.processing_dialog_reseting_password));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String type = "resetPassword";
        String email = StorageUtils.getStringFromSharedPref(context, "AccountEmail");
        MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
        mccNetWorkingService.resetPassword(type, email, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                if (!"100".equals(jsonElement.getAsJsonObject().get(getString(R.string.json_element_status)).toString())) {
                    progressDialog.dismiss();
                    showErrorAlertDialog();
                } else {
                    // Clears the stored password after a reset, so a later change needs the
                    // current password typed again.
                    StorageUtils.writeStringToSharedPref(context, "AccountPassword", "");
                    progressDialog.dismiss();
                    Intent returnIntent = new Intent();
                    // Result code 2111 with an empty intent, then the screen closes.
                    getActivity().setResult(2111, returnIntent);
                    getActivity().finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                showErrorAlertDialog();
            }
        });

    }    private void showInputDialog(View inputTextDialog, String tagName, final EditText inputText,
                                 int casePasswordField, DialogInterface.OnClickListener listener) {
        // A new builder is made per dialog and kept in the field; the dialog's title is the row's
        // header text.
        builder = new android.app.AlertDialog.Builder(context);
        builder.setView(inputTextDialog);

        builder.setTitle(tagName);

        switch (casePasswordField) {
            case CASE_CURRENT_PASSWORD:
                // The current-password field always opens empty and gets no password
                // transformation method.
                inputText.setText("");
                builder.setPositiveButton(R.string.ok, listener);
                break;
            case CASE_NEW_PASSWORD:
                // New and repeated fields mask their input and refill from preferences, with the
                // cursor placed after the text; for a saved "secret1" the selection index is 7.
                inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                inputText.setText(StorageUtils.getStringFromSharedPref(context, NEW_PASSWORD, ""));
                inputText.setSelection(StorageUtils.getStringFromSharedPref(context, NEW_PASSWORD, "").length());
                builder.setPositiveButton(R.string.ok, listener);
                break;
            case CASE_REPEAT_NEW_PASSWORD:
                inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                inputText.setText(StorageUtils.getStringFromSharedPref(context, REPEAT_NEW_PASSWORD, ""));
                inputText.setSelection(StorageUtils.getStringFromSharedPref(context, REPEAT_NEW_PASSWORD, "").length());
                builder.setPositiveButton(R.string.ok, listener);
                break;
            default:
                break;
        }
        // Adds Cancel and shows the dialog; Cancel discards the entry and keeps earlier values.
        setCancelButtonAndShowDialog(builder);
    }

    /**
     * OK keeps the typed current password only if it passes the same length and character rules as
     * the new password; a rejected entry shows a toast and nothing changes.
     */
    private DialogInterface.OnClickListener currentPasswordListener(final EditText inputText) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String currentPassword = inputText.getText().toString();
                int currentPasswordLength = currentPassword.length();
                // Accepts a length of 0 or 4 to 16; "abc" (3) and a 17-character entry are
                // rejected, but an empty entry passes.
                if (currentPasswordLength>16
                        || (currentPasswordLength<4&&currentPasswordLength>0)) {
                    Toast.makeText(context, getString(R.string.invalid_password_length),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Spaces and commas are refused anywhere in the value, so "ab cd" is rejected.
                    if (currentPassword.contains(" ")||currentPassword.contains(",")) {
                        Toast.makeText(context, getString(R.string.invalid_password_contains),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        currentPasswordInput = currentPassword;
                        // A stored password changes only when the cloud accepts a change; one is
                        // kept from here only where none is stored.
                        if ("".equals(StorageUtils.getStringFromSharedPref(context, "AccountPassword", ""))) {
                            StorageUtils.writeStringToSharedPref(context, "AccountPassword", SecurityUtils.encrypt(currentPassword));
                        }
                        // Shows the accepted value in the current-password row's summary.
                        itemSummary.setText(currentPassword);
                    }
                }
            }
        };

        return listener;
    }

    /**
     * Same checks as the current-password listener; an accepted value goes to NEW_PASSWORD, where
     * the change button reads it.
     */
    private DialogInterface.OnClickListener newPasswordListener(final EditText inputText) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newPassword = inputText.getText().toString();
                int newPasswordLength = newPassword.length();

                if (newPasswordLength>16
                        || (newPasswordLength<4&&newPasswordLength>0)) {
                    Toast.makeText(context, getString(R.string.invalid_password_length),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (newPassword.contains(" ")||newPassword.contains(",")) {
                        Toast.makeText(context, getString(R.string.invalid_password_contains),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored even when empty, which later makes the change button report
                        // new_password_empty.
                        StorageUtils.writeStringToSharedPref(context, NEW_PASSWORD, newPassword);
                        // The summary shows one bullet per character, so "pass1234" appears as
                        // eight bullets.
                        StringBuilder passwordMask = new StringBuilder();
                        for (int i = 0; i < newPasswordLength; i++) {
                            passwordMask.append('\u2022');
                        }
                        itemSummary.setText(passwordMask);
                    }
                }
            }
        };

        return listener;
    }

    /**
     * Same checks and masking as the new-password listener, writing REPEAT_NEW_PASSWORD; the two
     * are compared only when the change button is pressed.
     */
    private DialogInterface.OnClickListener repeatNewPasswordListener(
            final EditText inputText) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String repeatNewPassword = inputText.getText().toString();
                int repeatNewPsswordLength = repeatNewPassword.length();
                if (repeatNewPsswordLength>16
                        ||(repeatNewPsswordLength<4&&repeatNewPsswordLength>0)) {
                    Toast.makeText(context, getString(R.string.invalid_password_length),
                            Toast.LENGTH_SHORT).show();

                } else {
                    if (repeatNewPassword.contains(" ")||repeatNewPassword.contains(",")) {
                        Toast.makeText(context, getString(R.string.invalid_password_contains),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        StorageUtils.writeStringToSharedPref(context, REPEAT_NEW_PASSWORD,
                                repeatNewPassword);
                        StringBuilder passwordMask = new StringBuilder();
                        for (int i = 0; i < repeatNewPsswordLength; i++) {
                            passwordMask.append('\u2022');
                        }
                        itemSummary.setText(passwordMask);
                        }
                    }
                }
        };

        return listener;
    }

    /**
     * Cancel only dismisses; no preferences or fields are touched.
     */
    private void setCancelButtonAndShowDialog(android.app.AlertDialog.Builder builder) {
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Generic error for a rejected status or a failed request, used by both the change and reset
     * paths.
     */
    private void showErrorAlertDialog() {
        new AlertDialog(context).createDialog(R.string.error, R.string.error_change_password).show();
    }

    /**
     * Shown instead of a request when NetworkUtils reports no network.
     */
    private void showErrorNetwork() {
        new AlertDialog(context).createDialog(R.string.error, R.string.network_not_available).show();
    }
}
