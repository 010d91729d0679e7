/*
 * Works out license state from shared preferences: an "expired" flag, an expiry time stored in
 * epoch seconds, and a registered-user flag. checkLicense, liceseExpiring and getLicenseText each
 * compare that expiry with today at 23:59 UTC. isUseTestAccount builds on checkLicense, which
 * first consults isLicenseExpire. getChecksum stands apart and derives a numeric string from
 * client and device values.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LicenseUtils {
	
	/**
	 * Builds total as clientID, plus 39 times the sum of key chars 2–7, plus 119 times the sum of
	 * emulatorID chars 4–9, plus the integer in expireDate chars 5–10. It then appends total mod
	 * 97 as two digits, so a total of 1000 gives "100030". Inputs too short to index return an
	 * empty string.
	 */
	public static String getChecksum(int clientID, String clientAPIKey,String emulatorID,String expireDate){
		String returnValue = "";
		clientAPIKey = clientAPIKey.toUpperCase();
		emulatorID = emulatorID.toLowerCase();
		int total = clientID;
		int weightPairs = 0;
		int index = 0;
		try{
			for(index = 2; index<8;index++){
				int temp = clientAPIKey.charAt(index);
				weightPairs += (temp * 3);
			}
			total += weightPairs * 13;
			weightPairs = 0;
			for(index = 4; index<10;index++){
				weightPairs += emulatorID.charAt(index) * 7;
			}
			total += weightPairs * 17;
			total += Integer.valueOf(expireDate.substring(5,11));
			returnValue = total + String.format("%02d", (total%97));
		}catch(java.lang.IndexOutOfBoundsException e){
		}
		return returnValue;
	}
	
	public static boolean checkLicense(Context ctx){
		boolean isValidate = false;
		if (!LicenseUtils.isLicenseExpire(ctx)){
			String strDateExpired = StorageUtils.getStringFromSharedPref(ctx, "pref_expired_date_cc");
			
			// The reference point is today at 23:59 UTC, so an expiry earlier today already counts
			// as past.
			final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.MILLISECOND, 0);
			long current = calendar.getTimeInMillis();
			if (!TextUtils.isEmpty(strDateExpired)){
				long dateExpired = 0;
				try{
					// The preference holds seconds. An unparsable value leaves 0, which is never
					// after today, so the license reads as invalid.
					dateExpired = Long.parseLong(strDateExpired) * 1000;
				}catch(NumberFormatException nfe){
				}
				if (current < dateExpired){
					isValidate = true;
				}
			}
		}
		return isValidate;
	}
	
	public static long liceseExpiring(Context ctx){
		String strDateExpired = StorageUtils.getStringFromSharedPref(ctx, "pref_expired_date_cc");
		
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		long current = calendar.getTimeInMillis();
		// Sets an upper bound fifteen days ahead; only expiries inside this window report a
		// nonzero count.
		calendar.add(Calendar.DATE, 15);
		long days = calendar.getTimeInMillis();
		if (TextUtils.isEmpty(strDateExpired)){
			return 0;
		}else{
			long dateExpired = 0;
			try{
				dateExpired = Long.parseLong(strDateExpired) * 1000;
			}catch(NumberFormatException nfe){
			}
			
			// Integer division keeps whole days only, so an expiry 3.5 days away yields 3.
			if (current < dateExpired)
				if (dateExpired < days)
					return (dateExpired - current)/86400000L;
		}
		
		return 0;
	}
	
	public static String getLicenseText(Context ctx){
		final String strDateExpired = StorageUtils.getStringFromSharedPref(ctx, "pref_expired_date_cc");
		final boolean isRegisteredUser = StorageUtils.getBooleanFromSharedPref(ctx, "registeredUser", false);
		String result = "";
		if (LicenseUtils.isUseTestAccount(ctx) || (isRegisteredUser && LicenseUtils.isLicenseExpire(ctx))){
			result = ctx.getString(R.string.demo);
		}else{
			// This branch runs when the account is licensed, or registered without the expired
			// flag; the stored seconds are converted to milliseconds.
			long dateExpired =Long.parseLong(strDateExpired)*1000;
			String expDate = DateFormat.LICENSE_PAGE_FORMAT.format(dateExpired);
			// A fixed far-future expiry string marks a lifetime license, which gets its own text
			// instead of a day count.
			if ("01/01/2099".equals(expDate)){
				return ctx.getString(R.string.mcc_response_lifetime);
			}else{
				final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59); 
				c.set(Calendar.MILLISECOND, 0); 
				Date currentTime = c.getTime();
				c.setTimeInMillis(dateExpired);
				Date expireDate = c.getTime();
				long diffDays = (expireDate.getTime() - currentTime.getTime())/86400000L;
				
				result = String.valueOf(diffDays) + " day(s)";
			}
		}
		
		return result;
	}
	
	public static boolean isLicenseExpire(Context ctx){
		
		// A missing preference defaults to Constants.EXPIRE, so an unset flag reads as expired.
		final String check = StorageUtils.getStringFromSharedPref(ctx, "expired", Constants.EXPIRE);
		return Constants.EXPIRE.equals(check);
	}
	
	public static boolean isUseTestAccount(Context ctx){
		
		return !LicenseUtils.checkLicense(ctx) && 
			!StorageUtils.getBooleanFromSharedPref(ctx, "registeredUser", false);
	}

}
