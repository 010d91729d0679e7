/*
 * Runs startup preparation as a Groundy background task and reports succeeded or failed.
 * doInBackground opens the user and airfield databases and creates the html, css, img, custom,
 * user, profile-image and weather directories under internal and external app storage. It then
 * installs a default TLS socket factory, records the first-run timestamp, copies bundled assets
 * out, and sets UTC on a shared time format. Any exception that reaches doInBackground stops the
 * remaining steps and returns failed(). trustAllCert and getFirstTimeRun handle their own parse
 * and setup exceptions internally.
 */
package com.SolriRel.roster.tasks;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.AirfieldDbHelper;
import com.SolriRel.roster.common.utils.DbUserHelper;
import com.SolriRel.roster.common.utils.ScreenUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.util.Utils;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class SplashTask extends GroundyTask {

    /**
     * Installs a default TLS socket factory that verifies server certificates
     * with the platform's trust managers.
     */
    private void trustAllCert() {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // A failure here is only printed, so startup continues with whatever socket factory
            // was installed before.
            sslcontext.init(null, null, null);

            // setDefaultSSLSocketFactory is process-wide: every HttpsURLConnection opened
            // afterwards uses this factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps an encrypted DATE_TIME_FORMAT timestamp under pref_first_time. A missing value, or one
     * that decrypts to empty, is replaced with the current time. One that decrypts but won't parse
     * is also overwritten, and a parseable value is left unchanged.
     */
    private void getFirstTimeRun() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        String first_time = sp.getString("pref_first_time", "");
        Calendar c = Calendar.getInstance();
        if (!TextUtils.isEmpty(first_time) && !TextUtils.isEmpty(SecurityUtils.decrypt(first_time))) {
            first_time = SecurityUtils.decrypt(first_time);
            Calendar cEnd = Calendar.getInstance();
            try {
                cEnd.setTime(DateFormat.DATE_TIME_FORMAT.parse(first_time));
                // Adds seven days to the stored time, e.g. a first run on day 1 gives an end on
                // day 8.
                cEnd.add(Calendar.DATE, 7);
                cEnd.compareTo(c);
            } catch (ParseException e) {
                // Reached only when parsing fails; setTime never ran, so cEnd still holds the time
                // it was created and that becomes the stored value.
                sp.edit()
                        .putString(
                                "pref_first_time",
                                SecurityUtils.encrypt(
                                        DateFormat.DATE_TIME_FORMAT.format(cEnd.getTime())))
                        .commit();
            }
        } else {
            // commit writes synchronously; this method runs inside doInBackground, off the UI
            // thread.
            sp.edit()
                    .putString(
                            "pref_first_time",
                            SecurityUtils.encrypt(DateFormat.DATE_TIME_FORMAT.format(c.getTime())))
                    .commit();
        }
    }

    private void setDefaultTimezone() {
        // TIME_FORMAT is a static formatter, so this changes the time zone for every later user of
        // it in the process.
        DateFormat.TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected TaskResult doInBackground() {
        try {
            ScreenUtils.getActionBarHeight(getContext());
            ScreenUtils.getStatusBarHeight(getContext());

            DbUserHelper dbHepler = new DbUserHelper(getContext());
            dbHepler.getReadableDatabase();

            AirfieldDbHelper mAirfieldDbHelper = new AirfieldDbHelper(getContext());
            mAirfieldDbHelper.getWritableDatabase();
            mAirfieldDbHelper.close();

            // mkdir creates only the last path element, so each parent is created before its
            // children, e.g. html before html/css and user before user/profileImage; its boolean
            // result is ignored.
            File localHtmlDir = new File(getContext().getFilesDir() + "/html");
            if (!localHtmlDir.exists()) {
                localHtmlDir.mkdir();
            }
            File localCssDir = new File(getContext().getFilesDir() + "/html/css");
            if (!localCssDir.exists()) {
                localCssDir.mkdir();
            }
            File localImgDir = new File(getContext().getFilesDir() + "/html/img");
            if (!localImgDir.exists()) {
                localImgDir.mkdir();
            }
            File externalHtml = new File(getContext().getExternalFilesDir(null)
                    + "/" + "html");
            if (!externalHtml.exists()) {
                externalHtml.mkdir();
            }
            File externalUser = new File(getContext().getExternalFilesDir(null)
                    + "/" + "user");
            if (!externalUser.exists()) {
                externalUser.mkdir();
            }
            File externalImages = new File(getContext().getExternalFilesDir(null)
                    + "/" + "user/profileImage");
            if (!externalImages.exists()) {
                externalImages.mkdir();
            }

            File exernalCss = new File(getContext().getExternalFilesDir(null)
                    + "/" + "html" + "/css");
            if (!exernalCss.exists()) {
                exernalCss.mkdir();
            }
            File exernalImagesHtml = new File(getContext().getExternalFilesDir(null)
                    + "/" + "html" + "/img");
            if (!exernalImagesHtml.exists()) {
                exernalImagesHtml.mkdir();
            }
            File exernalFontJs = new File(getContext().getExternalFilesDir(null)
                    + "/" + "html" + "/custom");
            if (!exernalFontJs.exists()) {
                exernalFontJs.mkdir();
            }
            File weatherDir = new File(getContext().getFilesDir() + "/weather");
            if (!weatherDir.exists()) {
                weatherDir.mkdir();
            }
            File externalProfileImageDir = new File(getContext().getExternalFilesDir(null)
                    + "/" + "user/profileImage");
            if (!externalProfileImageDir.exists()) {
                externalProfileImageDir.mkdir();
            }
            // These steps run after the directories exist. copyImage and copyFile throw
            // IOException for a missing asset, which sends doInBackground to failed() and skips
            // copyCompanyListFile and the time-zone step.
            trustAllCert();
            getFirstTimeRun();
            copyImage("ic_logo.png");
            copyFile("arial.ttf");
            Utils.copyCompanyListFile(getContext());
            setDefaultTimezone();
            return succeeded();
        } catch (Exception e) {
            return failed();
        }
    }

    /**
     * Copies an asset to the external files root only when no file of that name exists yet, so a
     * changed asset is not picked up on later launches; the asset is opened even when no copy is
     * made.
     */
    private void copyImage(String fileName) throws IOException {
        AssetManager assetManager = getContext().getAssets();
        InputStream myInput = assetManager.open(fileName);
        String outFileName = getContext().getExternalFilesDir(null)
                + "/" + fileName;
        File fileCheck = new File(outFileName);
        if (!fileCheck.exists()) {
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
        }
        myInput.close();
    }

    /**
     * Unlike copyImage, this always overwrites the target with the asset's contents; the nested
     * finally blocks close the output and then the input even when a read or write throws.
     */
    public void copyFile(String fileName) throws IOException {
        AssetManager assetManager = getContext().getAssets();
        InputStream in = assetManager.open(fileName);
        try {
            OutputStream out = new FileOutputStream(getContext()
                    .getExternalFilesDir(null) + "/" + fileName);
            try {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
