/*
 * Turns a list of DynamicModel entries into rows that each show an icon, a line of coloured text
 * and a time. getView builds each row once from dynamic_list_item and stores the row, its holder
 * and its position in three parallel lists. It reuses that view whenever the same position is
 * asked for again. addDynamicList appends a page and triggers a redraw, which builds only the new
 * positions. getIconResource picks the icon from the numeric type and opcId fields of each entry.
 */
package com.sydara.dynamics.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class FriendsDynamicsListAdapter extends BaseAdapter {
	private ViewHolder holder;
	/**
	 * viewPosition, convertViewList and holderList grow together, so index i of each refers to the
	 * same row. They must always be added to in the same order.
	 */
	private List<Integer> viewPosition = new ArrayList<Integer>();
	private List<View> convertViewList = new ArrayList<View>();
	private List<ViewHolder> holderList = new ArrayList<ViewHolder>();
	private Context context;
	private List<DynamicModel> dynamicList;
	private LayoutInflater inflater;

	public FriendsDynamicsListAdapter(Context context,
			List<DynamicModel> dynamicList) {
		this.context = context;
		this.dynamicList = dynamicList;
		inflater = LayoutInflater.from(context);
	}

	public List<DynamicModel> getDynamicList() {
		return dynamicList;
	}

	public void setDynamicList(List<DynamicModel> dynamicList) {
		this.dynamicList = dynamicList;
	}

	/**
	 * addAll grows the same list object that was passed to the constructor or setDynamicList.
	 * notifyDataSetChanged makes the list ask for the new positions, which getView then builds and
	 * caches.
	 */
	public void addDynamicList(List<DynamicModel> dynamics) {
		dynamicList.addAll(dynamics);
		notifyDataSetChanged();
	}

	public int getCount() {
		return dynamicList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		View convert = null;
		// Cached views are found at the index where viewPosition holds the position, since the
		// list may build rows out of order (after a page is added at the footer).
		if (!viewPosition.contains(position)) {
			holder = new ViewHolder();
			convert = inflater.inflate(R.layout.dynamic_list_item, null);
			holder.icon = (ImageView) convert.findViewById(R.id.icon);
			holder.content = (TextView) convert.findViewById(R.id.content);
			holder.time = (TextView) convert.findViewById(R.id.time);
			// Both type and opcId must be numeric strings. Otherwise Integer.parseInt throws
			// NumberFormatException before anything is cached for this position.
			int type = Integer.parseInt(dynamicList.get(position).getdType());
			int opcId = Integer.parseInt(dynamicList.get(position).getOpcId());
			holder.icon.setImageDrawable(context.getResources().getDrawable(
					getIconResource(type, opcId)));
			String userName = dynamicList.get(position).getUserName();
			String content = dynamicList.get(position).getdContent();
			// Type 5 places its two blue spans by length, so the friends_add_info text must start
			// with the user name and put the content two characters after it. For example, with a
			// 3-character name and 4-character content, blue covers characters 0 to 3 and 5 to 9.
			if (type == 5) {
				String text = String.format(
						context.getResources().getString(
								R.string.friends_add_info), userName, content);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.text_blue)), 0, userName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.text_blue)),
						userName.length() + 2, userName.length() + 2
								+ content.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.content.setText(style);
			} else {
				// Every other type shows the name in a blue font tag, then a full-width colon and
				// the content. The whole string goes through Html.fromHtml, so any markup inside
				// the name or content is parsed as well.
				holder.content
						.setText(Html.fromHtml("<font color=\"#549DED\">"
								+ userName
								+ "</font>：" + dynamicList.get(position)
								.getdContent()));
			}

			holder.time.setText(dynamicList.get(position).getdTime());
			convertViewList.add(convert);
			holderList.add(holder);
			viewPosition.add(position);
		} else {
			// indexOf scans the list, so each lookup takes time in proportion to the number of
			// rows built so far.
			convert = convertViewList.get(viewPosition.indexOf(position));
			holder = holderList.get(viewPosition.indexOf(position));
		}
		return convert;
	}

	/**
	 * Holds the three child views of one row. Each holder is kept in holderList beside the view it
	 * came from.
	 */
	private final class ViewHolder {
		ImageView icon;
		TextView content;
		TextView time;
	}
	
	/**
	 * Picks the icon of a dynamic: types below 100 by the type itself,
	 * type / 100 == 1 by opcId, type / 100 from 2 to 16 by that app number.
	 * 
	 * @param op_type
	 * @param opcId
	 * @return the drawable resource id
	 */
	private int getIconResource(int op_type, int opcId) {
		int resource = 0;
		// Worked cases: 57 / 100 = 0, so type 57 maps to new_class. 150 gives 1, so opcId decides,
		// and opcId 4 gives taskico_04. 305 gives 3 and maps to app_3. Any hundreds value outside
		// 0 to 16, such as 1700 or -150, gets huizhang.
		switch (op_type / 100) {
		case 0:
			switch (op_type) {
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
			case 5:
				resource = R.drawable.new_friend;
				break;
			case 50:
				resource = R.drawable.new_class;
				break;
			case 51:
			case 52:
				resource = R.drawable.old_class;
				break;
			case 53:
			case 54:
			case 55:
			case 56:
				resource = R.drawable.new_vote;
				break;
			case 57:
			case 58:
			case 61:
			case 62:
			case 63:
				resource = R.drawable.new_class;
				break;
			case 59:
				resource = R.drawable.new_send;
				break;
			case 60:
				resource = R.drawable.new_reply;
				break;
			// Any other type from 0 to 99, for example 0, 6 or 49, gets the huizhang icon.
			default:
				resource = R.drawable.huizhang;
				break;
			}
			break;
		case 1:
			switch (opcId) {
			case 3:
				resource = R.drawable.taskico_03;
				break;
			case 4:
				resource = R.drawable.taskico_04;
				break;
			case 5:
				resource = R.drawable.taskico_05;
				break;
			case 6:
				resource = R.drawable.taskico_06;
				break;
			default:
				resource = R.drawable.huizhang;
				break;
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			// This switch uses the same hundreds value as the outer one. Values 13 to 15 have no
			// app icon of their own, so they fall back to the default icon.
			switch (op_type / 100) {
			case 1:
				resource = R.drawable.app_1;
				break;
			case 2:
				resource = R.drawable.app_2;
				break;
			case 3:
				resource = R.drawable.app_3;
				break;
			case 4:
				resource = R.drawable.app_4;
				break;
			case 5:
				resource = R.drawable.app_5;
				break;
			case 6:
				resource = R.drawable.app_6;
				break;
			case 7:
				resource = R.drawable.app_7;
				break;
			case 8:
				resource = R.drawable.app_8;
				break;
			case 9:
				resource = R.drawable.app_9;
				break;
			case 10:
				resource = R.drawable.app_10;
				break;
			case 11:
				resource = R.drawable.app_11;
				break;
			case 12:
				resource = R.drawable.app_12;
				break;
			case 16:
				resource = R.drawable.app_16;
				break;
			default:
				resource = R.drawable.huizhang;
				break;
			}
			break;
		default:
			resource = R.drawable.huizhang;
			break;
		}
		return resource;
	}


}
