package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.models.Airfield;
import com.SolriRel.roster.tasks.DownloadWeatherTask;
import com.SolriRel.roster.widgets.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

/**
 * The current METAR and TAF of the airfield given in KEY_AIRFIELD_CODE, downloaded as the weather
 * service's station files (a time line, then the report), with an icon for the METAR's weather.
 * A report older than its validity is shown in red.
 */
public class AirfieldWeatherMetarActivity extends Activity {

	public static final String KEY_AIRFIELD_CODE = "roster.airfieldweathermetaractivity.key.AIRFIELD_CODE";

	/** A METAR is current for an hour, a TAF for its validity of up to 30 hours. */
	private static final long METAR_VALIDITY = 3600 * 1000L;
	private static final long TAF_VALIDITY = 30 * 3600 * 1000L;

	private boolean mMetarDownloaded;
	private boolean mTafDownloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airfield_weather_metar);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		String airfieldCode = getIntent().getStringExtra(KEY_AIRFIELD_CODE);
		if (airfieldCode == null) {
			return;
		}
		actionBar.setTitle(getString(R.string.title_activity_airfield_weather_metar) + " " + airfieldCode);
		AirfieldDataAccess airfieldAccess = new AirfieldDataAccess(this);
		Airfield airfield = airfieldAccess.getAirfieldByIcaoIata(airfieldCode);
		airfieldAccess.close();
		String icao = airfield.getAFICAO();

		if (NetworkUtils.isHavingNetwork(this)) {
			// each of the two downloads adds a quarter to the bar
			((ProgressBar) findViewById(R.id.pb_loading)).setProgress(50);
			new DownloadWeatherTask(this).execute(icao, DownloadWeatherTask.METAR);
			new DownloadWeatherTask(this).execute(icao, DownloadWeatherTask.TAF);
		} else {
			// the reports kept from the last download
			findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
			String metar = StorageUtils.readInternalFile(this, "/weather/wx_" + icao + "_metar.txt");
			String taf = StorageUtils.readInternalFile(this, "/weather/wx_" + icao + "_taf.txt");
			((TextView) findViewById(R.id.tv_metar)).setText(metar);
			((TextView) findViewById(R.id.tv_taf)).setText(taf);
			checkOutdated(metar, taf);
			setIcon(metar);
			new AlertDialog(this).createDialog(R.string.title_activity_airfield_weather_metar,
					R.string.dialog_no_internet_weather_content).show();
		}
	}

	public void setMetarDownloaded(boolean downloaded) {
		mMetarDownloaded = downloaded;
	}

	public void setTafDownloaded(boolean downloaded) {
		mTafDownloaded = downloaded;
	}

	/**
	 * Shows in red a report whose time line is older than its validity. Once both downloads
	 * ended, tells when there is no METAR at all.
	 */
	public void checkOutdated(String metar, String taf) {
		long now = System.currentTimeMillis();
		markOutdated((TextView) findViewById(R.id.tv_metar), metar, now - METAR_VALIDITY);
		markOutdated((TextView) findViewById(R.id.tv_taf), taf, now - TAF_VALIDITY);
		if (mMetarDownloaded && mTafDownloaded) {
			findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(metar.trim())) {
				new AlertDialog(this).createDialog(R.string.title_activity_airfield_weather_metar,
						R.string.dialog_no_weather_result).show();
			}
		}
	}

	private void markOutdated(TextView view, String report, long oldest) {
		Long time = reportTime(report);
		boolean outdated = time != null && time < oldest;
		view.setTextColor(getResources().getColor(outdated ? R.color.holo_red_dark : android.R.color.black));
	}

	/** The time of a station file's first line ("yyyy/MM/dd HH:mm", UTC), or null. */
	private static Long reportTime(String report) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(report.trim().split("\n")[0].trim()).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The icon of the METAR's weather: CAVOK or no cloud, else the most covering cloud layer
	 * (few and scattered as sct, bkn, ovc) with the weather in it (thunderstorm, cumulonimbus, fog,
	 * rain, snow); dust, strong wind (25 kt or more), heat (30 °C or more) and cold (-10 °C or
	 * less) first.
	 */
	public void setIcon(String metar) {
		ImageView icon = (ImageView) findViewById(R.id.iv_weather);
		String report = " " + metar.replace('\n', ' ') + " ";
		if (TextUtils.isEmpty(metar.trim())) {
			icon.setImageDrawable(null);
			return;
		}
		String name;
		Matcher wind = Pattern.compile(" \\d{3}(\\d{2,3})(G\\d{2,3})?KT ").matcher(report);
		Matcher temperature = Pattern.compile(" (M?)(\\d{2})/M?\\d{2} ").matcher(report);
		int degrees = temperature.find() ? ("M".equals(temperature.group(1)) ? -1 : 1) * Integer.parseInt(temperature.group(2)) : 0;
		if (Pattern.compile(" [+-]?(DU|SA|DS|SS) ").matcher(report).find()) {
			name = "wx_dust";
		} else if (wind.find() && Integer.parseInt(wind.group(1)) >= 25) {
			name = "wx_wind";
		} else if (degrees >= 30) {
			name = "wx_hot";
		} else if (degrees <= -10) {
			name = "wx_cold";
		} else if (report.contains(" CAVOK ") || !Pattern.compile(" (FEW|SCT|BKN|OVC|VV)\\d{3}").matcher(report).find()) {
			name = "wx_cavok";
		} else {
			String cover = report.matches(".* (OVC|VV)\\d{3}.*") ? "ovc" : report.matches(".* BKN\\d{3}.*") ? "bkn" : "sct";
			String weather = report.matches(".* [+-]?(VC)?TS\\w* .*") ? "ts"
					: report.contains("CB ") ? "cb"
					: report.matches(".* (FG|BR|FZFG) .*") ? "fg"
					: report.matches(".* [+-]?(SH)?SN\\w* .*") ? "sn"
					: report.matches(".* [+-]?(SH|FZ)?(RA|DZ)\\w* .*") ? "ra" : "";
			name = "wx_" + cover + weather;
		}
		icon.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
