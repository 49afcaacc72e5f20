/*
 * Binds GridItem objects to grid cells, showing each item's bitmap and text. A row is inflated
 * from the given layout only when no recycled view is passed in, and its ViewHolder is stored as
 * the view tag, so findViewById runs once per row view. The context must be an Activity, because
 * the inflater is taken from it, and every element of data must be a GridItem.
 */
package com.bradano.coolphotoinstant;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResourceId;
    private ArrayList data = new ArrayList();

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList data) {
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
            // Passing the parent with false takes layout params from the grid without attaching
            // the row, which the grid does itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.iv = row.findViewById(R.id.gridImageView);
            holder.tv = row.findViewById(R.id.gridTextView);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        GridItem item = (GridItem) data.get(position);
        holder.iv.setImageBitmap(item.gbr);
        holder.tv.setText(item.text);

        return row;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
