/*
 * Binds topic rows that show the title with an optional new or hot icon, the creation time and a
 * formatted reply count. Rows are recycled through a ViewHolder that caches its child views on
 * first use.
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

public class TopicListAdapter extends BaseAdapter{

	private List<TopicModel> topicList;
	private Context context;
	private LayoutInflater inflater;
	
	
	public TopicListAdapter(Context context, List<TopicModel> topicList){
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
		// A new row inflates the item layout and keeps its holder in the tag; a recycled row reads
		// that holder back, so its views are already looked up.
		if(rowView==null){
			rowView = inflater.inflate(R.layout.funchat_topic_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder)rowView.getTag();
		}
		
		TopicModel topic = topicList.get(position);
		String topicTitle = topic.getTitle();
		String recommend = topic.getRecommend();
		topic.getSmallTitle();
		String count = topic.gettCount();
		topic.getTopicId();
		String time = topic.getcTime();
		
		TextView contentTV = holder.getContent();
		TextView timeTV = holder.getTime();
		TextView commentTV = holder.getComment();
		
		// recommend must be non-null whenever the title is. For "2" or "3", three placeholder
		// characters are appended and replaced on screen by the new or hot icon, e.g. "Cats"
		// becomes "Catspic" with the span covering indices 4 to 7.
		if(topicTitle != null){
			if(recommend.equals("2")){
				topicTitle = topicTitle + "pic";
				SpannableStringBuilder style = new SpannableStringBuilder(topicTitle);
				style.setSpan(new ImageSpan(context, R.drawable.new_ico), topicTitle.length()-3, topicTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentTV.setText(style);
			}else if(recommend.equals("3")){
				topicTitle = topicTitle + "pic";
				SpannableStringBuilder style = new SpannableStringBuilder(topicTitle);
				style.setSpan(new ImageSpan(context, R.drawable.hot_ico), topicTitle.length()-3, topicTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentTV.setText(style);
			}else{
				contentTV.setText(topicTitle);
			}
		}
		
		// Time and count are set only when present; count is inserted into the reply format
		// string.
		if(time != null){
			timeTV.setText(time);
		}
		if(count != null){
			String comStr = String.format(context.getResources().getString(R.string.reply), count);
			commentTV.setText(comStr);
		}
		return rowView;
	}
	
	/**
	 * Holds one row's title, time and reply views, each looked up at first use and then cached.
	 */
	public class ViewHolder{
		View rowView;
		TextView content;
		TextView time;
		TextView comment;
		public ViewHolder(View rowView){
			this.rowView = rowView;
		}
		
		public TextView getContent(){
			if(content==null){
				content = (TextView)rowView.findViewById(R.id.topic_tv);
			}
			return content;
		}
		
		public TextView getTime(){
			if(time==null){
				time = (TextView)rowView.findViewById(R.id.time);
			}
			return time;
		}
		
		public TextView getComment(){
			if(comment==null){
				comment = (TextView)rowView.findViewById(R.id.comment);
			}
			return comment;
		}
	}
}
