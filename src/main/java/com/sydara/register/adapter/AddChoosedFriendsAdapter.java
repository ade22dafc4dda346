/*
 * Backs a friend list whose rows show a name, address, school and optional photo, and shades the
 * rows marked true in the static isSelected map. Each position's row is inflated once and kept in
 * three parallel lists (viewPosition, convertViewList, holderList). getView then returns that same
 * View for the position every time and never uses the recycled convertView. Photos come from
 * bitmapMap, which callers may set or fill after construction; the next getView for a position
 * applies any bitmap found there.
 */
package com.sydara.register.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.FriendModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddChoosedFriendsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<FriendModel> friendList;
	/**
	 * Static and rebuilt by init(). Constructing any new adapter replaces the map that every
	 * instance reads through this field.
	 */
	public static Map<Integer, Boolean> isSelected;
	private ViewHolder holder;
	/**
	 * Entry i of viewPosition, convertViewList and holderList describe the same row; getView
	 * always adds to all three together.
	 */
	private List<Integer> viewPosition = new ArrayList<Integer>();
	private List<View> convertViewList = new ArrayList<View>();
	private List<ViewHolder> holderList = new ArrayList<ViewHolder>();
	/**
	 * Keyed by list position. While it is null, getView leaves photos untouched.
	 */
	private Map<Integer, Bitmap> bitmapMap;
	private List<ImageView> photoViewList;

	public Map<Integer, Bitmap> getBitmapMap() {
		return bitmapMap;
	}

	public void setBitmapMap(Map<Integer, Bitmap> bitmapMap) {
		this.bitmapMap = bitmapMap;
	}

	public List<ImageView> getPhotoViewList() {
		return photoViewList;
	}

	public void setPhotoViewList(List<ImageView> photoViewList) {
		this.photoViewList = photoViewList;
	}

	public AddChoosedFriendsAdapter(Context context,
			List<FriendModel> friendList) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.friendList = friendList;
		init();
	}

	private void init() {
		// Every position starts unselected. getView unboxes isSelected.get(position), so each
		// position it draws must have an entry here.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < this.friendList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		View mView;
		// On the first request for a position, the row is inflated and its text is filled. Text is
		// set only here, so later edits to friendList do not reach a row that is already cached.
		if (!viewPosition.contains(position)) {
			holder = new ViewHolder();
			mView = this.inflater.inflate(R.layout.search_friends_list_item,
					null);
			holder.layout = (RelativeLayout) mView.findViewById(R.id.layout);
			holder.photo = (ImageView) mView.findViewById(R.id.head_icon);
			holder.name = (TextView) mView.findViewById(R.id.friend_name);
			holder.address = (TextView) mView.findViewById(R.id.friend_address);
			holder.School = (TextView) mView.findViewById(R.id.friend_school);
			holder.name.setText(friendList.get(position).getName());
			holder.address.setText(friendList.get(position).getAddress());
			holder.School.setText(friendList.get(position).getSchool());
			convertViewList.add(mView);
			holderList.add(holder);
			viewPosition.add(position);
		} else {
			// The cache lists are filled in first-request order, not by position, so the index
			// of this position in viewPosition is used to find its row.
			int index = viewPosition.indexOf(position);
			mView = convertViewList.get(index);
			holder = holderList.get(index);
		}
		// Runs on every call, so a bitmap added to bitmapMap after the row was built shows on the
		// next redraw.
		if (bitmapMap != null && bitmapMap.containsKey(position)) {
			holder.photo.setImageBitmap(bitmapMap.get(position));
		}

		// The background is reset on each call, so flipping a position's isSelected value and
		// redrawing switches the shade either way.
		if (isSelected.get(position)) {
			holder.layout.setBackgroundColor(Color.rgb(232, 232, 232));
		} else if (!isSelected.get(position)) {
			holder.layout.setBackgroundColor(Color.WHITE);
		}
		return mView;
	}

	/**
	 * Holds the child views looked up once for each inflated row.
	 */
	public final class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView address;
		public TextView School;
		public RelativeLayout layout;
	}
}
