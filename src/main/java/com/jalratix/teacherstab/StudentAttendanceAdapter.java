/*
 * Binds a list of attendance records to list rows, one row per record, showing its date and status
 * text. The list given to the constructor goes to ArrayAdapter and is also kept in dataSet, which
 * getCount and getItem read. getView inflates the row layout only when no recycled view is
 * offered. It caches the two TextViews in a ViewHolder stored as the view's tag, and on every call
 * rewrites both texts.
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

public class StudentAttendanceAdapter extends ArrayAdapter<StudentAttendanceModel> {
    private ArrayList<StudentAttendanceModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView txtmdate;
        TextView txtmstatus;

    }

    public StudentAttendanceAdapter(ArrayList<StudentAttendanceModel> data, Context context) {
        super(context, R.layout.student_attendance_row, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public StudentAttendanceModel getItem(int position) {
        return dataSet.get(position);
    }


    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        StudentAttendanceModel attModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            convertView = inflater.inflate(R.layout.student_attendance_row, parent, false);

            viewHolder.txtmdate = convertView.findViewById(R.id.txtdate);
            viewHolder.txtmstatus = convertView.findViewById(R.id.txtstatus);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row always carries the holder set above, because every row inflated here
            // gets its tag before it is returned.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtmdate.setText(attModel.attdate);
        viewHolder.txtmstatus.setText(attModel.attstatus);

        // Return the completed view to render on screen
        return convertView;
    }

}
