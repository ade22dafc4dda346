/*
 * Builds the footer grid's buttons from a string array, inflating a fresh footer_grid_item for
 * every getView call. The button at focusId gets the pressed background and every other button
 * gets the normal one. setFocus only stores the new index, so the highlight changes when the grid
 * next asks for its views.
 */
package com.sydara.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sydara.R;

/**
 * gridView适配器
 * 获得gridView中每一个item对应的 view
 */

public class FooterGridAdapter extends BaseAdapter{

	private String[] footerStr;
	/**
	 * Starts at 0, so the first button shows as selected until setFocus is called.
	 */
	private int focusId = 0;
	private Context context;
	private LayoutInflater inflater;
	
	public FooterGridAdapter(Context context,String[] footerStr){
		this.footerStr = footerStr;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return footerStr.length;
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
		// convertView is never reused, so each call builds a new row and reads the current
		// focusId; a changed focus always appears on the next redraw.
		View view = inflater.inflate(R.layout.footer_grid_item, null);
		Button bt = (Button) view.findViewById(R.id.footer_bt);  
		if(focusId == position){
			bt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected_func_press));
		}else{
			bt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected_func)); 			
		}
		bt.setText(footerStr[position]);
		return view;
	}
		
	/**
	 * 设置按钮获得焦点
	 * @param id gridView的item的位置
	 * @return void
	 */
	public void setFocus(int id) {
		focusId = id;
	}

}
