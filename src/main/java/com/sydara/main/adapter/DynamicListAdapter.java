/*
 * Supplies list rows for activity feed entries, each row showing an icon, a text and a time.
 * getView builds a row once per position and keeps it in three parallel caches, then returns the
 * stored row on later calls instead of using the view the list offers. getIconResource picks the
 * icon from the entry's numeric type. Type 5 is rendered through a format string, while every
 * other type is parsed as HTML. setDynamicList replaces the data and empties the caches, and
 * addDynamicList appends entries and refreshes the list.
 */
package com.sydara.main.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.DynamicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * listView适配器
 */
public class DynamicListAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private List<DynamicModel> dynamicList;
	private Context context;
	private LayoutInflater inflater;

	//用于储存以下载的position位置
	private List<Integer> viewPosition = new ArrayList<Integer>();
	//存储已经实例化的view封装
	private List<View> convertViewList = new ArrayList<View>();
	//储存每个view对应的holder
	private List<ViewHolder> holderList =new ArrayList<ViewHolder>();
	public DynamicListAdapter(Context context, List<DynamicModel> dynamicList) {
		this.context = context;
		this.dynamicList = dynamicList;
		inflater = LayoutInflater.from(context);
	}

	public List<DynamicModel> getDynamicList() {
		return dynamicList;
	}

	public void setDynamicList(List<DynamicModel> dynamicList) {
		this.dynamicList = dynamicList;
		viewPosition.clear();
		convertViewList.clear();
		holderList.clear();
	}
	
	/**
	 * Appends to the very list given to the constructor or to setDynamicList, so the caller's list
	 * grows too; cached rows for earlier positions are kept.
	 */
	public void addDynamicList(List<DynamicModel> dynamicList) {
		this.dynamicList.addAll(dynamicList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	/**
	 * Returns the position itself rather than the entry at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	/**
	 * 判断某个position是否已经实例化，如果未实例化，则实例化view并加入convertViewList
	 * 否则根据position获取已有的view及对应的viewHolder
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// A position already built comes from the cache, so a later change to that entry does not
		// show until setDynamicList empties the caches.
		if (!viewPosition.contains(position)) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dynamic_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			// 以下为动态页面绘制过程的适配过程
			int type = Integer.parseInt(dynamicList.get(position).getdType());
			holder.icon.setImageDrawable(context.getResources().getDrawable(getIconResource(type)));
			if (type == 5) {
				// The entry's content fills the placeholder of my_friends_add_info and is shown as
				// plain text, not parsed as HTML.
				String tem = String.format(context.getResources().getString(R.string.my_friends_add_info), dynamicList.get(position).getdContent());
				holder.content.setText(tem);
			} else {
				holder.content.setText(Html.fromHtml(dynamicList.get(position).getdContent()));
			}
			holder.time.setText(dynamicList.get(position).getdTime());
				convertViewList.add(convertView);
				holderList.add(holder);
				viewPosition.add(position);
				
		} else {
			//缓存按创建顺序存储，需按position所在的下标取出
			int index = viewPosition.indexOf(position);
			convertView = convertViewList.get(index);
			holder = holderList.get(index);
		}

		return convertView;
	}

	/**
	 * 封装ViewHolder
	 */
	private final class ViewHolder {
		ImageView icon;
		TextView content;
		TextView time;
	}

	/**
	 * 
	 * @param type
	 * @return int 对应的drawable资源id
	 * 对应键值载入不同的drawable对象
	 */
	private int getIconResource(int type) {
		int resource;
		switch (type) {
			case 1:
				resource = R.drawable.new_pic;
				break;
			case 2:
				resource = R.drawable.new_city;
				break;
			case 3:
				resource = R.drawable.new_about;
				break;
			case 4:
				resource = R.drawable.new_sign;
				break;
			case 5://添加好友
				resource = R.drawable.new_friend;
				break;
			case 50:
				resource = R.drawable.new_class;
				break;
			case 52:
				resource = R.drawable.old_class;
				break;
			case 56:
				resource = R.drawable.new_vote;
				break;
			case 59:
				resource = R.drawable.new_send;
				break;
			case 60:
				resource = R.drawable.new_reply;
				break;
			case 63:
				resource = R.drawable.new_class;
				break;
			default://默认即为徽章获得动态页面
				resource = R.drawable.huizhang;
				break;
		}
		return resource;
	}
}
