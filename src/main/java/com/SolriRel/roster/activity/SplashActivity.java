/*
 * Shows a splash image chosen by exact screen resolution, copies the company list file, and runs
 * SplashTask in the background through Groundy. MainActivity is started only after two things have
 * happened: a 2000 ms timer has fired, and the task has reported either success or failure. The
 * timer and the task callback each set their own flag, isTimeOut or isLoaded, and then call
 * navigateToMain. Whichever event comes second is the one that opens MainActivity.
 */
package com.SolriRel.roster.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.ScreenUtils;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.tasks.SplashTask;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;

/**
 * The Class SplashActivity.
 */
public class SplashActivity extends Activity {
	
	/** Duration wait **/
	private static int SPLASH_TIME_OUT = 2000;
	
	private TaskHandler mTaskHandler;
	private Boolean isTimeOut = false;
	private Boolean isLoaded  = false;
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setSystemUiVisibility exists only from API 11, so older devices skip hiding the
		// navigation bar.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		// A failed copy is only printed; the splash screen and the timer still go ahead.
		try {
			CompanyDataAccess companyDataAccess = new CompanyDataAccess(this);
			companyDataAccess.copyCompanyListFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.activity_splash);
		
		ImageView ivSplash = (ImageView) findViewById(R.id.iv_splash);
		
		/** Determine Navigation bottom */
		ScreenUtils.getNavigationBarHeight(this);
		// The next two lines read the static SCREEN_HEIGHT and SCREEN_WIDTH fields of ScreenUtils
		// after this call.
		ScreenUtils.getScreenDimension(this);
		int screenHeight = ScreenUtils.SCREEN_HEIGHT;
		int screenWidth = ScreenUtils.SCREEN_WIDTH;
		
		// Matching is exact. A size that is in no branch, for example 1080x1920, leaves the image
		// view with whatever the layout gave it.
		if (screenWidth == 480 && screenHeight == 854) {
			ivSplash.setImageResource(R.drawable.bg_splash_480x854);
		}
		else if (screenWidth == 540 && screenHeight == 960) {
			ivSplash.setImageResource(R.drawable.bg_splash_540x960);
		}
		else if (screenWidth == 600 && screenHeight == 1024) {
			ivSplash.setImageResource(R.drawable.bg_splash_600x1024);
		}
		else if (screenWidth == 720 && screenHeight == 1280) {
			ivSplash.setImageResource(R.drawable.bg_splash_720x1280);
		}
		else if (screenWidth == 768 && screenHeight == 1280) {
			ivSplash.setImageResource(R.drawable.bg_splash_768x1280);
		}
		else if (screenWidth == 800 && screenHeight == 1280) {
			ivSplash.setImageResource(R.drawable.bg_splash_800x1280);
		}
		else if (screenWidth == 1200 && screenHeight == 1920 || screenWidth == 1600 && screenHeight == 2560) {
			ivSplash.setImageResource(R.drawable.bg_splash_1200x1920);
		}
		/**TABLET */
		else if (screenWidth == 1024 && screenHeight == 600) {
			ivSplash.setImageResource(R.drawable.bg_splash_1024x600);
		}
		else if (screenWidth == 1024 && screenHeight == 768) {
			ivSplash.setImageResource(R.drawable.bg_splash_1024x768);
		}
		else if (screenWidth == 1280 && screenHeight == 720) {
			ivSplash.setImageResource(R.drawable.bg_splash_1280x720);
		}
		/** Devices have the same resolution. */
		else if (screenWidth == 1280 && screenHeight == 800 || screenWidth == 1920 && screenHeight == 1200
				|| screenWidth == 2560 && screenHeight == 1600) {
			ivSplash.setImageResource(R.drawable.bg_splash_1280x800);
		}
		
		// Results of the queued task are delivered to the methods of mCallback that carry the
		// OnSuccess and OnFailure annotations.
		mTaskHandler = Groundy.create(SplashTask.class).callback(mCallback).queueUsing(this);
		
		/** New Handler to start the MainActivity
		 * and close this SplashActivity after some seconds */
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// This method will be executed once the timer is over
				isTimeOut = true;
				// This is the timer's half of the handshake with the task callback.
				navigateToMain();
			}
		}, SPLASH_TIME_OUT);
	}
	
	/**
	 * Success and failure both set isLoaded, so a failed SplashTask still leads on to MainActivity
	 * once the timer has fired.
	 */
	private final Object mCallback = new Object() {
		@OnSuccess (SplashTask.class)
		public void onSuccess() {
			isLoaded = true;
			navigateToMain();
		}
		
		@OnFailure (SplashTask.class)
		public void onFailure() {
			isLoaded = true;
			navigateToMain();
		}
	};
	
	private void  navigateToMain() {
		// If the task finishes at 500 ms, this returns without action and the 2000 ms timer
		// navigates. If it finishes at 3000 ms, the timer has already set isTimeOut and the
		// callback navigates.
		if (isTimeOut && isLoaded) {
			/** Start MainActivity */
			Intent i = new Intent(SplashActivity.this, MainActivity.class);
			// finish() below removes the splash from the back stack, so Back from MainActivity
			// does not return here.
			startActivity(i);
			
			/** Close Splash Screen (SplashActivity)! */
			finish();
		}
	}
}
