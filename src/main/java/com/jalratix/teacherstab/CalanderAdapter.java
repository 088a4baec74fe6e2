/*
 * Binds CalanderModel entries to calander_row views for a ListView. The constructor passes the
 * list to ArrayAdapter and keeps its own reference, which getCount and getItem read. getView fills
 * one row from the item at each position.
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

public class CalanderAdapter extends ArrayAdapter<CalanderModel> {

    /**
     * The same list object given to super; getCount and getItem read it.
     */
    private ArrayList<CalanderModel> dataSet;
    private Context mContext;

    public CalanderAdapter(ArrayList<CalanderModel> data, Context context) {
        super(context, R.layout.calander_row, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public CalanderModel getItem(int position) {
        return dataSet.get(position);
    }


    /**
     * Keeps a row's five text views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView txtmid;
        TextView txtmdatefrom;
        TextView txtmdateto;
        TextView txtmevent;
        TextView txtmremarks;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;
        final View result;

        // A null convertView means there is no row to recycle, so one is inflated and its views
        // looked up once; otherwise the holder stored in its tag is reused.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.calander_row, parent, false );
            viewHolder.txtmid = convertView.findViewById(R.id.txtcalanderid);
            viewHolder.txtmdatefrom = convertView.findViewById(R.id.txtcalanderdatefrom);
            viewHolder.txtmdateto = convertView.findViewById(R.id.txtcalanderdateto);
            viewHolder.txtmevent = convertView.findViewById(R.id.txtcalanderevent);
            viewHolder.txtmremarks = convertView.findViewById(R.id.txtcalanderremarks);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Every field is set on each call, so a recycled row shows nothing left over from its
        // previous item.
        CalanderModel item = getItem(position);

        viewHolder.txtmdatefrom.setText(item.calanderdatefrom);
        viewHolder.txtmdateto.setText(item.calanderdateto);
        viewHolder.txtmevent.setText(item.calanderevent);
        viewHolder.txtmremarks.setText(item.calanderremarks);
        viewHolder.txtmid.setText(item.calanderid);


        return result;

    }
}
