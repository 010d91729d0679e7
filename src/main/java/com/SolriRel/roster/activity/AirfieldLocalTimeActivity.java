/*
 * Shows the details of one airfield: name, country and flag, ICAO and IATA codes, position, time
 * zone, current local time, and today's sunrise and sunset. onCreate reads the airfield code from
 * the intent, loads the airfield from AirfieldDataAccess and its country name and ISO code from
 * CountryGeoDataAccess, then fills the views through helpers. These helpers format the int
 * coordinates, build a UTC offset label, format the local time and run SunCalc. getTimeZone also
 * sets CalcTime's static fields and calls CalcTimeLocal, and the detail button later shows
 * CalcTime.RuleDST in a dialog.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.CalcTime;
import com.SolriRel.roster.common.utils.SunCalc;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.db.CountryGeoDataAccess;
import com.SolriRel.roster.models.Airfield;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.AutoResizeTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;

public class AirfieldLocalTimeActivity extends Activity {

	public static final String KEY_AIRFIELD_CODE = "roster.airfieldlocaltimeactivity.key.AIRFIELD_CODE";

	private String mAirfieldCode;

	/**
	 * This starts as an empty Airfield so it is not null before onCreate replaces it with the
	 * lookup result; showDSTRule reads its country from here.
	 */
	private Airfield mAirfield = new Airfield();
	/**
	 * This shared DateFormat instance adds a date in front of sunrise or sunset times that fall on
	 * the previous or the next day.
	 */
	private SimpleDateFormat otherDayFormat = DateFormat.SABRE_DATE_END_PARSE_FORMAT;
	private TextView mTvSunrise, mTvSunset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airfield_local_time);

		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		ImageView iv_flag = (ImageView) findViewById(R.id.iv_flag);
		TextView tv_name = (TextView) findViewById(R.id.tv_af_name);
		AutoResizeTextView tv_country_name = (AutoResizeTextView) findViewById(R.id.tv_af_country_name);
		TextView tv_city = (TextView) findViewById(R.id.tv_city);
		TextView tv_icao = (TextView) findViewById(R.id.tv_af_icao);
		TextView tv_iata = (TextView) findViewById(R.id.tv_af_iata);

		TextView tv_latitude = (TextView) findViewById(R.id.tv_latitude);
		TextView tv_longitude = (TextView) findViewById(R.id.tv_longitude);

		TextView tv_time_zone = (TextView) findViewById(R.id.tv_time_zone);

		TextView tv_local_time = (TextView) findViewById(R.id.tv_local_time);
		Button btDetail = (Button) findViewById(R.id.bt_detail);

		mTvSunrise = (TextView) findViewById(R.id.tv_sunrise);
		mTvSunset = (TextView) findViewById(R.id.tv_sunset);

		// Without a code, every view keeps its layout text and the detail button gets no click
		// listener.
		mAirfieldCode = getIntent().getStringExtra(KEY_AIRFIELD_CODE);
		if (mAirfieldCode != null) {

			AirfieldDataAccess airfieldDataAccess = new AirfieldDataAccess(this);

			mAirfield = airfieldDataAccess.getAirfieldByIcaoIata(mAirfieldCode);
			airfieldDataAccess.close();

			int mLatitude = mAirfield.getLatitude();
			int mLongitude = mAirfield.getLongitude();
			CountryGeoDataAccess countrygeoDataAccess = new CountryGeoDataAccess(
					this);

			// The country is looked up twice with the same code, once for its name and once for
			// the ISO 3166 code passed to getTimeZone.
			String mCountryName = countrygeoDataAccess
					.getCountryByCountryCode(
							String.valueOf(mAirfield.getAFCountry()))
					.getCountryName();

			String mCountryCode = countrygeoDataAccess
					.getCountryByCountryCode(
							String.valueOf(mAirfield.getAFCountry()))
					.getISO_3166();

			countrygeoDataAccess.close();

			// Flag drawables are named after the country number padded to three digits, so country
			// 44 gives flag_044. getIdentifier returns 0 when no such drawable exists, and
			// flag_238 is shown instead.
			int resID = getResources().getIdentifier(
					String.format("flag_%03d", mAirfield.getAFCountry()),
					"drawable", getPackageName());

			if (resID == 0) {
				resID = R.drawable.flag_238;
			}

			iv_flag.setImageResource(resID);

			tv_name.setText(mAirfield.getAFName());

			tv_country_name.setText(mCountryName);

			tv_city.setText(mAirfield.getCity());

			tv_icao.setText(mAirfield.getAFICAO());

			tv_iata.setText(mAirfield.getAFIATA());

			tv_latitude.setText(getLatitudeString(mLatitude));

			tv_longitude.setText(getLongitudeString(mLongitude));

			tv_time_zone.setText(getTimeZone(mLatitude, mLongitude,
					mCountryName, mCountryCode));

			tv_local_time.setText(getLocalTime());

			setSunriseSunset(mLatitude, mLongitude);

			btDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDSTRule();
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the int as degrees followed by three digits of minutes and tenths; 12345 means 12
	 * degrees 34.5 minutes and becomes "W 012° 34.5" once the degrees are padded to three digits.
	 * A negative value drops its minus sign and gets E, while zero or a positive value gets W. A
	 * value with fewer than three digits makes substring throw; the exception is swallowed and the
	 * plain number string is returned.
	 */
	private String getLongitudeString(int longitude) {

		String mLongitude = String.valueOf(longitude);

		try {
			if (longitude < 0) {
				String mDegrees = mLongitude.substring(1, mLongitude.length() - 3);

				// Add "0" if string is less than 3
				while (mDegrees.length() < 3) {
					mDegrees = String.format("0%s", mDegrees);
				}
				String mMinutes = mLongitude.substring(mLongitude.length() - 3);
				mMinutes = mMinutes.substring(0, mMinutes.length() - 1);
				String mTenths = mLongitude.substring(mLongitude.length() - 1);
				mLongitude = String.format("E %s° %s.%s", mDegrees, mMinutes,
						mTenths);
			} else {
				String mDegrees = mLongitude
						.substring(0, mLongitude.length() - 3);

				// Add "0" if string is less than 3
				while (mDegrees.length() < 3) {
					mDegrees = String.format("0%s", mDegrees);
				}
				String mMinutes = mLongitude.substring(mLongitude.length() - 3);
				mMinutes = mMinutes.substring(0, mMinutes.length() - 1);
				String mTenths = mLongitude.substring(mLongitude.length() - 1);
				mLongitude = String.format("W %s° %s.%s", mDegrees, mMinutes,
						mTenths);
			}

		} catch (Exception e) {
		}

		return mLongitude;
	}

	/**
	 * Uses the same digit layout as getLongitudeString, but pads the degrees to two digits and
	 * uses S for negative values and N otherwise; -5123 becomes "S 05° 12.3".
	 */
	private String getLatitudeString(int latitude) {
		String mLatitude = String.valueOf(latitude);

		try {
			if (latitude < 0) {
				String mDegrees = mLatitude.substring(1, mLatitude.length() - 3);

				// Add "0" if string is less than 2
				while (mDegrees.length() < 2) {
					mDegrees = String.format("0%s", mDegrees);
				}

				String mMinutes = mLatitude.substring(mLatitude.length() - 3);
				mMinutes = mMinutes.substring(0, mMinutes.length() - 1);
				String mTenths = mLatitude.substring(mLatitude.length() - 1);
				mLatitude = String.format("S %s° %s.%s", mDegrees, mMinutes, mTenths);
			} else {
				String mDegrees = mLatitude.substring(0, mLatitude.length() - 3);

				// Add "0" if string is less than 2
				while (mDegrees.length() < 2) {
					mDegrees = String.format("0%s", mDegrees);
				}

				String mMinutes = mLatitude.substring(mLatitude.length() - 3);
				mMinutes = mMinutes.substring(0, mMinutes.length() - 1);
				String mTenths = mLatitude.substring(mLatitude.length() - 1);
				mLatitude = String.format("N %s° %s.%s", mDegrees, mMinutes, mTenths);
			}

		} catch (Exception e) {
		}

		return mLatitude;
	}

	/**
	 * Builds a label such as "UTC+5:30  DST" from the time zone name stored for the airfield, and
	 * returns an empty string when that name is empty. Setting CalcTime's static fields and
	 * calling CalcTimeLocal here prepares the DST rule that showDSTRule displays.
	 */
	private String getTimeZone(int latitude, int longitude, String countryName, String countryIso){
		String mGMT = "";
		CalcTime calc = new CalcTime();
		CalcTime.CodeISO = countryIso;
		CalcTime.AirfieldLatitude = latitude;
		CalcTime.AirfieldLongitude = longitude;
		CalcTime.AirfieldName = countryName;
		calc.CalcTimeLocal(true);

		AirfieldDataAccess mAirfieldDataAccess = new AirfieldDataAccess(this);
		String mTimeZoneName = mAirfieldDataAccess
				.getTimeZoneNameByIcaoIata(mAirfieldCode);
		mAirfieldDataAccess.close();

		if (TextUtils.isEmpty(mTimeZoneName)) {

		} else {
			TimeZone mTimeZone = TimeZone.getTimeZone(mTimeZoneName);
			Calendar mCalendarGMT = Calendar.getInstance(TimeZone
					.getTimeZone(mTimeZoneName));
			mCalendarGMT
					.add(Calendar.MILLISECOND,
							mTimeZone.getOffset(mCalendarGMT.getTimeInMillis()));

			if (mTimeZone.getOffset(System.currentTimeMillis()) >= 0)
				mGMT = "UTC+";
			else
				mGMT = "UTC-";

			// Whole hours here; the minutes of a zone such as +5:30 are added below.
			int offset = mTimeZone.getOffset(mCalendarGMT.getTimeInMillis());
			// Integer division truncates toward zero. An offset of -5:30 is -19800000 ms, which
			// gives -5 hours; the minus is stripped below because the prefix already holds the
			// sign. The nonzero remainder then adds ":30", from Math.abs(-330 % 60).
			int timeZone = offset / (3600 * 1000);

			if (String.valueOf(timeZone).contains("-")
					|| String.valueOf(timeZone).contains("+"))
				mGMT = mGMT + String.valueOf(timeZone).substring(1);
			else
				mGMT = mGMT + timeZone;
			if (offset % (3600 * 1000) != 0)
				mGMT += String.format(Locale.US, ":%02d", Math.abs(offset / 60000 % 60));

			// Zones with DST savings get two spaces and "DST"; zones without any get a single
			// trailing space.
			if (mTimeZone.getDSTSavings() == 0)
				mGMT += " ";
			else
				mGMT += "  DST";
		}
		
		return mGMT;
	}

	/**
	 * Compares today's day of month on the device with the day of month in the airfield's zone. If
	 * they match, the time is formatted with TIME_FORMAT; if not, AIRFIELD_LOCAL_TIME_FORMAT is
	 * used. Returns an empty string when no zone name is stored.
	 */
	private String getLocalTime() {

		String mLocalTime = "";

		Calendar mCurrentTime = Calendar.getInstance();

		// Get day of the month
		int mToDay = mCurrentTime.get(Calendar.DAY_OF_MONTH);

		AirfieldDataAccess mAirfieldDataAccess = new AirfieldDataAccess(this);
		String mTimeZoneName = mAirfieldDataAccess
				.getTimeZoneNameByIcaoIata(mAirfieldCode);
		mAirfieldDataAccess.close();

		// This calendar is built before the empty check. TimeZone.getTimeZone returns GMT for an
		// ID it does not recognise.
		mCurrentTime = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneName));
		if (TextUtils.isEmpty(mTimeZoneName)) {
			
		} else {
			SimpleDateFormat mSimpleDateFormat = null;
			
			if (mToDay == mCurrentTime.get(Calendar.DAY_OF_MONTH)) {
				// The shared formats are cloned so that setTimeZone below changes only the copy,
				// not the static instance.
				mSimpleDateFormat = (SimpleDateFormat) DateFormat.TIME_FORMAT
						.clone();
			} else {
				mSimpleDateFormat = (SimpleDateFormat) DateFormat.AIRFIELD_LOCAL_TIME_FORMAT
						.clone();
			}
			
			mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(mTimeZoneName));
			mLocalTime = mSimpleDateFormat.format(mCurrentTime.getTime());
		}
		
		return mLocalTime;
	};

	/**
	 * SR and SS are minutes from the start of the UTC day. A value from 0 to 1440 is shown as a
	 * time in UTC. A negative value moves the date back one day and shows 1440 plus the value, and
	 * a value from 1441 to 2880 moves the date forward one day and subtracts 1440. For example, SR
	 * = -30 shows yesterday's date and ShowHHMM(1410).
	 */
	private void setSunriseSunset(int latitude, int longitude) {
		Calendar now = new GregorianCalendar();
		SunCalc sc = new SunCalc();
		sc.PosDate = now;
		sc.PosLatitude = latitude;
		sc.PosLongitude = longitude;
		sc.CalculateSun(this);

		String mTime = "";
		Calendar cl = (Calendar) now.clone();
		if((sc.SR >= 0) && (sc.SR <= 1440)) {
			// sun raised
			mTime = SunCalc.ShowHHMM(sc.SR) + " UTC";
		} else if(sc.SR < 0) { 
			// sun raised yesterday
			cl.add(Calendar.DAY_OF_MONTH, -1);
			mTime = otherDayFormat.format(cl.getTime()) + " " + SunCalc.ShowHHMM(1440+sc.SR);
		} else if((sc.SR > 1440) && (sc.SR <= 2880)) { // sun raised tomorrow
			cl.add(Calendar.DAY_OF_MONTH, 1);
			mTime = otherDayFormat.format(cl.getTime()) + " " + SunCalc.ShowHHMM(sc.SR-1440);
		} 
		mTvSunrise.setText(mTime);
		
		cl = (Calendar) now.clone();
		if((sc.SS >= 0) && (sc.SS <= 1440)) { // sun set
			mTime = SunCalc.ShowHHMM(sc.SS) + " UTC";
		} else if(sc.SS < 0) { // sun set yesterday
			cl.add(Calendar.DAY_OF_MONTH, -1);
			mTime = otherDayFormat.format(cl.getTime()) + " " + SunCalc.ShowHHMM(1440+sc.SS);
		} else if((sc.SS > 1440 && (sc.SS <= 2880))) { // sun set tomorrow
			cl.add(Calendar.DAY_OF_MONTH, 1);
			mTime = otherDayFormat.format(cl.getTime()) + " " + SunCalc.ShowHHMM(sc.SS-1440);
		}

		mTvSunset.setText(mTime);
		
		// The polar cases replace both texts set above: code 1 from SunCalc shows polar day, and
		// code 2 shows polar night.
		if(sc.PolarDayNight == 1) {
			mTvSunrise.setText("Polar Day");
			mTvSunset.setText("Sun up all day or twilight");
		}     
		else if(sc.PolarDayNight == 2) {
			mTvSunrise.setText("Polar Night");
			mTvSunset.setText("Sun down all day");
		}
	}
	
	/**
	 * Looks the country up again from mAirfield to build the dialog title. The dialog body is
	 * CalcTime.RuleDST as left by the most recent CalcTimeLocal run, which onCreate triggers
	 * through getTimeZone.
	 */
	private void showDSTRule(){
		CountryGeoDataAccess countrygeoDataAccess = new CountryGeoDataAccess(AirfieldLocalTimeActivity.this);
		String mCountryName = countrygeoDataAccess.getCountryByCountryCode(String.valueOf(mAirfield.getAFCountry()))
				.getCountryName();
		
		countrygeoDataAccess.close();
		
		AlertDialog mDialog = new AlertDialog(
				AirfieldLocalTimeActivity.this);
		mDialog.createDialog(
				String.format("DST rule for %s", mCountryName),
				CalcTime.RuleDST).show();
	}
	
}
