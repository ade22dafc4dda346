/*
 * Supplies a fixed set of menu buttons, one per entry of a string array resource, and marks one of
 * them as selected.
 */
package com.sydara.funchat.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

public class FunchatFooterAdapter extends BaseAdapter {

	private Context context;
	private String[] btTitle;
	private Button[] buttonItems;
	public FunchatFooterAdapter(Context context, int width, int height){
		this.context = context;
		btTitle = context.getResources().getStringArray(R.array.funchat_footer);
		// All buttons are built up front at the given width and height and made non-focusable and
		// non-clickable, so taps go to the containing adapter view's item click handling.
		buttonItems = new Button[btTitle.length];
		for (int i = 0; i < btTitle.length; i++) {
			buttonItems[i] = new Button(context);
			buttonItems[i].setLayoutParams(new AbsListView.LayoutParams(width, height));
			buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			buttonItems[i].setText(btTitle[i]);
			buttonItems[i].setGravity(Gravity.CENTER);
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
	 * Gives the pressed background to index and the normal one to every other button; index must
	 * lie between 0 and the button count minus one. Because getView returns these same objects,
	 * the change shows without a rebind.
	 */
	public void setFocus(int index){
		for(int i=0 ; i<buttonItems.length ; i++){
			if(i!=index){
				buttonItems[i].setBackgroundResource(R.drawable.selected_func);
			}
		}
		buttonItems[index].setBackgroundResource(R.drawable.selected_func_press);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button bt;
		if(convertView == null){
			// Row views are the prebuilt buttons; the button for the position is returned even
			// when a recycled convertView is offered.
			bt = buttonItems[position];
		}else{
			bt = buttonItems[position];
		}
		return bt;
	}

}
