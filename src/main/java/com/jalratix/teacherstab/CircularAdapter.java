/*
 * Binds each CircularModel to a circular_row view and reuses recycled rows through a ViewHolder
 * kept in the view's tag. getCount and getItem read the list passed to the constructor.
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
 * Shows each circular as a circular_row: number, date, subject, detail and attached file name.
 */
public class CircularAdapter extends ArrayAdapter<CircularModel> {
    /**
     * The same list object CircularActivity passes in; getCount and getItem read it directly.
     */
    private ArrayList<CircularModel> dataSet;
    private Context mContext;

    /**
     * Caches the five TextViews found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        TextView txtmno;
        TextView txtmdate;
        TextView txtmsubject;
        TextView txtmdetail;
        TextView txtmfile;
    }

    public CircularAdapter(ArrayList<CircularModel> data, Context context) {
        // circular_row is given to ArrayAdapter too, but getView inflates that layout itself.
        super(context, R.layout.circular_row, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public CircularModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and its views
        // looked up. Otherwise the holder comes from the tag set when that row was first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = inflater.inflate(R.layout.circular_row, parent, false);
            viewHolder.txtmno = convertView.findViewById(R.id.txtcircularno);
            viewHolder.txtmdate = convertView.findViewById(R.id.txtcirculardate);
            viewHolder.txtmsubject = convertView.findViewById(R.id.txtcircularsubject);
            viewHolder.txtmdetail = convertView.findViewById(R.id.txtcirculardetail);
            viewHolder.txtmfile = convertView.findViewById(R.id.txtcircularfile);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row keeps nothing of its previous item.
        CircularModel item = getItem(position);
        viewHolder.txtmno.setText(item.circularno);
        viewHolder.txtmdate.setText(item.circulardate);
        viewHolder.txtmsubject.setText(item.circularsubject);
        viewHolder.txtmdetail.setText(item.circulardetail);
        viewHolder.txtmfile.setText(item.circularfile);

        return convertView;
    }
}
