/*
 * Shows roster events as an expandable list, with one group per day header and one child row per
 * Event under it. Each child row is built fresh, and its icon, colours and texts are chosen by
 * duty type. Times come from either the base or the UTC fields, depending on a preference read
 * once in the constructor. Expanding or collapsing a group is mirrored into the Group object so
 * the header can draw its checked state. A contextual action mode deletes the selected duty from
 * the database and from the in-memory list, then clears the selection.
 */
package com.SolriRel.roster.adapters;

import android.app.Activity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.DateUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.DutyDataAccess;
import com.SolriRel.roster.models.Duty;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.Group;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Prefixes for the single sign-in/sign-out line of an FDP row.
     */
    public static String SIGNIN = "S/in ";
    public static String SIGNOUT = "S/out ";

    public Activity mActivity;
    public LayoutInflater inflater;
    private ArrayList<Group> groups;
    /**
     * One UTC calendar is shared by every time conversion in getChildView. Each use calls setTime
     * before adding the offset, so no value carries over from the previous row or field.
     */
    private Calendar mCal;
    /**
     * Together with selectedChild and selectedItem, -1 or null means nothing is selected.
     * onDestroyActionMode resets all three to these values.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private Duty selectedItem = null;
    /**
     * True only when the stored preference equals the second entry of
     * pref_display_hours_in_values. Otherwise UTC times are shown.
     */
    private boolean mIsBaseTimeMode = false;
    /**
     * Minutes added to every displayed time. The constructor sets it to 0, so times are shown as
     * stored.
     */
    private int mOffset = 0;

    /**
     * Contextual action bar with a single handled action, delete, which works on the current
     * selection fields.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual_actions, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed here.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // deleteItem must run before mode.finish(), because finishing leads to
                // onDestroyActionMode, which resets the selection that deleteItem reads.
                case R.id.cab_action_delete:
                    deleteItem();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection here keeps a later delete from using stale indices.
            mActionMode = null;
            selectedGroup = -1;
            selectedChild = -1;
            selectedItem = null;
        }
    };

    protected Object mActionMode;

    public MyExpandableListAdapter(Activity activity, ArrayList<Group> groups) {
        this.mActivity = activity;
        this.groups = groups;
        inflater = activity.getLayoutInflater();
        mCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Defaults to "0" when nothing is stored. Any value other than the array's second entry
        // leaves base-time mode off.
        String saveRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_display_hours_in", "0");
        // The comparison below reads index 1, so the values array must hold at least two entries.
        String[] arrSaveRosterIn = activity.getResources().getStringArray(R.array.pref_display_hours_in_values);
        mOffset = 0;
        if (saveRosterIn.equals(arrSaveRosterIn[1])) {
            //Hours in Base Time
            mIsBaseTimeMode = true;
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Positions index straight into the lists, so an out-of-range position throws rather than
        // returning null.
        return groups.get(groupPosition).items.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position, which matches hasStableIds returning false.
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        final Event children = (Event) getChild(groupPosition, childPosition);
        // A new row is inflated on every call and convertView is ignored. Because of that, the
        // weekend background and the texts below, which are only ever set and never cleared,
        // cannot leak from a recycled row.
        View listRow = inflater.inflate(R.layout.listrow_details, null);

        TextView tvFlightNumber = (TextView) listRow.findViewById(R.id.tv_info_flight_number);
        TextView tvTitleEvent = (TextView) listRow.findViewById(R.id.tv_info_title_event);
        TextView tvFrom = (TextView) listRow.findViewById(R.id.tv_info_from);
        TextView tvTo = (TextView) listRow.findViewById(R.id.tv_info_to);
        ImageView ivIcon = (ImageView) listRow.findViewById(R.id.iv_duty_type);
        LinearLayout llListItem = (LinearLayout) listRow.findViewById(R.id.ll_listview);

        //Check if Saturday or Sunday and set the background color accordingly
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Weekend shading depends on the group's date, read in UTC, not on the event's own times.
        cal.setTime(groups.get(groupPosition).getDateHeader());
        if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            llListItem.setBackgroundColor(mActivity.getResources().getColor(R.color.list_background_weekend));
        }

        // A duty type matching no case leaves the row with only the layout's defaults.
        switch (children.getDutyType()) {
            case DutyType.FLIGHT: // flight
                ivIcon.setImageResource(R.drawable.ic_duty_flight);
                ivIcon.setBackgroundResource(R.color.list_item_duty_flight);

                try {
                    // The description is split on ':' into flight number and title. For example,
                    // "XX100:Leg" gives number "XX100" and title "Leg". A description without ':'
                    // shows only the number and the row keeps an empty title, while the times
                    // below are still filled.
                    String[] title = children.getEventDescription().split(":");
                    if (title != null && title.length > 0) {
                        tvFlightNumber.setText(title[0].trim());
                        if (title.length > 1) {
                            tvTitleEvent.setText(title[1].trim());
                            tvTitleEvent.setTextColor(mActivity.getResources().getColor(R.color.list_item_duty_flight));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Timed types share one pattern: pick the base or UTC string, convert it to a
                // Date, add mOffset minutes, then format with TIME_FORMAT.
                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                tvFrom.setText(com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()));

                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                // append adds the end time after whatever text the freshly inflated layout gives
                // this view, while the start time above replaces its text.
                tvTo.append(com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()));

                break;
            case DutyType.SIMULATOR: // simulator
                ivIcon.setImageResource(R.drawable.ic_duty_simulator);
                ivIcon.setBackgroundResource(R.color.list_item_duty_simulator);

                // Simulator rows show the route, for example "AAA - BBB" for departure AAA and
                // destination BBB.
                tvFlightNumber.setText(children.getDeparture() + " - " + children.getDestination());
                tvFlightNumber.setTextColor(mActivity.getResources().getColor(R.color.list_item_duty_simulator));

                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                tvFrom.setText(com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()));

                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                tvTo.setText(com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()));
                break;
            case DutyType.OTHER: // other
                ivIcon.setImageResource(R.drawable.ic_duty_other);
                ivIcon.setBackgroundResource(R.color.list_item_duty_other);

                // OTHER rows put the type in the title view and, further down, the description in
                // the number view, followed by the start and end times.
                tvTitleEvent.setText(children.getType());
                tvTitleEvent.setTextColor(mActivity.getResources().getColor(R.color.list_item_duty_other));

                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                tvFrom.setText(com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()));

                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                tvTo.append(com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()));

                tvFlightNumber.setText(children.getEventDescription());
                break;
            // All-day events and all-day offs show the type and description only, with no times.
            case DutyType.ALL_DAY_EVENT: // all day event
                ivIcon.setImageResource(R.drawable.ic_duty_all_day_event);
                ivIcon.setBackgroundResource(R.color.list_item_duty_all_day_event);

                tvTitleEvent.setText(children.getType());
                tvTitleEvent.setTextColor(mActivity.getResources().getColor(R.color.list_item_duty_all_day_event));

                tvFlightNumber.setText(children.getEventDescription());
                break;
            case DutyType.ALL_DAY_OFF: // all day off
                ivIcon.setImageResource(R.drawable.ic_duty_all_day_off);
                ivIcon.setBackgroundResource(R.color.list_item_duty_all_day_off);

                tvTitleEvent.setText(children.getType());
                tvTitleEvent.setTextColor(mActivity.getResources().getColor(R.color.list_item_duty_all_day_off));

                tvFlightNumber.setText(children.getEventDescription());
                break;
            // Hotel rows use the same type-and-description layout and show no times.
            case DutyType.HOTEL: // hotel
                ivIcon.setImageResource(R.drawable.ic_duty_hotel);
                ivIcon.setBackgroundResource(R.color.list_item_duty_hotel);

                tvTitleEvent.setText(children.getType());
                tvTitleEvent.setTextColor(mActivity.getResources().getColor(R.color.list_item_duty_hotel));

                tvFlightNumber.setText(children.getEventDescription());
                break;
            // FDP rows put the description in the title and both times on one line of the number
            // view: "S/in <start>   S/out <end>".
            case DutyType.FDP: // flight duty period
                ivIcon.setImageResource(R.drawable.ic_duty_flight);
                ivIcon.setBackgroundResource(R.color.list_item_duty_fdp);

                tvTitleEvent.setText(children.getEventDescription());
                tvTitleEvent.setTextColor(mActivity.getResources().getColor(R.color.list_item_duty_flight));

                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getStartUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                // The "S/out " label is written with the start time, because mCal is overwritten
                // next and the end time can only be appended once it is computed.
                tvFlightNumber.setText(SIGNIN + com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()) + "   " + SIGNOUT);

                if (mIsBaseTimeMode) {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndBase()));
                } else {
                    mCal.setTime(DateUtils.convertDbDateTimeToDate(children.getEndUTC()));
                }
                mCal.add(Calendar.MINUTE, mOffset);
                tvFlightNumber.append(com.SolriRel.roster.common.constants.DateFormat.TIME_FORMAT.format(mCal.getTime()));
                break;
            default:
                break;
        }

        return listRow;
    }

    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Storing the state in the Group lets getGroupView draw the checkmark from the model,
        // whichever view instance is reused.
        super.onGroupCollapsed(groupPosition);
        ((Group) getGroup(groupPosition)).setExpanded(false);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        ((Group) getGroup(groupPosition)).setExpanded(true);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Unlike child rows, header views are reused. That works because the text, background and
     * checked state are all set on every call.
     */
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = inflater.inflate(R.layout.listrow_group, null);
        }
        Group group = (Group) getGroup(groupPosition);
        ((CheckedTextView) v).setText(group.getHeader());
        v.setBackgroundResource(group.getBackground());
        ((CheckedTextView) v).setChecked(group.isExpanded());
        return (v);
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Requires selectedGroup and selectedChild to index an existing child and selectedItem to be
     * its duty. The duty is removed from the database first, then from the in-memory group, and
     * notifyDataSetChanged redraws the list.
     */
    private void deleteItem() {
        DutyDataAccess dutyDataAccess = new com.SolriRel.roster.db.DutyDataAccess(mActivity);
        dutyDataAccess.deleteDuty(selectedItem);
        groups.get(selectedGroup).items.remove(selectedChild);
        notifyDataSetChanged();
    }
}
