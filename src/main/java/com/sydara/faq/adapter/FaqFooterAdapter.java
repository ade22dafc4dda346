/*
 * Builds a fixed row of buttons, one per string in the faq_footer_title array, for an AdapterView
 * and highlights one of them on request. The constructor creates every button up front at the
 * given width and height. getView hands back the stored button for the position. setFocus swaps
 * background drawables so that only the chosen index shows the pressed look.
 */
package com.sydara.faq.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

public class FaqFooterAdapter extends BaseAdapter {
	private Context context;
	private String[] btTitle;
	private Button[] buttonItems;

	public FaqFooterAdapter(Context context, int width, int height) {
		this.context = context;
		btTitle = context.getResources().getStringArray(R.array.faq_footer_title);
		// The button array has the same length as the title array, so getCount, getView and
		// setFocus all index the same range.
		buttonItems = new Button[btTitle.length];
		for (int i = 0; i < btTitle.length; i++) {
			buttonItems[i] = new Button(context);
			buttonItems[i].setLayoutParams(new AbsListView.LayoutParams(width, height));
			buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			buttonItems[i].setText(btTitle[i]);
			buttonItems[i].setGravity(Gravity.CENTER);
			// The buttons cannot take focus or clicks, so touches fall through to the enclosing
			// AdapterView's own item click handling.
			buttonItems[i].setFocusable(false);
			buttonItems[i].setFocusableInTouchMode(false);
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

	public void setFocus(int index) {
		for (int i = 0; i < buttonItems.length; i++) {
			if (i != index) {
				buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			}
		}
		buttonItems[index].setBackgroundResource(R.drawable.selected_func_press);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		Button bt;
		// A recycled convertView is not returned, since it may be the button of a different
		// position.
		if (convertView == null) {
			bt = buttonItems[position];
		} else {
			bt = buttonItems[position];
		}
		return bt;
	}
}
