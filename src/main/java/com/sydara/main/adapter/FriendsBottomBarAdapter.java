/*
 * Supplies a grid with buttons that are built once in the constructor, one for each background
 * drawable in picIds and each sized to the given width and height. getView returns the stored
 * button for a position. setFocus marks the selected button by changing backgrounds directly on
 * these stored buttons.
 */
package com.sydara.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * gridView适配器
 * 获得gridView中每一个item对应的 view 
 */

public class FriendsBottomBarAdapter extends BaseAdapter {

	private Button[] btItems;
	private Context context;
	private int[] picIds;
	/**
	 * 设置组件各参数
	 * @param context
	 * @param picIds
	 * @param width
	 * @param height
	 */
	public FriendsBottomBarAdapter(Context context,int[] picIds, int width,
			int height) {
		this.context = context;
		this.picIds = picIds;
		btItems = new Button[picIds.length];
		for (int i = 0; i < picIds.length; i++) {
			btItems[i] = new Button(context);
			// AbsListView.LayoutParams is used because the buttons go straight into the grid as
			// its item views.
			btItems[i].setLayoutParams(new AbsListView.LayoutParams(width, height));
			
			btItems[i].setPadding(2, 2, 2, 2);
			// Each button first takes its own picIds[i] background, so before any setFocus call
			// the backgrounds follow the array order.
			btItems[i].setBackgroundResource(picIds[i]); 
			
			btItems[i].setClickable(false);
			btItems[i].setFocusable(false);
			btItems[i].setFocusableInTouchMode(false);
			
			if(i==0){
				btItems[i].setText("全部");
			}else{
				btItems[i].setText("全部");
			}
		}
	}

	@Override
	public int getCount() {
		return btItems.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Button bt;
		if (convertView == null) {
			bt = btItems[position];
		} else {
			bt = btItems[position];
		}
		return bt;
	}
		
	//设置标签按钮获得焦点
	public void setFocus(int id) {
		// Every button except the chosen one gets picIds[1], and the chosen one gets picIds[0], so
		// picIds needs at least two entries and id must be a valid index. Example: with three
		// buttons, setFocus(2) gives buttons 0 and 1 picIds[1] and button 2 picIds[0].
		for (int i = 0; i < btItems.length; i++) {
			if (i == id)
				continue;
			btItems[i].setBackgroundResource(picIds[1]);//未选中时使用的背景图片
		}
		btItems[id].setBackgroundResource(picIds[0]);//选中状态时使用的背景图片
	}
}
