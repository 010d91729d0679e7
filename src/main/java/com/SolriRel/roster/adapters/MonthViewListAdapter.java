/*
 * Builds one list row per event, showing a duty-type icon on its type's colour and a label in the
 * same colour. The label text depends on the type: departure and destination for flights and
 * simulator duties, and the unescaped, shortened description for the rest. Each call inflates a
 * new row, so convertView is never reused.
 */
package com.SolriRel.roster.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.models.Event;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class MonthViewListAdapter extends ArrayAdapter<Event> {

    private final Context context;
    /**
     * The same list that was handed to the ArrayAdapter; getView reads it directly by position.
     */
    private final ArrayList<Event> events;

    public MonthViewListAdapter(Context context,  ArrayList<Event> duties) {

        super(context, R.layout.fragment_month_view_list_item, duties);

        this.context = context;
        events = duties;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against parent without attaching gives the row the parent's layout parameters.
        View rowView = inflater.inflate(R.layout.fragment_month_view_list_item, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.tv_event);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.iv_duty_type);

        Event nEvent = events.get(position);

        // A duty type with no case keeps the layout's default text and icon.
        switch (nEvent.getDutyType()) {
            case DutyType.FLIGHT:
                imageView.setImageResource(R.drawable.ic_duty_flight);
                imageView.setBackgroundResource(R.color.list_item_duty_flight);
                textView.setTextColor(context.getResources().getColor(R.color.list_item_duty_flight));
                // Route labels skip unescape, so they are never shortened.
                textView.setText(nEvent.getDeparture() + " - " + nEvent.getDestination());
                break;
            case DutyType.SIMULATOR:
                imageView.setImageResource(R.drawable.ic_duty_simulator);
                imageView.setBackgroundResource(R.color.list_item_duty_simulator);
                textView.setTextColor(context.getResources().getColor(R.color.list_item_duty_simulator));
                // Simulator rows show the route here, whereas MonthViewCellAdapter shows the
                // simulator's type text.
                textView.setText(nEvent.getDeparture() + " - " + nEvent.getDestination());
                break;
            case DutyType.OTHER:
                imageView.setImageResource(R.drawable.ic_duty_other);
                imageView.setBackgroundResource(R.color.list_item_duty_other);
                textView.setTextColor(context.getResources().getColor(R.color.list_item_duty_other));
                textView.setText(unescape(nEvent.getEventDescription()));
                break;
            case DutyType.ALL_DAY_EVENT:
                imageView.setImageResource(R.drawable.ic_duty_all_day_event);
                imageView.setBackgroundResource(R.color.list_item_duty_all_day_event);
                textView.setTextColor(context.getResources().getColor(R.color.list_item_duty_all_day_event));
                textView.setText(unescape(nEvent.getEventDescription()));
                break;
            case DutyType.ALL_DAY_OFF:
                imageView.setImageResource(R.drawable.ic_duty_all_day_off);
                imageView.setBackgroundResource(R.color.list_item_duty_all_day_off);
                textView.setTextColor(context.getResources().getColor(R.color.list_item_duty_all_day_off));
                textView.setText(unescape(nEvent.getEventDescription()));
                break;
            case DutyType.HOTEL:
                imageView.setImageResource(R.drawable.ic_duty_hotel);
                imageView.setBackgroundResource(R.color.list_item_duty_hotel);
                textView.setTextColor(context.getResources().getColor(R.color.list_item_duty_hotel));
                textView.setText(unescape(nEvent.getEventDescription()));
                break;
        }

        return rowView;
    }
    /**
     * Does the same conversion as MonthViewCellAdapter's unescape, but with a tighter limit.
     * Anything over eight characters keeps its first seven plus "...", so a 9-character
     * description becomes 10 characters. Exactly eight characters are left whole, and null becomes
     * an empty string.
     */
    private  String unescape(String description) {
        String des;
        if (description == null)
            des = "";
        else {
            des = description.replaceAll("\\\\n", "\\\n");
            des = des.replaceAll("\\\\t", "\\\t");
            if(des.length()>8)
                des = des.substring(0,7)+"...";
        }
        return des;
    }
}
