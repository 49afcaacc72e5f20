/*
 * Shows photo files in grid cells. Each String in data is a file name that is loaded with Picasso
 * from the photo folder on external storage, resized to 250x250, and labelled without its ".jpg".
 * Row views are recycled through a ViewHolder tag in the same way as GridViewAdapter, and the
 * context must be an Activity.
 */
package com.bradano.coolphotoinstant;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GridViewPicassoAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResourceId;
    private ArrayList data = new ArrayList();

    public GridViewPicassoAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.iv = row.findViewById(R.id.gridImageView);
            holder.tv = row.findViewById(R.id.gridTextView);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        String item = (String) data.get(position);
        File file = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo/" + item);
        // Picasso loads off the main thread and replaces any pending request for the same
        // ImageView, so a recycled cell doesn't end up showing an earlier file.
        Picasso.with(context).load(file).resize(250,250).into(holder.iv);
        // replace is case-sensitive and strips every ".jpg" in the name, so "a.JPG" is shown
        // unchanged.
        holder.tv.setText(item.replace(".jpg", ""));

        return row;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
