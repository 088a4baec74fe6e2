/*
 * Turns a list of FeeReceiptModel items into fee_receipt_row views, one per item. The adapter
 * keeps the same list it hands to ArrayAdapter, and getCount and getItem read that list directly.
 * getView reuses recycled rows through a ViewHolder stored in each row's tag, then copies thirteen
 * string fields of the model into thirteen TextViews.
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

public class FeeReceiptAdapter  extends ArrayAdapter<FeeReceiptModel> {
    /**
     * The same list object passed to the superclass, so getCount and getItem see the same items
     * the base adapter holds.
     */
    private ArrayList<FeeReceiptModel> dataSet;
    private Context mContext;
    // View lookup cache
    private static class ViewHolder {
        /**
         * Holds one TextView per displayed field, so findViewById runs only when a row is first
         * inflated.
         */
        TextView txtmrecid;
        TextView txtmrecno;
        TextView txtmstudentid;
        TextView txtmstudentname;
        TextView txtmfathername;
        TextView txtmrollno;
        TextView txtmadmno;
        TextView txtmclassid;
        TextView txtmsectionid;
        TextView txtmfeeamount;
        TextView txtmtransid;
        TextView txtmtransdate;
        TextView txtmtransstatus;
    }

    /**
     * data must be non-null, because getCount calls size() on it directly.
     */
    public FeeReceiptAdapter(ArrayList<FeeReceiptModel> data, Context context) {
        super(context, R.layout.fee_receipt_row, data);
        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public FeeReceiptModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        FeeReceiptAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        // A null convertView means no recycled row is available. The row is inflated with
        // attachToRoot false because the list adds it to parent itself.
        if (convertView == null) {

            viewHolder = new FeeReceiptAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.fee_receipt_row, parent, false);
            viewHolder.txtmrecid = convertView.findViewById(R.id.txtrecid);
            viewHolder.txtmrecno = convertView.findViewById(R.id.txtrecno);
            viewHolder.txtmstudentid = convertView.findViewById(R.id.txtstudentid);
            viewHolder.txtmstudentname = convertView.findViewById(R.id.txtname);
            viewHolder.txtmfathername = convertView.findViewById(R.id.txtfathername);
            viewHolder.txtmrollno = convertView.findViewById(R.id.txtrollno);
            viewHolder.txtmadmno = convertView.findViewById(R.id.txtadmnno);
            viewHolder.txtmfeeamount = convertView.findViewById(R.id.txtfeeamount);
            viewHolder.txtmclassid = convertView.findViewById(R.id.txtclassid);
            viewHolder.txtmsectionid = convertView.findViewById(R.id.txtsectionid);
            viewHolder.txtmtransid = convertView.findViewById(R.id.txttransid);
            viewHolder.txtmtransdate = convertView.findViewById(R.id.txttransdate);
            viewHolder.txtmtransstatus = convertView.findViewById(R.id.txtstatus);

            convertView.setTag(viewHolder);
        } else {
            // Relies on every recycled row having been built by the branch above, which stores a
            // ViewHolder as its tag.
            viewHolder = (FeeReceiptAdapter.ViewHolder) convertView.getTag();
        }

        // Every row is rebound here, so a recycled row never keeps the text of the item it showed
        // before.
        FeeReceiptModel item = getItem(position);
        viewHolder.txtmrecid.setText(item.feerecid);
        viewHolder.txtmrecno.setText(item.feerecno);
        viewHolder.txtmstudentid.setText(item.studentid);
        viewHolder.txtmstudentname.setText(item.studentname);
        viewHolder.txtmfathername.setText(item.fathername);
        viewHolder.txtmrollno.setText(item.rollno);
        viewHolder.txtmadmno.setText(item.admno);
        viewHolder.txtmfeeamount.setText(item.feeamount);
        viewHolder.txtmclassid.setText(item.classid);
        viewHolder.txtmsectionid.setText(item.sectionid);
        // The model's feetransid, feetransdate and feestatus fields feed the transaction id, date
        // and status views.
        viewHolder.txtmtransid.setText(item.feetransid);
        viewHolder.txtmtransdate.setText(item.feetransdate);
        viewHolder.txtmtransstatus.setText(item.feestatus);
        return  convertView;
    }
}
