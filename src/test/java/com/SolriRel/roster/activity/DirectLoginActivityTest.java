/*
 * Drives the overflow grid's direct-login screen, which loads an airline's portal in a WebView and
 * signs in with the stored crew account. Each test picks an airline with DownloadFlow.airline,
 * writes the licence prefs with licence(), and opens the screen through the grid. It then either
 * lets Browser step through the pages or calls the WebViewClient and the JavaScript bridge by
 * hand. script() builds the expected sign-in script from the same asset folder the screen loads,
 * with its placeholders filled in. Browser.Recorder is installed as a shadow for every test.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.fragments.DownloadFlow;
import com.SolriRel.roster.fragments.Grid;
import com.SolriRel.roster.tasks.WebRequestTask.Browser;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standins.Aims;
import standins.CrewConnex;
import standins.Device;
import standins.Merlot;

/** The overflow grid's direct login into the company's portal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DirectLoginActivityTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void demoWarningWithoutLicenceThenCrewConnexPortalLoggedIn() throws IOException {
        MainActivity home = Grid.home();
        // Without licence prefs, the grid item opens nothing and shows the demo-mode message
        // instead.
        assertNull(Grid.tap(home, R.id.direct_login));
        assertEquals(home.getString(R.string.function_cannot_use_in_demomode),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        DownloadFlow.airline("FLI", CrewConnex.CREW[0], CrewConnex.CREW[1]);
        licence();
        Browser.forget();
        WebView view = (WebView) Device.start(Grid.tap(home, R.id.direct_login)).findViewById(R.id.wv_content);
        assertEquals("https://crewconnex.atlantic.fo/crewconnex/", shadowOf(view).getLastLoadedUrl());
        Browser browser = Browser.attach(view);
        // step() does all the work; the empty loop only repeats it until it returns false.
        while (browser.step()) {
        }

        // The expected password has a backslash before its quote, so the quote cannot close the
        // script's string literal.
        assertEquals("javascript:" + script("DanishAirTransport.js", CrewConnex.CREW[0], "conn\\'ex-pw"), shadowOf(view).getLastLoadedUrl());
        assertEquals("https://crewconnex.atlantic.fo/crewconnex/main.aspx", browser.page().location());
        assertTrue(browser.page().text().contains("Welcome " + CrewConnex.CREW[0]));
    }

    @Test
    public void merlotPortalLoggedInThroughTheAirlinesSignIn() throws IOException {
        DownloadFlow.airline("WEN", Merlot.CREW[0], Merlot.CREW[1]);
        licence();
        // This airline also needs an extranet account, written with its password encrypted by
        // SecurityUtils.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_extranet_account", Merlot.SIGN_IN[0])
                .putString("pref_extranet_password", SecurityUtils.encrypt(Merlot.SIGN_IN[1])).commit();
        Browser.forget();
        WebView view = (WebView) start().findViewById(R.id.wv_content);
        assertEquals("https://merlot.westjet.com/Common/Account/LogOn", shadowOf(view).getLastLoadedUrl());
        Browser browser = Browser.attach(view);
        while (browser.step()) {
        }

        // The injected script still carries the crew account, not the extranet one, and the portal
        // greets that crew account.
        assertEquals("javascript:" + script("Merlot.js", Merlot.CREW[0], Merlot.CREW[1]), shadowOf(view).getLastLoadedUrl());
        assertEquals("https://merlot.westjet.com/crew", browser.page().location());
        assertTrue(browser.page().text().contains("Signed in as " + Merlot.CREW[0]));
    }

    @Test
    public void backWithoutACompanyLeavesTheScreen() {
        // No airline was chosen, so the screen shows the choose-company toast, and back must then
        // finish it.
        licence();
        Activity screen = start();
        assertEquals(screen.getString(R.string.choose_company), ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageShorterThanTheSignInPrefixIsLeftAsItIs() {
        DownloadFlow.airline("TFL", "crew", "pw");
        licence();
        WebView view = (WebView) start().findViewById(R.id.wv_content);
        // A finished page whose URL is shorter than the sign-in prefix must make the screen load
        // nothing. The last URL therefore stays the page it opened with.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        assertEquals("http://intranet.hlf.de", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theAccountAndPasswordGoToTheAimsSignInPageAndNotToAPageOfAnotherHost() {
        DownloadFlow.airline("GFA", Aims.CREW[0], Aims.CREW[1]);
        licence();
        WebView view = (WebView) start().findViewById(R.id.wv_content);
        // The bridge the screen registered under MY_JS, which pages call to ask for the login.
        DirectLoginActivity.JavaScriptInterface bridge = (DirectLoginActivity.JavaScriptInterface) shadowOf(view).getJavascriptInterface("MY_JS");
        String bridgeCall = "javascript:window.MY_JS.setLoginInfo();";

        // each page that finishes gets the app's call of the bridge, which the page then runs
        String notice = "https://notice.crew-a-group.example/";
        // A page of another host still gets the bridge call loaded. The bridge's answer must then
        // load nothing, so the last URL stays the bridge call.
        view.loadUrl(notice);
        shadowOf(view).getWebViewClient().onPageFinished(view, notice);
        assertEquals(bridgeCall, shadowOf(view).getLastLoadedUrl());
        bridge.setLoginInfo();
        assertEquals(bridgeCall, shadowOf(view).getLastLoadedUrl());

        String signIn = "https://aims.crew-a.example/wtouch/wtouch.exe/index";
        view.loadUrl(signIn);
        shadowOf(view).getWebViewClient().onPageFinished(view, signIn);
        // On the sign-in page, the bridge answers with a script that fills the Id and Pass fields
        // and clicks the login button.
        bridge.setLoginInfo();
        assertEquals("javascript:document.getElementById('Id').value='" + Aims.CREW[0] + "';document.getElementById('Pass').value='"
                + Aims.CREW[1] + "';document.getElementById('login_button').click();", shadowOf(view).getLastLoadedUrl());
    }

    /** A registered cloud account and the licence prefs. */
    private static void licence() {
        // Writes the cloud account with its password encrypted and expired set to "0". It also
        // writes an expiry 30 × 86,400 = 2,592,000 seconds past now, in epoch seconds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("AccountEmail", "crew@mail.example")
                .putString("AccountPassword", SecurityUtils.encrypt("cloud-pw"))
                .putString("expired", "0")
                .putString("pref_expired_date_cc", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400))
                .putBoolean("registeredUser", true).commit();
    }

    /** The screen that the grid's item opens, the app started from the launcher. */
    private static Activity start() {
        // Builds a fresh home screen on each call before tapping the item.
        return Device.start(Grid.tap(Grid.home(), R.id.direct_login));
    }

    private static String script(String asset, String account, String password) throws IOException {
        // Reads the asset from the javascrip folder, then replaces every param1 with the account
        // and every param2 with the password.
        return IOUtils.toString(RuntimeEnvironment.getApplication().getAssets().open("javascrip/" + asset))
                .replace("param1", account).replace("param2", password);
    }
}
