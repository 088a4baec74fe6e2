/*
 * Binds leave request models to rows of the student_leave_approval_row layout for the approval
 * list. Each new row keeps a ViewHolder in its tag, so recycled rows skip the view lookups. Count
 * and items are read straight from the list passed in, so in-place changes to model fields appear
 * after notifyDataSetChanged.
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

public class StudentLeaveApprovalAdapter extends ArrayAdapter<StudentLeaveApprovalModel> {
    /**
     * Same list object handed to the superclass, so getCount and getItem agree with the base
     * adapter's view of it.
     */
    private ArrayList<StudentLeaveApprovalModel> dataSet;
    private Context mContext;

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public StudentLeaveApprovalModel getItem(int i) {
        return dataSet.get(i);
    }


    /**
     * Caches the nine text views of one inflated row so they are found once rather than on each
     * bind.
     */
    private static class ViewHolder {
        TextView txtmclassname;
        TextView txtmsectionname;
        TextView txtmstudentname;
        TextView txtmadmno;
        TextView txtmmobile;
        TextView txtmdatefrom;
        TextView txtmdateto;
        TextView txtmreason;
        TextView txtmleavestatus;
    }

    public StudentLeaveApprovalAdapter(ArrayList<StudentLeaveApprovalModel> data, Context context) {
        super(context, R.layout.student_leave_approval_row, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        final View result;
        // Null means no row to recycle, so one is inflated without attaching (the ListView adds
        // it) and its holder is stored in the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.student_leave_approval_row, parent, false);
            viewHolder.txtmclassname = convertView.findViewById(R.id.txtclass);
            viewHolder.txtmsectionname = convertView.findViewById(R.id.txtsection);
            viewHolder.txtmstudentname = convertView.findViewById(R.id.txtstudentname);
            viewHolder.txtmadmno = convertView.findViewById(R.id.txtadmno);
            viewHolder.txtmmobile = convertView.findViewById(R.id.txtmobile);
            viewHolder.txtmdatefrom = convertView.findViewById(R.id.txtdatefrom);
            viewHolder.txtmdateto = convertView.findViewById(R.id.txtdateto);
            viewHolder.txtmreason = convertView.findViewById(R.id.txtreason);
            viewHolder.txtmleavestatus = convertView.findViewById(R.id.txtstatus);
            convertView.setTag(viewHolder);

            result = convertView;

        } else {
            // A recycled row already carries its holder in the tag.
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Every field is set on each call because a recycled row still shows the previous item's
        // text; ids and roll number are not shown.
        StudentLeaveApprovalModel item = getItem(position);
        viewHolder.txtmclassname.setText(item.classname);
        viewHolder.txtmsectionname.setText(item.sectionname);
        viewHolder.txtmstudentname.setText(item.studentname);
        viewHolder.txtmadmno.setText(item.admno);
        viewHolder.txtmmobile.setText(item.mobileno);
        viewHolder.txtmdatefrom.setText(item.datefrom);
        viewHolder.txtmdateto.setText(item.dateto);
        viewHolder.txtmreason.setText(item.reason);
        viewHolder.txtmleavestatus.setText(item.leavestatus);
        return result;

    }
}
