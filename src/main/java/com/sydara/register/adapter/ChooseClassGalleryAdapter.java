/*
 * Shows each string of the array as one cell, using the array index as both the position and the
 * item id. It follows the usual holder pattern: a new cell is inflated once and its TextView is
 * cached in the tag, and later binds reuse that cached view.
 */
package com.sydara.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;

/**
 * Grade names for the gallery of the class picker, one cell per entry of the array given.
 */
public class ChooseClassGalleryAdapter extends BaseAdapter {
	private String[] classLevel;
	private LayoutInflater inflater;

	public ChooseClassGalleryAdapter(Context context, String[] classLevel) {
		// The array is kept, not copied, so changes the caller makes to its elements show on the
		// next bind. A null array makes getCount throw.
		this.classLevel = classLevel;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return classLevel.length;
	}

	@Override
	public Object getItem(int position) {
		return classLevel[position];
	}

	@Override
	public long getItemId(int position) {
		// The index doubles as the id, so ids are not stable if the array changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout's own layout parameters are not applied; the
			// gallery lays the cell out itself.
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.class_item);
			convertView.setTag(holder);
		} else {
			// A recycled cell already holds its holder from when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(classLevel[position]);
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}
}
