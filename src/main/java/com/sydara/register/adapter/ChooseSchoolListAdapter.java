/*
 * Lists school names plus one extra trailing row that offers to add a school. getCount reports one
 * more than schoolList, and getView draws the position equal to schoolList.size() as that row,
 * with centred translucent text on a translucent background. setSchoolList must run before the
 * list is drawn, because the constructor leaves schoolList null.
 */
package com.sydara.register.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.SchoolModel;

import java.util.List;

public class ChooseSchoolListAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolModel> schoolList;
	private LayoutInflater inflater;

	public ChooseSchoolListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<SchoolModel> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(List<SchoolModel> schoolList) {
		this.schoolList = schoolList;
	}

	@Override
	public int getCount() {
		// For example, two schools give three rows: positions 0 and 1 are schools and position 2
		// is the add row.
		return schoolList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return schoolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle. Its holder is stored as the
		// view tag so later calls can skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.class_list_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.class_list_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches restyle the TextView in full, since a recycled view may have last shown
		// the other kind of row.
		if (position == schoolList.size()) {		
			holder.tv.setText(context.getResources().getString(
					R.string.add_school_info));
			holder.tv.setTextColor(Color.argb(125, 255, 255, 255));
			holder.tv.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.tv.setBackgroundColor(Color.argb(125, 32, 151, 210));
		} else {
			holder.tv.setText(schoolList.get(position).getSchoolName());
			holder.tv.setTextColor(context.getResources().getColor(R.color.text_black));
			holder.tv.setGravity(Gravity.LEFT);
			holder.tv.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}
}
