/*
 * Reads and writes the default shared preferences, and handles files in the app's internal and
 * private external folders, including recursive delete and zipping a folder tree. Every preference
 * call goes through prefs, so all keys share one file, and the write methods commit synchronously.
 * The file helpers turn an IOException into a return value ("" or false) or a printed stack trace
 * instead of throwing.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's settings (the default shared preferences, <package>_preferences, which the backup
 * and the support zip take) and its files.
 */
public class StorageUtils {

	/**
	 * Looked up on every call rather than cached, so any Context of the app reaches the same
	 * preferences file.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** "" when the key is not set. */
	public static String getStringFromSharedPref(Context context, String key) {
		return getStringFromSharedPref(context, key, "");
	}

	public static String getStringFromSharedPref(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static boolean getBooleanFromSharedPref(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	/** 0 when the key is not set. */
	public static int getIntFromSharedPref(Context context, String key) {
		return getIntFromSharedPref(context, key, 0);
	}

	public static int getIntFromSharedPref(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void writeStringToSharedPref(Context context, String key, String value) {
		// commit writes to disk before returning, so a read right after sees the value; its
		// boolean result is dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void writeBoolenToSharedPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void writeIntToSharedPref(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void writeLongToSharedPref(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/** The text of a file under the app's internal files folder, "" when it cannot be read. */
	public static String readInternalFile(Context context, String path) {
		try {
			// No charset is given, so the platform default decodes the bytes; a missing file
			// throws FileNotFoundException, an IOException, and ends in the catch.
			return FileUtils.readFileToString(new File(context.getFilesDir(), path));
		} catch (IOException e) {
			return "";
		}
	}

	public static boolean deleteFileInternal(Context context, String path) {
		// False when the file does not exist or is a folder that still holds anything.
		return new File(context.getFilesDir(), path).delete();
	}

	/** Deletes the folder with all it holds. */
	public static void deleteFolderRecursive(File folder) {
		// listFiles is null for a plain file or an unreadable folder, so a file passed in is
		// simply deleted.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolderRecursive(child);
			}
		}
		// Runs after the children are gone, since File.delete fails on a folder that is not empty.
		folder.delete();
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether the file exists in the app's private external files folder. */
	public static boolean isFileExistExternalPrivate(Context context, String name) {
		return new File(context.getExternalFilesDir(null), name).exists();
	}

	public static boolean deleteFileInExternalPrivate(Context context, String name) {
		return new File(context.getExternalFilesDir(null), name).delete();
	}

	/** Copies source to destination, making the destination's folders. */
	public static void copyFileToExternalFilesDir(Context context, File source, File destination) {
		try {
			// Errors are only printed; the method returns normally whether or not the copy
			// happened.
			FileUtils.copyFile(source, destination);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Zips the folder's content (paths relative to it) into zipPath. */
	public static boolean zipFileAtPath(String folderPath, String zipPath) {
		File folder = new File(folderPath);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			// Adding 1 skips the separator after the folder path: with "/a/logs" (length 7) the
			// root length is 8, and "/a/logs/sub/x.txt" becomes the entry "sub/x.txt". A missing
			// folder gives an empty zip and still returns true.
			zipFolder(out, folder, folder.getPath().length() + 1);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void zipFolder(ZipOutputStream out, File folder, int rootLength) throws IOException {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				zipFolder(out, child, rootLength);
			} else {
				// Only files get entries; folders show up only through their files' paths, so an
				// empty folder is left out of the zip.
				out.putNextEntry(new ZipEntry(child.getPath().substring(rootLength)));
				try (FileInputStream in = new FileInputStream(child)) {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				}
				out.closeEntry();
			}
		}
	}
}
