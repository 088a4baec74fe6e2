/*
 * Binds a list of FeeBillModel items to list rows, each showing eight text fields of one student's
 * fee bill. A row's layout is inflated only when no recycled view is offered, and its TextViews
 * are cached in a ViewHolder stored as the view's tag, so recycled rows skip the view lookups.
 * getCount and getItem read the same list object that was handed to the base ArrayAdapter.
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

public class FeeBillAdapter extends ArrayAdapter<FeeBillModel> {

    private ArrayList<FeeBillModel> dataSet;
    private Context mContext;

    public FeeBillAdapter(ArrayList<FeeBillModel> data, Context context) {
        super(context, R.layout.attendance_row, data);
        // The list is kept by reference, not copied, so the count and items always follow the list
        // the caller passed in.
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public FeeBillModel getItem(int position) {
        return dataSet.get(position);
    }

    /**
     * Caches a row's eight TextViews so a recycled row is filled without searching the layout
     * again.
     */
    private static class ViewHolder {
        TextView txtmSrno;
        TextView txtmName;
        TextView txtmrollno;
        TextView txtmadmno;
        TextView txtmstudentid;
        TextView txtmfeeamount;
        TextView txtmclassid;
        TextView txtmsectionid;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        FeeBillModel cfeebill = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;

        // A null convertView means no recycled row is available, so a new fee_bill_row is inflated
        // and its holder attached.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.fee_bill_row, parent, false);

            viewHolder.txtmSrno = convertView.findViewById(R.id.txtSrno);
            viewHolder.txtmName = convertView.findViewById(R.id.txtname);
            viewHolder.txtmrollno = convertView.findViewById(R.id.txtrollno);
            viewHolder.txtmadmno = convertView.findViewById(R.id.txtadmnno);
            viewHolder.txtmstudentid = convertView.findViewById(R.id.txtstudentid);
            viewHolder.txtmfeeamount = convertView.findViewById(R.id.txtfeeamount);
            viewHolder.txtmclassid = convertView.findViewById(R.id.txtclassid);
            viewHolder.txtmsectionid = convertView.findViewById(R.id.txtsectionid);
            result = convertView;
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;

        }
            // All eight fields are set on every call, because a recycled row still shows the text
            // of whichever item it displayed before.
            viewHolder.txtmSrno.setText(cfeebill.srno);
            viewHolder.txtmName.setText(cfeebill.studentname);
            viewHolder.txtmrollno.setText(cfeebill.rollno);
            viewHolder.txtmadmno.setText(cfeebill.admno);
            viewHolder.txtmstudentid.setText(cfeebill.studentid);
            viewHolder.txtmfeeamount.setText(cfeebill.feeamount);
            viewHolder.txtmclassid.setText(cfeebill.classid);
            viewHolder.txtmsectionid.setText(cfeebill.sectionid);

        // Return the completed view to render on screen
        return convertView;
    }
}
