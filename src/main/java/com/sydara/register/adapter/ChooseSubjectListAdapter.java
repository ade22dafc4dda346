package com.sydara.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.SubjectModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subject list where several rows can be chosen; the screen flips the selection of a clicked row
 * in isSelected and refreshes the list.
 */
public class ChooseSubjectListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference; its size at construction fixes the keys of isSelected.
	 */
	private List<SubjectModel> subjectList;
	/**
	 * Static, so it is shared by every instance and replaced whenever a new adapter is built. Keys
	 * run from 0 to size-1 of the list given to the constructor, all false at first.
	 */
	public static Map<Integer, Boolean> isSelected;

	public ChooseSubjectListAdapter(Context context, List<SubjectModel> subjectList) {
		this.inflater = LayoutInflater.from(context);
		this.subjectList = subjectList;
		// Runs on every construction, so building another adapter drops all choices made in the
		// shared map.
		init();
	}

	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < subjectList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return subjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.choose_subject_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.item_text);
			holder.check = (ImageView) convertView.findViewById(R.id.check_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(subjectList.get(position).getSubjectName());
		// Both states are set, since a recycled row may still show another row's mark.
		if (isSelected.get(position)) {
			holder.check.setImageResource(R.drawable.check);
		} else {
			holder.check.setImageResource(R.drawable.none);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
		public ImageView check;
	}
}
