package com.sydara.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.FriendGroupModel;

import java.util.List;

/**
 * The user's friend groups, one name per row, with a check on the group the screen marks as
 * chosen.
 */
public class FriendGroupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FriendGroupModel> groupList;
	/**
	 * -1 never equals a real position, so no group starts checked.
	 */
	private int checked = -1;

	public FriendGroupAdapter(Context context, List<FriendGroupModel> groupList) {
		this.inflater = LayoutInflater.from(context);
		this.groupList = groupList;
	}

	/**
	 * Returns -1 while no group is chosen.
	 */
	public int getChecked() {
		return checked;
	}

	/**
	 * Only stores the position; the list shows the change only after notifyDataSetChanged.
	 */
	public void setChecked(int checked) {
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, not an id of the group.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent the inflated row drops the layout_ sizes set on its root element.
			convertView = inflater.inflate(R.layout.friends_group_item, null);
			holder.groupNameTv = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupIconIv = (ImageView) convertView.findViewById(R.id.group_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.groupNameTv.setText(groupList.get(position).getGroupName());
		// Both states are set, since a recycled row may still show another row's mark.
		if (checked == position) {
			holder.groupIconIv.setImageResource(R.drawable.check);
		} else {
			holder.groupIconIv.setImageResource(R.drawable.none);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView groupNameTv;
		public ImageView groupIconIv;
	}
}
