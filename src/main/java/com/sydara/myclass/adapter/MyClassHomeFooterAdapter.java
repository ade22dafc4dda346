/*
 * Supplies a fixed set of footer buttons, one per entry of the class_footer string array, all
 * sized to the width and height passed in. The buttons are built once in the constructor, and
 * getView returns the same instance for a position on every call, ignoring convertView. setFocus
 * switches one button to the pressed background.
 */
package com.sydara.myclass.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

public class MyClassHomeFooterAdapter extends BaseAdapter {
	private Context context;
	private Button[] buttonItems;
	private String[] btTitle;

	public MyClassHomeFooterAdapter(Context context,int width,int height) {
		this.context = context;
		btTitle = context.getResources().getStringArray(R.array.class_footer);
		buttonItems = new Button[btTitle.length];
		for (int i = 0; i < btTitle.length; i++) {
			buttonItems[i] = new Button(context);
			buttonItems[i].setLayoutParams(new AbsListView.LayoutParams(width, height));
			buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			buttonItems[i].setText(btTitle[i]);
			buttonItems[i].setGravity(Gravity.CENTER);
			buttonItems[i].setFocusable(false);
			buttonItems[i].setFocusableInTouchMode(false);
			// Buttons that are neither clickable nor focusable leave touch handling to the
			// containing AdapterView, so its item click listener receives the taps.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Button bt;
		if(convertView == null){
			// A fresh or recycled slot gets the prebuilt button for this position.
			bt = buttonItems[position];
		}else {
			bt = buttonItems[position];
		}
		return bt;
	}
	
	public void setFocus(int index){
		for(int i=0;i<buttonItems.length;i++){
			if(i != index)
				buttonItems[i].setBackgroundResource(R.drawable.selected_func);
		}
		// index must be below the button count or this line throws; for index 2 of 4, buttons 0, 1
		// and 3 get the normal background.
		buttonItems[index].setBackgroundResource(R.drawable.selected_func_press);
	}
}
