/*
 * Binds a list of Term1MarksModel rows to the term1_exam_marks_row layout, writing each of
 * thirteen string fields into its own TextView. getView inflates a row only when the ListView
 * offers no recycled view. It then caches the TextView lookups in a ViewHolder stored as the
 * view's tag and reuses them on later calls. getCount and getItem read the same list that was
 * handed to the constructor.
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

public class Term1MarksAdapter extends ArrayAdapter<Term1MarksModel> {

    /**
     * Same list object given to super; getCount and getItem read it directly.
     */
    private ArrayList<Term1MarksModel> dataSet;
    private Context mContext;

    // View lookup cache
    private static class ViewHolder {
        /**
         * One field per TextView in the row, looked up once when the row is inflated so recycled
         * rows skip findViewById.
         */
        TextView txtmSrno, txtmName, txtmrollno, txtmadmno, txtmstudentid, txtmattstatus, txtmclassid, txtmsectionid, txtmptmarks, txtmsemarks, txtmnbmarks, txtmwrmarks, txtmtotalmarks;
    }

    public Term1MarksAdapter(ArrayList<Term1MarksModel> data, Context context) {
        // The layout id given to super is not used for drawing, because getView inflates its own
        // rows.
        super(context, R.layout.term1_exam_marks_row, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Term1MarksModel getItem(int position) {
        return dataSet.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        Term1MarksModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false so that the ListView adds the row itself; an AdapterView
            // throws if a child is added to it directly.
            convertView = inflater.inflate(R.layout.term1_exam_marks_row, parent, false);
            viewHolder.txtmSrno = convertView.findViewById(R.id.txtSrno);
            viewHolder.txtmName = convertView.findViewById(R.id.txtname);
            viewHolder.txtmrollno = convertView.findViewById(R.id.txtrollno);
            viewHolder.txtmadmno = convertView.findViewById(R.id.txtadmnno);
            viewHolder.txtmstudentid = convertView.findViewById(R.id.txtstudentid);
            viewHolder.txtmattstatus = convertView.findViewById(R.id.txtattstatus);
            viewHolder.txtmclassid = convertView.findViewById(R.id.txtclassid);
            viewHolder.txtmsectionid = convertView.findViewById(R.id.txtsectionid);
            viewHolder.txtmptmarks = convertView.findViewById(R.id.txtptmarks);
            viewHolder.txtmnbmarks = convertView.findViewById(R.id.txtnbmarks);
            viewHolder.txtmsemarks = convertView.findViewById(R.id.txtsemarks);
            viewHolder.txtmwrmarks = convertView.findViewById(R.id.txtwrmarks);
            viewHolder.txtmtotalmarks = convertView.findViewById(R.id.txttotalmarks);

            result = convertView;

            // Every row built here carries its holder as a tag, which the else branch relies on
            // when it casts getTag().
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Every field is set on every call, so a recycled row never keeps text from the item it
        // showed before; a null field shows as empty text.
        viewHolder.txtmSrno.setText(dataModel.getsrno());
        viewHolder.txtmName.setText(dataModel.getStudentname());
        viewHolder.txtmrollno.setText(dataModel.getRollno());
        viewHolder.txtmadmno.setText(dataModel.getAdmno());
        viewHolder.txtmstudentid.setText(dataModel.getStudentID());
        viewHolder.txtmattstatus.setText(dataModel.getAttstatus());
        viewHolder.txtmclassid.setText(dataModel.getClassid());
        viewHolder.txtmsectionid.setText(dataModel.getSectionid());
        viewHolder.txtmptmarks.setText(dataModel.getPTmarks());
        viewHolder.txtmsemarks.setText(dataModel.getSEmarks());
        viewHolder.txtmnbmarks.setText(dataModel.getNBmarks());
        viewHolder.txtmwrmarks.setText(dataModel.getWRmarks());
        viewHolder.txtmtotalmarks.setText(dataModel.getTotalmarks());

        // result and convertView refer to the same view, so returning either gives the same row.
        return convertView;
    }

}
