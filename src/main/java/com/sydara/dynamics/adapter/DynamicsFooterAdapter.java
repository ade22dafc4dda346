/*
 * Supplies a fixed row of footer buttons, one for each string in the dynamics_home_footer array,
 * to an adapter view. The constructor builds every button up front at the given width and height.
 * getView hands back the prebuilt button for each position, and setFocus switches which one shows
 * the pressed background.
 */
package com.sydara.dynamics.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

public class DynamicsFooterAdapter extends BaseAdapter {
	private Context context;
	private String[] btTitle;
	/**
	 * Holds one button per title, at the same index as btTitle. getView and setFocus both read
	 * this array, so setFocus restyles the very buttons already on screen.
	 */
	private Button[] buttonItems;

	public DynamicsFooterAdapter(Context context, int width,
			int height) {
		this.context = context;
		btTitle = context.getResources().getStringArray(
				R.array.dynamics_home_footer);
		buttonItems = new Button[btTitle.length];
		for (int i = 0; i < btTitle.length; i++) {
			buttonItems[i] = new Button(context);
			buttonItems[i].setLayoutParams(new AbsListView.LayoutParams(width,
					height));
			buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			buttonItems[i].setText(btTitle[i]);
			buttonItems[i].setGravity(Gravity.CENTER);
			buttonItems[i].setFocusable(false);
			buttonItems[i].setFocusableInTouchMode(false);
			// The buttons take no focus or clicks, so they leave the touch to the enclosing list
			// view.
			buttonItems[i].setClickable(false);
		}
	}

	public int getCount() {
		return btTitle.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * index must lie from 0 to getCount() - 1, or the array access below throws. Every other
	 * button returns to the normal background, so after the call exactly one button shows as
	 * pressed.
	 */
	public void setFocus(int index) {
		for (int i = 0; i < buttonItems.length; i++) {
			if (i != index) {
				buttonItems[i]
						.setBackgroundResource(R.drawable.selected_func);
			}
		}
		buttonItems[index]
				.setBackgroundResource(R.drawable.selected_func_press);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Button bt = null;
		// A recycled view may belong to another position, so the prebuilt button for this
		// position is returned instead.
		if (convertView == null) {
			bt = buttonItems[position];
		} else {
			bt = buttonItems[position];
		}
		return bt;
	}

}
