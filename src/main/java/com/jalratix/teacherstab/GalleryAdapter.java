/*
 * Binds a list of GalleryModel entries to gallery_row views in a ListView. The adapter keeps the
 * list it was given, so getCount and getItem read the same object the activity filled. getView
 * inflates a row only when no recycled view is offered and stores that row's child views in a
 * ViewHolder kept as the view's tag. It then fills the text fields and starts a Picasso load for
 * the row's image.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<GalleryModel> {

    private ArrayList<GalleryModel> dataSet;
    private Context mContext;

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView txtmid;
        TextView txtmdate;
        TextView txtmno;
        TextView txtmsubject;
        TextView txtmdetail;
        TextView txtmfile;
        ImageView imgview;
        Button btnmbutton1;
    }

    public GalleryAdapter(ArrayList<GalleryModel> data, Context context) {
        super(context, R.layout.gallery_row, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public GalleryModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false because the ListView adds the row to itself.
            convertView = inflater.inflate(R.layout.gallery_row, parent, false);
            viewHolder.txtmid = convertView.findViewById(R.id.txtgalleryid);
            viewHolder.txtmdate = convertView.findViewById(R.id.txtgallerydate);
            viewHolder.txtmno = convertView.findViewById(R.id.txtgalleryno);
            viewHolder.txtmsubject = convertView.findViewById(R.id.txtgallerysubject);
            viewHolder.txtmdetail = convertView.findViewById(R.id.txtgallerydetail);
            viewHolder.txtmfile = convertView.findViewById(R.id.txtgalleryfile);
            viewHolder.imgview = convertView.findViewById(R.id.imgvw);

    convertView.setTag(viewHolder);
} else {
    viewHolder = (ViewHolder) convertView.getTag();
}

GalleryModel item = getItem(position);
viewHolder.txtmdate.setText(item.gallerydate);
viewHolder.txtmno.setText(item.galleryno);
// Appends the detail and the "Photos" label in parentheses. When files exist, the detail is the
// file count.
viewHolder.txtmsubject.setText(item.gallerysubject + "("+item.gallerydetail + " " + mContext.getString(R.string.photos) + ")");
viewHolder.txtmdetail.setText(item.gallerydetail);
viewHolder.txtmfile.setText(item.galleryfile);
// An empty file name starts no image load and clears the picture a recycled row showed. The
// server path is built from the first file name.
if (!item.galleryfile.isEmpty()) {
    // For file "a.jpg" this loads URLs.SERVER + "/siteManager/gallery/a.jpg", scaled to 200 by 250
    // pixels.
    Picasso.with(mContext).load(URLs.SERVER + "/siteManager/gallery/" + item.galleryfile).resize(200, 250).into(viewHolder.imgview);
} else {
    Picasso.with(mContext).cancelRequest(viewHolder.imgview);
    viewHolder.imgview.setImageDrawable(null);
}

viewHolder.txtmid.setText(item.galleryid);

return convertView;
}

}
