/*
 * Lists private message conversations, phrasing each row from the logged-in user's side. When the
 * user sent the message, the row names the recipient and uses the recipient's picture; otherwise
 * it names the sender and uses the sender's picture. The name is tinted with text_blue by a span
 * over the formatted template text. The avatar URL is built from the picture field and user id,
 * stored on the icon's tag, and resolved through a soft-reference photoMap cache that
 * LoadSingleImageTask fills.
 */
package com.sydara.messages.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.PrivateMsgModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgPrivateListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PrivateMsgModel> msgList;
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();

	public MsgPrivateListAdapter(Context context, List<PrivateMsgModel> msgList) {
		this.context = context;
		this.msgList = msgList;
		inflater = LayoutInflater.from(context);
	}

	public List<PrivateMsgModel> getMsgList() {
		return msgList;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must notify after
	 * swapping; addMsgList, by contrast, appends and notifies on its own.
	 */
	public void setMsgList(List<PrivateMsgModel> msgList) {
		this.msgList = msgList;
	}

	public void addMsgList(List<PrivateMsgModel> msgs) {
		msgList.addAll(msgs);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgList.size();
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
		ViewHolder holder;
		if (rowView == null) {
			rowView = inflater.inflate(
					R.layout.messages_private_chat_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		PrivateMsgModel msg = msgList.get(position);
		String content = msg.getContent();
		String time = msg.getTime();
		String msgCount = msg.getmCount();
		// LoginInfoModel.userId must be set before rows bind, since equals is called on it below.
		String userId = LoginInfoModel.userId;
		String fromId = msg.getFromUserId();
		String toId = msg.getToUserId();
		String fromPic = msg.getFromPic();
		String toPic = msg.getToPic();
		String fromName = msg.getFromName();
		String toName = msg.getToName();

		String photoUrl = null;

		ImageView iconIV = holder.getIcon();
		// Clearing the tag and showing the default head picture first stops a recycled row from
		// keeping the previous conversation's avatar when this row has none.
		iconIV.setTag(null);
		iconIV.setImageResource(R.drawable.default_head_photo);
		TextView contentTV = holder.getContent();
		TextView timeTV = holder.getTime();
		TextView msgCountTV = holder.getMsgCount();

		SpannableStringBuilder style = null;

		if (userId.equals(fromId)) {
			String originText = context.getString(R.string.private_msg_send);
			String text = String.format(originText, toName, content);
			style = new SpannableStringBuilder(text);
			// The blue span starts at the fixed offset 5 and covers the recipient name; e.g.
			// toName "Lee" colours characters 5 to 7. A null toName throws here.
			style.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.text_blue)), 5, 5 + toName.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// A URL is built only when the picture is set and not "0", and the id has at least six
			// characters. A picture longer than eight characters is cut after its last slash and
			// given "50", so "a/b/p.jpg" becomes "a/b/50". A shorter one is joined with the id
			// into a path under a fixed base.
			if (toPic != null && toId != null && !toPic.equals("0")
					&& toId.length() >= 6) {
				if (toPic.length() > 8) {
					photoUrl = toPic.substring(0, toPic.lastIndexOf("/") + 1)
							+ "50";
				} else {
					photoUrl = "http://res.media.example/uploadfiles/face/" + toPic + "/" + toId
							+ ".jpg";
				}
				iconIV.setTag(photoUrl);
			}
		} else {
			String originText = context.getString(R.string.private_msg_get);
			String text = String.format(originText, fromName, content);
			style = new SpannableStringBuilder(text);
			// In the received case the name leads the text, so the span runs from 0 over the
			// length of fromName.
			style.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.text_blue)), 0, fromName.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			if (fromPic != null && fromId != null && !fromPic.equals("0")
					&& fromId.length() >= 6) {
				if (fromPic.length() > 8) {
					photoUrl = fromPic.substring(0,
							fromPic.lastIndexOf("/") + 1)
							+ "50";
				} else {
					photoUrl = "http://res.media.example/uploadfiles/face/" + fromPic + "/" + fromId
							+ ".jpg";
				}
				iconIV.setTag(photoUrl);
			}
		}

		if (style != null) {
			contentTV.setText(style);
		}

		if (time != null) {
			timeTV.setText(time);
		}

		if (msgCount != null) {
			String originText = context.getString(R.string.msg_count);
			String text = String.format(originText, msgCount);

			msgCountTV.setText(text);
		}
		
		// With no URL the default head picture set above stays in place.
		if (iconIV.getTag() == null) {
			return rowView;
		}
		String url = (String) iconIV.getTag();
		// An unknown URL starts LoadSingleImageTask, whose callback keeps a non-null soft
		// reference under the URL it reports. A cleared reference is removed and reloaded, and a
		// live bitmap is shown at once.
		if (!photoMap.containsKey(url)) {
			/**
			 * 如果没有该Bitmap则加载
			 */
			LoadSingleImageTask loadSingleImageTask = new LoadSingleImageTask(
					url, iconIV);
			loadSingleImageTask
					.execute(new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(String bUrl,
								SoftReference<Bitmap> cache) {
							if (cache != null) {
								photoMap.put(bUrl, cache);
							}
						}
					});
		} else {
			/**
			 * 如果存在该Bitmap则为其赋值
			 */
			Bitmap bitmap = photoMap.get(url).get();
			if (bitmap == null) {
				photoMap.remove(url);
				LoadSingleImageTask loadSingleImageTask = new LoadSingleImageTask(
						url, iconIV);
				loadSingleImageTask
						.execute(new LoadSingleImageCallbackInterface() {

							@Override
							public void onLoadImageDone(String bUrl,
									SoftReference<Bitmap> cache) {
								if (cache != null) {
									photoMap.put(bUrl, cache);
								}
							}
						});
			} else {
				if (url == (String) iconIV.getTag()) {
					iconIV.setImageBitmap(photoMap.get(url).get());
				}
			}
		}

		return rowView;
	}

	/**
	 * Caches each child view after its first lookup, so rebinding a recycled row needs no
	 * findViewById.
	 */
	public class ViewHolder {

		private View baseView;
		private ImageView icon;
		private TextView time;
		private TextView msgCount;
		private TextView content;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) baseView.findViewById(R.id.icon);
			}
			return icon;
		}

		public TextView getContent() {
			if (content == null) {
				content = (TextView) baseView.findViewById(R.id.content);
			}
			return content;
		}

		public TextView getTime() {
			if (time == null) {
				time = (TextView) baseView.findViewById(R.id.time);
			}
			return time;
		}

		public TextView getMsgCount() {
			if (msgCount == null) {
				msgCount = (TextView) baseView.findViewById(R.id.msg_count);
			}
			return msgCount;
		}
	}
}
