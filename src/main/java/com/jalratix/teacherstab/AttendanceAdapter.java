/*
 * Binds a list of AttendanceModel objects to ListView rows. Each row is inflated from
 * attendance_row only when no recycled view is offered, and its eight TextViews are cached in a
 * ViewHolder kept as the view's tag. getCount and getItem read the list given to the constructor
 * directly, so a change to an element, such as a new attstatus, shows once the list is redrawn.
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

/**
 * Shows each student's attendance as an attendance_row: serial no, name, roll no, admission no,
 * student id, attendance status, class id and section id.
 */
public class AttendanceAdapter extends ArrayAdapter<AttendanceModel> {
    /**
     * The list passed to the constructor, not a copy. The row count and each row's data come
     * straight from it.
     */
    private ArrayList<AttendanceModel> dataSet;
    private Context mContext;

    /**
     * Caches the eight TextViews of one inflated row, so a recycled row is bound without calling
     * findViewById again.
     */
    private static class ViewHolder {
        TextView txtmSrno;
        TextView txtmName;
        TextView txtmrollno;
        TextView txtmadmno;
        TextView txtmstudentid;
        TextView txtmstatus;
        TextView txtmclassid;
        TextView txtmsectionid;
    }

    /**
     * data must not be null, because getCount calls size() on it and getItem indexes into it.
     */
    public AttendanceAdapter(ArrayList<AttendanceModel> data, Context context) {
        super(context, R.layout.attendance_row, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public AttendanceModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is free for reuse. attachToRoot is false because the
        // ListView adds the returned row itself.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.attendance_row, parent, false);
            viewHolder.txtmSrno = convertView.findViewById(R.id.txtSrno);
            viewHolder.txtmName = convertView.findViewById(R.id.txtname);
            viewHolder.txtmrollno = convertView.findViewById(R.id.txtrollno);
            viewHolder.txtmadmno = convertView.findViewById(R.id.txtadmnno);
            viewHolder.txtmstudentid = convertView.findViewById(R.id.txtstudentid);
            viewHolder.txtmstatus = convertView.findViewById(R.id.txtstatus);
            viewHolder.txtmclassid = convertView.findViewById(R.id.txtclassid);
            viewHolder.txtmsectionid = convertView.findViewById(R.id.txtsectionid);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the ViewHolder that was stored as its tag when it was
            // first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row keeps nothing of its previous student.
        AttendanceModel item = getItem(position);
        viewHolder.txtmSrno.setText(item.srno);
        viewHolder.txtmName.setText(item.studentname);
        viewHolder.txtmrollno.setText(item.rollno);
        viewHolder.txtmadmno.setText(item.admno);
        viewHolder.txtmstudentid.setText(item.studentid);
        viewHolder.txtmstatus.setText(item.attstatus);
        viewHolder.txtmclassid.setText(item.classid);
        viewHolder.txtmsectionid.setText(item.sectionid);

        return convertView;
    }
}
