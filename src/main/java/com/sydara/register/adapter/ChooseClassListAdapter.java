/*
 * Lists class names plus one extra trailing row that offers to add a class. getCount reports one
 * more than classList, and getView styles the position equal to classList.size() as that extra
 * row. It uses centred translucent text on a translucent background. setClassList must be called
 * before the list is drawn, because the constructor leaves classList null and getCount reads its
 * size.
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
import com.sydara.model.ClassModel;

import java.util.List;

public class ChooseClassListAdapter extends BaseAdapter {
	private Context context;
	private List<ClassModel> classList;
	private LayoutInflater inflater;

	public ChooseClassListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<ClassModel> getClassList() {
		return classList;
	}

	public void setClassList(List<ClassModel> classList) {
		this.classList = classList;
	}

	@Override
	public int getCount() {
		// For example, three classes give four rows: positions 0 to 2 are classes and position 3
		// is the add row.
		return classList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their holder in the view tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.class_list_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.class_list_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Since rows are recycled, both branches set text, colour, gravity and background. This
		// keeps the add-row styling from carrying over into a class row.
		if (position == classList.size()) {
			holder.tv
					.setText(context.getResources().getString(
							R.string.add_class_info));
			holder.tv.setTextColor(Color.argb(125, 255, 255, 255));
			holder.tv.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.tv.setBackgroundColor(Color.argb(125, 32, 151, 210));
		} else {
			holder.tv.setText(classList.get(position).getClassName());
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
