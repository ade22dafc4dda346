/*
 * Binds each CommentModel to a row inflated from funchat_comments_list_item, reusing recycled rows
 * through a ViewHolder stored as the row's tag. The list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged for the rows to follow.
 */
package com.sydara.funchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.model.CommentModel;
import com.sydara.util.SmileyParser;

import java.util.List;

/**
 * Comments on one funchat: the writer's name with the comment, whose smiley codes are shown as
 * faces, and the time it was written.
 */
public class FunchatCommentsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CommentModel> commentList;
	private SmileyParser parser;

	public FunchatCommentsAdapter(Context context, List<CommentModel> commentList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.commentList = commentList;
		// One parser serves all rows instead of being built again for each one.
		parser = new SmileyParser(context);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.funchat_comments_list_item, null);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time);
			// The tag carries the found views, so a recycled row skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentModel comment = commentList.get(position);
		// Name and comment are put into the format string first and the whole line is then parsed,
		// so smiley codes anywhere in it become images.
		String content = String.format(context.getString(R.string.private_msg_get),
				comment.getName(), comment.getContent());
		holder.contentTv.setText(parser.replace(content));
		holder.timeTv.setText(comment.getTime());
		return convertView;
	}

	public class ViewHolder {
		public TextView contentTv;
		public TextView timeTv;
	}
}
