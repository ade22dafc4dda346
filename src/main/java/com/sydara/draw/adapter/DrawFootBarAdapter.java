/*
 * Supplies a fixed set of footer buttons, one per entry of the draw_foot string array, all built
 * up front with the given width and height. getView returns the prebuilt button for a position,
 * and setFocus swaps backgrounds so that the chosen button shows the pressed drawable and the rest
 * show the normal one.
 */
package com.sydara.draw.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

/**
 * 底部栏的适配器
 * 
 */
public class DrawFootBarAdapter extends BaseAdapter {

	private Context context;

	private Button[] buttonItems;

	private String[] btTitle;

	public DrawFootBarAdapter(Context context, int width, int height) {
		super();
		this.context = context;
		btTitle = context.getResources().getStringArray(R.array.draw_foot);
		buttonItems = new Button[btTitle.length];
		for (int i = 0; i < btTitle.length; i++) {
			buttonItems[i] = new Button(context);
			buttonItems[i].setLayoutParams(new AbsListView.LayoutParams(width, height));		
			buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			buttonItems[i].setText(btTitle[i]);
			buttonItems[i].setGravity(Gravity.CENTER);
			// Non-focusable and non-clickable, so touches reach the containing list's item click
			// handling instead of being consumed by the button.
			buttonItems[i].setFocusable(false);
			buttonItems[i].setFocusableInTouchMode(false);
			buttonItems[i].setClickable(false);
		}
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

	/**
	 * index must lie within 0 to count-1. Every other button is reset first, then the chosen one
	 * gets the pressed background.
	 */
	public void setFocus(int index) {
		for (int i = 0; i < buttonItems.length; i++) {
			if (i != index) {
				buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			}
		}
		buttonItems[index].setBackgroundResource(R.drawable.selected_func_press);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button bt;

		if (convertView == null) {
			// Returns the kept button for this position; a recycled view is not reused,
			// the kept button for this position is returned instead.
			bt = buttonItems[position];
		} else {
			bt = buttonItems[position];
		}
		return bt;
	}

}
