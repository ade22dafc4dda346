/*
 * Shows topic titles, one TextView per row, and marks recommended topics with an inline icon.
 */
package com.sydara.funchat.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.TopicModel;

import java.util.List;

public class FunchatTopicListAdapter extends BaseAdapter{

	private List<TopicModel> topicList;
	private Context context;
	private LayoutInflater inflater;
	
	
	public FunchatTopicListAdapter(Context context, List<TopicModel> topicList){
		this.context = context;
		this.topicList = topicList;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return topicList.size();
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
		ViewHolder holder = null;
		View rowView = convertView;
		// A new row inflates the item layout and stores a holder in its tag; a recycled row reads
		// that holder back.
		if(rowView==null){
			rowView = inflater.inflate(R.layout.topic_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder)rowView.getTag();
		}
		
		TopicModel topic = topicList.get(position);
		String topicTitle = topic.getTitle();
		String recommend = topic.getRecommend();

		TextView topicTV = holder.getContent();
		
		// recommend must be non-null whenever the title is. Values "2" and "3" append three
		// placeholder characters and cover them with an ImageSpan for the new or hot icon, e.g.
		// "Cats" becomes "Catspic" with the span over indices 4 to 7. Other values show the plain
		// title.
		if(topicTitle != null){
			if(recommend.equals("2")){
				topicTitle = topicTitle + "pic";
				SpannableStringBuilder style = new SpannableStringBuilder(topicTitle);
				style.setSpan(new ImageSpan(context, R.drawable.new_ico), topicTitle.length()-3, topicTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				topicTV.setText(style);
			}else if(recommend.equals("3")){
				topicTitle = topicTitle + "pic";
				SpannableStringBuilder style = new SpannableStringBuilder(topicTitle);
				style.setSpan(new ImageSpan(context, R.drawable.hot_ico), topicTitle.length()-3, topicTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				topicTV.setText(style);
			}else{
				topicTV.setText(topicTitle);
			}
		}
		return rowView;
	}
	
	/**
	 * Looks up the row's title view once and caches it.
	 */
	public class ViewHolder{
		View rowView;
		TextView content;
		
		public ViewHolder(View rowView){
			this.rowView = rowView;
		}
		
		public TextView getContent(){
			if(content==null){
				content = (TextView)rowView.findViewById(R.id.topic_tv);
			}
			return content;
		}
	}
}
