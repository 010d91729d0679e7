/*
 * Shared base for the app's fragments: it shows an overflow popup whose items open the app's
 * screens, reads the license and display-hours preferences, and routes activity results to nested
 * child fragments. A child's startActivityForResult is passed to its parent BaseFragment. The
 * parent stores the child in Fragments under a random request code and starts the activity with
 * that code. onActivityResult later looks the code up and gives the result to the child under the
 * child's own code. showPopupOverflow sets popup, and onClick closes it after handling any item.
 */
package com.SolriRel.roster.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.AboutActivity;
import com.SolriRel.roster.activity.ChatActivity;
import com.SolriRel.roster.activity.CompanyActivity;
import com.SolriRel.roster.activity.DirectLoginActivity;
import com.SolriRel.roster.activity.FindAndMeetActivity;
import com.SolriRel.roster.activity.FindAndVisitActivity;
import com.SolriRel.roster.activity.HelpDeskActivity;
import com.SolriRel.roster.activity.HistoryActivity;
import com.SolriRel.roster.activity.InFlightRestActivity;
import com.SolriRel.roster.activity.MyProfileActivity;
import com.SolriRel.roster.activity.PickupActivity;
import com.SolriRel.roster.activity.RosterShareActivity;
import com.SolriRel.roster.activity.SettingsNavigationAcitivty;
import com.SolriRel.roster.activity.UserGuideActivity;
import com.SolriRel.roster.activity.WalletActivity;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.widgets.AlertDialog;

import java.util.Random;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.util.SparseArray;
import org.holoeverywhere.widget.TextView;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Values returned by verifyLicence: 1 means expired, 2 means no license stored, 3 means valid.
     */
    private static final int LICENSE_EXPIRE = 1;
    private static final int NO_LICENSE = 2;
    private static final int LICENSE_VALID = 3;
    /**
     * Read once in onCreate from getModeShow, where true means hours are shown in base time. A
     * later change to the preference is not seen until the fragment is created again.
     */
    protected boolean mIsBaseTimeMode;
    /**
     * Pending child requests, keyed by the random code sent with the activity intent; an entry is
     * removed when its result arrives.
     */
    private SparseArray<FragmentEntry> Fragments = new SparseArray<>();
    private Random generator = new Random();
    /**
     * Holds only the latest popup opened by showPopupOverflow, so onClick can dismiss only that
     * one.
     */
    private PopupWindow popup;
    private AlertDialog mAlertDialog;

    /**
     * Returns no view; subclasses that show content override this with their own layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Needs an attached activity, because getModeShow reads preferences and resources through
        // it.
        mIsBaseTimeMode = getModeShow();
        // Kept for directLogin, which shows it when the license check fails.
        mAlertDialog = new AlertDialog(getSupportActivity());
    }

    /**
     * btnAction is the id of a view in the activity, looked up there rather than in this
     * fragment's view, and the popup opens just below it as its anchor.
     */
    protected void showPopupOverflow(int btnAction) {
        final Activity activity = this.getSupportActivity();
        //instantiate the popup window
        popup = new PopupWindow();

        //inflate the layout of the popup window
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = layoutInflater.inflate(R.layout.grid_main_menu_layout, null);

        popup.setContentView(parent);

        // Set content width and height
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        popup.setFocusable(true);

        // Removes default background.
        popup.setBackgroundDrawable(new BitmapDrawable());

        View menuItemView = activity.findViewById(btnAction);

        // Show anchored to button left
        popup.showAsDropDown(menuItemView);

        // Each menu item is routed to this fragment's onClick, which maps the item id to a screen
        // and then closes the popup.
        TextView direct_login = (TextView) parent.findViewById(R.id.direct_login);
        direct_login.setOnClickListener(this);

        TextView company = (TextView) parent.findViewById(R.id.company);
        company.setOnClickListener(this);

        TextView chat = (TextView) parent.findViewById(R.id.chat);
        chat.setOnClickListener(this);

        TextView roster_share = (TextView) parent.findViewById(R.id.roster_share);
        roster_share.setOnClickListener(this);

        TextView find_meet = (TextView) parent.findViewById(R.id.find_meet);
        find_meet.setOnClickListener(this);

        TextView find_visit = (TextView) parent.findViewById(R.id.find_visit);
        find_visit.setOnClickListener(this);

        TextView wallet = (TextView) parent.findViewById(R.id.wallet);
        wallet.setOnClickListener(this);

        TextView inflight_rest = (TextView) parent.findViewById(R.id.in_flight_rest);
        inflight_rest.setOnClickListener(this);

        TextView pickup = (TextView) parent.findViewById(R.id.pickup);
        pickup.setOnClickListener(this);

        TextView history = (TextView) parent.findViewById(R.id.history);
        history.setOnClickListener(this);

        TextView my_profile = (TextView) parent.findViewById(R.id.my_profile);
        my_profile.setOnClickListener(this);

        TextView setting = (TextView) parent.findViewById(R.id.setting);
        setting.setOnClickListener(this);

        TextView user_guide = (TextView) parent.findViewById(R.id.user_guide);
        user_guide.setOnClickListener(this);

        TextView helpdesk = (TextView) parent.findViewById(R.id.help_desk);
        helpdesk.setOnClickListener(this);

        TextView about = (TextView) parent.findViewById(R.id.about);
        about.setOnClickListener(this);
    }

    /**
     * Reads the stored expiry preference. An empty or missing value gives NO_LICENSE, a value
     * whose first three characters are "EXP" gives LICENSE_EXPIRE, and any other value gives
     * LICENSE_VALID.
     */
    public int verifyLicence() {

        String licenseDate = StorageUtils.getStringFromSharedPref(getSupportActivity(),
                "pref_expired_date_cc");

        int app_status;
        if (!TextUtils.isEmpty(licenseDate)) {
            if ("EXP".equals(licenseDate.substring(0, 3)) ) {
                app_status = LICENSE_EXPIRE;
            } else {
                app_status = LICENSE_VALID;
            }
        } else {
            app_status = NO_LICENSE;
        }
        return app_status;
    }

    /**
     * When nested inside a parent fragment, the request is handed to the parent so the result can
     * come back through the parent's code map. Otherwise the activity is started directly.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getParentFragment() != null && getParentFragment() instanceof Fragment) {
            ((BaseFragment) getParentFragment()).startActivityForResultChild(this, intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Wraps the child and its own request code with a fresh random code, records the entry, and
     * starts the activity with the random code. Example: a child asks with code 5 and the draw
     * gives 4021. The entry is stored under 4021 and the activity starts with 4021. Because this
     * goes through startActivityForResult again, a BaseFragment that is itself nested passes the
     * request up one more level.
     */
    protected void startActivityForResultChild(Fragment fragment, Intent intent, int requestCode) {
        FragmentEntry entry = new FragmentEntry(fragment, requestCode, generateRandomCode());
        Fragments.append(entry.getRandomCode(), entry);
        startActivityForResult(intent, entry.getRandomCode());
    }

    /**
     * Draws a value from 0 to 65534 inclusive; the value only has to find the entry again in
     * Fragments.
     */
    private int generateRandomCode() {
        return generator.nextInt(65535);
    }

    /**
     * A code found in Fragments belongs to a child, so the entry is removed. If that child is not
     * being removed, it receives the result under its original code and handling stops here. Codes
     * not in the map, and codes for a child being removed, fall through to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Get the fragment
        if (Fragments.indexOfKey(requestCode) >= 0) {
            FragmentEntry entry = Fragments.get(requestCode);
            Fragments.remove(requestCode);

            // Check for fragment existence
            if (entry != null && !entry.getFragment().isRemoving()) {
                entry.getFragment().onActivityResult(entry.getRequestCode(), resultCode, data);
                return;
            } else {
                Fragments.remove(requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds rather than replaces, so calling this again for the same container stacks another
     * fragment. commit() runs the transaction asynchronously.
     */
    public void showFragment(int frameID, android.support.v4.app.Fragment fragment, String tag) {
        final FragmentTransaction transactions = this.getChildFragmentManager().beginTransaction();
        transactions.add(frameID, fragment, tag);
        transactions.commit();
    }

    /**
     * Compares the stored display-hours preference, which defaults to "0" when unset, with the
     * second entry of the allowed values array. Only a match yields base-time mode; any other
     * value yields local time.
     */
    protected boolean getModeShow() {
        String saveRosterIn = StorageUtils.getStringFromSharedPref(getSupportActivity(), "pref_display_hours_in", "0");

        String[] arrSaveRosterIn = getResources().getStringArray(R.array.pref_display_hours_in_values);

        //return true: Show Base time
        //return false: Show Local flight time
        return (saveRosterIn.equals(arrSaveRosterIn[1])) ? true : false;
    }

    /**
     * Demo mode matches verifyLicence returning NO_LICENSE or LICENSE_EXPIRE: either no stored
     * expiry value, or one starting with "EXP".
     */
    protected boolean isAppRunDemoMode() {
        String licenseDate = StorageUtils.getStringFromSharedPref(getSupportActionBarContext(),
                "pref_expired_date_cc");

        if(TextUtils.isEmpty(licenseDate) || "EXP".equals(licenseDate.substring(0, 3))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the popup items wired in showPopupOverflow. Direct login goes through the license
     * check, each other known id starts its screen with a plain intent, and unknown ids do
     * nothing. Whatever the id, an open popup is closed afterwards.
     */
    @Override
    public void onClick(View v) {
        Activity activity = getSupportActivity();
        switch (v.getId()) {
            case R.id.direct_login:
                directLogin();
                break;
            case R.id.company:
                Intent intentCompany = new Intent(activity, CompanyActivity.class);
                startActivity(intentCompany);
                break;
            case R.id.chat:
                Intent intentChat = new Intent(activity, ChatActivity.class);
                startActivity(intentChat);
                break;
            case R.id.roster_share:
                Intent intentRosterShare = new Intent(activity, RosterShareActivity.class);
                startActivity(intentRosterShare);
                break;
            case R.id.find_meet:
                Intent intentFindMeet = new Intent(activity, FindAndMeetActivity.class);
                startActivity(intentFindMeet);
                break;
            case R.id.find_visit:
                Intent intentFindVisit = new Intent(activity, FindAndVisitActivity.class);
                startActivity(intentFindVisit);
                break;
            case R.id.wallet:
                Intent intentWallet = new Intent(activity, WalletActivity.class);
                startActivity(intentWallet);
                break;
            case R.id.in_flight_rest:
                Intent intentInFlightRest = new Intent(activity, InFlightRestActivity.class);
                startActivity(intentInFlightRest);
                break;
            case R.id.pickup:
                Intent intentPickUp = new Intent(activity, PickupActivity.class);
                startActivity(intentPickUp);
                break;
            case R.id.history:
                Intent intentHistory = new Intent(activity, HistoryActivity.class);
                startActivity(intentHistory);
                break;
            case R.id.my_profile:
                Intent intentMyProfile = new Intent(activity, MyProfileActivity.class);
                startActivity(intentMyProfile);
                break;
            case R.id.setting:
                Intent intentSetting = new Intent(activity, SettingsNavigationAcitivty.class);
                startActivity(intentSetting);
                break;
            case R.id.user_guide:
                Intent intentUserGuide = new Intent(activity, UserGuideActivity.class);
                startActivity(intentUserGuide);
                break;
            case R.id.help_desk:
                Intent intentHelpDersk = new Intent(activity, HelpDeskActivity.class);
                startActivity(intentHelpDersk);
                break;
            case R.id.about:
                Intent intentAbout = new Intent(activity, AboutActivity.class);
                startActivity(intentAbout);
                break;
            default:
                break;
        }
        if (popup != null && popup.isShowing()) {
            // Dismiss popup
            popup.dismiss();
        }
    }

    /**
     * Opens direct login only when LicenseUtils accepts the license; otherwise it shows the
     * warning dialog built in onCreate and starts no screen.
     */
    private void directLogin() {
        Activity activity = getSupportActivity();
        if (LicenseUtils.checkLicense(activity)) {
            Intent intent = new Intent(getSupportActivity(), DirectLoginActivity.class);
            startActivity(intent);
        } else {

            // If in demo mode, show warning dialog
            mAlertDialog.createDialog(activity.getString(R.string.title_warning),
                    activity.getString(R.string.function_cannot_use_in_demomode)).show();
        }
    }

    /**
     * Links a random request code to the child fragment that asked and to the code the child used,
     * so the result can be passed back in the child's terms.
     */
    class FragmentEntry {

        private Fragment fragment;
        private int requestCode;
        private int randomCode;

        public FragmentEntry(Fragment fragment, int requestCode, int generatedCode) {
            this.fragment = fragment;
            this.requestCode = requestCode;
            this.randomCode = generatedCode;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getRandomCode() {
            return randomCode;
        }

    }
}
