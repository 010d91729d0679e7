/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its date picker dialog, shown with
 * the platform's DatePickerDialog.
 */
package org.holoeverywhere.widget.datetimepicker.date;

import android.app.Activity;
import android.widget.DatePicker;

public class DatePickerDialog {
    private CharSequence mTitle;
    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    public void setDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public void show(Activity activity) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(activity,
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        if (mListener != null) {
                            mListener.onDateSet(DatePickerDialog.this, year, month, day);
                        }
                    }
                }, mYear, mMonth, mDay);
        dialog.setTitle(mTitle);
        dialog.show();
    }
}
