/*
 * Binds ResultModel rows to the result_row layout for the results list. getCount and getItem
 * answer from the list passed to the constructor, so changes to that list appear after
 * notifyDataSetChanged. getView reuses rows by storing a ViewHolder in each row view's tag.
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
 * Shows each result as a result_row: exam name, result date and class.
 */
public class ResultAdapter extends ArrayAdapter<ResultModel> {
    /**
     * This is the same list object the caller passed in, not a copy.
     */
    private ArrayList<ResultModel> dataSet;
    private Context mContext;

    private static class ViewHolder {
        TextView txtmexamname;
        TextView txtmresultdate;
        TextView txtmclasstitle;
    }

    public ResultAdapter(ArrayList<ResultModel> data, Context context) {
        super(context, R.layout.result_row, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public ResultModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a freshly inflated row looks up its TextViews. A recycled row gets them back from
        // its tag, which avoids repeating the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing false applies the parent's layout params without attaching the row; the list
            // view attaches it itself.
            convertView = inflater.inflate(R.layout.result_row, parent, false);
            viewHolder.txtmexamname = convertView.findViewById(R.id.txtexamname);
            viewHolder.txtmresultdate = convertView.findViewById(R.id.txtresultdate);
            viewHolder.txtmclasstitle = convertView.findViewById(R.id.txtclasstitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row keeps nothing of its previous item.
        ResultModel item = getItem(position);
        viewHolder.txtmexamname.setText(item.examname);
        viewHolder.txtmresultdate.setText(item.resultdate);
        viewHolder.txtmclasstitle.setText(item.classtitle);

        return convertView;
    }
}
