/*
 * Downloads the METAR or TAF text report for one airport into internal storage on a background
 * thread. When done, it shows the stored file in the matching TextView and marks that report as
 * downloaded on the activity. It then advances the shared progress bar and asks the activity to
 * check whether the data is outdated and to set its icon. Arguments are the ICAO code first and
 * the METAR or TAF constant second.
 */
package com.SolriRel.roster.tasks;

import android.os.AsyncTask;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.AirfieldWeatherMetarActivity;
import com.SolriRel.roster.common.utils.DownloadUtils;
import com.SolriRel.roster.common.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

public class DownloadWeatherTask extends AsyncTask<String, Integer, Void>
{
	public static final String METAR = "roster.downloadfiletask.METAR";
	public static final String TAF = "roster.downloadfiletask.TAF";
	
	String mIcao;
	String mMetarOrTaf;
	AirfieldWeatherMetarActivity mActivity;
	ProgressBar mProgressBar;
	TextView mTvMetar;
	TextView mTvTaf;
	
	public DownloadWeatherTask(AirfieldWeatherMetarActivity activity)
	{
		mActivity = activity;
		
		mProgressBar = (ProgressBar)mActivity.findViewById(R.id.pb_loading);
		mTvMetar = (TextView)mActivity.findViewById(R.id.tv_metar);
		mTvTaf = (TextView)mActivity.findViewById(R.id.tv_taf);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params)
	{
		mIcao = params[0];
		mMetarOrTaf = params[1];
		
		String url = null;
		File des;
		
		// Any second argument other than METAR, including null, selects the TAF URL and file.
		if (METAR.equals(mMetarOrTaf))
		{
			url = "http://weather.noaa.gov/pub/data/observations/metar/stations/" + mIcao + ".TXT";
			des = new File(mActivity.getFilesDir() + "/weather/wx_" + mIcao + "_metar.txt");
		}
		else
		{
			url = "http://weather.noaa.gov/pub/data/forecasts/taf/stations/" + mIcao + ".TXT";
			des = new File(mActivity.getFilesDir() + "/weather/wx_" + mIcao + "_taf.txt");
		}
		
		try
		{
			DownloadUtils.downloadFile(mActivity, url, des, DownloadUtils.getDownloadListenerForTask());
		}
		catch (IOException e)
		{
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		
		if (METAR.equals(mMetarOrTaf))
		{
			mTvMetar.setText(StorageUtils.readInternalFile(mActivity, "/weather/wx_" + mIcao + "_metar.txt"));
			mActivity.setMetarDownloaded(true);
		}
		else
		{
			mTvTaf.setText(StorageUtils.readInternalFile(mActivity, "/weather/wx_" + mIcao + "_taf.txt"));
			mActivity.setTafDownloaded(true);
		}
		
		// Adds 25 to the current value instead of setting it, so two finished tasks starting at 0
		// leave the bar at 50.
		mProgressBar.setProgress(mProgressBar.getProgress() + 25);
		
		// check whether the weather data is outdated
		mActivity.checkOutdated(mTvMetar.getText().toString(), mTvTaf.getText().toString());
		mActivity.setIcon(mTvMetar.getText().toString());
	}

}
