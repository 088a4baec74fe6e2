/*
 * Binds fee receipt records to list rows, each showing receipt number, amount, transaction id,
 * transaction date and paid status as text. The constructor's list goes to ArrayAdapter and is
 * also kept in dataSet, which getCount and getItem read. getView reuses a recycled row when it is
 * given one; otherwise it inflates the fee row layout and caches its five TextViews in a
 * ViewHolder tag. It then always rewrites all five texts, so a reused row shows nothing of its
 * previous record.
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

public class StudentFeeAdapter extends ArrayAdapter<StudentFeeModel> {
    private ArrayList<StudentFeeModel> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView txtmfeeno;
        TextView txtmfeeamount;
        TextView txtmtrid;
        TextView txtmtrdate;
        TextView txtmstatus;

    }

    public StudentFeeAdapter(ArrayList<StudentFeeModel> data, Context context) {
        super(context, R.layout.student_fee_row, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public StudentFeeModel getItem(int position) {
        return dataSet.get(position);
    }


    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        StudentFeeModel feeModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Inflation and the findViewById lookups run once per new row; later calls for a recycled
        // row skip them and read the holder from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            convertView = inflater.inflate(R.layout.student_fee_row, parent, false);

            viewHolder.txtmfeeno = convertView.findViewById(R.id.txtfeeno);
            viewHolder.txtmfeeamount = convertView.findViewById(R.id.txtfeeamount);
            viewHolder.txtmtrid = convertView.findViewById(R.id.txtfeetrid);
            viewHolder.txtmtrdate = convertView.findViewById(R.id.txtfeetrdate);
            viewHolder.txtmstatus = convertView.findViewById(R.id.txtfeestatus);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All five fields are set on every call; leaving one out would let a recycled row keep a
        // value from a different receipt.
        viewHolder.txtmfeeno.setText(feeModel.feeno);
        viewHolder.txtmfeeamount.setText(feeModel.feeamount);
        viewHolder.txtmtrid.setText(feeModel.feetrid);
        viewHolder.txtmtrdate.setText(feeModel.feetrdate);
        viewHolder.txtmstatus.setText(feeModel.feestatus);

        // Return the completed view to render on screen
        return convertView;
    }

}
