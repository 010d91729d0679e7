/*
 * Static helpers for device details, stored files and preferences; they share no state, so each
 * can be called on its own. Device helpers read the screen configuration, accounts and ANDROID_ID,
 * while file helpers copy the bundled CompanyList asset into internal storage and delete directory
 * trees. getHtmlZip ties the file helpers together: it rebuilds a staging folder from the saved
 * html pages and their asset folders, the user database and the default preferences file, then
 * zips it into the external files directory.
 */
package com.SolriRel.roster.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.models.AccountCalendar;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.holoeverywhere.app.Activity;

public class Utils {
	/**
	 * Padding source for short device IDs in getDeviceid.
	 */
	public static final String DEFAILT = "a1b2c3d4e5f6g7h8";
	   
	/**
	 * Requires at least one dot after the @ and a final segment of two or more letters.
	 */
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
					+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	
	/**
	 * Markers whose presence isEmptyRoster takes as roster content.
	 */
	public static final String TAG_EXPLANATIONS = "EXPLANATIONS";
	public static final String TAG_DESCRIPTION = "DESCRIPTION";
	
	public static boolean isTablet(Context context) {
	    // The masked size bucket is compared numerically, so LARGE and XLARGE screens both count
	    // as tablets.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static String getEmail(Context context) {
	    String email = "";
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    // Returns the first account name matching the platform email pattern, or an empty string
	    // when none matches.
	    Account[] accounts = AccountManager.get(context).getAccounts(); 
	    for (Account account: accounts) { 
	        if(emailPattern.matcher(account.name).matches()) {
	            email = account.name;
	            break;
	        }
	    }    
	    return email;
	}
	
	public static String getDeviceid(Context context){
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		int idCount = 0;
		// IDs longer than 22 characters are cut to 22, shorter than 16 are padded from DEFAILT and
		// cut to 16, and 16 to 22 pass unchanged; e.g. a 10-character ID gets DEFAILT's first six
		// characters appended.
		if (android_id.length()>22) {
			idCount = 22;
			android_id=android_id.substring(0, idCount);
		}else if (android_id.length()<16) {
			idCount = 16;
			android_id = (android_id + DEFAILT).substring(0, idCount);
		}
		
		return android_id;
	}
	
	public static boolean isEmptyRoster(String html) {
		// Null or empty html counts as empty, as does a page with neither marker; one marker is
		// enough.
		if (TextUtils.isEmpty(html)
				|| (!html.contains(TAG_EXPLANATIONS) && !html.contains(TAG_DESCRIPTION))) {
			return true;
		}
		return false;
	}
	
	public static void copyCompanyListFile(Context context) throws IOException{
		
		File file = new File(context.getFilesDir(), "CompanyList");
		
		// Copies only when no CompanyList file exists, keeping an existing copy; copyCompanyList
		// always overwrites.
		if(!file.exists()){
			InputStream in = context.getAssets().open("CompanyList");
			try {
				OutputStream out = new FileOutputStream(context.getFilesDir() + "/CompanyList");
				try {
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					// read returns -1 at end of stream, ending the loop; the nested finally blocks
					// close the output, then the input, even when a write throws.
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
	
	/**
	 * Replaces any existing CompanyList file with the bundled asset.
	 */
	public static void copyCompanyList(Context context) throws IOException{
		
			InputStream in = context.getAssets().open("CompanyList");
			try {
				OutputStream out = new FileOutputStream(context.getFilesDir() + "/CompanyList");
				try {
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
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
	
	public static String getEmailFromSharePrefence(Context mContext){
		return StorageUtils.getStringFromSharedPref(mContext, "AccountEmail");
	}
	
	public static int verifyCalendarAccount(Activity act , String calendarName, int calendarId){
		
		CalendarDataAccess calendarDataAccess = new CalendarDataAccess(act);
		AccountCalendar accountCalendar = calendarDataAccess.getAccountById(String.valueOf(calendarId),calendarName);
		if(accountCalendar != null){
			// Returns 0 when no account matches the ID and name, 2 when its access level is 700,
			// and 1 otherwise.
			if(accountCalendar.getCalendarAccess() == 700)
				return 2;
			else
				return 1;
		} else
			return 0;
	}
	
	public static void writeValueToSharePef(Context context,String key, JsonElement json){
		// Null or JSON null is stored as an empty string, so the key is overwritten in every case.
		if(json != null && !json.isJsonNull())
			StorageUtils.writeStringToSharedPref(context,key, json.getAsString());
		 else 
			StorageUtils.writeStringToSharedPref(context,key, "");

	}
	
	
	public static void deleteRecursive(File fileOrDirectory) {
	    // Children are deleted first because File.delete does not remove a non-empty directory.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}

	public static File getHtmlZip(Activity mActivity) {

		// copy full zip.
		File zipFileFolder = new File(mActivity.getExternalFilesDir(null) + "/mccROSTER data files/");
		
		// Deleting and recreating the staging folder keeps files from an earlier backup out of the
		// zip.
		Utils.deleteRecursive(zipFileFolder);

		if (!zipFileFolder.exists()) {
			zipFileFolder.mkdir();
		}
		File pathPng = new File(mActivity.getExternalFilesDir(null) + "/html/img");
		File pathCss = new File(mActivity.getExternalFilesDir(null) + "/html/css");
		File pathLogo = new File(mActivity.getExternalFilesDir(null) + "/html/custom");

		// These mirror the img, css and custom folders under html.
		new File(zipFileFolder.getPath() + "/img/").mkdir();
		new File(zipFileFolder.getPath() + "/css/").mkdir();
		new File(zipFileFolder.getPath() + "/custom/").mkdir();
		
		// listFiles returns null for a missing source folder, which these checks skip.
		File[] sourceFileImgs = pathPng.listFiles();
		if (sourceFileImgs != null && sourceFileImgs.length > 0) {
			for (int i = 0; i < sourceFileImgs.length; i++) {
				StorageUtils.copyFileToExternalFilesDir(mActivity, sourceFileImgs[i], new File(zipFileFolder.getPath() + "/img/" + sourceFileImgs[i].getName()));
			}
		}
		
		sourceFileImgs = pathCss.listFiles();
		if (sourceFileImgs != null && sourceFileImgs.length > 0) {
			for (int i = 0; i < sourceFileImgs.length; i++) {
				StorageUtils.copyFileToExternalFilesDir(mActivity, sourceFileImgs[i], new File(zipFileFolder.getPath() + "/css/" + sourceFileImgs[i].getName()));
			}
		}
		
		sourceFileImgs = pathLogo.listFiles();
		if (sourceFileImgs != null && sourceFileImgs.length > 0) {
			for (int i = 0; i < sourceFileImgs.length; i++) {
				StorageUtils.copyFileToExternalFilesDir(mActivity, sourceFileImgs[i], new File(zipFileFolder.getPath() + "/custom/" + sourceFileImgs[i].getName()));
			}
		}
		
		File file = new File(mActivity.getExternalFilesDir(null) + "/html");
		File[] files = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Only files ending in .html or .htm, in any letter case, are copied from the top
				// of html.
				String filename = pathname.getName().toLowerCase();
				return filename.endsWith(".html")
						|| filename.endsWith(".htm");
			}
		});
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				StorageUtils.copyFileToExternalFilesDir(mActivity, files[i], new File(zipFileFolder.getPath() + "/" + files[i].getName()));
			}
		}
		
		// The database user.sqlite goes into the staging root under its own name.
		File dbZipFile = mActivity.getDatabasePath("user.sqlite");

		if (dbZipFile != null) {
			StorageUtils.copyFileToExternalFilesDir(mActivity, mActivity.getDatabasePath("user.sqlite"), new File(zipFileFolder.getPath()
					+ "/" + mActivity.getDatabasePath("user.sqlite").getName()));
		}
		
		// The default shared preferences file beside the files directory is copied in as
		// settings.xml.
		File setting = new File(mActivity.getFilesDir() + "/../shared_prefs/" + mActivity.getPackageName() + "_preferences.xml");

		if (setting != null) {
			StorageUtils.copyFileToExternalFilesDir(mActivity, new File(mActivity.getFilesDir() + "/../shared_prefs/" + mActivity.getPackageName()
					+ "_preferences.xml"), new File(zipFileFolder.getPath()
					+ "/settings.xml"));
		}		
		
		// The zip is written next to the staging folder, and the returned File points at that
		// path.
		StorageUtils.zipFileAtPath(zipFileFolder.getPath(), mActivity.getExternalFilesDir(null).getPath() + "/" + "mccROSTER data files" + ".zip");
		return new File(mActivity.getExternalFilesDir(null).getPath() + "/"+ "mccROSTER data files" + ".zip");
	}
}
