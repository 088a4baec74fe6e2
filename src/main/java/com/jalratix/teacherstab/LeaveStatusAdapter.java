/*
 * Renders each LeaveStatusModel as a row showing its from date, to date, reason and status. The
 * list given to the constructor is kept in dataSet, which getCount and getItem read directly.
 * getView reuses recycled rows through a ViewHolder stored as the row's tag, so the four text
 * views are looked up once per inflated row.
 */
package com.jalratix.teacherstab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LeaveStatusAdapter extends ArrayAdapter<LeaveStatusModel> {
    private ArrayList<LeaveStatusModel> dataSet;
    private Context mContext;

    private static class ViewHolder {
        TextView txtmdatefrom;
        TextView txtmdateto;
        TextView txtmreason;
        TextView txtmleavestatus;
    }

    /**
     * data must not be null, since getCount calls size() on it.
     */
    public LeaveStatusAdapter(ArrayList<LeaveStatusModel> data, Context context) {
        super(context, R.layout.leave_status_row, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public LeaveStatusModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        final View result;
        // A null convertView means there is no recycled row: one is inflated with attachToRoot
        // false, because the ListView adds it itself, and its text views are cached in a new
        // holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.leave_status_row, parent, false);
            viewHolder.txtmdatefrom = convertView.findViewById(R.id.txtdatefrom);
            viewHolder.txtmdateto = convertView.findViewById(R.id.txtdateto);
            viewHolder.txtmreason = convertView.findViewById(R.id.txtreason);
            viewHolder.txtmleavestatus = convertView.findViewById(R.id.txtstatus);
            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set as its tag above, so only the texts
            // are rebound.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }
        LeaveStatusModel item = getItem(position);
            viewHolder.txtmdatefrom.setText(item.datefrom);
            viewHolder.txtmdateto.setText(item.dateto);
            viewHolder.txtmreason.setText(item.reason);
            viewHolder.txtmleavestatus.setText(item.leavestatus);

        return convertView;
    }


}
