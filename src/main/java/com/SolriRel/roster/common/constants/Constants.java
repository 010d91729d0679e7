/*
 * Gathers the values the roster app shares: storage directory fragments, preference keys, web form
 * field names, email texts, remote URLs paired with local filenames, and short carrier codes. The
 * class has no methods and no instance state, and callers read the static fields directly. Most
 * fields are static final compile-time constants, which javac inlines into each class that reads
 * them, so a changed value takes effect only once those readers are recompiled. Ten fields are
 * plain statics instead, such as TIME_OUT, PLATFORM and EXPIRE; they are read live, and any class
 * can reassign them.
 */
package com.SolriRel.roster.common.constants;

/**
 * Covers every field in the class, so tools that honour this annotation report no unused-member
 * warning for any of them.
 */
@SuppressWarnings("unused")
public class Constants {

	// Login type
	public static final String TRUSTED = "trusted";
	/**
	 * Not final, so it is not inlined: any class may assign a new value, and every later reader
	 * then sees that value. The unit is not fixed here.
	 */
	public static int TIME_OUT = 30000;
	/**
	 * Set 15000 above TIME_OUT, which is 1.5 times its 30000, and it is mutable in the same way.
	 */
	public static int TIME_OUT_EASY_JET = 45000;

	// File paths
	public static final String DIR_USER = "/user";
	/**
	 * Concatenated with DIR_USER at compile time, so it evaluates to "/user/profileImage" and
	 * follows any change to DIR_USER.
	 */
	public static final String DIR_USER_PROFILE_PICTURE = DIR_USER + "/profileImage";
	/**
	 * The leading "/.." steps up one directory from whatever base path this is appended to, so the
	 * result is a sibling of that base, not a child of it.
	 */
	public static final String DIR_SHARED_PREFS = "/../shared_prefs";
	public static final String DIR_CERT = "/cert";  // used to store certificates
	public static final String DIR_HTML = "/html";  // used to store html files

    /**
     * A list name rather than a path, so unlike the DIR_ values around it there is no leading
     * slash.
     */
    public static final String LIST_ROSTER_CODES = "RosterCodes";
	/**
	 * DIR_CSS, DIR_IMG and DIR_CUSTOM all extend DIR_HTML, giving "/html/css", "/html/img" and
	 * "/html/custom"; changing DIR_HTML moves all three together.
	 */
	public static final String DIR_CSS = DIR_HTML + "/css";
	public static final String DIR_IMG = DIR_HTML + "/img";
	public static final String DIR_CUSTOM = DIR_HTML + "/custom";
	public static final String DIR_WEATHER = "/weather";  // used to store weather icon after download

	public static final String LOC = "loc";  // shared, dynamic html
	/**
	 * Field names here differ from the text they hold, for example SET_MIN holds "tzoffsetmin" and
	 * LOCATE_DATE holds "localdate", so search by value when tracing where a key is used.
	 */
	public static final String LOCATE_DATE = "localdate";
	public static final String LANG_SWITCHER = "langswitcher";
    /**
     * Same text as AIMS_CREW_ID and AIMS_CREW_PASSWORD further down. They are separate fields, so
     * changing one pair leaves the other as it was.
     */
    public static final String ID = "Id";
    public static final String PASS = "Pass";
	public static final String SET_MIN = "tzoffsetmin";
	public static final String LANG_CHAR = "langchar";
	/**
	 * Unlike the other DIR_ values, this has a trailing slash, so a filename appends directly:
	 * DIR_DOCPDF + USER_GUIDE_FILENAME gives "/docpdf/mccRosterUserGuide.pdf".
	 */
	public static final String DIR_DOCPDF = "/docpdf/"; //  used to store documentations
	/**
	 * Android's URL prefix for files packaged in the app's assets folder, usable only where such
	 * URLs are resolved, such as a WebView load.
	 */
	public static final String DIR_ASSEST = "file:///android_asset/"; // default html in assets
	public static final String SECURE = "secure";
	public static final String TRANSL_FORM = "translform";
	public static final String UI_TRANSLATION = "ui_translation";  // user interface translation
	public static final String LOGIN = "login";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String OVER_PASS = "overpass";
	public static final String TERM_OF_USE_FILE = "TermsofUse.htm";
	public static final String VERIFY_USER = "verifyedUser";
	public static final String REGISTERED_USER = "registeredUser";

	public static final String SETTINGS_FILENAME = "settings.xml";
	/**
	 * The value repeats the field's own name. It is a different key from KEY_PREF_FIRST_LAUCH_APP,
	 * which holds "pref_first_lauch".
	 */
	public static final String FIRST_LAUCH = "FIRST_LAUCH";
	/**
	 * Differs from USERNAME only by the underscore, "user_name" against "username", so the two are
	 * distinct keys and not interchangeable.
	 */
	public static final String USER_NAME = "user_name";
	/**
	 * The function codes are strings "1", "2" and "0", not ints, so compare them with equals
	 * rather than ==.
	 */
	public static final String FUNCTION_FLIGHT = "1";
	public static final String FUNCTION_CABIN = "2";
	public static final String FUNCTION_OTHER = "0";
	public static final String ACCOUNT_TYPE = "AccoutnType";
	public static final String LAST_VIEW_HTML = "last_view_html";

	public static final String USE_TEST_ACCOUNT = "use_test_account";
	public static final String TEST_FLIGHT_TOKEN = "YOUR_TESTFLIGHT_TOKEN";
	public static final String GULF_AIR = "GFA";

	// ROAM test
	public static final String ROAM_TEST_COOKIES = "uRoamTestCookie";

	public static final String VALID_UNTIL = "1/3/2016";
	public static final String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";
    public static final String DEFAULT_USER_ID = "1000007";
	public static final String DEFAULT_EMAIL = "test.user@helpdesk.example";
	public static final String STR_EMPTY= "";
	public static final String STR_SPACE= " ";

	// British Airways
	public static final String CODE_BRITISH_CREWLINK = "BAWC";
	/**
	 * A prefix of the four-letter code on the line above, so a startsWith or contains test for
	 * this code also matches that one; equals keeps the two apart.
	 */
	public static final String CODE_BRITISH_EMAESTRO = "BAW";

	/**
	 * Ends with a slash so a page name can be appended directly. The next link is a complete page
	 * address with no trailing slash.
	 */
	public static final String BRITISH_BASELINK_FLIGHT_CREW = "https://crew.airline-a.example/statements/";
	public static final String BRITISH_BASELINK_CABBIN_CREW = "https://crew.airline-a.example/ccroster/displayroster.do";

	/**
	 * Holds a key name, "sessContentType", not a MIME type value.
	 */
	public static final String CONTENT_TYPE = "sessContentType";
	// loginType
	public static final String LOGIN_TYPE = "login_type";

	/**
	 * Joins the slash-less directory constants to names, e.g. DIR_HTML + SLASH + TERM_OF_USE_FILE
	 * gives "/html/TermsofUse.htm".
	 */
	public static final String SLASH = "/";
	
	public static final String USER_GUIDE_CHECK_URL = "http://www.vendor.example/docpdf/mccRosterUserGuide.txt";
	public static final String USER_GUIDE_URL = "http://www.vendor.example/docpdf/mccRosterUserGuide.pdf";

	/**
	 * Each FILENAME constant in this group equals the last path segment of the matching URL
	 * constant, so a downloaded file can be stored under the name its URL ends with.
	 */
	public static final String USER_GUIDE_CHECK_FILENAME = "mccRosterUserGuide.txt";
	public static final String USER_GUIDE_FILENAME = "mccRosterUserGuide.pdf";
	
	public static final String TERMS_AND_CONDITIONS_URL = "http://www.vendor.example/disclaimer.html";
	public static final String TERMS_AND_CONDITIONS_FILENAME = "disclaimer.html";
	
	public static final String NOTIFICATION_URL = "http://www.vendor.example/docpdf/mccRosterNotification.txt";
	public static final String NOTIFICATION_FILENAME = "mccRosterNotification.txt";

    public static final String REPOSITORY = "repository";
    public static final String FORMDIR = "formdir";
    public static final String FORCEDOWNLEVEL = "forcedownlevel";
    /**
     * Unlike the other filename constants, it carries no extension.
     */
    public static final String COMPANY_LIST_FILE = "CompanyList";
	/**
     * Initial values for HttpPost's variables
     */
    public static final String X_PARAM = "x";
    /**
     * Note the case: X_PARAM is lowercase "x" and this is uppercase "Y", and request parameter
     * names are matched as exact strings.
     */
    public static final String Y_PARAM = "Y";

    /**
     * Settings for ROSTER analyser
     */
    public static final String PRINT_EMAIL_TYPE_PDF = "PDF";
    public static final String PRINT_EMAIL_TYPE_HTML = "HTML";
    /**
     * Has no trailing space, so a suffix needs a separator: PRINT_PDF_TIMESTAMP + STR_SPACE + UTC
     * gives "All time are UTC".
     */
    public static final String PRINT_PDF_TIMESTAMP = "All time are";
    /**
     * Two distinct mode tokens, one for building a preview and one for building and sending.
     * Compare them with equals.
     */
    public static final String PRINT_CREATE_PREVIEW = "CREATE_PREVIEW";
    public static final String PRINT_CREATE_SEND = "CREATE_SEND";

    /**
     * Mailing configurations for bug report
     */
    public static final String EMAIL_HELPDESK_SUBJECT = "mccROSTER - Question";
    /**
     * Each BODY label ends with ": ", so a value appends directly: EMAIL_HELPDESK_BODY_TIME_ZONE +
     * UTC gives "Time Zone: UTC".
     */
    public static final String EMAIL_HELPDESK_SUBJECT_TERM_OF_USE = "mccROSTER - Terms Of Use";
    public static final String EMAIL_HELPDESK_BODY_AIRLINE = "Airline: ";
    public static final String EMAIL_HELPDESK_BODY_DEVICE = "Device: ";
    public static final String EMAIL_HELPDESK_BODY_PROXY = "Proxy: ";
    public static final String EMAIL_HELPDESK_BODY_NETWORK = "Network: ";
    public static final String EMAIL_HELPDESK_BODY_TIME_ZONE = "Time Zone: ";
	public static final String EMAIL_HELPDESK_BODY_APP_VERSION = "App version: ";

    public static final String EMAIL_HELPDESK_ROSTER_CODE = "mccRoster - Roster Codes";


    /**
     * Email format for send Roster by mail
     */
    public static final String EMAIL_ROSTER_SUBJECT = "my ROSTER - ";
    /**
     * The subject above ends with " - ", so a suffix appends directly after the dash and its
     * trailing space.
     */
    public static final String EMAIL_ROSTER_BODY = "Generated by mccROSTER.net";

    /**
     * Email format for send Sync log by mail
     */
    public static final String EMAIL_SYNC_LOG_SUBJECT = "mccROSTER – Sync Log";

    public static final String EMAIL_REPORT_TO = "support@helpdesk.example";
    public static final String EMAIL_REPORT_SUBJECT = "[mccROSTER] Report a problem in Android application";
    public static final String EMAIL_REPORT_BODY = "";
	/**
	 * Like EMAIL_SYNC_LOG_SUBJECT, it contains a non-ASCII dash where other subjects use a plain
	 * hyphen, so the source file's encoding must keep that character intact.
	 */
	public static final String EMAIL_MCCCLOUD_SUBJECT = "mccROSTER – mccCloud ERROR";

    /**
     * The carrier codes below are mostly three uppercase letters, with no two sharing a value.
     * Three entries break that form: one is four letters ("EZYA"), one holds "HH-Int", and one
     * holds "passwd", which is a field name and not a code.
     */
    public static final String AEGEAN_AIRLINE = "AEE";
    public static final String ETIHAD = "ETD";
    public static final String ATLANTIC_AIRWAY = "FLI";
    public static final String THOMSON = "TOM";
    public static final String DANCOPTER = "DOP";
    public static final String FLY_BE = "BEE";
    public static final String FLY_BE_FINLAND = "FCM";
    public static final String HORIZON_AIR = "QXE";
    public static final String JETSTAR_AUSTRALIA = "JST";
    public static final String CODE_AIRLINE_TNT = "TNT";
    public static final String CODE_AIRLINE_HIFLY_PORTUGAL = "HFY";
    public static final String JETAIRFLY = "JAF";
    public static final String QATAR = "QTR";
    public static final String RYANAIR = "RYR";
    public static final String AZUL_BRAZILIAN = "AZU";
    public static final String CODE_AIRLINE_EMIRATE = "UAE";
    public static final String JET_TIME = "JTG";
    public static final String TAROM = "ROT";
    public static final String WEST_ATLANTIC = "SWN";
    public static final String WEST_JET_ENCORE = "WEN";
    public static final String WIZZ_AIR = "WZZ";
    public static final String NEXTJET = "NTJ";
    public static final String SUNWING = "SWG";
    public static final String CODE_AIRLINE_WIDEROE = "WIF";
    public static final String AIR_BERLIN = "BER";
    public static final String ARKEFLY = "TFL";
    public static final String TRAVEL_SERVICE = "TVS";
    public static final String AIR_ASIA = "AXM";
    public static final String SMALL_PLANET = "LLC";
    public static final String EURO_ATLANTIC = "MMZ";
    public static final String COPA_AIRLINE = "CMP";
    public static final String ARKIRA_ISRAELI = "AIZ";
    public static final String ATLAS_AIR = "GTI";
    public static final String AER_LINGUS = "EIN";
    public static final String SCOOT = "SCO";
    public static final String OLYMPIC_AIR = "OAL";
    public static final String EASY_JET_ANAP = "EZY";
    /**
     * Extends the three-letter code above it by one letter, so a prefix test for that code also
     * matches this one.
     */
    public static final String EASY_JET = "EZYA";
    public static final String AIR_LINGUS_PASS = "passwd";
    public static final String HAMBURG = "HH-Int";
    public static final String HAPAG_LLOYD = "HLX";
    public static final String IBERIA_EXPRESS = "IBS";
    public static final String BEL_AIR = "BHP";
    public static final String BMI_REGIONAL = "BMR";
    public static final String PRIVATE_AIR = "PTI";
    public static final String FLY_DUBAI = "FDB";
    public static final String DANIS_AIR_TRANSPORT = "DTR";
    public static final String AIR_TRANSAT = "TSC";
    public static final String AIR_ASTANA = "KZR";
    /**
     * Every KEY_PREF_ value starts with "pref_", as do KEY_NEW_REGISTER_USER and PREF_COMPANY
     * below, which keeps them together in one preference namespace.
     */
    public static final String KEY_PREF_CALENDAR_FORMAT = "pref_calendar_format";
    public static final String KEY_PREF_OUTPUT_FORMAT = "pref_output_format";
    public static final String KEY_PREF_START_DATE = "pref_start_date";
    public static final String KEY_PREF_END_DATE = "pref_end_date";
    public static final String KEY_PREF_PAPER_SIZE = "pref_paper_size";
    public static final String KEY_PREF_FIRST_LAUCH_APP = "pref_first_lauch";
    public static final String KEY_PREF_SELECTED_AIRFIELD = "pref_selected_airfield";
    public static final String KEY_PREF_USER_GUIDE_VERSION = "pref_user_guide_version";
	public static final String CALENDAR_SIMULATOR = "Simulator";

    /**
     * The login link uses the www host, while the web, portal and cabin-roster links omit it. An
     * HTTP client treats these as distinct hosts, so host-only cookies from one are not sent to
     * the other.
     */
    public static final String CREW_DOCK_URL_LOGIN = "https://www.crew-portal.example/pport/web/Login";
    public static final String CREW_DOCK_URL_WEB = "https://crew-portal.example/pport/web";


    public static final String CREW_DOCK_URL = "http://www.crew-portal.example/";
	public static final String MCC_CLOUD_URL = "http://www.cloud.example/mccroster/";
	public static final String MCCPILOTLOG_URL = "http://www.vendor.example";
    /**
     * Already percent-encoded (%20 for the space), so it must not be URL-encoded again, or % would
     * become %2520.
     */
    public static final String CREW_DOCK_URL_PORTAL = "https://crew-portal.example/pport/web/Portal/Cabin%20Crew";
    public static final String CREW_DOCK_URL_ROSTER = "https://www.crew-portal.example/pport/web/Portal/Pilot/Personal/Rosters";
    public static final String CREW_DOCK_URL_ROSTER_CABIN_CREW = "https://crew-portal.example/pport/web/Portal/Cabin%20Crew/Operational/Roster";

    // HLX OpsMane URL shared variables
    public static final String CURL = "curl";
    public static final String LOG_ON_FORM = "mrhlogonform";
	public static final boolean IS_OPSMAN_SUPPORT = true;

	// HLX OpsMane URL shared variables
	public static final String OPSMAN_URL_LOGIN = "http://intranet.airline-b.example";
	/**
	 * Its query string is already percent-encoded. Pass it unchanged, because encoding it again
	 * turns each % into %25 and alters the request.
	 */
	public static final String OPSMAN_URL_AUTH = "https://auth.airline-c.example/ldap.login/index.asp?org=http%3A%2F%2Fintranet%2Eairline-b%2Eexample%2Fauthsrv%2Elogin%2Flogin%2Easp%3Forg%3D%252Fawca%252Ffg%252Easp%253Fid%253Dbqpu";
	public static final String OPSMAN_URL_PORTAL = "https://intranet.airline-b.example/ca/c/hz/";
	public static final String OPSMAN_URL_THOMSON_LOGIN = "https://crewportal.airline-d.example/tom/auth/vb-auth.htm";
	/**
	 * OPSMAN_US through OPSMAN_SUBMIT hold parameter names only; none of them carries a value.
	 */
	public static final String OPSMAN_US = "us";
	public static final String OPSMAN_PW = "pw";
	public static final String OPSMAN_ORG = "org";
	public static final String OPSMAN_OU = "ou";
	public static final String OPSMAN_SUBMIT = "submit";


	// Crew Dock OpsMane URL shared variables
	public static final String CREW_DOCK_ACC_RETURN_URL = "returnURL";
	public static final String CREW_DOCK_SUBMIT_FORM = "LoginWidgetH_MainForm";
	public static final String CREW_DOCK_ACC_HANDLER = "handler";
	public static final String CREW_DOCK_ACC_TOOL = "tool";

	/**
	 * Each link ends with "/" or "?s=", so an identifier or search term appends directly with no
	 * separator.
	 */
	public final static String WEATHER_CHANNEL_URL = "http://m.weather.com/weather/tomorrow/";
	public final static String SKY_VECTOR_URL      = "http://skyvector.com/airport/";
	public final static String TAF_URL             = "http://weather.noaa.gov/pub/data/forecasts/taf/stations/";
	public final static String METAR_URL           = "http://weather.noaa.gov/pub/data/observations/metar/stations/";
	public final static String TRIP_ADVISOR_URL    = "http://www.tripadvisor.com/MobileSearch?s=";

	/**
	 * Not final, and the text is of two kinds: href and src are HTML attribute names, while link
	 * and img are element names.
	 */
	public static String HREF  = "href";
    public static String LINK  = "link";
    public static String IMG   = "img";
    public static String SRC   = "src";

	/**
	 * These share the "LoginWidgetH_" prefix with CREW_DOCK_SUBMIT_FORM, and the prefix is part of
	 * each exact field name. CREW_DOCK_ACC_ADMINCONSOLE does not have it.
	 */
	public static final String CREW_DOCK_ACC_ELEMENT_NAME = "LoginWidgetH_userName";
    public static final String CREW_DOCK_ACC_ID = "LoginWidgetH_id";
    public static final String CREW_DOCK_ACC_ELEMENT_PASSWORD = "LoginWidgetH_password";
    public static final String CREW_DOCK_ACC_ADMINCONSOLE = "bNoAdminConsole";
    public static final String CREW_DOCK_ACC_LOGIN_REDIRECT = "LoginWidgetH_redirect";
    public static final String SITE_NAME = "site_name";

	public static final String MESSAGE_USER_UNKNOWN = "User unknown";

    /**
     * Shared Variables for Settings value : Crewlink
     * Crewlink Factory
     */
    public static final String CREWLINK_USER_NAME 	= "crewlinkUserName";
    public static final String CREWLINK_PASSWORD	= "crewlinkPassword";
    /**
     * Unlike the user-name and password keys above, the date keys' values carry no "crewlink"
     * prefix.
     */
    public static final String CREWLINK_BEGIN_DATE = "beginDate";
    public static final String CREWLINK_END_DATE 	= "endDate";
    public static final String CREWLINK_OPERATION 	= "crewlinkOperation";
    public static final String CREWLINK_SERVICE 	= "crewlinkService";

    public static final String CREWLINK_BUDDY_NAME = "buddyName";
    public static final String CREWLINK_SOURCE_PAGE = "spStartup";

    /**
     * Login Web AIMs
     */
    public static final String AIMS_CRWSCHE = "/wtouch/perinfo.exe/crwsche";
    public static final String AIMS_OPER	= "/wtouch/perinfo.exe/oper";
    public static final String AIMS_MINHEAD = "/perinfo.exe/minhead";
    public static final String AIMS_URL_WEB_VERIFY = "/wtouch/wtouch.exe/verify";

	public static final String AIMS_CREW_ID ="Id";
    public static final String AIMS_CREW_PASSWORD ="Pass";
    /**
     * The mixed casing, as in Crew_Id, LANG_CODE, nDays and times_format, must be kept exactly,
     * because parameter names are compared as exact strings.
     */
    public static final String AIMS_PARA_ID ="Crew_Id";
    public static final String AIMS_PARA_PASSOWRD ="Crew_Psw";
    public static final String AIMS_PARA_PUBLISH ="Published";
    public static final String AIMS_PARA_CRM ="Crm";
    public static final String AIMS_PARA_CHK ="CHK";
    public static final String AIMS_PARA_LANG_CODE ="LANG_CODE";
    public static final String AIMS_PARA_LANG_ISO ="LANG_ISO";
    public static final String AIMS_PARA_USER_AGENT ="UserAgent";
    public static final String AIMS_PARA_PASST ="Passt";
    public static final String AIMS_PARA_CALENDAR ="cal1";
    public static final String AIMS_PARA_NDAY ="nDays";
    public static final String AIMS_PARA_IDS ="Ids";
    public static final String AIMS_PARA_CR ="CR";
    public static final String AIMS_PARA_UNO ="UNO";
    public static final String AIMS_PARA_TIME_FORMAT ="times_format";
    public static final String AIMS_PARA_VER ="VER";
    public static final String AIMS_PARA_EXITBTN ="EXITBTN";

    /**
     * Shared Variables for Settings value
     */
    public static final String LANGUAGE = "language";
    public static final String STATUS = "status";
    /**
     * Not final, so code elsewhere may replace it, and every later reader sees the replacement.
     */
    public static String PLATFORM = "ANDROID";

    // Shared Variables for airsoft PAGE_FORMAT_LAYOUT
    public static final String PAGE_FORMAT_LAYOUT_FRIDGE = "fridge";
    public static final String PAGE_FORMAT_LAYOUT_LIST = "list";

	/**
	 * Shared Variables for SABRE
	 */
	public static final String SABRE_SUBMIT_FORM					="form1";
    /**
     * Relative page names with no leading slash. The error page starts with the login page name
     * and ends in "errorMsg=", so a message text appends directly, and a startsWith test for the
     * login page also matches the error page.
     */
    public static final String SABRE_URL_WEB_LOGIN                  = "CWPLogin.aspx";
    public static final String SABRE_URL_WEB_LOGIN_ERROR            = "CWPLogin.aspx?errorMsg=";
    public static final String SABRE_URL_WEB_PORTAL                 = "CWP_Default.aspx";
    public static final String SABRE_URL_WEB_ROSTER                 = "CWP_RosterTW.aspx";
    public static final String SABRE_URL_WEB_PERFORMED_ACTIVITIES   = "CWP_Perma.aspx";

	public static final String SABRE_PARA_PERMA_START_DATE			= "PermaStartDate";
	public static final String SABRE_PARA_PERMA_END_DATE			= "PermaEndDate";
    public static final String SABRE_PARA_YEAR_PERMA_START_DATE 	= "year_PermaStartDate";
    public static final String SABRE_PARA_YEAR_PERMA_END_DATE 		= "year_PermaEndDate";
    public static final String SABRE_PARA_MONTH_PERMA_START_DATE 	= "month_PermaStartDate";
    public static final String SABRE_PARA_MONTH_PERMA_END_DATE 		= "month_PermaEndDate";
    public static final String SABRE_PARA_DAY_PERMA_START_DATE 		= "day_PermaStartDate";
    public static final String SABRE_PARA_DAY_PERMA_END_DATE 		= "day_PermaEndDate";
    public static final String SABRE_PARA_ROSTER_TYPE_MODE 			= "rosterTypeMode";
    public static final String SABRE_PARA_AROSTER_DATE 				= "aRosterDate";
    /**
     * The double-underscore names are the standard ASP.NET WebForms hidden fields. A postback
     * expects their values taken from the page the server last returned.
     */
    public static final String SABRE_PARA_VIEWSTATE 				= "__VIEWSTATE";
    public static final String SABRE_PARA_BTN_SEARCH				= "_btnSearch";
    public static final String SABRE_PARA_EVENTTARGET 				= "__EVENTTARGET";
    public static final String SABRE_PARA_EVENTARGUMENT 			= "__EVENTARGUMENT";
    public static final String SABRE_PARA_DETAILS 					= "details";
    public static final String SABRE_PARA_PACTION 					= "pAction";
    public static final String SABRE_PARA_CTRLUSERNAME 				= "ctrlUserName";
    public static final String SABRE_PARA_CTRLPASSWORD 				= "ctrlPassword";
    public static final String SABRE_PARA_EVENTVALIDATION 			= "__EVENTVALIDATION";
    public static final String SABRE_PARA_BTN 						= "btnLogin";


    public static final String WEB_AIMS 							= "TilesViewApplicationList1_appDataList_ctl07_appItemLink";

    // Thomson modern OPS MAN
    public static final String THOMSON_CRSTOKEN 		= "CSRFToken";
    /**
     * j_username and j_password are the standard Java servlet form-login field names.
     */
    public static final String THOMSON_USER_NAME 		= "j_username";
    public static final String THOMSON_PASSWORD 		= "j_password";
    public static final String THOMSON_REDIRECT 		= "redirect";
    public static final String THOMSON_MEMOWORD_CHAR 	= "memWordChars";
    public static final String THOMSON_MEMOWORD_CHAR_INDEX = "memWordCharsIndexes";
    public static final String THOMSON_USERROLES 		= "userRoles";

    /**
     * Connect to MyAccount via Crew-Link Server
     */
    // Connect to MyAccount
    public static final String CONNECT_TO_MY_ACCOUNT = "connecToMyAccount";
    public static final String PROPE_SET_PICTURE = "setProfilePicture";

    /**
     * Shared value for SHARED_PREFER
     */
    public static final String KEY_NEW_REGISTER_USER = "pref_new_user";
    public static final String PREF_COMPANY = "pref_company";


    public static final String RSA_PORT   				= "rsa_port";
    public static final String MINI_UI 					= "miniui";
    public static final String RESOURCE_ID 				= "resource_id";
    public static final String V_HOST 					= "vhost";
    public static final String UTC 						= "UTC";
    public static final String SUBMIT_CREDS 			= "SubmitCreds";

	public static final String MAGICROW = "magicrow";
	public static final String MAGICCOL = "magiccol";
	public static final String MAGIC_TXT = "magictxt";

	public static final String STATE = "state";

    /**
     * ACC_TYPE
     */
    public static final String STAFF_NUM = "staffnum";
    public static final String SECURITY_SEED = "YOUR_SECURITY_SEED";
    /**
     * A String, not a number, and not final: compare it with equals, and note that another class
     * may have replaced it.
     */
    public static String EXPIRE = "1";

    /**
     * A carrier code placed apart from the main code list; it follows the same three-letter form.
     */
    public static final String VIRGIN_ATLANTIC = "VIR";

	public static final String FLAG = "flags";

	/**
	 * Holds the text "0", not an int. It is mutable, so a reassignment elsewhere changes the
	 * default every later reader sees.
	 */
	public static String STR_DEFAULT_VALUE = "0";

    public static final String LONG_TIME = "01/01/2099";

	/**
	 * A mutable int, unlike the REGISTERED_USER string key above. Compare it with ==, and expect a
	 * reassignment anywhere to affect every later check.
	 */
	public static int MODE_REGISTERED_USER = 2;
}
