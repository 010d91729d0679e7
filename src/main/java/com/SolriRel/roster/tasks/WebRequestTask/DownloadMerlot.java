/*
 * Drives a WebView through a crew-portal login and roster download for three carrier codes ("AXM",
 * "WEN", "SCO"), then hands the captured HTML to the base download flow. doDownloadBackground
 * clears cookies and cache, loads the login page and installs a page-finished hook. The hook sends
 * each finished URL to a per-carrier state machine that injects login script, asks for the roster
 * list and captures up to two schedule pages. Page HTML comes back through the LoadListener
 * bridge, which records links and HTML in shared fields that later drive the next navigation and
 * the save and get overrides.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import android.net.http.SslError;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownloadMerlot extends DownloadPortal {
	private static final String AIR_ASIA_BASE = "https://redcrew.merlot.aero";
	private static final String SCOOT_BASE = "https://tzportal.merlot.aero";
	private static final String WEST_JET_BASE = "https://merlot.westjet.com";
	
	/**
	 * Shared by the UI-thread page hooks and the bridge callbacks, so every navigation issued from
	 * the bridge goes through loadUrl.
	 */
	private WebView mWeb;
	
	/**
	 * HTML of the first and second schedule pages, filled by getSchedule and read by saveHtml and
	 * the getHtml1Blog getters.
	 */
	private String htmlSchedule;
	private String htmlSchedule2;
	/**
	 * Set once credentials have been injected on the extranet or portal login page. A later finish
	 * on the same page then means the login page came back, so the page is checked for failure
	 * instead of being filled in again.
	 */
	private boolean isLoginEx;
	private boolean isLogin;	
	/**
	 * Relative hrefs picked by getScheduleLink and appended to the carrier base URL. Page-finished
	 * URLs are matched against them by substring.
	 */
	private String scheduleLink1;
	private String scheduleLink2;
	private String companyId;
	/**
	 * UTC date stamped when schedule 1 arrives; it forms the file-name prefix in saveHtml.
	 */
	private String mCurrentDate = "";
	
	public boolean isDirectLogin() {
		return isDirectLogin;
	}

	public void setIsDirectLogin(boolean isDirectLogin) {
		this.isDirectLogin = isDirectLogin;
	}
	
	private Activity mActivity;
	
	
	public DownloadMerlot(Activity activity, WebView webView) {
		super(activity);
		this.mActivity = activity;
		// Start-of-login log text from resources, kept in the base-class field.
		this.mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);
		this.mWeb = webView;
	
	}	
	
	@Override
	protected void doDownloadBackground() {
		// Reset both login flags so a repeated download starts again at credential injection.
		isLoginEx = false;
		isLogin = false;
		
		mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
		statusDownload = AsyncTask.Status.RUNNING;
		
		Log.d("download", "do login...");
		mWeb.clearHistory();
		// Removing all cookies and clearing history and cache forces the portal to show a fresh
		// login page rather than resume an old session.
		CookieSyncManager.createInstance(mActivity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		// Cached so the page-finished hook can choose the carrier branch without another lookup.
		this.companyId = mAirline.getCompanyID();
		
		mWeb.clearCache(true);
		
		mWeb.loadUrl(mAirline.getLoginURL());
		// Exposes LoadListener to page script as window.HTMLOUT, which every "javascript:" call
		// below relies on.
		mWeb.addJavascriptInterface(new LoadListener(), "HTMLOUT");
		mWeb.setWebViewClient(new SSLTolerentWebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	// Any SSL error cancels the load, so that page never finishes into the state
            	// machine.
            	handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// Unknown company ids match no branch, and page finishes are then ignored.
            	if ("AXM".equals(companyId)) {
            	    downloadAirAsia(url);
            	} else if ("WEN".equals(companyId)) {
            		downloadWestJetEncore(url);
            	} else if ("SCO".equals(companyId)) {
            		downloadScoot(url);
            	}
            }
        });
		mWeb.setWebChromeClient(new WebChromeClient());
	}
	
	private void downloadAirAsia(String url) {		
		if (!isCancel) {
		    // First finish on the login page: the credentials are escaped and substituted for the
		    // "param1"/"param2" placeholders in the asset script, which is then run in the page.
		    if (url.contains(AIR_ASIA_BASE + "/Common/Account/LogOn?app=") && !isLogin) {
				publishProgress(PROGRESS_LOGIN_NORMAL);
				try {
					String src = readAsset("javascrip/Merlot.js");
					src = src.replace("param1", DownloadAIMS.escapeJs(account));
					src = src.replace("param2", DownloadAIMS.escapeJs(password));
			
					loadUrl("javascript:" + src);							
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains(AIR_ASIA_BASE + "/Common/Account/LogOn?app=") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.equals(AIR_ASIA_BASE + "/Crew/") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_1);
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				String timeStamp = String.valueOf(calendar.getTimeInMillis());
				mWeb.loadUrl(AIR_ASIA_BASE + "/Crew/Home/Rosters?Length=4&_=" + timeStamp + "&X-Requested-With=XMLHttpRequest");
			} else if (url.contains(AIR_ASIA_BASE + "/Crew/Home/Rosters?Length=4&_=")) {
				mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink(document.body.innerHTML);");
			} else if (scheduleLink1 != null && url.contains(scheduleLink1)) {
				this.baseUrl = AIR_ASIA_BASE;
				mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
			} else if (scheduleLink2 != null && url.contains(scheduleLink2)) {
				this.baseUrl2 = AIR_ASIA_BASE;
				mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
			}
		}
	}
	
	private void downloadWestJetEncore(String url) {
		if (!isCancel) {
			// An extra extranet sign-in comes before the portal login for this carrier. The page
			// script is picked by the portrait_only resource flag, and isLoginEx tracks it apart
			// from isLogin.
			if (url.contains("https://signin.westjet.com/westjetLogin.shtml") && !isLoginEx) {
				publishProgress(PROGRESS_LOGIN_EXTRANET);
				try {
					String src;
					
					if (mActivity.getResources().getBoolean(R.bool.portrait_only))
					{
						src = readAsset("javascrip/MerlotPhone.js");
						src = src.replace("param1", DownloadAIMS.escapeJs(extraAccount));
						src = src.replace("param2", DownloadAIMS.escapeJs(extraPassword));
					}
					else
					{
						src = readAsset("javascrip/Merlot.js");
						src = src.replace("param1", DownloadAIMS.escapeJs(extraAccount));
						src = src.replace("param2", DownloadAIMS.escapeJs(extraPassword));						
					}
					
					loadUrl("javascript:" + src);
					isLoginEx = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("https://signin.westjet.com/westjetLogin.shtml") && isLoginEx) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLoginExtranet('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.contains("merlot.westjet.com/Common/Account/LogOn?app=Crew&ReturnUrl=%2fcrew") && !isLogin) {
				publishProgress(PROGRESS_LOGIN_NORMAL);
				try {
					String src;
					if (mActivity.getResources().getBoolean(R.bool.portrait_only))
					{
						src = readAsset("javascrip/Merlot.js");
						src = src.replace("param1", DownloadAIMS.escapeJs(account));
						src = src.replace("param2", DownloadAIMS.escapeJs(password));
					}
					else
					{
						src = readAsset("javascrip/Merlot.js");
						src = src.replace("param1", DownloadAIMS.escapeJs(account));
						src = src.replace("param2", DownloadAIMS.escapeJs(password));
					}

					
					loadUrl("javascript:" + src);							
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains("merlot.westjet.com/Common/Account/LogOn?app=Crew&ReturnUrl=%2fcrew") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.equals(WEST_JET_BASE + "/crew") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_1);
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				String timeStamp = String.valueOf(calendar.getTimeInMillis());
				mWeb.loadUrl(WEST_JET_BASE + "/Crew/Home/Rosters?Length=4&_=" + timeStamp + "&X-Requested-With=XMLHttpRequest");
			} else if (url.contains(WEST_JET_BASE + "/Crew/Home/Rosters?Length=4&_=")) {
				mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink(document.body.innerHTML);");
			} else if (scheduleLink1 != null && url.contains(scheduleLink1)) {
				this.baseUrl = WEST_JET_BASE;
				mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
			} else if (scheduleLink2 != null && url.contains(scheduleLink2)) {
				this.baseUrl2 = WEST_JET_BASE;
				mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
			}
		}
	}
	
	private void downloadScoot(String url) {
		if (!isCancel) {
			// Same flow as the other carriers, using the SCOOT_BASE host and "/Crew" as the home
			// page.
			if (url.contains(SCOOT_BASE + "/Common/Account/LogOn?app=") && !isLogin) {
				publishProgress(PROGRESS_LOGIN_NORMAL);
				try {
					String src = readAsset("javascrip/Merlot.js");
					src = src.replace("param1", DownloadAIMS.escapeJs(account));
					src = src.replace("param2", DownloadAIMS.escapeJs(password));
			
					loadUrl("javascript:" + src);							
					isLogin = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (url.contains(SCOOT_BASE + "/Common/Account/LogOn?app=") && isLogin) {
				mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			} else if (url.equals(SCOOT_BASE + "/Crew") && !isDirectLogin) {
				publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_1);
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				String timeStamp = String.valueOf(calendar.getTimeInMillis());
				mWeb.loadUrl(SCOOT_BASE + "/Crew/Home/Rosters?Length=4&_=" + timeStamp + "&X-Requested-With=XMLHttpRequest");
			} else if (url.contains(SCOOT_BASE + "/Crew/Home/Rosters?Length=4&_=")) {
				mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink(document.body.innerHTML);");
			} else if (scheduleLink1 != null && url.contains(scheduleLink1)) {				
				this.baseUrl = SCOOT_BASE;
				mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
			} else if (scheduleLink2 != null && url.contains(scheduleLink2)) {
				this.baseUrl2 = SCOOT_BASE;
				mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
			}
		}
	}
	
	/**
	 * Called from getSchedule after schedule 1 is stored. With no second link it reports success
	 * at once. Otherwise it loads the second page, whose finish is captured through the
	 * scheduleLink2 branch.
	 */
	private void downloadSchedule2() {
		publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_2);
		if (scheduleLink2 == null) {
			publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
			return;
		}
		if ("AXM".equals(mAirline.getCompanyID())) {
		    loadUrl(AIR_ASIA_BASE + scheduleLink2);
		} else if ("WEN".equals(mAirline.getCompanyID())) {
			loadUrl(WEST_JET_BASE + scheduleLink2);
		} else if ("SCO".equalsIgnoreCase(mAirline.getCompanyID())) {
			loadUrl(SCOOT_BASE + scheduleLink2);
		}
	}
	
	
	// Loads the URL on the UI thread, as WebView requires.
	private void loadUrl(final String url)
	{
		// Bridge methods run off the UI thread, while WebView calls must be made on it, so the
		// load is posted to the activity.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWeb.loadUrl(url);
			}
		});
	}
	
	
	
	/**
	 * Methods here are called from page script through window.HTMLOUT. Each parses the posted HTML
	 * with Jsoup and moves the download forward or ends it.
	 */
	class LoadListener {
	    @JavascriptInterface
		public void checkLogin(final String html) {
			// Failure is detected by the portal welcome text still showing after the login script
			// ran. If it is absent, nothing happens here and the next page finish continues the
			// flow.
			Document doc = Jsoup.parse(html);
			String text = doc.text();
			
			if ("AXM".equals(mAirline.getCompanyID())) {
			    if (text.contains("Welcome to - Crew.Portal")) {
			    	endDownload(ERROR_LOGIN_FAIL);
			    }
			} else if ("WEN".equals(mAirline.getCompanyID())) {
			    if (text.contains("Welcome to - Crew.Portal")) {
			    	endDownload(ERROR_LOGIN_FAIL);
		    	}
			} else if ("SCO".equals(mAirline.getCompanyID())) {
			    if (text.contains("Welcome to - Crew.Portal")) {
			        endDownload(ERROR_LOGIN_FAIL);
			    }				
			}
		}
		
		@JavascriptInterface
		public void checkLoginExtranet(final String html) {
			Document doc = Jsoup.parse(html);
			String text = doc.text();
			
			if ("WEN".equals(mAirline.getCompanyID())) {
			    if (text.contains("Welcome to - Crew.Portal")) {
			    	endDownload(ERROR_LOGIN_FAIL);
		    	}
			}
		}
		
		@JavascriptInterface
		public void getScheduleLink(final String html) {
			Document docPortal = Jsoup.parse(html);
			if (docPortal != null) {
				// Keeps at most two "browserViewer" hrefs. Links with a title are de-duplicated by
				// title. Untitled links are de-duplicated by href up to "?", and untitled links
				// without "?" are never de-duplicated. Example: "/a?x=1" and "/a?x=2", both
				// untitled, give one entry, "/a?x=1".
				Elements listScheduleLink = docPortal.getElementsByClass("browserViewer");						
				List<String> listSchedule = new ArrayList<>();
				List<String> listTitle = new ArrayList<>();
				for (Element e : listScheduleLink) {
					if (listSchedule.size() == 2) {
						break;
					}
					
					String tmpTitle = e.attr("title");						
					if (!TextUtils.isEmpty(tmpTitle)) {
						if (!listTitle.contains(tmpTitle)) {
							listSchedule.add(e.attr("href"));	
							listTitle.add(tmpTitle);
						}
					} else {
						String tmpHref = e.attr("href");
						if (tmpHref.indexOf("?") != -1) {
							tmpHref = tmpHref.substring(0, tmpHref.indexOf("?"));
							if (!listTitle.contains(tmpHref)) {
								listTitle.add(tmpHref);
								listSchedule.add(e.attr("href"));	
							}							
						} else {
							listSchedule.add(tmpHref);	
						}
					}
				}
				// One link leaves scheduleLink2 null, which downloadSchedule2 treats as "no second
				// page".
				if (listSchedule.size() == 2) {
					scheduleLink1 = listSchedule.get(0);
					scheduleLink2 = listSchedule.get(1);	
				} else if (listSchedule.size() == 1) {
					scheduleLink1 = listSchedule.get(0);
				}
				
				// Opens schedule 1; its finish is matched by the scheduleLink1 branch, which posts
				// it back to getSchedule with index "1".
				if ("AXM".equals(mAirline.getCompanyID())) {
				    loadUrl(AIR_ASIA_BASE + scheduleLink1);
				} else if ("WEN".equals(mAirline.getCompanyID())) {
					loadUrl(WEST_JET_BASE + scheduleLink1);
				} else if ("SCO".equals(mAirline.getCompanyID())) {
					loadUrl(SCOOT_BASE + scheduleLink1);				
				}				
			} else {
				endDownload(ERROR_DOWNLOAD_HTML);
			}	
		}
		
		@JavascriptInterface
		public void getSchedule(final String html, final String index) {
			Document docPortal = Jsoup.parse(html);
			if (docPortal == null) {
				publishProgress(ERROR_DOWNLOAD_HTML);
			} else {
				// The index is the string literal passed by the injected script: "1" or "2". Other
				// values are ignored.
				switch (Integer.parseInt(index)) {
				case 1:
					htmlSchedule = html;
					// downloadSchedule2 only posts the next load to the UI thread, so the date
					// below is stamped right away.
					downloadSchedule2();	
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					// DB_DATE_FORMAT is cloned because setting the UTC zone on the shared
					// formatter would change it for every other user.
					SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					mCurrentDate = simpleDateFormat.format(calendar.getTime());
					labDateNow = mCurrentDate ;
					break;
				case 2:
					htmlSchedule2 = html;
					// The second page ends the download, whether or not the first page is saved
					// yet.
					publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
					
					break;

				default:
					break;
				}
				
			}			
		}
	}	
	
	@Override
	public void onInterruptedDownload() {
		super.onInterruptedDownload();
		
	}
	
	@Override
	public void onPostExecuteDownload() {
		// Reported through getStatusDownload so callers can tell that the download has finished.
		statusDownload = AsyncTask.Status.FINISHED;	
	}
	
	@Override
	public void onStopDownload()
	{		
	}
	
	@Override
	public AsyncTask.Status getStatusDownload() {
		return statusDownload;
	}
	
	// Writes the schedule HTML to external storage and returns its content.
	private String saveHtml(int index)
	{
		String content="";
		// With direct login nothing is written and "" is returned.
		if ( !isDirectLogin ){
			try {	
				switch (index) {
				case 1:				
					if (htmlSchedule != null) {					
						// Path is "<external files dir>/html/<date> - <company id> - <company
						// name><index>.html". Example: index 1 for "AXM" ends in " - AXM -
						// <name>1.html".
						String filePath =  mActivity.getExternalFilesDir(null)+"/html/"+ mCurrentDate + " - " + mAirline.getCompanyID()
								+ " - " + mAirline.getCompanyName() + String.valueOf(index) + ".html" ;
						content = htmlSchedule;
						FileUtils.writeStringToFile(new File(filePath), content);
					}				
					break;
				case 2:
					if (htmlSchedule2 != null) {					
						String filePath =  mActivity.getExternalFilesDir(null)+"/html/"+ mCurrentDate + " - " + mAirline.getCompanyID()
								+ " - " + mAirline.getCompanyName() + String.valueOf(index) + ".html" ;
						content = htmlSchedule2;
						FileUtils.writeStringToFile(new File(filePath), content);
					}				
					break;
				default:
					break;
				}	
				// Reset after the switch even when no file was written for this index.
				HtmlViewFragment.mLastViewHtml  = -1 ;
			
			} catch (IOException e) {
				e.printStackTrace();
				// A write failure returns "", just as a missing page does.
				content="";
			}
		}
		
		return content;
	}
	
	@Override
	protected String saveHtmlToExteralStorage() {
		return saveHtml(1);
	}

	@Override
	protected String saveHtml2ToExteralStorage() {
		return saveHtml(2);
	}
	
	/**
	 * This portal captures no third page, so the third-page save and get hooks return null.
	 */
	@Override
	protected String saveHtml3ToExteralStorage() {				
		return null;
	}
	
	@Override
	protected String getHtml1Blog1() {		
		return this.htmlSchedule;
	}
	
	@Override
	protected String getHtml1Blog2() {
		return this.htmlSchedule2;
	}
	
	@Override
	protected String getHtml1Blog3() {
		return null;
	}
	
}
