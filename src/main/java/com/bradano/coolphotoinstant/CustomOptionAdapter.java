/*
 * Renders CustomOption rows into the custom_selector layout for a list dialog, and reuses a
 * recycled row view when one is passed in. Each row gets the option's icon, title and colour. The
 * typeface is set only when font is non-null, so a reused row can keep the font of an earlier
 * option.
 */
package com.bradano.coolphotoinstant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomOptionAdapter extends ArrayAdapter<CustomOption> {
	private ArrayList<CustomOption> mOptions;
	private LayoutInflater mInflater;

	public CustomOptionAdapter(Context context, ArrayList<CustomOption> objects) {
		super(context, R.layout.custom_selector, objects);
		mOptions = objects;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_selector, null);
		}

		CustomOption option = mOptions.get(position);

		if (option != null) {
			((ImageView)convertView.findViewById(R.id.iv_icon)).setImageDrawable(option.icon);
			((TextView)convertView.findViewById(R.id.tv_name)).setText(option.title);
			((TextView)convertView.findViewById(R.id.tv_name)).setTextColor(option.colorText);
			if(option.font != null){
				((TextView)convertView.findViewById(R.id.tv_name)).setTypeface(option.font);
			}
			return convertView;
		}

		return null;
	}
}
