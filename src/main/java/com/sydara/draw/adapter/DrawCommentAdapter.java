/*
 * Shows comments as rows from draw_comment_list_item, each with an avatar, the author's name
 * formatted together with the text, a time, and delete and reply controls. getView binds a row,
 * loads the avatar through setBitmap and its soft-reference cache, and wires both controls to the
 * row's position. Delete shows a progress dialog and posts the picture and comment ids through
 * SendRequestTask; when the result is not "0" it drops the comment and refreshes the list. Reply
 * fills the caller's EditText with an @-mention of the comment's author.
 */
package com.sydara.draw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.DrawCommentModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrawCommentAdapter extends BaseAdapter {

	private Context context;

	private List<DrawCommentModel> commentList;

	private LayoutInflater inflater;

	private Activity activity;

	/**
	 * Input field owned by the caller; each reply click overwrites its whole text.
	 */
	private EditText contentEt;

	private ProgressDialogUtil dialog;
	
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * One parameter list reused by every delete request; it is cleared before each fill, so it
	 * holds only the latest picid and tid.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	public DrawCommentAdapter(Activity activity, List<DrawCommentModel> commentList, EditText contentEt) {
		super();
		this.activity = activity;
		// The application context is kept for inflation, strings and toasts; the Activity itself
		// only goes to ProgressDialogUtil.
		context = activity.getApplicationContext();
		this.commentList = commentList;
		inflater = LayoutInflater.from(context);
		dialog = new ProgressDialogUtil(activity);
		this.contentEt = contentEt;
	}

	public List<DrawCommentModel> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<DrawCommentModel> commentList) {
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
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
		final ViewHolder holder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.draw_comment_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		DrawCommentModel comment = commentList.get(position);
		comment.getCommentId();
		comment.getPicId();
		String userId = comment.getUserId();
		String name = comment.getName();
		String picPath = comment.getPicPath();
		String content = comment.getContent();
		String time = comment.getTime();
		ImageView headIv = holder.getHeadView();
		TextView contentTv = holder.getContentView();
		TextView timeTv = holder.getTimeView();
		TextView delTv = holder.getDelView();
		TextView replyTv = holder.getReplyView();
		
		// A row with no avatar path clears its tag and shows the default image, so a recycled row
		// does not keep the previous comment's avatar.
		if(picPath != null && picPath.length() !=0) {
			headIv.setTag(picPath);
			setBitmap(headIv);
		} else {
			headIv.setTag(null);
			headIv.setImageResource(R.drawable.default_head_photo);
		}
		if (name != null && name.length() != 0) {
			// Formats private_msg_get with the name and the content as its two arguments, in that
			// order; with no name the text view is left unchanged.
			String tem = String.format(context.getString(R.string.private_msg_get), name, content);
			contentTv.setText(tem);
		}
		if (time != null && time.length() != 0) {
			timeTv.setText(time);
		}
		// Only comments whose userId matches the logged-in LoginInfoModel.userId get a visible
		// delete control; INVISIBLE hides it but keeps its layout space.
		if (userId != null && userId.equals(LoginInfoModel.userId)) {
			delTv.setVisibility(View.VISIBLE);
		} else {
			delTv.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on every bind so it follows the row's current position; the
		// comment is read from the list again at click time.
		delTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.showDialog();
				final DrawCommentModel comment = commentList.get(position);
				String picId = comment.getPicId();
				String commentId = comment.getCommentId();
				values.clear();
				values.add(new BasicNameValuePair("picid", picId));
				values.add(new BasicNameValuePair("tid", commentId));
				new SendRequestTask("/mcenter/headpic_t-delrp.qxa", values)
						.execute(new ServerRespondInterface() {

							@Override
							public void onRequstRespond(String resultCode) {
								dialog.dissmissDialog();
								// Null or empty means the request itself failed (操作失败); "0" is
								// shown as a delete failure; any other code counts as success.
								if (resultCode != null && resultCode.length() != 0) {
									if (resultCode.equals("0")) {
										Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
										// Removes the comment itself, so a list changed while the
										// request ran loses no other entry.
										commentList.remove(comment);
										notifyDataSetChanged();
									}

								} else {
									Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});

		replyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DrawCommentModel comment = commentList.get(position);
				final String userName = comment.getName() == null ? "" : comment.getName();
				// For name "abc" the text becomes "@abc " and the cursor is placed at 5, just
				// after the space.
				contentEt.setText("@" + userName + " ");
				// A null name is treated as empty, so the text is "@ " and the cursor goes to 2.
				contentEt.setSelection(userName.length() + 2);
			}
		});

		return rowView;
	}

	/**
	 * Takes the url from the view's tag and does nothing if it is null. An uncached url starts a
	 * LoadSingleImageTask; a cached entry whose bitmap was reclaimed is removed and reloaded; a
	 * live entry is set on the view.
	 */
	public void setBitmap(ImageView picView) {
		if(picView.getTag() != null) {
			String url = (String) picView.getTag();
			if (!photoMap.containsKey(url)) {
				// there is not this pic
				new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {

					@Override
					public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
						// A failed load is not cached, so the avatar is fetched again on the next
						// bind.
						if (bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			} else {
				// 查看软引用是否已被回收
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					// 已经被回收
					photoMap.remove(url);
					new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
							if (bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				} else {
					// 取到这张图片
					if (url == (String) picView.getTag()) {
						picView.setImageBitmap(photoMap.get(url).get());
					}
				}
			}	
		}
	}
	
	/**
	 * Finds each child by id on first use only and keeps it; the avatar is R.id.icon and the reply
	 * control is R.id.at.
	 */
	class ViewHolder {
		private View rowView;

		private ImageView headView;

		private TextView contentView;

		private TextView timeView;

		private TextView delView;

		private TextView replyView;

		public ViewHolder(View rowView) {
			this.rowView = rowView;
		}

		public ImageView getHeadView() {
			if (headView == null) {
				headView = (ImageView) rowView.findViewById(R.id.icon);
			}
			return headView;
		}

		public TextView getContentView() {
			if (contentView == null) {
				contentView = (TextView) rowView.findViewById(R.id.content);
			}
			return contentView;
		}

		public TextView getTimeView() {
			if (timeView == null) {
				timeView = (TextView) rowView.findViewById(R.id.time);
			}
			return timeView;
		}

		public TextView getDelView() {
			if (delView == null) {
				delView = (TextView) rowView.findViewById(R.id.del);
			}
			return delView;
		}

		public TextView getReplyView() {
			if (replyView == null) {
				replyView = (TextView) rowView.findViewById(R.id.at);
			}
			return replyView;
		}

	}
}
