/*
 * Renders the user's collected quotes, one row per model, showing its time, a shortened title and
 * a formatted count. Rows reuse inflated views through a ViewHolder kept in the view's tag, and
 * the holder looks up each child view only the first time it is needed. addCollectList appends to
 * the held list in place and refreshes the list; setCollects swaps the list without refreshing it.
 */
package com.sydara.famous.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.FamousCollectModel;

import java.util.List;

/**
 * 我的收藏适配器
 */
public class FamousCollectListAdapter extends BaseAdapter {
	
	private Context context;
	private List<FamousCollectModel> collects;
	private LayoutInflater inflater;

	public FamousCollectListAdapter(Context context,List<FamousCollectModel> collects){
		this.context = context;
		this.collects = collects;
		inflater	  = LayoutInflater.from(context);
	}
	
	public List<FamousCollectModel> getCollects() {
		return collects;
	}

	public void setCollects(List<FamousCollectModel> collects) {
		this.collects = collects;
	}
	
	public void addCollectList(List<FamousCollectModel> collects){
		// Appends into the very list given to the constructor or to setCollects, so that list must
		// be mutable, and the caller's list object changes too.
		this.collects.addAll(collects);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collects.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model; use getCollects().get(position) to get the
		// data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if(null == rowView){
			rowView = inflater.inflate(R.layout.famous_connect_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		
		FamousCollectModel collect = collects.get(position);
		String time = collect.getFavtime();
		String title = collect.getTitle();
		// Titles longer than 20 characters are cut to the first 19 plus "...": a 25-character
		// title shows 19 characters and then "...", while a 20-character title is left whole.
		if(title.length() > 20)
			title = title.substring(0,19) + "...";
		String wCount = collect.getwCount();
		// The recreate string resource acts as a format pattern, with wCount as its single
		// argument.
		String count =  String.format(context.getResources().getString(R.string.recreate), wCount);
		TextView timeTv = holder.getTimeTv();
		TextView titleTv = holder.getTitleTv();
		TextView wCountTv = holder.getWCountTv();
		timeTv.setText(time);
		titleTv.setText(title);
		wCountTv.setText(count);
		
		return rowView;
	}
	
	/**
	 * Caches the child views of one row; each field stays null until its getter first runs.
	 */
	class ViewHolder{
		private View rowView;
		private TextView timeTv;
		private TextView titleTv;
		private TextView wCountTv;
		
		public ViewHolder(View rowView){
			this.rowView = rowView;
		}
		
		public TextView getTimeTv(){
			if(null == timeTv)
				timeTv = (TextView)rowView.findViewById(R.id.time);
			return timeTv;
		}
		public TextView getTitleTv(){
			if(null == titleTv)
				titleTv = (TextView)rowView.findViewById(R.id.title);
			return titleTv;
		}
		public TextView getWCountTv(){
			if(null == wCountTv)
				wCountTv = (TextView)rowView.findViewById(R.id.recreate);
			return wCountTv;
		}
	}

}
