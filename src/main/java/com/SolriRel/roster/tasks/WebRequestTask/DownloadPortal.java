/*
 * Runs one roster download from start to finish. It checks the network, the license, the demo
 * limit and the settings, then lets a subclass fetch up to three HTML blocks and sends each block
 * to a cloud parser. Progress and results travel as integer codes through two Handlers, one for
 * steps and one for the final outcome, and these update the progress bar, the percent label and
 * the sync log. A PROGRESS_DOWNLOAD_SUCCESS or ERROR_DOWNLOAD_HTML step starts parseRoster, whose
 * cloud callbacks chain blocks 2 and 3 by controller. insertToDb then exports to the system
 * calendar, replaces the stored range, logs changed dates and purges old data.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.common.utils.TimeMcc;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.fragments.DownloadFragment;
import com.SolriRel.roster.interfaces.OnInterruptedDownloadImpl;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;
import com.SolriRel.roster.models.AccountCalendar;
import com.SolriRel.roster.models.EventResponse;
import com.SolriRel.roster.models.ResponseParseCloud;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.smoothprogressbar.SmoothProgressBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Subclasses supply the fetch step and the three HTML blocks, and store each block when asked.
 * This base keeps all the state of a run in instance fields. initValue resets the counters and the
 * changed-date list at the start of each downloadRoster call, because later stages only add to
 * them.
 */
public abstract class DownloadPortal implements OnPostExecuteDownload, OnInterruptedDownloadImpl {

    /**
     * Zone id used for every Calendar built here and as EVENT_TIMEZONE of every exported row. The
     * cloud also gets it as the time zone name unless calculateTimeZone picks the home base zone.
     */
    private static final String UTC = "UTC";

    protected static final String TAG = "download";
    /**
     * Keys read from the cloud parser's JSON reply in onParseSuccess. EVENTS, below, is the key of
     * the event array, and expired is read as a literal key.
     */
    public static final String MESSAGE_TAG = "message";
    public static final String EXPIRE_DATE_TAG = "expireDate";
    public static final String STATUS = "status";
    private static final String S_PRIDAY_OF_WEEK = "FRI";
    /**
     * Value of pref_download_roster_from that, for one controller, makes block 3 get parsed after
     * block 2.
     */
    private static final String DOWNLOAD_FROM_FIRST_DAY_OF_MONTH = "1";

    // status progress
    protected static final int PROGRESS_DOWNLOAD_BEGIN = 0;
    /**
     * Each step code doubles as the bar percentage, because handle sets the bar and the percent
     * label to msg.what. The write-file values sit between the parse values (50, 55, 60, 65, 70,
     * 75), which is the order in which they are posted for blocks 1 to 3.
     */
    protected static final int PROGRESS_LOGIN_EXTRANET = 20;
    protected static final int PROGRESS_DOWNLOAD_ROSTER = 30;
    protected static final int PROGRESS_DOWNLOAD_SCHEDULE_1 = 35;
    protected static final int PROGRESS_DOWNLOAD_SCHEDULE_2 = 40;
    protected static final int PROGRESS_DOWNLOAD_SCHEDULE_3 = 45;
    protected static final int PROGRESS_PARSE_ROSTER_1 = 50;
    protected static final int PROGRESS_PARSE_ROSTER_2 = 60;
    protected static final int PROGRESS_PARSE_ROSTER_3 = 70;
    protected static final int PROGRESS_WRITE_FILE_1 = 55;
    protected static final int PROGRESS_WRITE_FILE_2 = 65;
    protected static final int PROGRESS_WRITE_FILE_3 = 75;
    protected static final int PROGRESS_INSERT_TO_OS_CALENDAR = 80;
    protected static final int PROGRESS_INSERT_TO_DB = 85;
    protected static final int PROGRESS_PURGE_OLD_DATA = 90;
    protected static final int PROGRESS_DOWNLOAD_END = 100;
    protected static final int PROGRESS_LOGIN_NORMAL = 25;
    protected static final int PROGRESS_LOGIN_START = 10;

    // status download
    protected static final int SUCCESS = 100;
    /**
     * End codes go through endDownload to endDownLoadHandle, a separate handler, so they may share
     * values with step codes without clashing. For example, 100 is both SUCCESS and
     * PROGRESS_DOWNLOAD_END, and 50 is both ERROR_CLOUD_PARSE_ERROR_50 and
     * PROGRESS_PARSE_ROSTER_1. ERROR_DOWNLOAD_HTML is posted as a step by downloadRoster.
     */
    protected static final int ERROR_NO_INTERNET = 1;
    protected static final int ERROR_NO_SETTINGS = 2;
    protected static final int ERROR_LOGIN_FAIL = 3;
    protected static final int ERROR_COMPULSORY = 4;
    protected static final int ERROR_CANCELLED = 5;
    protected static final int ERROR_CONNECT_SLOW = 6;
    protected static final int ERROR_PARSING = 7;
    protected static final int ERROR_DOWNLOAD_HTML = 8;
    protected static final int PROGRESS_AIMS_ACCOUNT_LENGTH_INCORRECT = 9;
    protected static final int DATABASE_MORE_THAN_20RECORD = 11;
    protected static final int LICENSE_EXPIRE = 12;
    protected static final int PROGRESS_QUATAR_MESSAGE = 13;
    protected static final int ERROR_NO_PASSWORD_CLOUD = 14;
    protected static final int ERROR_NO_EMAIL_USER = 15;
    protected static final int ERROR_NO_FIRST_LAST_NAME = 16;
    protected static final int ERROR_EXPORT_CALENDAR = 17;
    protected static final int ERROR_INPUT_HOMEBASE = 22;

    protected static final int ERROR_LOGIN_EXTRANET = 21;
    protected static final int ERROR_EMPTY_MATRIX_A1 = 23;
    protected static final int ERROR_CONNECT_TO_CLOUD_FAIL = 24;
    protected static final int ERROR_EMPTY_PREFIX_CODE = 27;
    protected static final int HTML_EMPTY = 34;
    protected static final int PROGRESS_DOWNLOAD_SUCCESS = 52;
    /**
     * The cloud parse codes equal the status numbers that the cloud reports. PingTask passes such
     * a status straight to endDownload, except that 0 becomes -10 when the reachability probe
     * fails.
     */
    protected static final int ERROR_CLOUD_PARSE_ERROR_00 = 0;
    protected static final int ERROR_CLOUD_PARSE_ERROR_50 = 50;
    protected static final int ERROR_CLOUD_PARSE_ERROR_99 = 99;
    protected static final int ERROR_CLOUD_PARSE_ERROR_90 = 90;
    protected static final int ERROR_CLOUD_PARSE_ERROR_91 = 91;
    protected static final int ERROR_CLOUD_PARSE_ERROR_92 = 92;
    protected static final int ERROR_CLOUD_PARSE_ERROR_93 = 93;
    protected static final int ERROR_CLOUD_PARSE_ERROR_94 = 94;
    protected static final int ERROR_CLOUD_PING_NOT_RESPONSE = -10;
    protected static final int ERROR_MEMORABLE = -3;
    protected static final int ERROR_SELECT_FUNCTION = -12;
    protected static final int ERROR_LOGIN_EXTRANET_EASYJET = 26;
    /**
     * LICENSE_EXPIRE_X_DAY is a step code for the expiry warning. LICENSE_EXPIRE_X_DAY_PERCENT is
     * not a code but the bar percentage shown with that warning.
     */
    protected static final int LICENSE_EXPIRE_X_DAY = -11;
    protected static final int LICENSE_EXPIRE_X_DAY_PERCENT = 12;

    // parse html
    private static final String START = "Start          ";
    /**
     * START, above, and END are padded with spaces so that the time columns in getSeparateEvent
     * descriptions line up. SIGN_IN and SIGN_OUT do the same for getEventSingleFdp, and
     * STR_FOOTNOTE closes every exported description.
     */
    private static final String END = "End            ";
    /**
     * Demo cap. Without a license, isDownloadHtml refuses to run once this many events are stored,
     * and insertToDb trims the new list so that stored plus new stays within it.
     */
    private static final int MAX_RECORD = 20;
    private static final String STR_FOOTNOTE = "#crewCONNECT";
    private static final String SIGN_IN = "Sign-In    ";
    private static final String SIGN_OUT = "Sign-Out   ";
    private static final String STR_EMPTY = "NONE";

    // download html
    private static final int HTML1 = 1;
    /**
     * Block indexes 1 to 3, with HTML1 above, tell which HTML block a cloud reply belongs to. They
     * also pick which write-file step and save method follow the reply, and which block comes
     * next.
     */
    private static final int HTML2 = 2;
    private static final int HTML3 = 3;
    public static final String EVENTS = "events";
    /**
     * String form of liceseExpiring that means no expiry warning. Any other value is shown in the
     * LICENSE_EXPIRE_X_DAY dialog.
     */
    public static final String NOT_EXPIRE = "0";

    protected Company mAirline;
    protected Activity mActivity;
    private SharedPreferences sharedPref;
    /**
     * Set to FINISHED by onInterruptedDownload and onStopDownload and returned by
     * getStatusDownload. Nothing in this class sets any other status.
     */
    protected AsyncTask.Status statusDownload;
    protected String account;
    protected String password;
    /**
     * When true, publishProgress and endDownload post nothing, and the step handler does not start
     * parseRoster.
     */
    protected boolean isDirectLogin;
    /**
     * Per-date totals taken from the database just before the new events are written.
     * compareChanges compares them with totals read afterwards.
     */
    private LinkedHashMap<String, Integer> mOldTotals;
    /**
     * Dates whose totals differ, already formatted for the log. The list is cleared in initValue,
     * printed at PROGRESS_DOWNLOAD_END, and a non-empty list makes the success dialog appear.
     */
    private ArrayList<String> mDateChanges = new ArrayList<String>();
    /**
     * Text of the cloud reply's message key. When it is non-empty, endDownLoadHandle appends it to
     * the log and shows it in a dialog, whatever the end code.
     */
    private String mMessage;
    /**
     * First day to keep, as text. adjustListEventResponse parses it as yyyyMMdd and
     * getTimeStampStartOfDay parses it with DB_DATE_FORMAT, while the database calls receive it
     * unchanged.
     */
    protected String labDateNow;
    private int mCalendarId;
    /**
     * Reminder lead time in minutes from pref_wake_up_alert. The default, -1, means no reminders
     * are written.
     */
    private int mAlert;
    /**
     * Months of history to keep. purgeOldData deletes events older than this many months back; the
     * default is 6.
     */
    private int mPurgeData;
    private String mAfterDownload;
    private String mSignIn;
    private String mSignOut;
    private EventsDataAccess mEventsDataAccess;
    /**
     * Home base airfield code. downloadRoster stops with ERROR_INPUT_HOMEBASE when it is empty.
     */
    private String mBaseAirfieldCode;
    /**
     * The three HTML blocks taken from the subclass in parseRoster. Block 1 is always parsed;
     * blocks 2 and 3 are parsed only when onParseSuccess decides so.
     */
    protected String mConntentHtml;
    protected String mConntentHtmlBlog2;
    protected String mConntentHtmlBlog3;
    protected String mStartWeek1 = "";
    protected String mEndWeek1 = "";
    /**
     * Event list shared across the three blocks. convertToEventResponse appends each reply's
     * events to it, so after the last block it holds all blocks in reply order; insertToDb then
     * filters, caps and stores it.
     */
    private ArrayList<EventResponse> mEventResponse;
    /**
     * Values array for the after-download preference. selectTabAfterDownload compares
     * mAfterDownload with entries 1 to 3 of it.
     */
    private String[] mArrAfterDownload;
    /**
     * Export settings read in initValue. mIsNeedToExport turns calendar export on, and
     * mIsGroupEvent merges a duty period and its flights into one event. mIsExportOffDay lets days
     * off be exported, and mIsSignInOut writes a short sign-in event when grouping is off.
     */
    private boolean mIsNeedToExport;
    private boolean mIsGroupEvent;
    private boolean mIsExportOffDay;
    private boolean mIsSignInOut;
    private String firstName;
    private String lastName;
    protected String extraAccount;
    protected String extraPassword;
    protected String mFlightNumber;
    protected String downloadMode;
    protected String mCodeAirline;
    /**
     * Views looked up in the constructor from the activity's layout. Both handlers write to them.
     */
    private ProgressBar mProgressBar;
    private TextView mTvSyncPercent;
    private SmoothProgressBar mSmoothProgressBar;
    private TextView mTvSyncLog;
    private TextView mTvSyncStatus;
    protected String baseUrl;
    protected String baseUrl2;
    protected String baseUrl3;
    protected String mStartLoginLog;
    /**
     * Zone name sent to the cloud parser. calculateTimeZone sets it before each non-empty block.
     */
    private String mTimeZoneName;
    /**
     * Per-type totals for the final log. They are reset in initValue and filled by
     * countEachTypeEvent.
     */
    private int mNoFlight, mNoSim, mNoOther, mNoAllDay, mNoOff, mNoHotel, mNoDp;
    /**
     * Cloud account credentials read in the constructor. For non-test accounts, downloadRoster
     * requires both to be present.
     */
    private String mPasswordCloud, mEmailUser;
    protected String mDocPerformedActivities;
    /**
     * String form of liceseExpiring, kept in a field because the warning dialog is built later, on
     * the handler.
     */
    private String licenseExpiring;
    private int resultDoLoginWebPortal;
    protected String matrixA1Code;
    /**
     * Calendar color per duty type, set by initColorExport.
     */
    private int mColorFlight, mColorSim, mColorOther, mColorAllDay, mColorOff, mColorHotel;
    private JsonObject conntentResponJson;
    /**
     * Count of stored events loaded by initValue. isDownloadHtml compares it with MAX_RECORD.
     */
    private int mOldEventInDb;
    /**
     * Home base airfield code, written after each LOCAL time in getSeparateEvent descriptions.
     */
    private String mHomeBaseTime;
    /**
     * Set when downloadRoster throws. The first parse step then logs without the success prefix,
     * since the step before it did not succeed.
     */
    protected boolean downloadRosterFail;
    private AlertDialog mAlertDialog;
    protected boolean isCancel;
    /**
     * Holder for the block now in flight. It is replaced in each parseHtml call and read back by
     * that call's cloud callback.
     */
    private ResponseParseCloud responseParseCloud;

    /**
     * Only looks up views, reads stored settings and builds helpers. The airline and the other
     * preferences are read later, in downloadRoster. The cloud password is stored encrypted and is
     * decrypted here.
     */
    public DownloadPortal(Activity activity) {
        mActivity = activity;
        mProgressBar = (ProgressBar) mActivity.findViewById(R.id.progress_bar);
        mSmoothProgressBar = (SmoothProgressBar) mActivity.findViewById(R.id.smooth_progress_bar);
        mTvSyncLog = (TextView) mActivity.findViewById(R.id.tv_sync_log);
        mTvSyncPercent = (TextView) activity.findViewById(R.id.tv_sync_percent);
        mTvSyncStatus = (TextView) activity.findViewById(R.id.tv_sync_status);
        mEventsDataAccess = new EventsDataAccess(mActivity);
        mEventResponse = new ArrayList<EventResponse>();
        // onParseSuccess compares downloadMode with "0" to decide whether block 2 is parsed for
        // one controller.
        downloadMode = StorageUtils.getStringFromSharedPref(mActivity, "download_mode");
        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        mPasswordCloud = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mActivity, "AccountPassword", ""));
        mEmailUser = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail", "");
        mAlertDialog = new AlertDialog(activity);

        downloadRosterFail = false;
    }

    /**
     * Runs the checks in a fixed order, each ending the run with its own code, then hands over to
     * doDownloadBackground. The order is: network, license expiry (skipped for test accounts),
     * demo record cap, portal account and password, home base, then cloud email and password
     * (skipped for test accounts). Any exception becomes the ERROR_DOWNLOAD_HTML step and sets
     * downloadRosterFail.
     */
    public void downloadRoster() {
        try {
            publishProgress(PROGRESS_DOWNLOAD_BEGIN);

            //check internet
            if (!NetworkUtils.isHavingNetwork(mActivity)) {
                endDownload(ERROR_NO_INTERNET);
                return;
            }
            // The home base is read here because the settings check below needs it.
            firstName = StorageUtils.getStringFromSharedPref(mActivity, "FirstName","");
            lastName = StorageUtils.getStringFromSharedPref(mActivity, "LastName", "");
            mBaseAirfieldCode = StorageUtils.getStringFromSharedPref(mActivity, "pref_home_base_airfield", "");

            // initValue must run before isDownloadHtml, which reads the stored event count that
            // initValue loads. It must also run before the settings checks, which read account and
            // password.
            initValue();

            if (!LicenseUtils.isUseTestAccount(mActivity) && LicenseUtils.isLicenseExpire(mActivity)) {
                endDownload(LICENSE_EXPIRE);
                return;
            }

            // show expiring message
            licenseExpiring = String.valueOf(LicenseUtils.liceseExpiring(mActivity));

            // liceseExpiring's value, kept as a string, is compared with NOT_EXPIRE. Anything else
            // posts the warning step, which shows that value in a dialog.
            if (!licenseExpiring.equals(NOT_EXPIRE)) {
                publishProgress(LICENSE_EXPIRE_X_DAY);
            }

            // Blocks only unlicensed users who already have MAX_RECORD or more stored events.
            if(!isDownloadHtml()) {
                endDownload(DATABASE_MORE_THAN_20RECORD);
                return;
            }

            //check settings screen
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
                endDownload(ERROR_NO_SETTINGS);
                return;
            }else if (TextUtils.isEmpty(mBaseAirfieldCode)){
                endDownload(ERROR_INPUT_HOMEBASE);
                return;
            }
            if( !LicenseUtils.isUseTestAccount(mActivity)) {
                if (TextUtils.isEmpty(mEmailUser)) {
                    endDownload(ERROR_NO_EMAIL_USER);
                    return;
                } else if (TextUtils.isEmpty(mPasswordCloud)) {
                    endDownload(ERROR_NO_PASSWORD_CLOUD);
                    return;
                }
            }
            // decrypt extranet password
            extraPassword = SecurityUtils.decrypt(extraPassword);

            // get Airline Choose
            CompanyDataAccess cda = new CompanyDataAccess(mActivity);
            // initValue leaves the extranet password encrypted, so the line above decrypts it
            // before the fetch uses it. A company lookup that throws IOException is reported as a
            // login failure.
            try {
                mAirline = cda.getCompanyByID(StorageUtils.getStringFromSharedPref(mActivity, "pref_company"));
            } catch (IOException e) {
                e.printStackTrace();
                //critical error
                endDownload(ERROR_LOGIN_FAIL);
                return;
            }

            // One company ID gets an extra log line before the fetch.
            if (("QTR").equals(mAirline.getCompanyID())){
                publishProgress(PROGRESS_QUATAR_MESSAGE);
            }

            // check internet
            if (!NetworkUtils.isHavingNetwork(mActivity)){
                // The network is checked a second time just before the fetch, and the fetch starts
                // only when that check passes.
                endDownload(ERROR_NO_INTERNET);
            }

            // start download
            else {
                doDownloadBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is reported as a step, not an end code. The step handler logs the
            // error and, unless this is a direct login, still runs parseRoster on whatever blocks
            // the subclass returns.
            publishProgress(ERROR_DOWNLOAD_HTML);
            downloadRosterFail = true;
        }
    }

    @Override
    public void onInterruptedDownload() {
        // The stop ends the download with ERROR_CANCELLED. isCancel then silences every later
        // publishProgress and endDownload call, and onParseSuccess stores nothing after it.
        endDownload(ERROR_CANCELLED);
        isCancel = true;
        mSmoothProgressBar.setIndeterminate(false);
        statusDownload = AsyncTask.Status.FINISHED;
    }

    /**
     * Unlike onInterruptedDownload, this leaves isCancel false and posts no end code, so steps
     * posted later still reach the views.
     */
    @Override
    public void onStopDownload() {
        statusDownload = AsyncTask.Status.FINISHED;
        mSmoothProgressBar.setIndeterminate(false);
    }

    /**
     * Runs on the step handler's thread, started by PROGRESS_DOWNLOAD_SUCCESS or
     * ERROR_DOWNLOAD_HTML. It marks the user as verified, takes the three blocks from the subclass
     * and starts the cloud parse of block 1. Later blocks are chained from onParseSuccess.
     */
    private void parseRoster() {
        Log.d(TAG, "save HTML...");
        // The verified flag is written before the network check, so it is set even when this run
        // stops for lack of network.
        StorageUtils.writeBoolenToSharedPref(mActivity, "verifyedUser", true );
        mConntentHtml = getHtml1Blog1();
        mConntentHtmlBlog2 = getHtml1Blog2();
        mConntentHtmlBlog3 = getHtml1Blog3();

        // check internet
        if (!NetworkUtils.isHavingNetwork(mActivity)){
            endDownload(ERROR_NO_INTERNET);
            return;
        }
        Log.d(TAG, "parse cloud...");
        publishProgress(PROGRESS_PARSE_ROSTER_1);
        try {
            parseHtml(mConntentHtml,baseUrl ,HTML1);
        } catch (IOException e) {
            e.printStackTrace();
            endDownload(ERROR_PARSING);
        }
    }

    /**
     * Last stage, entered from onParseSuccess once no more blocks remain. The steps run in this
     * order: filter, calendar export, demo cap, database replace, change log, purge, counts, then
     * the end codes. An export failure stops the run before any database write.
     */
    private void insertToDb() {
        try{
            // drop past events and duplicates
            mEventResponse = adjustListEventResponse(mEventResponse, labDateNow);

            //export to OS calendar
            if (mIsNeedToExport && Build.VERSION.SDK_INT >= 14) {
                // CalendarContract exists from API 14 on, so export is skipped on older systems.
                Log.d(TAG, "export...");
                CalendarDataAccess calendarDataAccess = new CalendarDataAccess(mActivity);
                int size = mEventResponse.size();

                //delete events
                int calendarId = Integer.parseInt(StorageUtils.getStringFromSharedPref(mActivity, "pref_default_calendar", "1"));
                String calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");
                int calendarStatus = Utils.verifyCalendarAccount(mActivity, calendarName, calendarId);

                if (mEventResponse.size() > 0) {
                    ArrayList<Long> listId = calendarDataAccess.getEventCalendar(
                            getTimeStampStartOfDay(labDateNow), getTimeStampEndOfDay(mEventResponse.get(size - 1).getEndUTC()), calendarId);
                    // Existing calendar rows are deleted only when verifyCalendarAccount returns
                    // 2, and the new rows are inserted either way. The range runs from the start
                    // of labDateNow's day to the next UTC midnight after the last event ends. For
                    // example, a last end of 90000 s gives 172800000 ms.
                    if (calendarStatus == 2) {
                       CalendarDataAccess.deleteEventsFromGoogleCalendar(mActivity, listId);
                    }
                    // Events are inserted before reminders, because each reminder needs the
                    // calendar id that the event insert stores on the event.
                    insertEventsToGoogleCalendar();
                    insertRemindersToGoogleCalendar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            endDownload(ERROR_EXPORT_CALENDAR);
            return;
        }

        // demo mode: keep only up to MAX_RECORD events
        if (!LicenseUtils.checkLicense(mActivity)) {
            int sumRecordsValid = MAX_RECORD - mEventsDataAccess.countOldEventInsert(labDateNow);
            if (sumRecordsValid < 0) {
                sumRecordsValid = 0;
            }
            if (mEventResponse != null) {
                if (mEventResponse.size() > 0) {
                    int size = mEventResponse.size();
                    for (int i = size - 1; i >= sumRecordsValid; i--) {
                        mEventResponse.remove(i);
                    }
                }
            }
        }

        // insert to DB
        mOldTotals = mEventsDataAccess.getTotalsByDate();

        // mOldTotals, read just above before the delete and insert, gives compareChanges the old
        // per-date totals.
        Log.d(TAG, "insert to db...");
        publishProgress(PROGRESS_INSERT_TO_DB);

        if (mEventResponse != null) {
            if (mEventResponse.size() > 0) {
                // The stored range from labDateNow to the last event's UTC end is replaced. When
                // the list is empty nothing is deleted, so the stored events stay.
                mEventsDataAccess.deleteFromDateEventsByUTC(labDateNow, mEventResponse.get(mEventResponse.size() - 1).getEndUTC());
                mEventsDataAccess.insertEvents(mEventResponse);
            }
        }

        // log roster Changes
        compareChanges(mOldTotals);

        // purge Old Data
        Log.d(TAG, "purge...");
        publishProgress(PROGRESS_PURGE_OLD_DATA);

        purgeOldData();

        // summary status'
        countEachTypeEvent();

        // next step
        publishProgress(PROGRESS_DOWNLOAD_END);
        // PROGRESS_DOWNLOAD_END prints the counts set just above. endDownLoadHandle also calls
        // onPostExecuteDownload for SUCCESS, so on success that callback is reached from the
        // handler as well as from the line below.
        endDownload(SUCCESS);
        onPostExecuteDownload();
    }


    /**
     * Takes the reply's event list. When the list is null, PingTask turns the cloud status into an
     * end code off the main thread and false is returned; the caller then also posts
     * ERROR_PARSING, and the ping result follows later as a second end code. Otherwise the block
     * is saved through the subclass and true is returned.
     */
    private boolean onParseHtmlSuccess(ResponseParseCloud responseParseCloud, int indexHtml ) {
        mEventResponse = responseParseCloud.getEventResponses();
        if (mEventResponse == null) {
            PingTask pingTask = new PingTask();
            pingTask.execute(responseParseCloud.getStatus(), indexHtml);
            return false;
        }

        // write to external
        switch (indexHtml) {
            // Each block index posts its own write-file step before asking the subclass to save
            // that block.
            case HTML1:
                publishProgress(PROGRESS_WRITE_FILE_1);
                saveHtmlToExteralStorage();
                break;
            case HTML2:
                publishProgress(PROGRESS_WRITE_FILE_2);
                saveHtml2ToExteralStorage();
                break;
            case HTML3:
                publishProgress(PROGRESS_WRITE_FILE_3);
                saveHtml3ToExteralStorage();
                break;
        }
        return true;
    }

    /**
     * check status download
     */
    @Override
    public AsyncTask.Status getStatusDownload() {
        return statusDownload;
    }

    /**
     * Queues the step code on handle, so the update runs later on that handler's looper thread, in
     * posting order. Nothing is posted during a direct login or after isCancel is set.
     */
    protected  void  publishProgress(int propressCode){
        if( !isDirectLogin && !isCancel) {
            handle.sendEmptyMessage(propressCode);
        }
    }
    /**
     * Same gating as publishProgress, but the code goes to endDownLoadHandle. Several end codes
     * can be posted in one run, and each one is handled in full.
     */
    protected void endDownload(int errorCode){
        if( !isDirectLogin && !isCancel) {
            endDownLoadHandle.sendEmptyMessage(errorCode);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds this object. For each end code it calls onPostExecuteDownload, stops the
     * indeterminate bar, writes the status and log text for that code, then shows any cloud
     * message.
     */
    Handler endDownLoadHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                final int item = msg.what;
                onPostExecuteDownload();

                // end Sync
                mSmoothProgressBar.setIndeterminate(false);

                String msg1;
                // Most error codes follow one pattern: a red error status, then an error header
                // plus a code-specific text in the log. A code with no case gets only the common
                // steps before and after the switch.
                switch (item) {
                    case ERROR_NO_INTERNET:
                        // no internet
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        msg1 = mActivity.getResources().getString(R.string.dialog_no_internet_content);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case SUCCESS:
                        // complete all
                        mTvSyncStatus.setText(R.string.fragment_download_completed);
                        // The success dialog appears only when compareChanges found at least one
                        // changed date.
                        if (mDateChanges.size() > 0) {
                            AlertDialog dialog = new AlertDialog(mActivity);
                            dialog.createDialog(R.string.title_fragment_download, R.string.dialog_download_succeed).show();
                        }
                        if (!LicenseUtils.checkLicense(mActivity)) {
                            msg1 = mActivity.getResources().getString(R.string.fragment_download_demo_mode);
                            mTvSyncLog.append("\n"+msg1+"\n");
                        }

                        // The download fragment's timeout is switched on only when the airline's
                        // controller matches one value and today is Friday in the device's zone.
                        // getAirline reads the company afresh from preferences here instead of
                        // using mAirline.
                        DownloadFragment fr = (DownloadFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mActivity.getString(R.string.title_fragment_download));
                        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        if (fr != null) {
                            if (getAirline().getController().equals("CREWDOCK") && (dayOfWeek == Calendar.FRIDAY)) {
                                fr.updateTimeout(true);
                            } else {
                                fr.updateTimeout(false);
                            }
                        }
                        break;
                    case ERROR_COMPULSORY:
                        msg1 = mActivity.getResources().getString(R.string.dialog_compulsory);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_NO_SETTINGS:
                        msg1 = mActivity.getResources().getString(R.string.dialog_no_settings_login);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_LOGIN_FAIL:
                        msg1 = mActivity.getResources().getString(R.string.dialog_invalid_info);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_INPUT_HOMEBASE:
                        msg1 = mActivity.getResources().getString(R.string.dialog_no_input_homebase);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");

                        break;
                    case ERROR_NO_PASSWORD_CLOUD:
                        msg1 = mActivity.getResources().getString(R.string.dialog_no_input_password_cloud);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_SELECT_FUNCTION:
                        msg1 = mActivity.getResources().getString(R.string.select_function_first);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_NO_EMAIL_USER:
                        msg1 = mActivity.getResources().getString(R.string.dialog_no_input_user_account_email);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_NO_FIRST_LAST_NAME:
                        msg1 = mActivity.getResources().getString(R.string.dialog_no_input_first_last_name);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_CANCELLED:
                        msg1 = mActivity.getResources().getString(R.string.dialog_cancelled);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_CONNECT_SLOW:
                        // This case puts the login-start text in front of the slow-connection text
                        // instead of the error header.
                        msg1 = mActivity.getResources().getString(R.string.fragment_download_log_error_connect_slow);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        msg1 = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew) + "\n\n"
                                + msg1;
                        mTvSyncLog.append(msg1 + "\n");
                        break;
                    case ERROR_PARSING:
                        msg1 = mActivity.getResources().getString(R.string.dialog_error_parsing);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_DOWNLOAD_HTML:
                        msg1 = mActivity.getResources().getString(R.string.dialog_error_load_schedule);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n\n");
                        break;
                    case PROGRESS_AIMS_ACCOUNT_LENGTH_INCORRECT:
                        msg1 = mActivity.getResources().getString(R.string.aims_account_pass_more_than_8_character);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case DATABASE_MORE_THAN_20RECORD:
                        msg1 = mActivity.getResources().getString(R.string.cannot_download_more_than_20_recode_in_demo_mode);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        // The demo-limit entry is logged without the error header.
                        mTvSyncLog.append("\n" + msg1 + "\n");
                        break;
                    case LICENSE_EXPIRE:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        // License expiry is shown in a dialog, not in the log.
                        mAlertDialog.createDialog(mActivity.getString(R.string.license), mActivity.getString(R.string.license_expire_)).show();
                        break;
                    case ERROR_EXPORT_CALENDAR:
                        msg1 = mActivity.getResources().getString(R.string.fragment_download_export_calendar_error);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_LOGIN_EXTRANET:
                        msg1 = mActivity.getResources().getString(R.string.dialog_invalid_info_extranet);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;
                    case ERROR_EMPTY_MATRIX_A1:
                        msg1 = mActivity.getResources().getString(R.string.dialog_invalid_info_matrix_a1);
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n" + msg1 + "\n");
                        break;

                    case ERROR_CONNECT_TO_CLOUD_FAIL:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        msg1 = mActivity.getResources().getString(R.string.fragment_download_connect_cloud)
                                + mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail) + "\n";
                        mTvSyncLog.append(msg1);
                        break;

                    case ERROR_LOGIN_EXTRANET_EASYJET:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        // The log is rebuilt from its old text plus the guide, and
                        // LinkMovementMethod makes any links in the log text tappable.
                        mTvSyncLog.setText(mTvSyncLog.getText() + mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.easy_jet_download_login_guide) + "\n");
                        mTvSyncLog.setMovementMethod(LinkMovementMethod.getInstance());
                        break;

                    case ERROR_EMPTY_PREFIX_CODE:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_invalid_info_prefix_code) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_50:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_50) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_99:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_99) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_90:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_90) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_91:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_91) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_92:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_92) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_93:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_93) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_94:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_94) + "\n");
                        break;
                    case ERROR_CLOUD_PARSE_ERROR_00:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_fail_00) + "\n");
                        break;
                    case ERROR_CLOUD_PING_NOT_RESPONSE:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_connect_to_cloud_not_response) + "\n");
                        break;
                    case ERROR_MEMORABLE:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_invalid_memo) + "\n");
                        break;
                    case HTML_EMPTY:
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_html_is_empty) + "\n");
                        break;

                }

                // A cloud message is shown after any end code, not only after success. On success
                // the tab change waits until the message dialog is dismissed; without a message it
                // happens at once.
                if (!TextUtils.isEmpty(mMessage)) {

                    mTvSyncLog.append("\n\n" + mActivity.getResources().getString(R.string.message_alert) + " " + mMessage + "\n");

                    // alert message from cloud
                    new org.holoeverywhere.app.AlertDialog.Builder(mActivity)
                            .setTitle(R.string.message_alert).setMessage(mMessage)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    if (item == SUCCESS) {
                                        changeTab();
                                    }
                                }
                            }).show();
                } else if (item == SUCCESS) {
                    changeTab();
                }
            }
        }
    };

    /**
     * Step handler, tied like endDownLoadHandle to the looper of the creating thread. Most cases
     * append a success line that closes the previous step plus the next step's text, then set the
     * bar and the percent label to the code itself.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //update log listView and progressBar
            int item = msg.what;
            switch (item) {
                case PROGRESS_DOWNLOAD_BEGIN:
                    mTvSyncStatus.setText("" + mActivity.getResources().getString(R.string.fragment_download_syncing));
                    mTvSyncStatus.setTextColor(mActivity.getResources().getColor(R.color.info_value_green));

                    break;
                // A failed fetch is logged, and parsing still starts, so whatever blocks the
                // subclass holds are sent to the cloud. downloadRosterFail then drops the success
                // prefix at the first parse step.
                case ERROR_DOWNLOAD_HTML:
                    mTvSyncStatus.setText(R.string.fragment_download_error);
                    mTvSyncStatus.setTextColor(Color.RED);
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                            + mActivity.getResources().getString(R.string.dialog_error_load_schedule) + "\n");
                    if (!isDirectLogin) {
                        parseRoster();
                    }
                    break;
                // download Roster
                case PROGRESS_LOGIN_START:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");

                    break;
                case PROGRESS_LOGIN_NORMAL:
                    // The login text depends on the airline's controller, and an unmatched
                    // controller gets the generic portal text. mAirline must already be loaded,
                    // which downloadRoster does before doDownloadBackground.
                    if ("AIMS".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_aims) + "\n");
                    } else if ("CWP".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_cwp) + "\n");
                    } else if ("IDPS".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_idps) + "\n");
                    } else if ("CREWDOCK".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_crewdock) + "\n");
                    } else if ("FOIP".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_foip) + "\n");
                    } else if ("CREWLINK".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_crewlink) + "\n");
                    } else if ("EMAESTRO".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_emaestro) + "\n");
                    } else if ("CREWPORTAL".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_crewportal) + "\n");
                    } else if ("CREWCONNEX".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_crewconnex) + "\n");
                    } else if ("MERLOT".equals(mAirline.getController())) {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_merlot) + "\n");
                    } else {
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_portal) + "\n");
                    }
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");

                    break;
                case PROGRESS_LOGIN_EXTRANET:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success)
                            + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_login_start_extranet) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_DOWNLOAD_ROSTER:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n"
                            + mActivity.getResources().getString(R.string.fragment_download_log_download_roster) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_DOWNLOAD_SCHEDULE_1:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n"
                            + mActivity.getResources().getString(R.string.fragment_download_log_downloa_schedule_1) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_DOWNLOAD_SCHEDULE_2:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n"
                            + mActivity.getResources().getString(R.string.fragment_download_log_downloa_schedule_2) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_DOWNLOAD_SCHEDULE_3:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n"
                            + mActivity.getResources().getString(R.string.fragment_download_log_downloa_schedule_3) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                // Posting this code marks a finished fetch, and the parse stage starts here, on
                // the handler's thread.
                case PROGRESS_DOWNLOAD_SUCCESS:
                    if (!isDirectLogin) {
                        parseRoster();
                    }
                    break;
                case PROGRESS_PARSE_ROSTER_1:
                    // downloadRosterFail leaves out the success prefix because the fetch before
                    // this step failed. One controller uses its own parse text.
                    if ("AIMS".equals(mAirline.getController())) {
                        if (downloadRosterFail) {
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_parse_roster_1) + "\n");
                        } else {
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_parse_roster_1) + "\n");
                        }
                    } else {
                        if (downloadRosterFail) {
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_parse_roster) + "\n");
                        } else {
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_parse_roster) + "\n");
                        }
                    }

                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_PARSE_ROSTER_2:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_parse_roster_2) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_PARSE_ROSTER_3:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_parse_roster_3) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_WRITE_FILE_1:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_write_file_1) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_WRITE_FILE_2:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_write_file_2) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_WRITE_FILE_3:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_write_file_3) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_INSERT_TO_OS_CALENDAR:
                    // Reads sharedPref, which initValue sets, to name the target calendar in the
                    // log. The account is looked up by the default calendar id and the stored
                    // calendar name.
                    CalendarDataAccess calendarDataAccess = new CalendarDataAccess(mActivity);
                    String calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");
                    int calendarId = Integer.parseInt(sharedPref.getString("pref_default_calendar", "1"));
                    AccountCalendar accountCalendar = calendarDataAccess.getAccountById(String.valueOf(calendarId), calendarName);
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_export_calendar)
                            + "\n(" + accountCalendar.getNameDisplay() + ")\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_INSERT_TO_DB:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_insert_to_db) + "\n");
                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_DOWNLOAD_END:
                    // Changed dates from compareChanges are listed before the per-type counts.
                    for (String changeRoster : mDateChanges) {
                        mTvSyncLog.append("\t\t" + mActivity.getResources().getString(R.string.fragment_download_log_roster_change) + changeRoster + "\n");
                    }
                    if (mDateChanges.size() > 0) {
                        mTvSyncLog.append("\n");
                    }

                    mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n" + mActivity.getResources().getString(R.string.fragment_download_log_received) +
                            "\n\t\t" + mActivity.getResources().getString(R.string.fragment_download_log_flight) + mNoFlight + "\n\t\t" +
                            mActivity.getResources().getString(R.string.fragment_download_log_sim) + mNoSim + "\n\t\t" +
                            mActivity.getResources().getString(R.string.fragment_download_log_other) + mNoOther + "\n\t\t" +
                            mActivity.getResources().getString(R.string.fragment_download_log_all_day) + mNoAllDay + "\n\t\t" +
                            mActivity.getResources().getString(R.string.fragment_download_log_off) + mNoOff + "\n\t\t" +
                            mActivity.getResources().getString(R.string.fragment_download_log_dp) + mNoDp + "\n\t\t" +
                            mActivity.getResources().getString(R.string.fragment_download_log_hotel) + mNoHotel);

                    mProgressBar.setProgress(item);
                    mTvSyncPercent.setText(item + "%");
                    break;
                case PROGRESS_QUATAR_MESSAGE:
                    mTvSyncLog.append(mActivity.getResources().getString(R.string.quata_message) + "\n");
                    break;
                case LICENSE_EXPIRE_X_DAY:
                    // licenseExpiring fills the placeholder in the warning text, and the bar jumps
                    // to LICENSE_EXPIRE_X_DAY_PERCENT.
                    mAlertDialog.createDialog(String.format(mActivity.getString(R.string.license_expire_x_day), licenseExpiring)).show();
                    mProgressBar.setProgress(LICENSE_EXPIRE_X_DAY_PERCENT);
                    mTvSyncPercent.setText(LICENSE_EXPIRE_X_DAY_PERCENT + "%");
                    break;

            }
        }
    };


    /**
     * Performs a blocking HTTP request, so it has to run off the main thread, as PingTask does. A
     * status of 0 triggers a reachability probe. A probe answered with 200 returns 0, while any
     * other code or an IOException returns -10, the value of ERROR_CLOUD_PING_NOT_RESPONSE. Any
     * non-zero status is returned unchanged.
     */
    private int checkStatus(int status) {
        if (status == ERROR_CLOUD_PARSE_ERROR_00) {
            try {
                Connection conn = Jsoup.connect("http://ping.service.example/pingcheck.html")
                        .timeout(Constants.TIME_OUT)
                        .method(Connection.Method.GET);
                Connection.Response response = conn.execute();
                if (response.statusCode() == 200) {
                    return ERROR_CLOUD_PARSE_ERROR_00;
                } else {
                    return ERROR_CLOUD_PING_NOT_RESPONSE;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return ERROR_CLOUD_PING_NOT_RESPONSE;
            }
        }
        return status;
    }

    //===============================================================
    ///////////////////////////PRIVATE METHOD////////////////////////
    //===============================================================

    /** count each type of event  */
    private void countEachTypeEvent() {
        // Types missing from the switch are not counted, so the totals can add up to less than the
        // list size. This runs after the demo cap, so only kept events are counted.
        if ((mEventResponse != null) && (mEventResponse.size() > 0)) {
            for (EventResponse eventResponse : mEventResponse) {
                switch (eventResponse.getDutyType()){
                case DutyType.FLIGHT: // flight
                    mNoFlight++;
                    break;
                case DutyType.SIMULATOR: // simulator
                    mNoSim++;
                    break;
                case DutyType.OTHER: // other
                    mNoOther++;
                    break;
                case DutyType.ALL_DAY_EVENT: // all day
                    mNoAllDay++;
                    break;
                case DutyType.ALL_DAY_OFF: // off
                    mNoOff++;
                    break;
                case DutyType.HOTEL: // hotel
                    mNoHotel++;
                    break;
                case DutyType.FDP: // duty period
                    mNoDp++;
                    break;
                default: break;
                }
            }
        }
    }

    /**
     * init value in SharePreference
     */
    private void initValue() {
        // Reads all download settings from the default preferences at once. Numeric settings are
        // stored as strings and parsed here, so a non-numeric value throws NumberFormatException,
        // which downloadRoster's catch turns into the ERROR_DOWNLOAD_HTML step.
        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        account = sharedPref.getString("pref_aims_account", "").trim();
        // The portal password is decrypted here, while the extranet password is decrypted later,
        // in downloadRoster.
        password = SecurityUtils.decrypt(sharedPref.getString(
                "pref_aims_password", "")).trim();
        extraAccount = sharedPref.getString("pref_extranet_account",
                "").trim();
        extraPassword = sharedPref.getString("pref_extranet_password",
                "").trim();
        matrixA1Code = sharedPref.getString("pref_matrix_a1_code", "")
                .trim();

        mFlightNumber = sharedPref
                .getString("pref_flight_number", "");
        // Calendar id 1 is the default when none is chosen. insertEventsToGoogleCalendar reads the
        // same preference again before export.
        mCalendarId = Integer.parseInt(sharedPref.getString(
                "pref_default_calendar", "1"));
        mAlert = Integer.parseInt(sharedPref
                .getString("pref_wake_up_alert", "-1"));
        mPurgeData = Integer.parseInt(sharedPref.getString(
                "pref_purge_data_old", "6"));
        mAfterDownload = sharedPref.getString(
                "pref_after_download_display", "2");

        // The sign-in and sign-out offsets stay strings and are passed to the cloud parser as
        // text.
        mSignIn = sharedPref.getString("pref_sign_in_time", "0");
        mSignOut = sharedPref.getString("pref_sign_out_time", "0");
        mIsNeedToExport = sharedPref
                .getBoolean("pref_system_calendar", false);
        mIsGroupEvent = sharedPref.getBoolean("pref_group_event", true);
        mIsExportOffDay = sharedPref.getBoolean("pref_off_day", false);
        mIsSignInOut = sharedPref
                .getBoolean("pref_sign_in_out", false);
        mHomeBaseTime = sharedPref.getString("pref_home_base_airfield", "");

        EventsDataAccess eventsDataAccess = new EventsDataAccess(mActivity);
        // The stored-event count for the demo check is taken here, once per run.
        mOldEventInDb = eventsDataAccess.countOldEvent();

        // resource
        Resources resources = mActivity.getResources();
        initColorExport();
        mArrAfterDownload = resources.getStringArray(R.array.pref_after_download_display_values);

        // Sets the zone of a shared formatter held in DateFormat, which affects every user of
        // CREW_DOCK_DATE_FORMAT.
        DateFormat.CREW_DOCK_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(UTC));
        // Counters and changed dates start from zero on each run, because countEachTypeEvent and
        // compareChanges only add to them.
        mNoHotel = mNoOff = mNoAllDay = mNoOther = mNoSim = mNoFlight = mNoDp = 0;
        mDateChanges.clear();
    }

    /**
     * init color to Export to Calendar
     */
    private void initColorExport() {
        // With color export off, every type gets the flight color, so all exported events share
        // one color.
        Resources resources = mActivity.getResources();
        boolean exportEventWithColor = StorageUtils.getBooleanFromSharedPref(mActivity, "pref_system_export_with_color", false);
        if( exportEventWithColor ) {
            mColorFlight = resources.getColor(R.color.list_item_duty_flight);
            mColorSim = resources.getColor(R.color.list_item_duty_simulator);
            mColorOther = resources.getColor(R.color.list_item_duty_other);
            mColorAllDay = resources.getColor(R.color.list_item_duty_all_day_event);
            mColorOff = resources.getColor(R.color.list_item_duty_all_day_off);
            mColorHotel = resources.getColor(R.color.list_item_duty_hotel);
        }else{
            mColorFlight = resources.getColor(R.color.list_item_duty_flight);
            mColorSim = resources.getColor(R.color.list_item_duty_flight);
            mColorOther = resources.getColor(R.color.list_item_duty_flight);
            mColorAllDay = resources.getColor(R.color.list_item_duty_flight);
            mColorOff = resources.getColor(R.color.list_item_duty_flight);
            mColorHotel = resources.getColor(R.color.list_item_duty_flight);
        }
    }

    /**
     * after download,Change selectedTab
     */
    private void changeTab() {
        // Casts the activity to MainActivity. If that activity is not in the foreground, the tab
        // selection is stored as a pending action for MainActivity to run later.
        final MainActivity mainActivity = ((MainActivity) mActivity);
        if (mainActivity.isForeground()) {
            selectTabAfterDownload();
        } else {
            mainActivity.setPendingAction(new Runnable() {
                @Override
                public void run() {
                    selectTabAfterDownload();
                }
            });
        }
    }

    /**
     * change Tab after download roster
     */
    private void selectTabAfterDownload() {
        // Entries 1 to 3 of the values array pick the week, list or HTML view. Any other value
        // leaves the current tab as it is.
        final MainActivity mainActivity = ((MainActivity) mActivity);
        if (mAfterDownload.equals(mArrAfterDownload[1])) {
            mainActivity.selectTab(mActivity.getResources().getString(R.string.title_fragment_week_view));
        } else if (mAfterDownload.equals(mArrAfterDownload[2])) {
            mainActivity.selectTab(mActivity.getResources().getString(R.string.title_fragment_list_view));
        } else if (mAfterDownload.equals(mArrAfterDownload[3])) {
            mainActivity.selectTab(mActivity.getResources().getString(R.string.title_fragment_html_view));
        }
    }

    /** A script from the assets, its stream closed once it is read. */
    protected String readAsset(String name) throws IOException {
        InputStream in = mActivity.getAssets().open(name);
        try {
            // IOUtils.toString without a charset decodes with the platform default.
            return IOUtils.toString(in);
        } finally {
            in.close();
        }
    }

    /**
     * parse HTML to Object
     */
    private void parseHtml(String contentHtml, final String baseUrl, final int indexHtml) throws IOException {
        // A new ResponseParseCloud is made for each block. Null or empty HTML sends nothing to the
        // cloud: an empty first block ends the download, a later one goes on with the current
        // event list attached to the response.
        responseParseCloud = new ResponseParseCloud();
        if ((contentHtml == null) || (contentHtml.equals(""))) {
            // set mEventResponse empty
            responseParseCloud.setEventResponses(mEventResponse);
            if (indexHtml == HTML1) {
                endDownload(HTML_EMPTY);
            } else {
                // A later empty block goes straight to onParseSuccess with an empty JSON object.
                // That object has no keys, so the collected events stay as they are and the chain
                // moves on to the next block or to the database.
                onParseSuccess(new JsonObject(), responseParseCloud, mEventResponse, indexHtml);
            }
        } else {
            //set TimeZone
            calculateTimeZone();

            String user_id = StorageUtils.getStringFromSharedPref(mActivity, "pref_user_id", "");
            String apiKey = StorageUtils.getStringFromSharedPref(mActivity, "pref_api_key", "");
            String passwordCloud;
            // Unlicensed users who are not registered are sent with built-in demo cloud
            // credentials. This also overwrites mEmailUser for the rest of the object's life.
            if (!LicenseUtils.checkLicense(mActivity)
                    && !StorageUtils.getBooleanFromSharedPref(mActivity, "registeredUser", false)) {
                // demo account for unlicensed, unregistered users
                mEmailUser = "demo.user@mail.example";
                passwordCloud = "DEMO_CLOUD_PASSWORD";
            } else {
                passwordCloud = mPasswordCloud;
            }
            String platForm = Constants.PLATFORM;
            String appVersion = "";
            // ANDROID_ID and the app's version name go with each request. If the package lookup
            // fails, the version is sent empty.
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            try {
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
            // clean contentHtml
            if ((!"BAWC".equals(mAirline.getCompanyID()))
                    && (!"UAE".equals(mAirline.getCompanyID()))
                    && (!"BAW".equals(mAirline.getCompanyID()))) {
                // For all but three company IDs, the HTML is shrunk first. For example, "<td>\n
                // <b>x</b> <!-- a -->\n</td>" becomes "<td><b>x</b></td>". Because newlines are
                // removed before the comment pattern runs, comments that spanned several lines are
                // removed too.
                contentHtml = contentHtml.replaceAll(">\\s+<", "><")
                        .replaceAll("\\n", "")
                        .replaceAll("<!--.*?-->", "");
            }

            // The cloud call is asynchronous: this method returns at once, and the block's result
            // arrives later in success or failure. A transport failure ends the run with
            // ERROR_CONNECT_TO_CLOUD_FAIL.
            mccNetWorkingService.parse(user_id, apiKey, mEmailUser, contentHtml, baseUrl, mAirline.getCompanyID(), "NONE",
                    mTimeZoneName, "true", appVersion, deviceId, platForm,
                    passwordCloud, String.valueOf(mSignIn), String.valueOf(mSignOut), "1", new retrofit.Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement jsonElement, Response response) {
                            onParseSuccess(jsonElement, responseParseCloud, mEventResponse, indexHtml);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            endDownload(ERROR_CONNECT_TO_CLOUD_FAIL);
                        }
                    });

        }
    }

    /**
     * Handles one block's reply. It copies events, status, message and expiry values out of the
     * JSON, then chooses the next block or the database. Once the run is cancelled, nothing is
     * done.
     */
    private void onParseSuccess(JsonElement jsonElement,final ResponseParseCloud resp, ArrayList<EventResponse> eventResponses, final int indexHtml) {
        if (isCancel) {
            return;
        }
        // get all attribute of Response
        conntentResponJson = jsonElement.getAsJsonObject();
        // get events
        if (conntentResponJson.has(EVENTS)) {
            // New events are appended to the shared list rather than replacing it, so blocks 1 to
            // 3 accumulate.
            resp.setEventResponses(convertToEventResponse(eventResponses, conntentResponJson.get(EVENTS).getAsJsonArray()));
        }
        // get status
        if (conntentResponJson.has(STATUS)) {
            // The status is parsed from the element's JSON text, so it has to be a bare number.
            resp.setStatus(Integer.parseInt(conntentResponJson.get(STATUS).toString()));
        }
        // get message
        if (conntentResponJson.has(MESSAGE_TAG)) {
            mMessage = conntentResponJson.get(MESSAGE_TAG).getAsString();
        }
        // get expire date
        if (conntentResponJson.has(EXPIRE_DATE_TAG)) {
            // Expiry values are written to preferences exactly as received.
            Utils.writeValueToSharePef(mActivity, "pref_expired_date_cc", conntentResponJson.get(EXPIRE_DATE_TAG));
        }
        // get expired
        if (conntentResponJson.has("expired")) {
            Utils.writeValueToSharePef(mActivity, "expired", conntentResponJson.get("expired"));
        }

        switch (indexHtml) {
            case HTML1:
                if (onParseHtmlSuccess(resp, HTML1)) {
                    try {
                        // After block 1, one controller goes on to block 2 only when downloadMode
                        // is "0" and block 2 holds a roster. Three other controllers always go on
                        // to block 2, and every other case goes to insertToDb.
                        if (mAirline.getController().equals("AIMS")) {
                            if (downloadMode.equals("0") && !Utils.isEmptyRoster(mConntentHtmlBlog2)) {
                                publishProgress(PROGRESS_PARSE_ROSTER_2);
                                parseHtml(mConntentHtmlBlog2, baseUrl2, HTML2);
                            } else {
                                insertToDb();
                            }
                        } else if (mAirline.getController().equals("FOIP")
                                || mAirline.getController().equals("CREWPORTAL")
                                || mAirline.getController().equals("MERLOT")) {
                            publishProgress(PROGRESS_PARSE_ROSTER_2);
                            parseHtml(mConntentHtmlBlog2, baseUrl2, HTML2);
                        } else {
                            insertToDb();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A false return has already started PingTask. ERROR_PARSING is posted now,
                    // and the ping result follows later as a second end code.
                    endDownload(ERROR_PARSING);
                }
                break;
            case HTML2:
                try {
                    if (onParseHtmlSuccess(resp, HTML2)) {
                        // After block 2, the same first controller goes on to block 3 only when
                        // pref_download_roster_from is "1" and block 3 holds a roster. One other
                        // controller always goes on, and the rest go to insertToDb. Block 3 always
                        // ends in insertToDb.
                        if (mAirline.getController().equals("AIMS")) {
                            String pref_download_roster_from = StorageUtils.getStringFromSharedPref(mActivity, "pref_download_roster_from");
                            if (pref_download_roster_from.equals(DOWNLOAD_FROM_FIRST_DAY_OF_MONTH) && (!Utils.isEmptyRoster(mConntentHtmlBlog3))) {
                                publishProgress(PROGRESS_PARSE_ROSTER_3);
                                parseHtml(mConntentHtmlBlog3, baseUrl3, HTML3);
                            } else {
                                insertToDb();
                            }
                        } else if (mAirline.getController().equals("CREWPORTAL")) {
                            publishProgress(PROGRESS_PARSE_ROSTER_3);
                            parseHtml(mConntentHtmlBlog3, baseUrl3, HTML3);
                        } else {
                            insertToDb();
                        }
                    } else {
                        endDownload(ERROR_PARSING);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case HTML3:
                if (onParseHtmlSuccess(resp, HTML3)) {
                    insertToDb();
                } else {
                    endDownload(ERROR_PARSING);
                }
                break;
        }


    }

    /**
     * parse event Response to event Row
     *
     * @param eventResponse
     * @param eventResponseCurs
     */
    @TargetApi(14)
    protected ArrayList<EventResponse> calculateEventsInfo(EventResponse eventResponse, ArrayList<EventResponse> eventResponseCurs, int runner) {
        // Export step for one event, called in list order by insertEventsToGoogleCalendar.
        // eventResponseCurs is the open group: a duty period first, then its flights. A standalone
        // type writes the open group first and then itself. A duty period writes the open group
        // and starts a new one. A flight joins the group or, when grouping is off, is written
        // alone. The same list is returned.
        ContentResolver cr = mActivity.getContentResolver();
        AccountManager.get(mActivity).getAccounts();

        int size = eventResponseCurs.size();
        int thisDutyType = eventResponse.getDutyType();

        // A day off with mIsExportOffDay false matches no branch and is not exported.
        if ((thisDutyType == DutyType.ALL_DAY_EVENT) || ((thisDutyType == DutyType.ALL_DAY_OFF) && mIsExportOffDay)
                || (thisDutyType == DutyType.OTHER) || (thisDutyType == DutyType.SIMULATOR)
                || (thisDutyType == DutyType.HOTEL)) {
            if (!eventResponseCurs.isEmpty()) {
                // they are insert with paramater const EventResponeCurs
                createEventDpCalendar(eventResponseCurs, runner, mIsGroupEvent, mIsSignInOut);
            }

            // The row id from the returned Uri is stored on the event, so that reminders can
            // attach to it.
            ContentValues values = getSeparateEvent(eventResponse);
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            if (uri != null) {
                // update Calendar id to Object and Database
                eventResponse.setCalendarId(uri.getLastPathSegment());
            }
        } else if (thisDutyType == DutyType.FDP) {

            // The condition amounts to mIsGroupEvent or mIsSignInOut. With both false, duty
            // periods are neither collected nor exported.
            if (mIsGroupEvent || (!mIsGroupEvent && mIsSignInOut)) {
                if (!eventResponseCurs.isEmpty()) {
                    // they are insert with paramater const EventResponeCurs
                    createEventDpCalendar(eventResponseCurs, runner, mIsGroupEvent, mIsSignInOut);
                }
                eventResponseCurs.add(eventResponse);
            }
        } else if (thisDutyType == DutyType.FLIGHT) {

            if (mIsGroupEvent || (!mIsGroupEvent && mIsSignInOut)) {
                // A flight joins only a group that already holds a duty period. The second element
                // joins without a gap check, and later ones must pass isSmallSpacing against the
                // last element. With grouping on, a flight that fails the check is not exported,
                // because only the branch below writes single flights.
                if (eventResponseCurs.size() > 0) {
                    if (eventResponseCurs.size() == 1) {
                        eventResponseCurs.add(eventResponse);
                    } else {
                        EventResponse lastEvent = eventResponseCurs.get(size - 1);
                        if (isSmallSpacing(lastEvent, eventResponse)) {
                            eventResponseCurs.add(eventResponse);
                        }
                    }
                }
            }

            if (!mIsGroupEvent) {
                ContentValues values = getSeparateEvent(eventResponse);
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri != null) {
                    // update Calendar id to Object and Database
                    eventResponse.setCalendarId(uri.getLastPathSegment());
                }
            }
        }

        return eventResponseCurs;
    }

    /**
     * Get ContentValue in event chained
     *
     * @return contentValue
     */
    protected ContentValues getEventSingleFdp(ArrayList<EventResponse> eventResponses) {
        // Builds one calendar event for a group. Title, color and the UTC span come from the duty
        // period at index 0. The description holds the sign-in time, each later flight's type,
        // departure and arrival times, the sign-out time and the last element's crew. The second
        // value of pref_display_hours_in selects base time for the text; DTSTART and DTEND always
        // use UTC. Returns null for an empty list.
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(TimeZone.getTimeZone(UTC));
        ContentValues values = new ContentValues();
        StringBuilder mEventDescription = new StringBuilder();

        int size = eventResponses.size();
        if (size == 0) {
            values = null;
        } else {
            EventResponse eventResponeDp = eventResponses.get(0);

            String timeMode;
            String saveRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_display_hours_in", "0");
            String[] arrSaveRosterIn = mActivity.getResources().getStringArray(R.array.pref_display_hours_in_values);
            if (saveRosterIn.equals(arrSaveRosterIn[1])) {
                timeMode = "BASE";
            } else {
                timeMode = "UTC";
            }

            // time in Calendar
            if (saveRosterIn.equals(arrSaveRosterIn[1])) {
                // Stored times are in seconds, while Calendar takes milliseconds, hence the factor
                // of 1000.
                startTime.setTimeInMillis(eventResponeDp.getStartBase() * 1000L);
                endTime.setTimeInMillis(eventResponeDp.getEndBase() * 1000L);
            } else {
                startTime.setTimeInMillis(eventResponeDp.getStartUTC() * 1000L);
                endTime.setTimeInMillis(eventResponeDp.getEndUTC() * 1000L);
            }

            values.put(Events.TITLE, eventResponeDp.getEventTitle());

            values.put(Events.EVENT_COLOR, mColorFlight);
            values.put(Events.DTSTART, eventResponeDp.getStartUTC() * 1000L);
            values.put(Events.DTEND, eventResponeDp.getEndUTC() * 1000L);
            mEventDescription.append(SIGN_IN)
                    .append(TimeMcc.convertTimeStampToString(startTime))
                    .append(" " + timeMode + " (").append(TimeMcc.convertTimeStampToString(eventResponeDp.getStartLocal()))
                    .append(" LOCAL)\n");

            for (int i = 1; i < size; i++) {
                EventResponse eventResponse = eventResponses.get(i);

                if (saveRosterIn.equals(arrSaveRosterIn[1])) {
                    startTime.setTimeInMillis(eventResponse.getStartBase() * 1000L);
                    endTime.setTimeInMillis(eventResponse.getEndBase() * 1000L);
                } else {
                    startTime.setTimeInMillis(eventResponse.getStartUTC() * 1000L);
                    endTime.setTimeInMillis(eventResponse.getEndUTC() * 1000L);
                }
                String startTimeStr = TimeMcc.convertTimeStampToString(startTime);
                String endTimeStr = TimeMcc.convertTimeStampToString(endTime);

                mEventDescription.append("\n" + eventResponse.getType());

                mEventDescription.append("\n" + eventResponse.getDeparture() + "     "
                        + startTimeStr + " " + timeMode + " (" + TimeMcc.convertTimeStampToString(eventResponse.getStartLocal()) + " LOCAL)\n");
                mEventDescription.append(eventResponse.getDestination() + "     "
                        + endTimeStr + " " + timeMode + " (" + TimeMcc.convertTimeStampToString(eventResponse.getEndLocal()) + " LOCAL)\n\n");

            }

            // The loop moved endTime, so it is reset to the duty period's end before the sign-out
            // line.
            if (saveRosterIn.equals(arrSaveRosterIn[1])) {
                endTime.setTimeInMillis(eventResponeDp.getEndBase() * 1000L);
            } else {
                endTime.setTimeInMillis(eventResponeDp.getEndUTC() * 1000L);
            }
            mEventDescription.append(SIGN_OUT)
                    .append(TimeMcc.convertTimeStampToString(endTime))
                    .append(" " + timeMode + " (").append(TimeMcc.convertTimeStampToString(eventResponeDp.getEndLocal()))
                    .append(" LOCAL)");

            // footer
            mEventDescription.append("\n\n" + eventResponses.get(eventResponses.size() - 1).getCrew() + "\n\n").append(STR_FOOTNOTE);
            // The crew of the last element, then the footnote, close the description.
            values.put(Events.DESCRIPTION, mEventDescription.toString());
            values.put(Events.CALENDAR_ID, mCalendarId);
            values.put(Events.EVENT_TIMEZONE, UTC);
        }

        return values;
    }

    /**
     * get ContentValue Events Outbound
     *
     * @param eventResponses
     */
    protected ContentValues getEventOutboundEvents(ArrayList<EventResponse> eventResponses) {
        // Short form used when grouping is off and sign-in events are wanted. It is a 5-minute
        // event (300000 ms) starting at the duty period's UTC start, with a title from a resource
        // string. Its text gives sign-in, duty title, duty time and sign-out. Only index 0 is
        // read. Returns null for an empty list.
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        final int DURATION = 300000;

        sdf.setTimeZone(TimeZone.getTimeZone(UTC));
        ContentValues values = new ContentValues();
        StringBuilder mEventDescription = new StringBuilder();

        int size = eventResponses.size();
        if (size == 0) {
            values = null;
        } else {
            EventResponse eventResponeDp = eventResponses.get(0);

            String timeMode;
            String saveRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_display_hours_in", "0");
            String[] arrSaveRosterIn = mActivity.getResources().getStringArray(R.array.pref_display_hours_in_values);
            if (saveRosterIn.equals(arrSaveRosterIn[1])) {
                timeMode = "BASE";
                startTime.setTimeInMillis(eventResponeDp.getStartBase() * 1000L);
            } else {
                timeMode = "UTC";
                startTime.setTimeInMillis(eventResponeDp.getStartUTC() * 1000L);
            }

            values.put(Events.TITLE, mActivity.getResources().getString(R.string.export_sign_in_sign_out));

            values.put(Events.EVENT_COLOR, mColorFlight);
            values.put(Events.DTSTART, eventResponeDp.getStartUTC() * 1000L);
            values.put(Events.DTEND, eventResponeDp.getStartUTC() * 1000L + DURATION);
            mEventDescription.append("Sign-In :\n").append("   " + TimeMcc.convertTimeStampToString(startTime)).append(" " + timeMode + " (").append(
                    TimeMcc.convertTimeStampToString(eventResponeDp.getStartLocal()) + " LOCAL)\n\n");
            mEventDescription.append("Duty :\n").append("   " + eventResponeDp.getEventTitle() + "\n\n");

            // getTotalTime is in seconds, so 34200 s prints as "9:30 hours".
            mEventDescription.append("Duty time: \n").append("   " + convertSecondToHourDuration(eventResponeDp.getTotalTime()) + " hours\n\n");

            //sign out
            if (saveRosterIn.equals(arrSaveRosterIn[1])) {
                endTime.setTimeInMillis(eventResponeDp.getEndBase() * 1000L);
            } else {
                endTime.setTimeInMillis(eventResponeDp.getEndUTC() * 1000L);
            }
            mEventDescription.append("Sign-Out :\n").append("   " + TimeMcc.convertTimeStampToString(endTime)).append(" " + timeMode + " (").append(
                    TimeMcc.convertTimeStampToString(eventResponeDp.getEndLocal()) + " LOCAL)\n\n").append(STR_FOOTNOTE);
            values.put(Events.DESCRIPTION, mEventDescription.toString());
            values.put(Events.CALENDAR_ID, mCalendarId);
            values.put(Events.EVENT_TIMEZONE, UTC);
        }

        return values;
    }

    /**
     * get ContentValues of a separate event
     *
     * @param eventResponse
     */
    protected ContentValues getSeparateEvent(EventResponse eventResponse) {
        // Builds the calendar row for one event according to its duty type. Description times
        // follow the display-hours preference, with local time and the home base added. DTSTART
        // always comes from the UTC start. Timed types end at the UTC end, while all-day events
        // and days off end exactly one day after the start.
        String mEventDescription = "";
        ContentValues values = new ContentValues();
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        Calendar startTimeLocal = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        Calendar endTimeLocal = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(TimeZone.getTimeZone(UTC));

        String saveRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_display_hours_in", "0");
        String timeMode;
        if (saveRosterIn.equals(mActivity.getResources().getStringArray(R.array.pref_display_hours_in_values)[1])) {
            timeMode = "BASE";
            startTime.setTimeInMillis(eventResponse.getStartBase() * 1000L);
            endTime.setTimeInMillis(eventResponse.getEndBase() * 1000L);
        } else {
            timeMode = "UTC";
            startTime.setTimeInMillis(eventResponse.getStartUTC() * 1000L);
            endTime.setTimeInMillis(eventResponse.getEndUTC() * 1000L);
        }

        switch (eventResponse.getDutyType()) {
            case DutyType.FLIGHT: // flight
                // When grouping is on, a flight gets no title, color or flight text here.
                if (!mIsGroupEvent) {
                    // A title with a colon is split. The text after the first colon becomes the
                    // title and the text before it the first description line, so "ABC:DEF" gives
                    // title "DEF" and first line "ABC". With no colon, or a colon at index 0, no
                    // title is set.
                    int indexColon = eventResponse.getEventTitle().indexOf(":");
                    if (indexColon > 0) {
                        values.put(Events.TITLE, eventResponse.getEventTitle().substring(indexColon + 1));
                    }

                    values.put(Events.EVENT_COLOR, mColorFlight);
                    String startTimeStr = TimeMcc.convertTimeStampToString(startTime);
                    String endTimeStr = TimeMcc.convertTimeStampToString(endTime);
                    startTimeLocal.setTimeInMillis(eventResponse.getStartLocal() * 1000L);
                    endTimeLocal.setTimeInMillis(eventResponse.getEndLocal() * 1000L);

                    if (indexColon > 0) {
                        mEventDescription += eventResponse.getEventTitle().substring(0, indexColon)
                                + "\n";
                    }

                    mEventDescription += START
                            + startTimeStr
                            + " "
                            + timeMode
                            + " ("
                            + TimeMcc.convertTimeStampToString(startTimeLocal)
                            + " LOCAL - "
                            + mHomeBaseTime
                            + ")\n"
                            + END
                            + endTimeStr
                            + " "
                            + timeMode
                            + " ("
                            + TimeMcc.convertTimeStampToString(endTimeLocal)
                            + " LOCAL - " + mHomeBaseTime + ")\n";
                    mEventDescription += "\n\n" + eventResponse.getCrew();
                }

                break;
            case DutyType.SIMULATOR: // simulator
                values.put(Events.TITLE, "Simulator");

                values.put(Events.EVENT_COLOR, mColorSim);
                String startTimeStr = TimeMcc.convertTimeStampToString(startTime);
                String endTimeStr = TimeMcc.convertTimeStampToString(endTime);
                startTimeLocal.setTimeInMillis(eventResponse.getStartLocal() * 1000L);
                endTimeLocal.setTimeInMillis(eventResponse.getEndLocal() * 1000L);

                mEventDescription = START
                        + startTimeStr
                        + " "
                        + timeMode
                        + " ("
                        + TimeMcc.convertTimeStampToString(startTimeLocal)
                        + " LOCAL - " + mHomeBaseTime + ")\n" + END
                        + endTimeStr
                        + " "
                        + timeMode
                        + " ("
                        + TimeMcc.convertTimeStampToString(endTimeLocal)
                        + " LOCAL - " + mHomeBaseTime + ")\n";

                if (!TextUtils.isEmpty(eventResponse.getCrew())) {
                    mEventDescription += "\n\n" + eventResponse.getCrew();
                }
                break;
            case DutyType.OTHER: // other
                startTimeStr = TimeMcc.convertTimeStampToString(startTime);
                endTimeStr = TimeMcc.convertTimeStampToString(endTime);
                startTimeLocal.setTimeInMillis(eventResponse.getStartLocal() * 1000L);
                endTimeLocal.setTimeInMillis(eventResponse.getEndLocal() * 1000L);

                values.put(Events.TITLE, eventResponse.getType());
                values.put(Events.EVENT_COLOR, mColorOther);
                mEventDescription = START
                        + startTimeStr
                        + " "
                        + timeMode
                        + " ("
                        + TimeMcc.convertTimeStampToString(startTimeLocal)
                        + " LOCAL - " + mHomeBaseTime + ")\n" + END
                        + endTimeStr
                        + " "
                        + timeMode
                        + " ("
                        + TimeMcc.convertTimeStampToString(endTimeLocal)
                        + " LOCAL - " + mHomeBaseTime + ")";
                break;
            case DutyType.ALL_DAY_EVENT: // all day
                values.put(Events.TITLE, eventResponse.getType());
                values.put(Events.ALL_DAY, true);
                values.put(Events.EVENT_COLOR, mColorAllDay);
                break;
            case DutyType.ALL_DAY_OFF: // off
                // A day off gets a title and the all-day flag only when days off are exported;
                // otherwise calculateEventsInfo does not export it at all.
                if (mIsExportOffDay) {
                    values.put(Events.TITLE, eventResponse.getType());
                    values.put(Events.ALL_DAY, true);
                    values.put(Events.EVENT_COLOR, mColorOff);
                }
                break;
            case DutyType.HOTEL: // hotel
                values.put(Events.TITLE, eventResponse.getType());
                values.put(Events.ALL_DAY, true);
                values.put(Events.EVENT_COLOR, mColorHotel);
                break;
        }

        mEventDescription += "\n\n" + STR_FOOTNOTE;
        values.put(Events.DESCRIPTION, mEventDescription);
        startTime.setTimeInMillis(eventResponse.getStartUTC() * 1000L);
        endTime.setTimeInMillis(eventResponse.getEndUTC() * 1000L);
        values.put(Events.DTSTART, startTime.getTimeInMillis());

        // For example, an all-day event starting at 0 s gets DTEND 86400000 ms, one day after
        // DTSTART. Hotel rows take the UTC end as DTEND.
        switch (eventResponse.getDutyType()) {
            case DutyType.FLIGHT:
            case DutyType.SIMULATOR:
            case DutyType.OTHER:
            case DutyType.HOTEL:
                values.put(Events.DTEND, endTime.getTimeInMillis());
                break;
            case DutyType.ALL_DAY_EVENT:
            case DutyType.ALL_DAY_OFF:
                startTime.add(Calendar.DAY_OF_MONTH, 1);
                values.put(Events.DTEND, startTime.getTimeInMillis());
                break;

        }

        values.put(Events.CALENDAR_ID, mCalendarId);
        // Every row uses UTC as its event time zone, matching the UTC instants set above.
        values.put(Events.EVENT_TIMEZONE, UTC);

        return values;
    }

    /**
     * is small spacing
     *
     * @param prevEvent
     * @param thisEvent
     */
    protected boolean isSmallSpacing(EventResponse prevEvent, EventResponse thisEvent) {
        // True only for a positive gap below 4 hours (14400 s). For example, if the previous event
        // ends at 36000 s, a start at 43000 s (gap 7000 s) is true and a start at 51000 s (gap
        // 15000 s) is false. Touching or overlapping events give false.
        if ((thisEvent.getStartUTC() > prevEvent.getEndUTC())
                && ((thisEvent.getStartUTC() - prevEvent.getEndUTC()) < 4 * 60 * 60)) {
            return true;
        }
        return false;
    }

    /**
     * can download: licensed or fewer than MAX_RECORD events stored
     */
    protected boolean isDownloadHtml() {
        // check licence
        if (LicenseUtils.checkLicense(mActivity)) {
            return true;
        }

        // mOldEventInDb comes from initValue, so this check must run after it.
        if (mOldEventInDb < MAX_RECORD) {
            // less than 20 records
            return true;
        } else {
            // more than 20 records
            return false;
        }
    }

    /**
     * adjust List EventResponse
     *
     * @param mEventResponse
     * @param labDateNow
     */
    private ArrayList<EventResponse> adjustListEventResponse(ArrayList<EventResponse> mEventResponse, String labDateNow) {
        // Drops events that start before labDateNow, then any flights now at the head, then
        // duplicates by event ID. Only the leading run of early events is removed, so the list is
        // expected sorted by start. labDateNow is parsed in the device's default zone. On a parse
        // failure the list comes back unfiltered and not deduplicated.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        sdf2.setTimeZone(TimeZone.getTimeZone(UTC));

        int timStampLabNow;
        try {
            cal.setTime(sdf1.parse(labDateNow));
            // Seconds since the epoch, the same unit as getStartUTC, cast to int.
            timStampLabNow = (int) (cal.getTimeInMillis() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return mEventResponse;
        }

        int i = 0;
        // i stays 0, so the first element is removed until one starts on or after the cut-off or
        // the list is empty.
        while ((mEventResponse.size() > 0) && (mEventResponse.get(i).getStartUTC() < timStampLabNow)) {
            mEventResponse.remove(i);
            i--;
            i++;
        }

        // remove FlightEvent at Top
        if ((mEventResponse.size() > 0) && (mEventResponse.get(0).getDutyType() == DutyType.FLIGHT)) {
            int j = 0;
            while ((mEventResponse.size() > 0) && (mEventResponse.get(j).getDutyType() == DutyType.FLIGHT)) {
                mEventResponse.remove(j);
                j--;
                j++;
            }
        }

        // remove duplicate events
        ArrayList<EventResponse> mEventDuplicate = removeDuplicateEvent(mEventResponse);

        return mEventDuplicate;
    }

    /**
     * remove duplicate Event ID
     *
     * @param mEv
     */
    private ArrayList<EventResponse> removeDuplicateEvent(ArrayList<EventResponse> mEv) {
        // Keeps the first event for each ID, in order, and drops events with a null or empty ID.
        // For example, IDs a, b, a, "" give a, b. The ID lookup is linear, so the cost grows with
        // the square of the list size.
        ArrayList<String> mEventResID = new ArrayList<String>();
        ArrayList<EventResponse> mEventReturn = new ArrayList<EventResponse>();
        int size = mEv.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                EventResponse event = mEv.get(i);
                String eventID = event.getEventID();
                if (!TextUtils.isEmpty(eventID)) {
                    if (!mEventResID.contains(eventID)) {
                        mEventResID.add(eventID);
                        mEventReturn.add(event);
                    }
                }
            }
        }
        return mEventReturn;
    }

    /**
     * convert JsonElement to EventResponse
     *
     * @param eventResponses
     */
    private ArrayList<EventResponse> convertToEventResponse(ArrayList<EventResponse> eventResponses, JsonArray arrObjectEvents) {
        // Appends one EventResponse per JSON object to the given list and returns that same list.
        // With a null list nothing is added and null is returned.
        int size = arrObjectEvents.size();
        if (eventResponses != null) {
            for (int i = 0; i < size; i++) {
                eventResponses.add(new EventResponse(arrObjectEvents.get(i).getAsJsonObject()));
            }
        }

        return eventResponses;
    }

    /**
     * createEventDpCalendar
     *
     * @param eventResponses
     */
    @TargetApi(14)
    private void createEventDpCalendar(ArrayList<EventResponse> eventResponses, int runner, boolean isGroupEvent, boolean isSignInOut) {
        // Writes the open group as one event: the grouped form when isGroupEvent is set, otherwise
        // the short sign-in form when isSignInOut is set, otherwise nothing. The list is cleared
        // in every case, and because the caller holds the same list, it starts an empty group.
        ContentResolver cr = mActivity.getContentResolver();
        ContentValues values;
        Uri uri = null;
        if (isGroupEvent) {
            values = getEventSingleFdp(eventResponses);
            uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        } else if (isSignInOut) {
            values = getEventOutboundEvents(eventResponses);
            uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        }
        if (uri != null) {
            // The first of the group, the duty period, gets the new calendar id.
            eventResponses.get(0).setCalendarId(uri.getLastPathSegment());
        }
        eventResponses.clear();
    }

    /**
     * Insert events to calendar Table
     */
    @TargetApi(14)
    private void insertEventsToGoogleCalendar() {
        // Posts the export step, then exports only if the chosen calendar id exists in Calendars.
        // In that case every event goes through calculateEventsInfo, and the group still open at
        // the end is written afterwards, always in the grouped form whatever the sign-in setting.
        ContentResolver cr = mActivity.getContentResolver();

        publishProgress(PROGRESS_INSERT_TO_OS_CALENDAR);

        ContentValues values;
        // mCalendarId is read again from preferences, so the rows go to the current default
        // calendar.
        mCalendarId = Integer.parseInt(sharedPref.getString("pref_default_calendar", "1"));
        Cursor calendarCur = cr.query(Calendars.CONTENT_URI, new String[]{CalendarContract.Events._ID}, "(" + Calendars._ID + " = ?)", new String[]{String.valueOf(mCalendarId)}, null);
        if (calendarCur != null && calendarCur.getCount() != 0) {

            // create List EventResponse calculate Group
            ArrayList<EventResponse> eventResponseCurs = new ArrayList<EventResponse>();
            int size = mEventResponse.size();

            for (int i = 0; i < size; i++) {
                Log.d("stt", "" + i);
                eventResponseCurs = calculateEventsInfo(mEventResponse.get(i), eventResponseCurs, i);
            }

            // when group flights and ArrayList have elements
            if (!eventResponseCurs.isEmpty()) {
                values = getEventSingleFdp(eventResponseCurs);
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri != null) {
                    // update Calendar id to Object and Database: the open group's duty period
                    eventResponseCurs.get(0).setCalendarId(uri.getLastPathSegment());
                } else {
                    calendarCur.close();
                    return;
                }
            }
            calendarCur.close();
        } else if (calendarCur != null) {
            calendarCur.close();
        }
    }

    /**
     * Insert reminders to ContentProvider
     */
    @TargetApi(14)
    private void insertRemindersToGoogleCalendar() {
        // Adds one alert reminder, mAlert minutes ahead, for each exported event whose type is not
        // flight, all-day event, day off or hotel, which leaves duty period, simulator and other.
        // The same ContentValues is reused, and only EVENT_ID changes from one insert to the next.
        ContentResolver cr = mActivity.getContentResolver();
        ContentValues values = new ContentValues();
        if (mAlert != (-1)) {
            values.put(CalendarContract.Reminders.MINUTES, mAlert);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            // create List EventResponse calculate Groups
            int typeEvent;
            for (EventResponse eventResponse : mEventResponse) {
                typeEvent = eventResponse.getDutyType();
                if ((eventResponse.getCalendarId() != null) && (typeEvent != DutyType.FLIGHT)
                        && (typeEvent != DutyType.ALL_DAY_EVENT) && (typeEvent != DutyType.ALL_DAY_OFF)
                        && (typeEvent != DutyType.HOTEL)) {
                    values.put(CalendarContract.Reminders.EVENT_ID,
                            Integer.parseInt(eventResponse.getCalendarId()));
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
                }
            }
        }
    }

    /**
     * compare old totals vs new totals in all days
     *
     * @param mOldTotals
     */
    private void compareChanges(LinkedHashMap<String, Integer> mOldTotals) {
        // Compares per-date totals from before and after the write. Dates in the old map whose
        // total changed or is gone are formatted with SYNC_LOG_FORMAT and added to mDateChanges,
        // and dates found only in the new map are not reported. A key that fails to parse is
        // skipped.
        String key;
        String value;

        LinkedHashMap<String, Integer> mNewTotals = mEventsDataAccess.getTotalsByDate();

        Iterator<?> iterator = mOldTotals.keySet().iterator();
        while (iterator.hasNext()) {
            key = iterator.next().toString();

            if (!mOldTotals.get(key).equals(mNewTotals.get(key))) {

                // log changes
                try {
                    value = DateFormat.SYNC_LOG_FORMAT.format(DateFormat.DB_DATE_FORMAT.parse(key));
                    mDateChanges.add(value);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Delete Data old
     */
    private void purgeOldData() {
        // The cut-off is today minus mPurgeData calendar months in UTC, formatted with
        // DB_DATE_FORMAT. A value of 0 passes today's date.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        cal.add(Calendar.MONTH, -mPurgeData);
        mEventsDataAccess.deleteEventsOlderThan(DateFormat.DB_DATE_FORMAT.format(cal.getTime()));
    }

    /**
     * Get Airline
     *
     * @return airline
     */
    private Company getAirline() {
        // Reads the company for pref_company again, and returns null if the lookup throws.
        CompanyDataAccess airlineDataAccess = new CompanyDataAccess(mActivity);
        Company mCompany = null;
        try {
            mCompany = airlineDataAccess.getCompanyByID(StorageUtils.getStringFromSharedPref(mActivity, "pref_company"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mCompany;
    }

    /**
     * calculate time Zone name
     */
    private void calculateTimeZone() {
        // Sends UTC unless the download-in preference picks base time and the airline's controller
        // is one particular value. In that case the zone of the home base airfield is looked up by
        // its ICAO or IATA code.
        boolean baseTimeModeDownload = getBaseTimeModeDownload();
        mTimeZoneName = UTC;
        if (baseTimeModeDownload) {
            if ("AIMS".equals(mAirline.getController())) {
                String sharePrefValue = StorageUtils.getStringFromSharedPref(mActivity, "pref_home_base_airfield");
                AirfieldDataAccess airfieldDataAccess = new AirfieldDataAccess(mActivity);
                mTimeZoneName = airfieldDataAccess.getTimeZoneNameByIcaoIata(sharePrefValue);
            }
        }
    }

    /**
     * is base mode Download
     */
    private boolean getBaseTimeModeDownload() {
        // True when pref_download_roster_in equals entry 1 of its values array. The default "0" is
        // compared like any other value.
        boolean baseModeDownload;
        String downloadRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_download_roster_in", "0");
        String[] arrSaveRosterIn = mActivity.getResources().getStringArray(R.array.pref_download_roster_in_values);
        baseModeDownload = downloadRosterIn.equals(arrSaveRosterIn[1]);
        return baseModeDownload;
    }

    /**
     * convert second to hourDuration
     *
     * @param numberSecond
     */
    private String convertSecondToHourDuration(int numberSecond) {
        // Hours are unpadded, minutes are two digits and seconds are dropped. For example, 3725 s
        // gives "1:02" and 5400 s gives "1:30".
        int hour = numberSecond / 3600;
        int minute = numberSecond % 3600 / 60;
        return (hour + ":" + String.format(Locale.US, "%02d", minute));

    }

    /**
     * get TimeStamp Start Of Day
     *
     * @param timeStamp
     */
    private long getTimeStampStartOfDay(String timeStamp) {
        // Clones the shared DB_DATE_FORMAT before setting its zone, so the shared formatter keeps
        // its own zone. Returns the milliseconds at the UTC start of the parsed date, or the
        // current time when parsing fails.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
        sdf.setTimeZone(TimeZone.getTimeZone(UTC));
        try {
            calendar.setTime(sdf.parse(timeStamp));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    /**
     * get TimeStamp End Of Day
     *
     * @param timeStamp
     */
    private long getTimeStampEndOfDay(int timeStamp) {
        // Takes seconds and returns the milliseconds of the next UTC midnight. For example, 90000
        // s, which is 01:00 on day 2, is cut to 86400 s and moved one day on to 172800000 ms. The
        // multiplication is done in long, so large int values do not overflow.
        Calendar zuluStartTime = Calendar.getInstance(TimeZone.getTimeZone(UTC));
        zuluStartTime.setTimeInMillis(timeStamp * 1000L);
        zuluStartTime.set(Calendar.HOUR_OF_DAY, 0);
        zuluStartTime.set(Calendar.MINUTE, 0);
        zuluStartTime.set(Calendar.SECOND, 0);
        zuluStartTime.set(Calendar.MILLISECOND, 0);
        zuluStartTime.add(Calendar.DAY_OF_MONTH, 1);
        return zuluStartTime.getTimeInMillis();
    }

    /**
     * Fetch step supplied by each subclass, called only after every check in downloadRoster has
     * passed. The parse stage starts when PROGRESS_DOWNLOAD_SUCCESS is posted.
     */
    protected abstract void doDownloadBackground();

    /**
     * The three blocks are read in parseRoster. An empty first block ends the run with HTML_EMPTY,
     * and an empty later block is skipped.
     */
    protected abstract String getHtml1Blog1();

    protected abstract String getHtml1Blog2();

    protected abstract String getHtml1Blog3();

    /**
     * Called after each block's events arrive, in block order. The returned String is not used in
     * this class.
     */
    protected abstract String saveHtmlToExteralStorage();

    protected abstract String saveHtml2ToExteralStorage();

    protected abstract String saveHtml3ToExteralStorage();

    /**
     * Runs checkStatus off the main thread with the cloud status in the first parameter and the
     * block index in the second, then posts the result as an end code from onPostExecute. If the
     * probe throws, the result stays 0.
     */
    class PingTask extends AsyncTask<Integer, String, Integer> {
        int index;

        @Override
        protected Integer doInBackground(Integer... status) {
            int ret = 0;
            index = status[1];
            try {
                ret = checkStatus(status[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer params) {
            super.onPostExecute(params);
            endDownload(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
