/*
 * Lets the user pick an airline company and a home base airfield, and adapts the airline settings
 * screen to the chosen company. onCreate binds the stored company (preference key "pref_company",
 * holding a company ID) through CompanyDataAccess. updateFootnote then retitles the account fields
 * and locks or unlocks the roster download items according to the company's portal type. Both
 * selection dialogs are opened through the OnInitDialog callback: the company list is refreshed by
 * a background task before the chooser is shown, and the chosen ID is written to preferences
 * before the screen is adapted again. After each company change the four toggle methods run in a
 * fixed order, so the company-specific ones can hide the extranet fields that toggleExtranet may
 * have shown.
 */
package com.SolriRel.roster.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.interfaces.ItemSettingInterface;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.SolriRel.roster.tasks.GetUserInfoTask;
import com.SolriRel.roster.tasks.LoadRosterCodeTask;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.item.ItemBase;
import com.SolriRel.roster.widgets.item.ItemEncrypted;
import com.SolriRel.roster.widgets.item.ItemInputTextFootnote;
import com.SolriRel.roster.widgets.item.ItemSettingList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.TextView;

/**
 * Serves as the OnInitDialog listener for the company and home base items, so taps on either of
 * them arrive in onCreateDialog, which picks the dialog to open by view id.
 */
public class SettingsAirlineActivity extends BaseActivity implements
        ItemSettingInterface.OnInitDialog {

    /**
     * Shows the selected company name as its description and the portal type label as its
     * footnote; updateFootnote and the chooser's click handler are the only places that change it
     * after binding.
     */
    private ItemInputTextFootnote mItemListCompany;
    /**
     * Shows the stored home base code as its description and, after a valid entry, the country
     * returned by the airfield lookup as its footnote.
     */
    private ItemInputTextFootnote mItemHomeBaseAirfield;
    private ItemEncrypted itemPassword;
    private ItemEncrypted itemExtranetPassword;
    private ActionBar mActionBar;
    private AlertDialog alertDialog;
    /**
     * Shared data access used for company lookups by ID and by name and for the full company list;
     * toggleExtranet opens its own instance instead of using this one.
     */
    private CompanyDataAccess companyDA;

    /**
     * Shared by loadNewCompany, which replaces it with a new dialog on each call, and
     * reloadProfile, which only creates one when none exists yet.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_airline);

        // Orientation is locked only when the resource flag is true, so the flag can differ
        // between device configurations.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.setting_airline_title));
        // One alert helper reused for every result dialog that reloadProfile shows.
        alertDialog = new AlertDialog(this);
        companyDA = new CompanyDataAccess(this);

        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Only these four items are kept as fields; the other setting items are looked up by id in
        // the methods that need them.
        mItemListCompany = (ItemInputTextFootnote) findViewById(R.id.setting_airline_company);
        mItemHomeBaseAirfield = (ItemInputTextFootnote) findViewById(R.id.setting_airline_home_base_airfield);
        itemPassword = (ItemEncrypted) findViewById(R.id.setting_airline_password);
        itemExtranetPassword = (ItemEncrypted) findViewById(R.id.setting_airline_extranet_password);

        itemExtranetPassword.setIsCheck(false);
        itemPassword.setIsCheck(false);

        mItemListCompany.setOnInitDialogListener(this);
        mItemHomeBaseAirfield.setOnInitDialogListener(this);

        // Binding the stored company first lets updateFootnote retitle the login fields and run
        // the toggles whenever a saved company with a non-empty name is found.
        bindSavedValueCompany();

        // Read without a default, so this may be null when no company was ever chosen;
        // toggleMemorableWord, toggleprefix and toggleMatrixCode test for null before comparing.
        String companyCode = StorageUtils.getStringFromSharedPref(
                SettingsAirlineActivity.this, "pref_company");

        // The toggles run here too because bindSavedValueCompany skips them when no saved company
        // name is found. toggleExtranet must come first: the three later toggles hide the extranet
        // fields for their own company codes, and running it last would undo that.
        toggleExtranet(companyCode);
        toggleMatrixCode(companyCode);
        toggleprefix(companyCode);
        toggleMemorableWord(companyCode);
    }

    /**
     * Refreshes the company list in the background behind a progress dialog that a touch outside
     * cannot dismiss, then opens the company chooser.
     */
    private void loadNewCompany() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading_account_dialog_message));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        // The anonymous subclass supplies onLoadFinish, which the task calls with its result code
        // once loading ends.
        LoadRosterCodeTask loadRosterCodeTask = new LoadRosterCodeTask(this) {
            @Override
            public void onLoadFinish(int code) {
                // Any result code other than this one falls back to copying the bundled company
                // list into place before showing the chooser; if that copy throws, the error is
                // printed and no chooser appears.
                if (code == 100) {
                    showListCompany();
                } else {
                    // Fall back to the bundled company list
                    try {
                        Utils.copyCompanyList(SettingsAirlineActivity.this);
                        showListCompany();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }

                // Dismissed on every path, including a failed copy, so the progress dialog does
                // not stay on screen.
                mProgressDialog.dismiss();
            }
        };

        loadRosterCodeTask.executeTask();
    }

    /**
     * Hides the reload action when LicenseUtils reports the test account, so reloadProfile cannot
     * be started from the menu in that mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_profile_menu, menu);
        MenuItem reload = menu.findItem(R.id.action_reload);
        if (LicenseUtils.isUseTestAccount(this)) {
            reload.setVisible(false);
        }
        return true;
    }

    /**
     * Back finishes this screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The up button calls the parent's onBackPressed rather than the override above, and the
     * reload action starts reloadProfile. Every item is reported as handled by returning true,
     * including unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_reload:
                reloadProfile();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Fetches the user profile again and turns the task's result code into a warning or error
     * dialog; the progress dialog must exist before the task runs because the result handler
     * dismisses it.
     */
    private void reloadProfile() {
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(this) {

            // Left empty; all result handling is done in onSuccessGetInfo.
            @Override
            public void onFinish(int code) {
            }

            @Override
            public void onSuccessGetInfo(int code) {
                // Dismissed before the switch so the progress dialog closes for every code,
                // including unlisted codes that reach default and show nothing.
                mProgressDialog.dismiss();
                switch (code) {
                    case RESULT_ERROR_NO_NET_WORK:
                        // No internet connection
                        alertDialog
                                .createDialog(R.string.title_warning,
                                        R.string.network_not_available).show();
                        break;
                    case RESULT_ERROR_USER_PASSWORD_INCORRECT:
                        // incorrect password, username
                        alertDialog
                                .createDialog(R.string.error,
                                        R.string.setting_user_password_incorrect)
                                .show();
                        break;
                    case RESULT_ERROR_USER_NOT_REGISTER:
                        alertDialog
                                .createDialog(
                                        R.string.error,
                                        R.string.setting_user_email_not_reigster_before)
                                .show();
                        break;
                    // An empty password and an empty email share one warning message.
                    case RESULT_ERROR_USER_PASSWORD_EMPTY:
                    case RESULT_ERROR_USER_EMAIL_EMPTY:
                        alertDialog
                                .createDialog(R.string.title_warning,
                                        R.string.connect_my_account_error_empty_infor)
                                .show();
                        break;
                    case RESULT_ERROR_UNKNOW:
                        alertDialog
                                .createDialog(R.string.title_warning,
                                        R.string.setting_user_account_connect_fail_reload_profile)
                                .show();
                        break;
                    // On success only the sync flag preference is set to false; no dialog is
                    // shown.
                    case RESULT_SUCCESS:
                        StorageUtils.writeBoolenToSharedPref(SettingsAirlineActivity.this, "pref_flag_sync_data", false);
                        break;
                    default:

                        break;
                }
            }

        };

        // Reuses the dialog left by loadNewCompany when there is one; the message is set again
        // here so the earlier loading text is not shown.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.processing_refresh_dialog_message));
        mProgressDialog.show();
        getUserInfoTask.executeTask();
    }

    /**
     * Adapts the login fields and roster download items to the portal type of the company named by
     * description. The company code is read back from preferences, so callers must store the new
     * company ID first, as showListCompany does. If the portal type matches none of the branches,
     * including null, titles and items keep their previous state, but the four toggles still run.
     */
    private void updateFootnote(String description) {
        String portalType = companyDA.getPortaltypeByCompanyName(description);
         String companyCode = StorageUtils.getStringFromSharedPref(SettingsAirlineActivity.this, "pref_company", "");

        // Looked up by id on each call; the local itemPassword hides the field of the same name
        // within this method.
        ItemBase itemAccount = (ItemBase) findViewById(R.id.setting_airline_login_account);
        ItemEncrypted itemPassword = (ItemEncrypted) findViewById(R.id.setting_airline_password);
        ItemSettingList itemDownloadRosterIn = (ItemSettingList) findViewById(R.id.setting_download_roster_in);
        ItemSettingList itemDownloadRosterFrom = (ItemSettingList) findViewById(R.id.setting_download_roster_from);

        // Comparing from the constant side means a null portal type simply matches no branch
        // instead of throwing.
        if ("AIMS".equals(portalType)) {
            // Within this first portal type, two company codes get their own account and password
            // titles; every other company of that type gets the generic titles.
            if ("BEE".equals(companyCode) ||
                    "FCM".equals(companyCode)) {
                itemAccount.setTitle(getResources().getString(R.string.pref_flybe_account_title));
                itemPassword.setTitle(getResources().getString(R.string.pref_flybe_password_title));
            } else {
                itemAccount.setTitle(getResources().getString(R.string.pref_aims_account_title));
                itemPassword.setTitle(getResources().getString(R.string.pref_aims_password_title));
            }

            mItemListCompany.setTextFootnote(getString(R.string.portalType_aims));
            // Only this portal type enables both download items, and the in-item's description is
            // refreshed from its stored preference instead of being set to a fixed text.
            itemDownloadRosterFrom.setEnabledItem(true);
            itemDownloadRosterIn.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setEnabledItem(true);
        } else if ("CWP".equals(portalType)) {
            // This and every later branch follow one pattern: their own titles and footnote, the
            // from-item disabled with its preference forced to "0", and the in-item disabled with
            // the as-published description.
            itemAccount.setTitle(getResources().getString(R.string.pref_sabre_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_sabre_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_sabre));
            itemDownloadRosterFrom.setEnabledItem(false);
            // Writing "0" before updateDescriptionFromPrefernce makes the shown description match
            // the forced value rather than the old choice.
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        } else if ("CREWDOCK".equals(portalType)) {
            itemAccount.setTitle(getResources().getString(R.string.pref_crew_dock_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_crew_dock_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_crewdock));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        } else if ("IDPS".equals(portalType)) {
            itemAccount.setTitle(getResources().getString(R.string.pref_opsman_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_opsman_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_opsman));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        } else if("FOIP".equals(portalType)){
            itemAccount.setTitle(getResources().getString(R.string.pref_foip_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_foip_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_foip));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        } else if ("CREWLINK".equals(portalType)) {
            itemAccount.setTitle(getResources().getString(R.string.pref_crewlink_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_crewlink_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_crewlink));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        } else if("EMAESTRO".equals(portalType)){
            itemAccount.setTitle(getResources().getString(R.string.pref_emaestro_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_emaestro_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_emaestro));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        } else if ("CREWPORTAL".equals(portalType)) {
            itemAccount.setTitle(getResources().getString(R.string.pref_crewportal_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_crewportal_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_crewportal));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        }
        else if ("CREWCONNEX".equals(portalType)) {
            itemAccount.setTitle(getResources().getString(R.string.pref_crewconnex_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_crewconnex_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_crewconnex));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        } else if("MERLOT".equals(portalType)){
            itemAccount.setTitle(getResources().getString(R.string.pref_merlot_account_title));
            itemPassword.setTitle(getResources().getString(R.string.pref_merlot_password_title));

            mItemListCompany.setTextFootnote(getString(R.string.portalType_merlot));
            itemDownloadRosterFrom.setEnabledItem(false);
            StorageUtils.writeStringToSharedPref(this, itemDownloadRosterFrom.getTagItem(), "0");
            itemDownloadRosterFrom.updateDescriptionFromPrefernce();

            itemDownloadRosterIn.setDescription(getString(R.string.description_as_publised));
            itemDownloadRosterIn.setEnabledItem(false);
        }

        // Run after the titles so the extranet, matrix code, prefix and memorable word fields
        // match the stored company code, in the order explained in onCreate.
        toggleExtranet(companyCode);
        toggleMatrixCode(companyCode);
        toggleprefix(companyCode);
        toggleMemorableWord(companyCode);
    }

    /**
     * Called by the two items registered in onCreate; the view id selects the company chooser or
     * the home base input, and any other id is ignored.
     */
    @Override
    public void onCreateDialog(View view) {
        switch (view.getId()) {
            case R.id.setting_airline_company:
                loadNewCompany();
                break;
            case R.id.setting_airline_home_base_airfield:
                showDialogInputHomeBase();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the stored company's name and adapts the screen to it. An empty name skips both steps,
     * and an IOException from the lookup is only printed.
     */
    private void bindSavedValueCompany() {
        try {
            // An empty string is the default key when no company is stored, so the lookup never
            // receives null from here.
            String description = companyDA.getCompanyByID(StorageUtils.getStringFromSharedPref(this, "pref_company", "")).getCompanyName();
            if (!TextUtils.isEmpty(description)) {
                mItemListCompany.setTextDescription(description);
                updateFootnote(description);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single-choice dialog over the sorted, de-duplicated company names, with the count
     * shown in a custom title and the stored company's name preselected.
     */
    private void showListCompany() {

        try {
            // Converting to an array lets the click handler map the clicked position straight back
            // to a name.
            final String[] arrAirlinesName = bindCompanies().toArray(
                    new String[bindCompanies().size()]);

            String description = companyDA.getCompanyByID(
                    StorageUtils.getStringFromSharedPref(this,
                            "pref_company")).getCompanyName();

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View titleView = inflater.inflate(R.layout.titlebar_dialog, null);
            TextView tvTitle = (TextView) titleView.findViewById(R.id.tv_title);
            TextView tvNumberAirline = (TextView) titleView
                    .findViewById(R.id.tv_number);

            tvTitle.setText(getString(R.string.setting_airline_select_company_title));
            tvNumberAirline.setText(String.valueOf(arrAirlinesName.length));
            builder.setCustomTitle(titleView);
            // indexOf returns -1 when the stored name is not in the list, which leaves no item
            // checked. Example: names [A, B, C] with stored name B checks position 1.
            builder.setSingleChoiceItems(arrAirlinesName,
                    Arrays.asList(arrAirlinesName).indexOf(description),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String airlineSelected = arrAirlinesName[which];
                            if (airlineSelected != null) {


                                mItemListCompany.setTextDescription(airlineSelected);

                                try {
                                    // The ID is written before updateFootnote because that method
                                    // reads the company code back from preferences; if this lookup
                                    // throws, the old ID stays stored while the new name is
                                    // displayed.
                                    StorageUtils.writeStringToSharedPref(SettingsAirlineActivity.this, "pref_company",
                                            companyDA.getCompanyByName(airlineSelected).getCompanyID());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                updateFootnote(airlineSelected);
                            }
                            // The dialog closes after every pick.
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            // Any failure while building the list or the dialog is printed, and no chooser
            // appears.
            e.printStackTrace();
        }
    }

    /**
     * Collects company names, skipping empty ones and duplicates, then sorts them in natural
     * String order, which is case-sensitive. Example: names B, A, B and an empty one give [A, B].
     * An empty company list gives an empty result. Duplicates are found with contains, which scans
     * the list for each company.
     */
    private ArrayList<String> bindCompanies() throws IOException {
        ArrayList<String> listCompanyName = new ArrayList<>();
        List<Company> companyList = companyDA.getCompanies();

        for (Company c : companyList) {
            if (!TextUtils.isEmpty((c.getCompanyName()))) {
                if (!listCompanyName.contains(c.getCompanyName())) {
                    listCompanyName.add(c.getCompanyName());
                }
            }
        }
        Collections.sort(listCompanyName);
        return listCompanyName;
    }

    /**
     * Describe: Fuction to show dialog and specify country name of airfield.
     */
    private void showDialogInputHomeBase() {
        // The same input method manager raises the soft keyboard when the dialog opens and toggles
        // it again on each way the dialog closes.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The stored home base code lives under the item's own tag key; an empty value leaves the
        // input blank.
        String strAccount = StorageUtils.getStringFromSharedPref(this,
                mItemHomeBaseAirfield.getTagItem(), "");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputTextDialog = inflater.inflate(R.layout.dialog_input_text,
                null);

        final EditText inputText = (EditText) inputTextDialog
                .findViewById(R.id.input);

        if (!TextUtils.isEmpty(strAccount)) {
            inputText.setText(strAccount);
            // Places the cursor after the prefilled text so typing continues from the end.
            inputText.setSelection(strAccount.length());
        }

        inputText.setFocusable(true);
        inputTextDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        new android.app.AlertDialog.Builder(this)
                .setTitle("Home Base Airfield")
                .setView(inputTextDialog)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Toggling here reverses the forced show done after the dialog
                                // opened.
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                dialog.dismiss();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The entered text is uppercased with the root locale before both
                                // lookup and storage, so abc is checked and saved as ABC whatever
                                // the device language.
                                AirfieldDataAccess airfieldDA = new AirfieldDataAccess(SettingsAirlineActivity.this);
                                String codeHomeBase = inputText.getText().toString().toUpperCase(Locale.ROOT);
                                String strAirfield = airfieldDA.getCountryAirline(codeHomeBase);

                                imm.toggleSoftInput(
                                        InputMethodManager.SHOW_IMPLICIT, 0);

                                // Only a code with a non-empty country lookup is saved; the item
                                // then shows the code as description and the country as footnote.
                                // A code with no match is not stored, the previous value stays,
                                // and an invalid-airfield alert appears instead.
                                if (!TextUtils.isEmpty(strAirfield)) {
                                    StorageUtils.writeStringToSharedPref(SettingsAirlineActivity.this, mItemHomeBaseAirfield.getTagItem(), codeHomeBase);
                                    mItemHomeBaseAirfield.setTextFootnote(strAirfield);
                                    mItemHomeBaseAirfield.setTextDescription(codeHomeBase);

                                } else {
                                    dialog.dismiss();
                                    AlertDialog mAlertDialog = new AlertDialog(SettingsAirlineActivity.this);
                                    mAlertDialog.createDialog(
                                            R.string.invalid_airfield,
                                            getString(R.string.invalid_airfield))
                                            .create()
                                            .show();
                                }
                            }
                        }).show();
        // Forces the keyboard up once the dialog is shown; the button and cancel handlers toggle
        // it back.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Toggle extranet
     *
     * @param companyCode the companyCode
     */
    private void toggleExtranet(String companyCode) {
        // Shows the extranet account and password only when the company is found, has a non-null
        // ID and allows extranet login; every other outcome, including a lookup that throws, hides
        // both fields.
        ItemBase itemExtranetAccount = (ItemBase) findViewById(R.id.setting_airline_extranet_login_account);
        ItemBase itemExtranetPassword = (ItemBase) findViewById(R.id.setting_airline_extranet_password);

        /* Toggle extranet */
        Company mAirlines = null;
        try {
            // Uses a fresh CompanyDataAccess instead of the companyDA field; IllegalStateException
            // is caught alongside IOException and leaves the company null.
            CompanyDataAccess airlineDataAccess = new CompanyDataAccess(
                    SettingsAirlineActivity.this);
            mAirlines = airlineDataAccess.getCompanyByID(companyCode);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (mAirlines == null) {
            itemExtranetAccount.setVisibility(View.GONE);
            itemExtranetPassword.setVisibility(View.GONE);
        } else if (mAirlines.getCompanyID() != null) {
            if (mAirlines.isExtranetLogin() == false) {
                itemExtranetAccount.setVisibility(View.GONE);
                itemExtranetPassword.setVisibility(View.GONE);
            } else {
                itemExtranetAccount.setVisibility(View.VISIBLE);
                itemExtranetPassword.setVisibility(View.VISIBLE);
            }
        } else {
            itemExtranetAccount.setVisibility(View.GONE);
            itemExtranetPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Toggle Memorable Word
     *
     * @param companyCode the companyCode
     */
    public void toggleMemorableWord(String companyCode) {
        // For a single company code the memorable word field is shown and the extranet fields are
        // hidden; for any other code, or null, only the memorable word field is hidden and the
        // extranet fields keep what toggleExtranet set.
        ItemBase memorableWord = (ItemBase) findViewById(R.id.setting_airline_memorable_word);
        ItemBase itemExtranetAccount = (ItemBase) findViewById(R.id.setting_airline_extranet_login_account);
        ItemBase itemExtranetPassword = (ItemBase) findViewById(R.id.setting_airline_extranet_password);

        /* Toggle Memorable Word for TOM */
        if (companyCode != null && companyCode.equals("TOM")) {
            memorableWord.setVisibility(View.VISIBLE);
            itemExtranetAccount.setVisibility(View.GONE);
            itemExtranetPassword.setVisibility(View.GONE);
        } else {
            memorableWord.setVisibility(View.GONE);
        }
    }

    /**
     * Toggle prefix
     *
     * @param companyCode the companyCode
     */
    public void toggleprefix(String companyCode) {
        // For a single company code the prefix field is shown and the extranet fields are hidden;
        // for any other code, or null, only the prefix field is hidden, leaving the extranet
        // fields as toggleExtranet set them.
        ItemBase itemMatrix = (ItemBase) findViewById(R.id.setting_airline_prefix_rsa);
        ItemBase itemExtranetAccount = (ItemBase) findViewById(R.id.setting_airline_extranet_login_account);
        ItemBase itemExtranetPassword = (ItemBase) findViewById(R.id.setting_airline_extranet_password);

        /* Toggle prefix for UAE */
        if (companyCode != null && companyCode.equals("UAE")) {
            itemMatrix.setVisibility(View.VISIBLE);
            itemExtranetAccount.setVisibility(View.GONE);
            itemExtranetPassword.setVisibility(View.GONE);
        } else {
            itemMatrix.setVisibility(View.GONE);
        }

    }

    /**
     * Toggle Matrix Code
     *
     * @param companyCode the companyCode
     */
    private void toggleMatrixCode(String companyCode) {
        // The matrix code field is shown for either of two company codes, which also hides the
        // extranet fields; any other code, or null, hides only the matrix code field.
        ItemBase itemMatrix = (ItemBase) findViewById(R.id.setting_airline_maxtrix_a1_code);
        ItemBase itemExtranetAccount = (ItemBase) findViewById(R.id.setting_airline_extranet_login_account);
        ItemBase itemExtranetPassword = (ItemBase) findViewById(R.id.setting_airline_extranet_password);

        /* Toggle Matrix Code for FCM and BEE */
        if (companyCode != null && (companyCode.equals("FCM") || companyCode.equals("BEE"))) {
            itemMatrix.setVisibility(View.VISIBLE);
            itemExtranetAccount.setVisibility(View.GONE);
            itemExtranetPassword.setVisibility(View.GONE);
        } else {
            itemMatrix.setVisibility(View.GONE);
        }

    }
}
