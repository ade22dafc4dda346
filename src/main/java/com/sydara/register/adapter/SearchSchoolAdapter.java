/*
 * Shows one school name per row. Each new search replaces the whole list through setSchoolList,
 * which also refreshes the view. Rows are recycled the usual way, with the TextView cached in a
 * holder set as the view's tag.
 */
package com.sydara.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.SearchSchoolModel;

import java.util.List;

/**
 * Schools found by name, one name per row. A later search hands its results to setSchoolList,
 * which refreshes the list.
 */
public class SearchSchoolAdapter extends BaseAdapter {
	private List<SearchSchoolModel> schoolList;
	private LayoutInflater inflater;

	public SearchSchoolAdapter(Context context, List<SearchSchoolModel> schoolList) {
		// The list may start empty and be filled later through setSchoolList. A null list makes
		// getCount throw as soon as the view asks for its size.
		this.schoolList = schoolList;
		inflater = LayoutInflater.from(context);
	}

	public List<SearchSchoolModel> getSchoolList() {
		// Returns the live list rather than a copy, so the screen can read the clicked school by
		// position.
		return schoolList;
	}

	public void setSchoolList(List<SearchSchoolModel> schoolList) {
		this.schoolList = schoolList;
		// Refreshes at once, so a caller does not need its own notify step after swapping in
		// results.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return schoolList.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever a new list is swapped in.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_school_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.school_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Overwrites the recycled row's text each time, so the row always shows the school at this
		// position.
		holder.tv.setText(schoolList.get(position).getSchoolName());
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}
}
