/*
 * Supplies plain Buttons for a list of part choices, one per title. The button at the selected
 * index gets the pressed background, and every other button gets the normal one. setFocus and
 * setBtTitle change that state and call notifyDataSetChanged so the visible buttons are rebound.
 */
package com.sydara.draw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

public class SelectPartAdapter extends BaseAdapter {
	private Context context;
	/**
	 * -1 matches no position, so no button is highlighted until setFocus is called.
	 */
	private int selected = -1;
	private int width;
	private int height;
	private String[] btTitle;
	
	public SelectPartAdapter(Context context, int width, int height, 
			String[] typeArray) {
		this.context = context;
		this.btTitle = typeArray;
		this.width = width;
		this.height = height;
	}
	
	public void setBtTitle(String[] btTitle) {
		this.btTitle = btTitle;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return btTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setFocus(int index) {
		selected = index;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button bt;
		if (convertView == null) {
			bt = new Button(context);
			bt.setLayoutParams(new AbsListView.LayoutParams(width, height));
			bt.setTextColor(Color.WHITE);
			bt.setGravity(Gravity.CENTER);
			// The button cannot take focus or clicks, so touches go to the containing list's item
			// handling instead of being consumed by the button.
			bt.setFocusable(false);
			bt.setFocusableInTouchMode(false);
			bt.setClickable(false);
		} else {
			bt = (Button) convertView;
		}
		// The normal background is reset first because a recycled button may still carry the
		// pressed one.
		bt.setBackgroundResource(R.drawable.part_nomal_bt);
		bt.setText(btTitle[position]);
		if (selected == position) {
			bt.setBackgroundResource(R.drawable.part_pressed_bt);
		}
		return bt;
	}
}
