/*
 * Setting row for choosing a birthday with a date picker dialog. onItemClick presets the dialog
 * from the stored BirthdayYear, BirthdayMonth and BirthdayDay ints (defaults 1980, 1 and 1) and
 * shows it on the activity given through setActivity, so that must be set before a click. The
 * listener accepts only dates between 80 and 16 years before today. It stores an accepted date as
 * a day/month/year string under pref_birthday and as three separate ints, then refreshes the
 * description; any other date shows an error toast.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import java.util.Calendar;
import java.util.Locale;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

public class ItemDatePicker extends ItemBase {

    private Activity mActivity;

    public ItemDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateLayout() {
        inflate(getContext(), R.layout.item_setting_base, this);
    }

    @Override
    public void onCustomUpdateUi(String strDateTime, View v) {
        if (!TextUtils.isEmpty(strDateTime))
            setDescription(strDateTime);
    }

    @Override
    public String getValueFromSharePref(String data) {
        return data;
    }

    @Override
    public void onItemClick(final ItemSettingInterface.ItemSettingListenner obItemSettingListenner, final View view) {
        final DatePickerDialog.OnDateSetListener datePickerListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int selY, int selM, int selD) {

                        Calendar currentDate = Calendar.getInstance();
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, selY);
                        calendar.set(Calendar.MONTH, selM);
                        calendar.set(Calendar.DATE, selD);
                        long userSettingBirth = calendar.getTimeInMillis();
                        // The window is built by moving the current date back 80 years for the
                        // lower bound, then forward 64 years, which is 16 years before today, for
                        // the upper bound. If today is in year Y, a date is accepted from the same
                        // month and day in Y-80 up to that month and day in Y-16.
                        currentDate.add(Calendar.YEAR, -80);
                        long dateLimitMin = currentDate.getTimeInMillis();
                        currentDate.add(Calendar.YEAR, 64);
                        long dateLimitMax = currentDate.getTimeInMillis();
                        //in range minDate maxdate
                        if (userSettingBirth >= dateLimitMin && userSettingBirth <= dateLimitMax) {
                            // The picker month is zero-based, hence the +1. Day 5 with month index
                            // 2 gives "05/03/" followed by the four-digit year.
                            StringBuilder birthdaySelected = new StringBuilder()
                                    .append(String.format(Locale.US, "%02d", selD)).append("/")
                                    .append(String.format(Locale.US, "%02d", (selM + 1))).append("/")
                                    .append(selY);

                            StorageUtils.writeStringToSharedPref(mContext, "pref_birthday", birthdaySelected.toString());
                            StorageUtils.writeIntToSharedPref(mContext, "BirthdayDay", selD);
                            // BirthdayMonth keeps the picker's zero-based month, unlike the
                            // formatted string.
                            StorageUtils.writeIntToSharedPref(mContext, "BirthdayMonth", selM);
                            StorageUtils.writeIntToSharedPref(mContext, "BirthdayYear", selY);

                            // updateDescription shows the formatted text. When mIsUpdateApi is
                            // set, it checks the value stored under this item's own key for a
                            // change.
                            updateDescription(birthdaySelected.toString());
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_birthday_not_valid), Toast.LENGTH_SHORT).show();
                        }
                    }
                };

        DatePickerDialog datePicker = new DatePickerDialog();
        // The dialog title is the item's preference key, not its display title.
        datePicker.setTitle(getTagItem());
        datePicker.setOnDateSetListener(datePickerListener);

        datePicker.setDate(
                StorageUtils.getIntFromSharedPref(mContext, "BirthdayYear", 1980),
                StorageUtils.getIntFromSharedPref(mContext, "BirthdayMonth", 1),
                StorageUtils.getIntFromSharedPref(mContext, "BirthdayDay", 1));
        datePicker.show(mActivity);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }
}
