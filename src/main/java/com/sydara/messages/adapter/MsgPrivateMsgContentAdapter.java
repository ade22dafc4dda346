/*
 * Shows the messages of one private conversation as chat bubbles; each row holds a received layout
 * and a sent layout, of which only one is visible. The user id is read from LoginInfoModel once,
 * in the constructor. Rows whose sender matches it use the send_* views, and all others use the
 * get_* views. The sender's picture URL goes on the visible icon's tag, and setBitmap resolves it
 * through a per-adapter cache of soft references filled by LoadSingleImageTask.
 */
package com.sydara.messages.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.PrivateMsgDetailModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgPrivateMsgContentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PrivateMsgDetailModel> detailList;

	/**
	 * Captured at construction, so a later change to LoginInfoModel.userId is not seen by this
	 * adapter.
	 */
	private String userId;
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();

	public MsgPrivateMsgContentAdapter(Context context,
			List<PrivateMsgDetailModel> detailList) {
		this.context = context;
		this.detailList = detailList;
		inflater = LayoutInflater.from(context);
		userId = LoginInfoModel.userId;
	}

	public List<PrivateMsgDetailModel> getDetailList() {
		return detailList;
	}

	/**
	 * Swaps the list without notifying; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setDetailList(List<PrivateMsgDetailModel> detailList) {
		this.detailList = detailList;
	}

	@Override
	public int getCount() {
		return detailList.size();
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
			rowView = inflater.inflate(R.layout.messages_private_chat_item,
					null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		PrivateMsgDetailModel detail = detailList.get(position);
		String content = detail.getContent();
		String time = detail.getTime();
		String fromId = detail.getFromId();
		String fromPic = detail.getFromPic();
		detail.getFromName();
		detail.getToId();
		detail.getToPic();
		detail.getToName();

		RelativeLayout fromLayout = holder.getFromLayout();
		ImageView fromIcon = holder.getFromIcon();
		TextView fromContent = holder.getFromContent();
		TextView fromTime = holder.getFromTime();

		RelativeLayout toLayout = holder.getToLayout();
		ImageView toIcon = holder.getToIcon();
		TextView toContent = holder.getToContent();
		TextView toTime = holder.getToTime();

		String photo = null;
		// The avatar is always the sender's. A fromPic longer than eight characters, e.g.
		// "a/b/p.jpg", gives "a/b/50", while a short fromPic is joined with fromId under a fixed
		// base path. If the checks fail, photo stays null.
		if (fromPic != null && fromId != null && !fromPic.equals("0")
				&& fromId.length() >= 6) {
			if (fromPic.length() > 8) {
				photo = fromPic.substring(0, fromPic.lastIndexOf("/") + 1)
						+ "50";
			} else {
				photo = "http://res.media.example/uploadfiles/face/" + fromPic + "/" + fromId
						+ ".jpg";
			}
		}

		// One of the two layouts is hidden on every bind, so a recycled row that last showed the
		// other side switches over correctly.
		if (userId.equals(fromId)) {
			fromLayout.setVisibility(View.GONE);
			toLayout.setVisibility(View.VISIBLE);
			toContent.setText(content);
			toTime.setText(time);
			// A null photo clears the tag, which makes setBitmap return without loading.
			toIcon.setTag(photo);
			setBitmap(toIcon);
		} else {
			toLayout.setVisibility(View.GONE);
			fromLayout.setVisibility(View.VISIBLE);					
			fromContent.setText(content);
			fromTime.setText(time);
			fromIcon.setTag(photo);
			setBitmap(fromIcon);		
		}

		return rowView;
	}

	/**
	 * Wraps both halves of the row: the from* getters look up get_* ids and the to* getters look
	 * up send_* ids, each cached after first use.
	 */
	public class ViewHolder {

		private View baseView;
		private RelativeLayout fromLayout;
		private ImageView fromIcon;
		private TextView fromTime;
		private TextView fromContent;

		private RelativeLayout toLayout;
		private ImageView toIcon;
		private TextView toTime;
		private TextView toContent;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public RelativeLayout getFromLayout() {
			if (fromLayout == null) {
				fromLayout = (RelativeLayout) baseView
						.findViewById(R.id.get_layout);
			}
			return fromLayout;
		}

		public ImageView getFromIcon() {
			if (fromIcon == null) {
				fromIcon = (ImageView) baseView.findViewById(R.id.get_icon);
			}
			return fromIcon;
		}

		public TextView getFromContent() {
			if (fromContent == null) {
				fromContent = (TextView) baseView.findViewById(R.id.get_content);
			}
			return fromContent;
		}

		public RelativeLayout getToLayout() {
			if (toLayout == null) {
				toLayout = (RelativeLayout) baseView
						.findViewById(R.id.send_layout);
			}
			return toLayout;
		}

		public ImageView getToIcon() {
			if (toIcon == null) {
				toIcon = (ImageView) baseView.findViewById(R.id.send_icon);
			}
			return toIcon;
		}

		public TextView getToContent() {
			if (toContent == null) {
				toContent = (TextView) baseView.findViewById(R.id.send_content);
			}
			return toContent;
		}

		public TextView getFromTime() {
			if (fromTime == null) {
				fromTime = (TextView) baseView.findViewById(R.id.get_time);
			}
			return fromTime;
		}

		public TextView getToTime() {
			if (toTime == null) {
				toTime = (TextView) baseView.findViewById(R.id.send_time);
			}
			return toTime;
		}
	}

	/**
	 * Returns early for an untagged view. An uncached URL starts LoadSingleImageTask with the
	 * view, and the callback stores only a non-null soft reference under the URL it reports. A
	 * reference cleared by the garbage collector is removed and fetched again, and a live bitmap
	 * is set directly.
	 */
	public void setBitmap(ImageView picView) {
		if (picView.getTag() == null) {
			return;
		}
		String url = (String) picView.getTag();
		if (!photoMap.containsKey(url)) {
			/**
			 * 如果没有该Bitmap则加载
			 */
			LoadSingleImageTask loadSingleImageTask = new LoadSingleImageTask(
					url, picView);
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
			// get() returns null once the soft reference has been cleared, so the stale key is
			// removed and the image is reloaded.
			if (bitmap == null) {
				photoMap.remove(url);
				LoadSingleImageTask loadSingleImageTask = new LoadSingleImageTask(
						url, picView);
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
				if (url == (String) picView.getTag()) {
					picView.setImageBitmap(photoMap.get(url).get());
				}
			}
		}
	}
}
