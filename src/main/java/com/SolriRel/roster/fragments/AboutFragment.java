/*
 * Builds the About screen. It shows the app version, links to the store listing and the terms
 * page, opens HelpDeskActivity, and shows a colored product introduction. Every outside link goes
 * through tryStartActivity, which turns a missing handler into a false result, so each caller can
 * fall back or show a toast instead of crashing. The options menu only adds an overflow popup that
 * repeats the terms link.
 */
package com.SolriRel.roster.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.AboutActivity;
import com.SolriRel.roster.activity.HelpDeskActivity;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutFragment extends BaseFragment implements Callback<String> {

	public static final String TAG = "AboutFragment";

	/**
	 * Host activity, cast in onCreateView; hosting this fragment in any other activity throws
	 * ClassCastException there.
	 */
	private AboutActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_about, container, false);

		mActivity = (AboutActivity) getSupportActivity();

		TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
		TextView tvReview = (TextView) view.findViewById(R.id.tv_review);
		TextView tvTerms = (TextView) view.findViewById(R.id.tv_terms_and_conditions);
		TextView tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
		TextView tvContact = (TextView) view.findViewById(R.id.tv_contact_helpdesk);

		try {
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			// Appends a space, versionName, " - Build " and versionCode to the label text from the
			// layout.
			tvVersion.append(" " + pInfo.versionName + " - Build " + pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the label keeps its layout text and only a log line
			// is written.
			Log.e("AboutFragment", e.getMessage());
		}

		tvReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Try the Play Store app first
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
				// The market: scheme needs a store app. When none handles it, the same intent is
				// retried with the web listing, and a toast appears only if that also fails.
				if (!tryStartActivity(storeIntent)) {
					// Fall back to the web version of the Play Store
					storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
					if (!tryStartActivity(storeIntent)) {
						Toast.makeText(mActivity, getResources().getString(R.string.chooser_market_client), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		tvTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/disclaimer.html"));

				if (!tryStartActivity(browserIntent)) {
					Toast.makeText(mActivity, getResources().getString(R.string.chooser_browser_client), Toast.LENGTH_SHORT).show();
				}
			}
		});

		tvContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An internal screen, so it is started directly without the fallback.
				Intent contact = new Intent(getActivity(), HelpDeskActivity.class);
				startActivity(contact);
			}
		});

		// The two font tags color the product name from color resources, and the localized
		// introduction text follows it.
		tvIntroduce.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.mcc_cyan) + "'>mcc</font><font color='" + getResources().getColor(R.color.mcc_blue)
				+ "'>ROSTER</font> " + getResources().getString(R.string.fragment_about_introduce)));

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Sets the title each time the menu is built.
		getSupportActionBar().setTitle(R.string.title_fragment_about);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The overflow item opens the popup anchored on its own action view; every other item goes
		// to the superclass.
		case R.id.action_overflow:
			showPopupOverflow(R.id.action_overflow);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void showPopupOverflow(int action) {
		final Activity activity = getSupportActivity();

		// The anchor is the view whose id is action, looked up among the activity's current views.
		PopupMenu mPopup = new PopupMenu(getActivity(), activity.findViewById(action));
		mPopup.getMenuInflater().inflate(R.menu.popup_about, mPopup.getMenu());
		mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_terms_and_conditions:
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/disclaimer.html"));

					if (!tryStartActivity(browserIntent)) {
						Toast.makeText(activity, getResources().getString(R.string.chooser_browser_client), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					// Items without their own case only show their title as a toast.
					Toast.makeText(activity, item.toString(), Toast.LENGTH_SHORT).show();
				}
				// Returns true for every item, so no click falls through to another handler.
				return true;
			}
		});
		mPopup.show();
	}

	/**
	 * Returns false only when no activity can handle the intent; any other exception still
	 * propagates.
	 */
	private boolean tryStartActivity(Intent intent) {
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	@Override
	public void success(String arg0, Response arg1) {
	}

	@Override
	public void failure(RetrofitError arg0) {
	}
}
