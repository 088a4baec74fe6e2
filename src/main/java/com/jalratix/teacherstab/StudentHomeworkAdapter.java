/*
 * Binds homework records to list rows showing the date, subject, detail and attached file name,
 * plus an attachment icon. The constructor's list goes to ArrayAdapter and is also kept in
 * dataSet, which getCount and getItem read. getView inflates the homework row layout only when no
 * recycled view is passed and caches its views in a ViewHolder tag. It then always rewrites the
 * four texts and the icon's visibility.
 */
package com.jalratix.teacherstab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class StudentHomeworkAdapter extends ArrayAdapter<StudentHomeworkModel> {
    private ArrayList<StudentHomeworkModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView txtmdate;
        TextView txtmsubject;
        TextView txtmdetail;
        TextView txtmfile;
        ImageView imageatt1;
        Button btnmbutton1;

    }

    public StudentHomeworkAdapter(ArrayList<StudentHomeworkModel> data, Context context) {
        super(context, R.layout.student_homework_row, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public StudentHomeworkModel getItem(int position) {
        return dataSet.get(position);
    }


    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        StudentHomeworkModel homeModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Inflation and findViewById run once per new row; a recycled row gets its views back from
        // the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            convertView = inflater.inflate(R.layout.student_homework_row, parent, false);

            viewHolder.txtmdate = convertView.findViewById(R.id.txthwdate);
            viewHolder.txtmsubject = convertView.findViewById(R.id.txthwsubject);
            viewHolder.txtmdetail = convertView.findViewById(R.id.txthwdetail);
            viewHolder.txtmfile = convertView.findViewById(R.id.txthwfile);

            viewHolder.imageatt1 = convertView.findViewById(R.id.imgatt1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All four texts are overwritten on every call so recycled rows show nothing stale.
        viewHolder.txtmdate.setText(homeModel.hwdate);
        viewHolder.txtmsubject.setText(homeModel.hwsubject);
        viewHolder.txtmdetail.setText(homeModel.hwdetail);
        viewHolder.txtmfile.setText(homeModel.hwfile);

        // the attachment icon shows only when the homework has a file
        if (homeModel.hwfile.isEmpty()) {
            // Both branches set visibility because a recycled row keeps whatever its previous
            // record left, for example a hidden icon on a row that now has a file.
            viewHolder.imageatt1.setVisibility(View.GONE);
        } else {
            viewHolder.imageatt1.setVisibility(View.VISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;
    }

}
