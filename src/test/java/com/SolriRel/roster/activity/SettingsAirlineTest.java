/*
 * Exercises the airline settings screen: choosing a company from the choice dialog, the rows that
 * choice switches, and the home-base airfield lookup. The company list is read from the
 * "CompanyList" file in the app's files directory and compared against the cloud's company file
 * when signed in, or against the bundled asset in demo mode. companyChoice opens a fresh choice
 * dialog each time, choose clicks a company by its label, and typeHomeBase enters an airfield code
 * and returns the row so its description and footnote can be read. One test switches the JVM
 * default locale to Turkish and restores it in a finally block.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.Grid;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import standins.Cloud;
import standins.Device;

/** The airline settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAirlineTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.up();
        Cloud.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SettingsAirlineActivity openAirline() {
        // The airline screen is opened from the settings screen's airline row.
        return (SettingsAirlineActivity) Account.open(Account.settings(), R.id.isn_airline);
    }

    /** Taps the company row; the company list that the choice dialog shows. */
    private static AlertDialog companyChoice(SettingsAirlineActivity airline) {
        // Clearing the recorded dialogs makes the wait below succeed only on the dialog this tap
        // opens. Without it, a previous choice dialog would already satisfy the condition.
        ShadowAlertDialog.reset();
        airline.findViewById(R.id.setting_airline_company).performClick();
        // The dialog's list may be filled only after the company list is loaded, so the wait also
        // requires a list view.
        Grid.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog choice, String company) {
        ListAdapter items = choice.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches on each adapter item's toString, the displayed company name. The looper is
            // idled so the choice's preference and row updates land before returning.
            if (company.equals(items.getItem(i).toString())) {
                shadowOf(choice).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test if the name is not offered.
        throw new AssertionError(company + " not in the list");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String companyList() throws Exception {
        // Reads the copy of the company list that the screen writes into the app's files
        // directory.
        return FileUtils.readFileToString(new File(app.getFilesDir(), "CompanyList"), "UTF-8");
    }

    @Test
    public void companyComesFromTheCloudListAndSetsThePortalRowsAndTheHomeBaseIsLookedUp() throws Exception {
        Account.signedIn(Account.PASSWORD);
        SettingsAirlineActivity airline = openAirline();

        AlertDialog choice = companyChoice(airline);
        String cloudCompanies = new String(Files.readAllBytes(Paths.get(Cloud.COMPANIES)), StandardCharsets.UTF_8);
        // Compares the parsed "companies" arrays, not raw text, so whitespace and key layout may
        // differ between the cloud file and the saved copy.
        assertEquals(new JsonParser().parse(cloudCompanies).getAsJsonObject().get("companies"),
                new JsonParser().parse(companyList()).getAsJsonObject().get("companies"));
        // The dialog's count label must equal the size of the cloud's company array.
        assertEquals(String.valueOf(new JsonParser().parse(cloudCompanies).getAsJsonObject().getAsJsonArray("companies").size()),
                ((TextView) choice.findViewById(R.id.tv_number)).getText().toString());

        choose(choice, "Royal Air Maroc");
        View company = airline.findViewById(R.id.setting_airline_company);
        // Choosing RAM stores its code and shows its name in the description and its portal type
        // in the footnote.
        assertEquals("RAM", prefs.getString("pref_company", null));
        assertEquals("Royal Air Maroc", text(company, R.id.txt_setting_description));
        assertEquals(app.getString(R.string.portalType_sabre), text(company, R.id.txt_setting_footnote));
        assertEquals(app.getString(R.string.pref_sabre_account_title),
                text(airline.findViewById(R.id.setting_airline_login_account), R.id.txt_setting_title));
        // For this company pref_download_roster_from is forced to "0" and the row is disabled, and
        // the memorable-word row is hidden.
        assertEquals("0", prefs.getString("pref_download_roster_from", null));
        assertFalse(airline.findViewById(R.id.setting_download_roster_from).isEnabled());
        assertEquals(View.GONE, airline.findViewById(R.id.setting_airline_memorable_word).getVisibility());

        choose(companyChoice(airline), "Thomson Airways");
        assertEquals("TOM", prefs.getString("pref_company", null));
        assertEquals(app.getString(R.string.pref_opsman_account_title),
                text(airline.findViewById(R.id.setting_airline_login_account), R.id.txt_setting_title));
        // TOM uses a different account title and shows the memorable-word row again.
        assertEquals(View.VISIBLE, airline.findViewById(R.id.setting_airline_memorable_word).getVisibility());

        choose(companyChoice(airline), "Gulf Air");
        assertEquals(app.getString(R.string.pref_aims_account_title),
                text(airline.findViewById(R.id.setting_airline_login_account), R.id.txt_setting_title));
        // With GFA the download-source row is enabled again, so switching company re-enables what
        // an earlier choice disabled.
        assertTrue(airline.findViewById(R.id.setting_download_roster_from).isEnabled());

        // The code is typed in lower case and is stored and shown upper-cased, with the airfield's
        // name and country as the footnote.
        View homeBase = typeHomeBase(airline, "lhr");
        assertEquals("LHR", prefs.getString("pref_home_base_airfield", null));
        assertEquals("LHR", text(homeBase, R.id.txt_setting_description));
        assertEquals("London Heathrow Airport - United Kingdom", text(homeBase, R.id.txt_setting_footnote));
    }

    @Test
    public void inDemoModeTheBundledListIsShownAndAnUnknownHomeBaseIsRefused() throws Exception {
        SettingsAirlineActivity airline = openAirline();
        AlertDialog choice = companyChoice(airline);
        try (InputStream bundled = app.getAssets().open("CompanyList")) {
            // Without a sign-in, the saved list must be exactly the bundled asset's text.
            assertEquals(IOUtils.toString(bundled, "UTF-8"), companyList());
        }
        assertEquals(new JsonParser().parse(companyList()).getAsJsonObject().getAsJsonArray("companies").size(),
                choice.getListView().getAdapter().getCount());

        typeHomeBase(airline, "QQQ");
        // An unknown code stores nothing and opens a dialog with the invalid-airfield message.
        assertFalse(prefs.contains("pref_home_base_airfield"));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(refused);
        assertEquals(app.getString(R.string.invalid_airfield), Account.message(refused));
    }

    @Test
    public void aHomeBaseTypedInLowerCaseWithAnIIsFoundAndStoredInATurkishLocale() {
        Locale before = Locale.getDefault();
        // Under the Turkish locale, the locale-sensitive toUpperCase turns "i" into a dotted
        // capital I. Expecting "IST" therefore checks that the code is upper-cased without
        // depending on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            SettingsAirlineActivity airline = openAirline();
            View homeBase = typeHomeBase(airline, "ist");
            assertEquals("IST", prefs.getString("pref_home_base_airfield", null));
            assertEquals("Istanbul Airport - Turkey", text(homeBase, R.id.txt_setting_footnote));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assert fails, keeping
            // later tests unaffected.
            Locale.setDefault(before);
        }
    }

    /** Types the code into the home base row's dialog and confirms it; the row is returned. */
    private static View typeHomeBase(SettingsAirlineActivity airline, String code) {
        View homeBase = airline.findViewById(R.id.setting_airline_home_base_airfield);
        homeBase.performClick();
        // The tap opens the input dialog synchronously, so the latest dialog is taken without
        // waiting.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.input)).setText(code);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the lookup and the row update finish before the row is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return homeBase;
    }
}
