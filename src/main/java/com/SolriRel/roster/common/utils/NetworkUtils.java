/*
 * Network helpers that check for the system download manager UI, check for an active connection,
 * name the active connection type, and fetch a URL body as a string with the Apache HTTP client.
 * Each method is static and keeps no state between calls. Failures are reported by returning false
 * or an empty string.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {
	 /**
	  * Looks for the downloads provider's list activity as a launcher target; any exception while
	  * querying is treated as unavailable.
	  */
	 public static boolean isDownloadManagerAvailable(Context context) {
	    try {
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        return list.size() > 0;
	    } catch (Exception e) {
	        return false;
	    }
	 }
	 
	 public static boolean isHavingNetwork(Context ctx){
		boolean result = false;
		final ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null){
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A non-null active network must also report connected, so a network that is still
			// connecting counts as offline.
			if (info != null && info.isConnected()){
				result = true;
			}
		}
		return result;
	 }
	 
	 public static String getNetworkType(Context ctx){
		 String result = "";
		 final ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (cm == null){
			 return result;
		}
		final NetworkInfo info = cm.getActiveNetworkInfo();

		// Returns an empty string when there is no connectivity service or no active network.
		if (info == null) {
			return result;
		}else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			result = "Wi-Fi";
		} else {
			// Non-Wi-Fi networks are sorted by mobile subtype into 2G, 3G or 4G; any subtype not
			// listed falls through to default and leaves the result empty.
			int netType = info.getSubtype();
			switch (netType) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:	
				result = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				result = "4G";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				result = "2G";
				break;
			default:
				break;
			}
		}
		 return result;
	 }
	 
	 /**
	  * Performs a blocking GET and returns the response body, so it must run off the main thread.
	  * BasicResponseHandler treats status codes of 300 and above as errors. Non-success responses,
	  * timeouts and I/O failures are logged and yield an empty string.
	  */
	 public static String getStringFromUrl(String siteUrl) {
		String returnedString = "";
		// Create an HTTP Client object then applies a HTTP GET request to the
		// web link you defined in the SiteUrl string variable.
		HttpClient httpclient = null;
		try {
			// Create the HTTP GET request using the URL as defined in the site
			// URL string variable
			HttpGet httpget = new HttpGet(siteUrl);
			
			HttpParams httpParameters = new BasicHttpParams();
            //Set the timeout in milliseconds until a connection is established
			int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            //Set the default socket timeout (SO_TIMEOUT)
            //in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// This is the response returned by the HTTP client class and the web
			// URL
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			
			// Builds a fresh client on each call, using the 3-second connect and 5-second read
			// timeouts set above.
			httpclient = new DefaultHttpClient(httpParameters);
			returnedString = httpclient.execute(httpget, responseHandler);
		} catch (ClientProtocolException e) {
			Log.e("getStringFromUrl", e.getMessage());
		} catch (IOException ioe) {
			Log.e("getStringFromUrl", ioe.getMessage());
		} finally {
			if (httpclient != null) {
				// Shutting down the connection manager releases the client's connections whether
				// the request succeeded or failed.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return returnedString;

	}	 
}
