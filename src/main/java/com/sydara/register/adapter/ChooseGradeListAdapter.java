package com.sydara.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;

/**
 * Grade list with one checked row. The screen moves the check on a row click, and reads the
 * checked position when going on.
 */
public class ChooseGradeListAdapter extends BaseAdapter {
	/**
	 * Kept by reference; positions in checked index this array.
	 */
	private String[] gradeName;
	private LayoutInflater inflater;
	/**
	 * Starts on the first grade, so going on without a click picks it.
	 */
	private int checked = 0;

	public ChooseGradeListAdapter(Context context, String[] gradeName) {
		this.gradeName = gradeName;
		inflater = LayoutInflater.from(context);
	}

	public int getChecked() {
		return checked;
	}

	/**
	 * Does not refresh the list, so the caller must call notifyDataSetChanged or the old mark
	 * stays on screen. A value outside 0 to count-1 leaves no row marked.
	 */
	public void setChecked(int checked) {
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return gradeName.length;
	}

	@Override
	public Object getItem(int position) {
		return gradeName[position];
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
			// Shares the identity row layout, so it needs both the item_text and check_icon ids.
			convertView = inflater.inflate(R.layout.choose_identity_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.item_text);
			holder.check = (ImageView) convertView.findViewById(R.id.check_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(gradeName[position]);
		// Both states are set, since a recycled row may still show another row's mark.
		if (checked == position) {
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
