/*
 * Drives a WebView through a crew roster web portal to log in and collect weekly roster pages as
 * one HTML string, then writes that string to the app's external files folder.
 * doDownloadBackground resets the session and loads the login URL. After each page load, the
 * WebView client picks a handler by company ID. That handler reads the URL and the isLogin,
 * isWeekClick and isWeekSelect flags to choose the next step. Steps run script in the page, which
 * calls back into the LoadListener bridge: it checks for the login-failure text, picks the week
 * covering today, and appends each week's body until the 'next' control is disabled.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Download html for crew
 * */
public class DownloadCrewConnex extends DownloadPortal {
	
	/**
	 * Activity used for resources, shared preferences, UI-thread posting and the external files
	 * folder.
	 */
	private Activity mActivity;
	/**
	 * WebView owned by the caller; this class only drives it and never creates one.
	 */
	private WebView mWeb;
	/**
	 * Set once chooseCurrentWeek has run, so the reload it triggers goes to appendHtml instead of
	 * week selection again.
	 */
	private boolean isWeekSelect;
	/**
	 * Set when the 'week' control has been clicked on the roster page, so that click happens once
	 * per download.
	 */
	private boolean isWeekClick;
	/**
	 * Set after the login script is injected, so a later load of the login or default page runs
	 * the login check instead of logging in again.
	 */
	private boolean isLogin;
	/**
	 * HTML of every roster week fetched so far, concatenated in page order; null until the first
	 * appendHtml call.
	 */
	private String htmlSchedule;
	/**
	 * Company ID from the airline definition; it selects the per-page handler and the checks in
	 * checkLogin.
	 */
	private String companyId;
	
	/**
	 * Stores the WebView and clears all step flags; the login progress text comes from resources.
	 */
	public DownloadCrewConnex(Activity activity, WebView wv) {
		super(activity);
		this.mActivity = activity;
		this.mStartLoginLog = activity.getResources().getString(R.string.fragment_download_log_login_start_crew);
		this.mWeb = wv;
		this.isWeekSelect = false;
		this.isWeekClick = false;
		this.isLogin = false;
	}
	
	/**
	 * When true, the main page does not lead to the roster page and saveHtmlToExteralStorage
	 * writes nothing.
	 */
	public void setIsDirectLogin(boolean value) {
		isDirectLogin = value;
	}

	/**
	 * Starts a fresh run: resets every flag and the collected HTML, wipes history, cookies and
	 * cache, and loads the login page. All later work happens in onPageFinished callbacks.
	 */
	@Override
	protected void doDownloadBackground() {
		mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
		statusDownload = AsyncTask.Status.RUNNING;
		companyId = mAirline.getCompanyID();
		
		/*do login*/
		isLogin = false;
		// Flags must be cleared before loading, because onPageFinished reads them to decide each
		// step.
		isWeekClick = false;
		isWeekSelect = false;
		htmlSchedule = null;
		Log.d("download", "do login...");
		publishProgress(PROGRESS_LOGIN_NORMAL);
		// Cookies and cache are cleared so a session from an earlier run does not carry over, and
		// the portal starts from its login form.
		mWeb.clearHistory();
		CookieSyncManager.createInstance(mActivity);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		mWeb.clearCache(true);
		// Every later step is driven by onPageFinished for this load and the navigations that
		// follow it.
		mWeb.loadUrl(mAirline.getLoginURL());
		// Registers the bridge under the name HTMLOUT, which is the name the injected script
		// calls, e.g. window.HTMLOUT.appendHtml(...).
		mWeb.addJavascriptInterface(new LoadListener(), "HTMLOUT");
		mWeb.setWebViewClient(new SSLTolerentWebViewClient() {

			// Fires after each finished page load, including loads caused by injected script. An
			// unknown company ID matches no branch, so nothing further happens.
			@Override
            public void onPageFinished(WebView view, String url) {
				if ("DTR".equals(companyId)) {
					downloadDanisAirTransport(url);
				} else if ("SWN".equals(companyId)) {
					downloadWestAtlantic(url);
				} else if ("LLC".equals(companyId)) {
					downloadSmallPlanet(url);
				} else if ("AIZ".equals(companyId)) {
					downloadArkiaIsraeli(url);
				} else if ("DOP".equals(companyId)) {
					downloadDancopter(url);
				} else if ("NTJ".equals(companyId)) {
					downloadNextJet(url);
				}  else if ("JTG".equals(companyId)) {
					downloadJetTime(url);
				} else if ("FLI".equals(companyId)) {
					downloadAtlanticAirway(url);
				} else if ("ROT".equals(companyId)) {
					downloadTaromAirline(url);
				}
            }
		});
	}
	
	/**
	 * Handler whose page sequence has no main-page step: after the login check, checkLogin itself
	 * opens the roster page when isDirectLogin is false.
	 */
	private void downloadTaromAirline(String url) {
		if (!isCancel) {
			// Exact match on the login URL with isLogin false ensures the credentials script is
			// injected only once per run.
			if (url.equals("https://fo.tarom.ro/ccx/login.aspx") && !isLogin) {
				try {
					// The script asset has param1 and param2 placeholders, replaced with the
					// account and password after escaping them for a JavaScript string.
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					// Goes through the loadUrl helper, which posts the call to the UI thread.
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("https://fo.tarom.ro/ccx/default.aspx") && isLogin) {
				// After login the default page is reported whole to checkLogin, which ends the
				// download if the failure text is present.
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				// The first roster load clicks the 'week' control; the flag is set first, so the
				// reload that click causes falls to the next branch.
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				// Second roster load: the page body is sent to chooseCurrentWeek to select the
				// week that holds today.
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				// Later roster loads, after a week was chosen or 'next' was clicked, send the body
				// to appendHtml to be collected.
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}

	/**
	 * Same step sequence as the other portal handlers, with a main-page step that opens the roster
	 * page unless isDirectLogin is set.
	 */
	private void downloadAtlanticAirway(String url) {
		if (!isCancel) {
			if (url.equals("https://crewconnex.atlantic.fo/crewconnex/") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("crewconnex.atlantic.fo/crewconnex/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("https://crewconnex.atlantic.fo/crewconnex/main.aspx") && !isDirectLogin) {
				// Reports the roster stage before navigating; the roster load then starts the
				// week-click step.
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("https://crewconnex.atlantic.fo/crewconnex/roster.aspx");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}

	/**
	 * Here the login page and the post-login page share the same URL, so isLogin alone tells the
	 * first load (inject script) from the second (check login).
	 */
	private void downloadJetTime(String url) {
		if (!isCancel) {
			if (url.equals("http://crew.jet-time.dk/default.aspx") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("http://crew.jet-time.dk/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("http://crew.jet-time.dk/main.aspx") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("http://crew.jet-time.dk/roster.aspx");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}

	/**
	 * Same step sequence as the other portal handlers, differing only in the URLs matched.
	 */
	private void downloadNextJet(String url) {
		if (!isCancel) {
			if (url.equals("http://crew.nextjet.se/CrewConnex/") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("http://crew.nextjet.se/CrewConnex/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("http://crew.nextjet.se/CrewConnex/main.aspx") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("http://crew.nextjet.se/CrewConnex/roster.aspx");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}

	/**
	 * Same step sequence as the other portal handlers, differing only in the URLs matched.
	 */
	private void downloadDancopter(String url) {
		if (!isCancel) {
			if (url.equals("http://crew.dancopter.dk/crewconnex/") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("http://crew.dancopter.dk/crewconnex/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("http://crew.dancopter.dk/crewconnex/main.aspx") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("http://crew.dancopter.dk/crewconnex/roster.aspx");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}
	
	/**
	 * Same step sequence as the other portal handlers; the default and main checks match without
	 * the scheme prefix.
	 */
	private void downloadArkiaIsraeli(String url) {
		if (!isCancel) {
			if (url.equals("http://crew.arkia.co.il/crewconnex/") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("crew.arkia.co.il/crewconnex/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("crew.arkia.co.il/crewconnex/main.aspx") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("http://crew.arkia.co.il/crewconnex/roster.aspx");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}

	/**
	 * Same step sequence as the other portal handlers, differing only in the URLs matched.
	 */
	private void downloadSmallPlanet(String url) {
		if (!isCancel) {
			if (url.equals("http://crew.smallplanet.aero/") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("smallplanet.aero/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("crew.smallplanet.aero/main.aspx") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("http://crew.smallplanet.aero/roster.aspx");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}
	
	/**
	 * Same step sequence as the other portal handlers, differing only in the URLs matched.
	 */
	private void downloadWestAtlantic(String url) {
		if (!isCancel) {
			if (url.equals("http://waeccx.pdc.dk/") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("waeccx.pdc.dk/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("waeccx.pdc.dk/main.aspx") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("http://waeccx.pdc.dk/roster.aspx");
			} else if (url.contains("/roster.aspx") && !isWeekClick) {
				isWeekClick = true;
				mWeb.loadUrl("javascript: document.getElementById('week').click();");
			} else if (url.contains("/roster.aspx") && isWeekClick && !isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.chooseCurrentWeek(document.body.innerHTML);");
			} else if (url.contains("/roster.aspx") && isWeekClick && isWeekSelect) {
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}
	
	/**
	 * This handler skips week clicking and selection: every roster load goes straight to
	 * appendHtml.
	 */
	private void downloadDanisAirTransport(String url) {
		if (!isCancel) {
			if (url.equals("http://datweb.pdc.dk/crewconnex/") && !isLogin) {
				try {
					String jsCode = readAsset("javascrip/DanishAirTransport.js")
							.replace("param1", DownloadAIMS.escapeJs(account))
							.replace("param2", DownloadAIMS.escapeJs(password));
					loadUrl("javascript:"+jsCode);
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("crewconnex/default.aspx") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("crewconnex/main.aspx") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_ROSTER);
				mWeb.loadUrl("http://datweb.pdc.dk/crewconnex/roster.aspx");
			} else if (url.contains("/roster.aspx")) {
				// Pagination then works as usual: appendHtml clicks 'next' until it is disabled,
				// and each reload lands here again.
				mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
			}
		}
	}
	
	
	/**
	 * WebView calls must be made on the UI thread, and the bridge callbacks run on another thread,
	 * so they all navigate through this helper.
	 */
	private void loadUrl(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mWeb.loadUrl(url);
			}
		});
	}
	
	/**
	 * Methods the page calls back through window.HTMLOUT; each one receives HTML that the injected
	 * script gathered from the live page.
	 */
	class LoadListener {
		/**
		 * Checks the post-login page for the failure text. For all companies but one, success does
		 * nothing here, and the next step comes from the following page load.
		 */
		@JavascriptInterface
		public void checkLogin(String html) {
			Document docPortal = Jsoup.parse(html);
			if ("DTR".equals(companyId) || "SWN".equals(companyId) || "LLC".equals(companyId) || "AIZ".equals(companyId)
					 || "DOP".equals(companyId) || "NTJ".equals(companyId) || "JTG".equals(companyId)
					 || "FLI".equals(companyId)) {
				// Matches the serialized document against the portal's failure message; any other
				// page content counts as a successful login.
				if (docPortal.toString().contains("User ID and/or password not recognized")) {
					endDownload(ERROR_LOGIN_FAIL);
				}
			} else if ("ROT".equals(companyId)) {
				if (docPortal.toString().contains("User ID and/or password not recognized")) {
					endDownload(ERROR_LOGIN_FAIL);
				} else {
					// For this company, the roster page is opened from here, because its handler
					// has no main-page step.
					if (!isDirectLogin) {
						publishProgress(PROGRESS_DOWNLOAD_ROSTER);
						loadUrl("https://fo.tarom.ro/ccx/roster.aspx");
					}
				}
			}
		}
		
		/**
		 * Collects one roster page and either moves to the next week or, on the last one, saves
		 * the result.
		 */
		@JavascriptInterface
        public void appendHtml(String html) {
			Document docPortal = Jsoup.parse(html);
			if (docPortal == null) {
				endDownload(ERROR_DOWNLOAD_HTML);
			} else {
				// The first page starts the buffer; later pages are appended, so htmlSchedule
				// holds all weeks in the order they were visited.
				if (htmlSchedule == null) {
					htmlSchedule = "" + html;
				} else {
					htmlSchedule = new StringBuilder(htmlSchedule).append(html).toString();
				}
				
				// A page without the 'next' control ends the run with a download error, even
				// though its HTML was already appended.
				Element next = docPortal.getElementById("next");
				if (next == null) {
					endDownload(ERROR_DOWNLOAD_HTML);
					return;
				}
				String nextDisabled = next.attr("disabled");
				// An empty 'disabled' value counts as enabled: clicking it reloads the roster
				// page, and that load calls appendHtml again. The loop stops only when the
				// attribute has a value.
				if ("".equals(nextDisabled)) {
					loadUrl("javascript:document.getElementById('next').click();");
				} else {
					Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					// The shared format is cloned so that setting UTC on it does not change the
					// constant used elsewhere.
					SimpleDateFormat labDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
					labDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					// baseUrl and labDateNow must be set before saving, because the save builds
					// the file name from labDateNow.
					baseUrl = mAirline.getLoginURL();
					labDateNow = labDateFormat.format(currentTime.getTime());
					
					/*save importing html to external storage*/
					publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
					// Runs on the bridge thread; the return value is not used here.
					saveHtmlToExteralStorage();
				}
			}
        }
		
		/**
		 * Reads every option of 'weekSelect' as a date range, finds the one holding the current
		 * time, and selects it if it is not already selected.
		 */
		@JavascriptInterface
		public void chooseCurrentWeek(String html) {
			Document docPortal = Jsoup.parse(html);
			if (docPortal != null) {
				/*find all week*/
				Element selectWeek = docPortal.getElementById("weekSelect");
				if (selectWeek == null) {
					endDownload(ERROR_DOWNLOAD_HTML);
					return;
				}
				Elements optWeeks = selectWeek.getElementsByTag("option");
				ArrayList<ArrayList<Date>> arrayWeek = new ArrayList<>();
				SimpleDateFormat labDateFormat = (SimpleDateFormat) DateFormat.MONTH_VIEW_DISPLAY_DATE_FORMAT.clone();
				for (int i = 0; i <= optWeeks.size() - 1; i++) {
					Element optWeek = optWeeks.get(i);
					// Option values hold two dates separated by '|' or '##'. Replacing '|' with
					// '##' lets one split handle both, e.g. "A|B" gives ["A","B"].
					String[] dateList = optWeek.attr("value").replace("|", "##").split("##");
					ArrayList<Date> dateArray = new ArrayList<>();
					try {
						for (int j = 0; j <= dateList.length - 1; j++) {
							Date dt = labDateFormat.parse(dateList[j]);
							dateArray.add(dt);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						// A value with any unparsable date yields an empty list, which the search
						// below skips because it has fewer than two dates.
						dateArray.clear();
					}
					arrayWeek.add(dateArray);
				}
				
				/*find current week*/
				int currentPos = 0;
				// Current time is compared against dates parsed in the default time zone, with no
				// UTC conversion.
				Date currentDate = new Date();
				for (int i = 0; i <= arrayWeek.size() - 1; i++) {
					if (arrayWeek.get(i).size() < 2) {
						continue;
					}
					// The end date is moved one day on, so the whole last day counts. For example,
					// with a range from Monday to Sunday, Sunday at 15:00 is before the following
					// Monday at 00:00 and matches.
					Calendar weekEnd = Calendar.getInstance();
					weekEnd.setTime(arrayWeek.get(i).get(1));
					weekEnd.add(Calendar.DAY_OF_MONTH, 1);
					// One week's end may be the next week's start, so the last week that holds now wins.
					if (currentDate.after(arrayWeek.get(i).get(0)) && currentDate.before(weekEnd.getTime())) {
						currentPos = i;
					}
				}
				
				/*set current week*/
				final String currentWeek = optWeeks.get(currentPos).attr("value");
				// Set before navigating, so the reload caused by onchange goes to the appendHtml
				// branch of the handler.
				isWeekSelect = true;
				// The value of the element carrying 'selected' is compared with the chosen value;
				// if no week matched, the chosen value is that of the first option.
				String selectedDate = docPortal.getElementById("weekSelect").getElementsByAttribute("selected").val();
				if (selectedDate.equals(currentWeek)) {
					// The right week is already showing, so the current body is collected without
					// a reload.
					loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
				} else {
					// Setting the value and calling onchange makes the page load the chosen week;
					// onPageFinished then sends that page to appendHtml.
					loadUrl("javascript:" + 
							"document.getElementById('weekSelect').value ='" + currentWeek + "';" +
							" document.getElementById('weekSelect').onchange();");
				}
			} else {
				// Ends the download with an HTML error when the page cannot be parsed.
				endDownload(ERROR_DOWNLOAD_HTML);
			}
		}
	}

	@Override
	public void onStopDownload() {
	}

	@Override
	public void onInterruptedDownload() {
		super.onInterruptedDownload();
	}

	/**
	 * RUNNING from doDownloadBackground until onPostExecuteDownload sets FINISHED.
	 */
	@Override
	public AsyncTask.Status getStatusDownload() {
		return statusDownload;
	}

	/**
	 * Writes the collected roster HTML to a file and returns that HTML; it returns "" when
	 * isDirectLogin is set or the write fails.
	 */
	@Override
	protected String saveHtmlToExteralStorage() {
		/*save html 1*/
		String htmlDownload = "";
		if (!isDirectLogin) {
			try {
				htmlDownload = getHtml1Blog1();
				// The path is the app's external files folder plus /html/ and a name built from
				// the UTC date, company ID and company name, ending in .html.
				String urlDowload = mActivity.getExternalFilesDir(null) + "/html/"
						+ labDateNow + " - " + mAirline.getCompanyID()
						+ " - " +mAirline.getCompanyName()
						+ ".html";
				File fileDownload = new File(urlDowload);
				FileUtils.writeStringToFile(fileDownload, htmlDownload);
				// Resets the fragment's static marker once a new file is written.
				HtmlViewFragment.mLastViewHtml = -1;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write returns "" instead of the collected HTML.
				htmlDownload = "";
			}
		}
		
		return htmlDownload;
	}

	@Override
	protected String saveHtml2ToExteralStorage() {
		/*****not implement*****/
		return null;
	}

	@Override
	protected String saveHtml3ToExteralStorage() {
		/*****not implement*****/
		return null;
	}

	/**
	 * Returns the concatenated weekly pages built by appendHtml, or null if none was collected.
	 */
	@Override
	protected String getHtml1Blog1() {
		return htmlSchedule;
	}

	@Override
	protected String getHtml1Blog2() {
		/*****not implement*****/
		return null;
	}

	@Override
	protected String getHtml1Blog3() {
		/*****not implement*****/
		return null;
	}

	/**
	 * Marks the run finished for getStatusDownload.
	 */
	@Override
	public void onPostExecuteDownload() {
		statusDownload = AsyncTask.Status.FINISHED;
	}
}
