/*
 * Shows each SessModel's title in the platform's one-line list row. The text view is looked up on
 * every call rather than kept in a holder.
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
 * Shows one session title per row.
 */
public class SessAdapter extends ArrayAdapter<SessModel> {

    public SessAdapter(ArrayList<SessModel> data, Context context) {
        // The list goes to ArrayAdapter, which then answers getCount and getItem from it.
        super(context, android.R.layout.simple_list_item_1, data);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).sesstitle);
        return convertView;
    }
}
