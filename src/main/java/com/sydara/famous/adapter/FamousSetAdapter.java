/*
 * Lets the user pick the voice role for the game, with one cell per entry of the
 * preference_entries_tts_role string array. Each cell shows a name, a fixed background image
 * chosen by index, and a check mark if it is the selected index. setChecked stores a new index and
 * refreshes the list so the mark moves; getChecked reads the index back.
 */
package com.sydara.famous.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;

/**
 * 游戏通关语音设置适配器
 */
public class FamousSetAdapter extends BaseAdapter {
    private Context context;
	private String[] iconName;
	private LayoutInflater inflater;
	/**
	 * Index of the selected cell; a value outside 0 to count-1 leaves no cell marked.
	 */
	private int checked;

	/**
	 * Backgrounds are matched to names by index. There are 12 of them, so positions beyond 11
	 * would go past the end of this array.
	 */
	private int[] pics = new int[]{R.drawable.famous_1,R.drawable.famous_2,R.drawable.famous_3,
			R.drawable.famous_4,R.drawable.famous_5,R.drawable.famous_6,
			R.drawable.famous_7,R.drawable.famous_8,R.drawable.famous_9,
			R.drawable.famous_10,R.drawable.famous_11,R.drawable.famous_12};
	
	public FamousSetAdapter(Context context,int checked){
		this.context  = context;
		this.inflater = LayoutInflater.from(context);
		this.checked = checked;
		String[] iconName = context.getResources().getStringArray(R.array.preference_entries_tts_role);
		this.iconName = iconName;
	}
	
	
	
	public int getChecked() {
		return checked;
	}



	public void setChecked(int checked) {
		this.checked = checked;
		this.notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		// The count follows the string array, not pics.
		return iconName.length;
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
		View rowView = convertView;
		ViewHolder holder = null;
		if(null == rowView){
			rowView = inflater.inflate(R.layout.famous_play_set_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		TextView nameTv = holder.getNameTv();
		ImageView iconIv = holder.getCheckIconIv();
		RelativeLayout iconRl = holder.getIconRl();
		
		nameTv.setText(iconName[position]);
		iconRl.setBackgroundResource(pics[position]);
		// Cleared before the check test so that a recycled cell that was marked earlier loses its
		// mark.
		iconIv.setImageResource(R.drawable.none);
		
		if( checked == position){
			iconIv.setImageResource(R.drawable.check);
		}
		return rowView;
	}
	
	/**
	 * Caches one cell's child views, looking each up only on first use.
	 */
	class ViewHolder{
		private View rowView;
		private TextView nameTv;
		private RelativeLayout iconRl;
		private ImageView checkIconIv;
		
		ViewHolder(View rowView){
			this.rowView = rowView;
		}
		
		public ImageView getCheckIconIv(){
			if(null == checkIconIv)
				checkIconIv = (ImageView)rowView.findViewById(R.id.check_icon);
			return checkIconIv;
		}
		public RelativeLayout getIconRl(){
			if(null == iconRl)
				iconRl = (RelativeLayout)rowView.findViewById(R.id.icon);
			return iconRl;
		}
		public TextView getNameTv(){
			if(null == nameTv)
				nameTv = (TextView)rowView.findViewById(R.id.speak_name);
			return nameTv;
		}
	}

}
