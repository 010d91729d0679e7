/*
 * Shows the terms of use page from a bundled asset in a WebView. The same asset is copied once to
 * the app's external files directory, and the help desk menu item attaches that copy to an
 * ACTION_SEND email.
 */
package com.SolriRel.roster.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.SolriRel.roster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Class TermOfUseActivity.
 */
public class TermOfUseActivity extends BaseActivity {
	
	/** The action bar. */
	private ActionBar mActionBar;
	
	/** The m web view. */
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);
		
		try {
			// The copy must exist before the help desk item attaches it. An IOException is only
			// printed, and the page still loads because the WebView reads the asset directly.
			copyTermOfUseFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getString(R.string.setting_term_of_use_title));
		
		findView();
		
		loadWebFromAsset();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.helpdesk, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only items handled completely here clear this flag; for other items it stays true and
		// the item is also passed to the superclass.
		boolean needCallSuper = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			needCallSuper = false;
			break;
			
		case R.id.action_contact_helpdesk: {
			Intent email = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_SUBJECT, "mccROSTER - Terms Of Use");
			email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getExternalFilesDir(null), "TermsofUse.htm")));
			startActivity(email);
			needCallSuper = false;
		}
			break;
			
		default:
			// Any other item calls onBackPressed and then still reaches the superclass, because
			// needCallSuper stays true.
			onBackPressed();
			break;
		}
		return needCallSuper ? super.onOptionsItemSelected(item) : true;
	}
	
	/**
	 * Copy term of use file.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void copyTermOfUseFile() throws IOException {
		File f = new File(getExternalFilesDir(null), "TermsofUse.htm");
		
		// The copy is made only when the file is absent, so an existing external copy is never
		// overwritten.
		if (!f.exists()) {
			InputStream in = getAssets().open("TermsofUse.htm");
			try {
				OutputStream out = new FileOutputStream(getExternalFilesDir(null) + "/TermsofUse.htm");
				try {
					// The file is copied in 1024-byte chunks until read returns -1 at the end of
					// the stream.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					// The nested finally blocks close the output and then the input, even when a
					// read or write throws.
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
	
	/**
	 * Find view.
	 */
	private void findView() {
		mWebView = (WebView)findViewById(R.id.webView);
	}
	
	/**
	 * Load web from asset.
	 */
	private void loadWebFromAsset() {
		// The page is loaded from the asset, not from the external copy.
		mWebView.loadUrl("file:///android_asset/TermsofUse.htm");
		
		String newUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
		mWebView.getSettings().setUserAgentString(newUA);
	}
}
