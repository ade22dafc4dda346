/*
 * Fills one page of a 12-cell level grid. Level numbers run on across pages, and only levels up to
 * the passed count are unlocked. Each cell works out its level as position+1+page*12. An unlocked
 * cell shows that number and an open icon, and a tap starts the detail screen for a result with
 * the level and the grade. A locked cell shows a lock icon, and a tap shows a toast instead.
 */
package com.sydara.famous.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.famous.activity.FamousGameDetailActivity;

/**
 * 通关等级适配器
 */
public class FamousLevelAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Highest level number the player may open; every level at or below it is unlocked.
	 */
	private int target;
	private LayoutInflater inflater;
	private Activity activity;
	private int page,grade;
	
	/**
	 * Fixed number of cells per page; getCount returns it whatever the value of target.
	 */
	private static final int SIZE = 12;
	
	public FamousLevelAdapter(Activity activity,int page,int pass,int grade){
		this.context = activity.getApplicationContext();
		this.target	 = pass;
		this.page	 = page;
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.grade	  = grade;
	}
	
	@Override
	public int getCount() {
		return SIZE;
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
		View rowView = convertView;
		ViewHolder holder = null;
		if(null == rowView){
			rowView = inflater.inflate(R.layout.famous_game_level_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		
		ImageView iconIv = holder.getIconIv();
		TextView textTv = holder.getTextTv();
		// Example: on page 1 the cell at position 3 is level 3+1+12 = 16, and it is open only if
		// target is at least 16.
		if(position+1+(page*SIZE)<=target){
			textTv.setText(String.valueOf(position+1+(page*SIZE)));
			iconIv.setImageResource(R.drawable.level_open);
		}else{
			iconIv.setImageResource(R.drawable.level_lock);
		}
		
		// A new listener is set on every bind so that it captures this cell's position; the lock
		// test is repeated when the click happens.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(position+1+(page*SIZE)<=target){
					Intent intent = new Intent(activity, FamousGameDetailActivity.class);
					intent.putExtra("pass", position+1+(page*SIZE));
					intent.putExtra("grade", grade);
				    // Request code 0; the result is delivered to the activity passed in, not to
				    // this adapter.
				    activity.startActivityForResult(intent, 0);
				}else{
					Toast.makeText(activity, "请先过上一关", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return rowView;
	}
	
	class ViewHolder{
		private View rowView;
		private ImageView iconIv;
		private TextView textTv;
		
		public ViewHolder(View rowView){
			this.rowView = rowView;
		}
		
		public ImageView getIconIv(){
			if(null == iconIv)
				iconIv = (ImageView)rowView.findViewById(R.id.level_icon);
			return iconIv;
		}
		
		public TextView getTextTv(){
			if(null == textTv)
				textTv = (TextView)rowView.findViewById(R.id.level_text);
			return textTv;
		}
	}
	
}
