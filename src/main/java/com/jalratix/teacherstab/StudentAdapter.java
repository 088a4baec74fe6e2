/*
 * Binds StudentModel rows to the student_row layout, filling four text views per row. getCount and
 * getItem answer from the list given to the constructor. getView inflates a row only when none is
 * offered for reuse and keeps its views in a ViewHolder stored in the tag.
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
 * Shows each student as a student_row: serial no, name, roll no and admission no.
 */
public class StudentAdapter extends ArrayAdapter<StudentModel> {
    /**
     * This is the caller's own list. Rows added to it appear after notifyDataSetChanged.
     */
    private ArrayList<StudentModel> dataSet;
    private Context mContext;

    private static class ViewHolder {
        TextView txtmSrno;
        TextView txtmName;
        TextView txtmrollno;
        TextView txtmadmno;
    }

    public StudentAdapter(ArrayList<StudentModel> data, Context context) {
        super(context, R.layout.student_row, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public StudentModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row stores its four TextViews in the holder; a recycled row takes them from its
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.student_row, parent, false);
            viewHolder.txtmSrno = convertView.findViewById(R.id.txtSrno);
            viewHolder.txtmName = convertView.findViewById(R.id.txtname);
            viewHolder.txtmrollno = convertView.findViewById(R.id.txtrollno);
            viewHolder.txtmadmno = convertView.findViewById(R.id.txtadmnno);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row keeps nothing of its previous student.
        StudentModel item = getItem(position);
        // The serial number is shown as the model holds it, not worked out from position.
        viewHolder.txtmSrno.setText(item.srno);
        viewHolder.txtmName.setText(item.studentname);
        viewHolder.txtmrollno.setText(item.rollno);
        viewHolder.txtmadmno.setText(item.admno);

        return convertView;
    }
}
