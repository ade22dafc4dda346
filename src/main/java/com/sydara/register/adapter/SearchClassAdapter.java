/*
 * Shows one class name per row from the list given at construction. There is no setter, so the
 * adapter keeps the same list for its whole life. Each row view is inflated once, and its TextView
 * is cached in a holder set as the view's tag.
 */
package com.sydara.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.ClassModel;

import java.util.List;

/**
 * Classes found for a school and grade, one name per row; the screen joins the clicked one.
 */
public class SearchClassAdapter extends BaseAdapter {
	private List<ClassModel> classList;
	private LayoutInflater inflater;

	public SearchClassAdapter(Context context, List<ClassModel> classList) {
		// The list is kept by reference, so items the caller adds or removes appear only after the
		// caller calls notifyDataSetChanged. A null list makes getCount throw.
		this.classList = classList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return classList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ClassModel itself, so the screen can read the clicked class from it.
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.class_list_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.class_list_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row gets its text overwritten here, so no stale name remains.
		holder.tv.setText(classList.get(position).getClassName());
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}
}
