/*
 * Binds a list of UserListModel items to user_list_row views for a ListView, using the view-holder
 * pattern. Each row's six TextViews are found once, when the row is inflated, and cached in the
 * row's tag. Later calls that get that row back as convertView reuse the cached views instead of
 * searching the layout again.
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
 * Shows each staff user as a user_list_row: name, designation, mobile, email, type and status.
 */
public class UserListAdapter extends ArrayAdapter<UserListModel> {
    private ArrayList<UserListModel> dataSet;
    private Context mContext;

    private static class ViewHolder {
        TextView txtmname;
        TextView txtmdesi;
        TextView txtmmobile;
        TextView txtmemail;
        TextView txtmtype;
        TextView txtmstatus;
    }

    public UserListAdapter(ArrayList<UserListModel> data, Context context) {
        // The superclass gets the same list and layout, but getCount and getItem are overridden to
        // read dataSet directly.
        super(context, R.layout.user_list_row, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public UserListModel getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
        return dataSet.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the ListView adds the row itself; AdapterView rejects
            // children added through addView.
            convertView = inflater.inflate(R.layout.user_list_row, parent, false);
            viewHolder.txtmname = convertView.findViewById(R.id.txtstaffname);
            viewHolder.txtmdesi = convertView.findViewById(R.id.txtstaffdesi);
            viewHolder.txtmmobile = convertView.findViewById(R.id.txtstaffmobile);
            viewHolder.txtmemail = convertView.findViewById(R.id.txtstaffemail);
            viewHolder.txtmtype = convertView.findViewById(R.id.txtstafftype);
            viewHolder.txtmstatus = convertView.findViewById(R.id.txtstaffstatus);
            convertView.setTag(viewHolder);
        } else {
            // The tag holds the ViewHolder stored when the row was first inflated, so convertView
            // must be a row this adapter made.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row keeps nothing of its previous item.
        UserListModel item = getItem(position);
        // Only six of the model's fields are shown; the id and password are never put in a row.
        viewHolder.txtmname.setText(item.staffname);
        viewHolder.txtmdesi.setText(item.staffdesi);
        viewHolder.txtmmobile.setText(item.staffmobile);
        viewHolder.txtmemail.setText(item.staffemail);
        viewHolder.txtmtype.setText(item.stafftype);
        viewHolder.txtmstatus.setText(item.staffstatus);

        return convertView;
    }
}
