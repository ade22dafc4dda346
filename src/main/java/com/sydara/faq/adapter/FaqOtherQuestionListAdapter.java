/*
 * Binds other users' questions to rows that show an avatar, a styled title, a time and a follow
 * toggle. Tapping the toggle shows a progress dialog and posts to the follow endpoint through
 * FunchatRequestTask. On a reply it flips the model's isAt and stores the returned count. Avatar
 * URLs are derived from pic and userId and kept in the ImageView's tag. setBitmap then serves the
 * image from the soft-reference cache photoMap or starts a LoadSingleImageTask whose callback
 * fills that cache. faqList and photoMap are shared by getView, the click callbacks and setBitmap.
 */
package com.sydara.faq.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.FaqModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaqOtherQuestionListAdapter extends BaseAdapter {

	private final String IMAGE_TAG = "&pic&";
	private final String STATUS_TAG = "&statu&";
	private final String Q_TYPE_TAG = "[紧]";
	private LayoutInflater inflater;
	private ProgressDialogUtil dialog;
	private List<FaqModel> faqList;
	private Context context;
	private Activity activity;
	/**
	 * Maps an avatar URL to a soft reference, so the garbage collector may clear the bitmap.
	 * setBitmap treats a cleared entry as missing.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();

	public FaqOtherQuestionListAdapter(Activity activity, List<FaqModel> faqList) {
		this.activity = activity;
		// The application context is used for inflating, strings and toasts. The activity is used
		// only to build the progress dialog.
		this.context = activity.getApplicationContext();
		this.faqList = faqList;
		inflater = LayoutInflater.from(context);
		dialog = new ProgressDialogUtil(activity);
	}

	public List<FaqModel> getFaqList() {
		return this.faqList;
	}

	public void setFaqList(List<FaqModel> faqList) {
		this.faqList = faqList;
	}

	public void addFaqList(List<FaqModel> faqs) {
		this.faqList.addAll(faqs);
		notifyDataSetChanged();
	}

	public int getCount() {
		return faqList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.faq_other_faq_list_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		FaqModel faq = faqList.get(position);
		String faqTitle = faq.getTitle();
		String time = faq.getTime();
		String status = faq.getStatus();
		String haveImg = faq.getHaveImg();
		String subject = faq.getSubjectName();

		String photo = faq.getPic();
		String userId = faq.getUserId();
		String at = faq.getAtCount();
		String isAt = faq.getIsAt();
		TextView titleTv = holder.getTitle();
		TextView timeTv = holder.getTime();
		ImageView photoIv = holder.getPhoto();
		TextView atTv = holder.getAt();
		// isAt must be a numeric string. A null or non-numeric value throws here.
		atTv.setTag(Integer.parseInt(isAt));
		String temAt;
		// isAt "0" means not followed, so the label uses the at format; any other value uses
		// cancel_at. Both formats are filled with the count.
		if (isAt.equals("0")) {
			temAt = String.format(context.getString(R.string.at), at);
		} else {
			temAt = String.format(context.getString(R.string.cancel_at), at);
		}
		atTv.setText(temAt);
		// A new listener is set on each bind and captures this bind's position, so a recycled view
		// acts on the row it currently shows.
		atTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.showDialog();
				Log.e("position", String.valueOf(position));
				// The model is read again at click time, so the request reflects isAt as it stands
				// after any earlier toggle.
				FaqModel faq = faqList.get(position);
				String at = faq.getIsAt();
				String fId = faq.gettId();
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
				values.add(new BasicNameValuePair("qid", fId));
				// Asks to follow (g=1) when not yet followed, otherwise to unfollow (g=0).
				if (at.equals("0")) {
					values.add(new BasicNameValuePair("g", "1"));
				} else {
					values.add(new BasicNameValuePair("g", "0"));
				}
				new FunchatRequestTask("/mcenter/weibo_t-gzfaq.qxa", values).execute(new FunchatRequestCallbackInterface() {
					// A non-null reply counts as success, and its value becomes the new follow
					// count. Null is reported as a timeout.
					public void onRespond(String status) {
						dialog.dissmissDialog();
						if (status != null) {
							String temAt;
							// The toggle direction is taken from the model's isAt at reply time
							// and then flipped, so the label and the model stay consistent.
							if (Integer.parseInt(faqList.get(position).getIsAt()) == 0) {
								faqList.get(position).setIsAt("1");
								temAt = String.format(context.getString(R.string.cancel_at), status);
								Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();

							} else {
								faqList.get(position).setIsAt("0");
								temAt = String.format(context.getString(R.string.at), status);
								Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
							}
							faqList.get(position).setAtCount(status);
							
							TextView tv = (TextView) v;
							tv.setText(temAt);

						} else {
							Toast.makeText(context, "响应超时", Toast.LENGTH_SHORT).show();

						}
					}
				});

			}
		});

		// An avatar is loaded only if photo is non-null, not "0" and at least 6 characters long,
		// and userId is present. Otherwise the default head image is shown.
		if (photo != null && userId != null && !photo.equals("0") && photo.length() >= 6) {
			// 加载这张图片
			String pic;
			// Values longer than 8 characters are treated as a full URL: everything up to the last
			// "/" is kept and "50" appended. For example, "x/y/z/a.jpg" becomes "x/y/z/50".
			// Shorter values become a path segment joined with userId under a fixed base address.
			if (photo.length() > 8) {
				pic = photo.substring(0, photo.lastIndexOf("/") + 1) + "50";
			} else {
				pic = "http://res.edu-site.example/uploadfiles/face/" + photo + "/" + userId + ".jpg";

			}
			// The tag carries the URL that setBitmap reads to find or load the image.
			photoIv.setTag(pic);
			setBitmap(photoIv);
		} else {
			// Clearing the tag drops any URL left on a recycled row.
			photoIv.setTag(null);
			photoIv.setImageResource(R.drawable.default_head_photo);
		}

		// The title is built the same way as in FaqMyQuestionListAdapter: a status icon over
		// STATUS_TAG, red on Q_TYPE_TAG and a picture icon over the trailing IMAGE_TAG.
		String qType = faq.getqType();

		StringBuilder title = new StringBuilder();

		int statusImg = R.drawable.unsolve;

		if (faqTitle != null) {
			if (status != null) {
				title.append(STATUS_TAG);
				if ("1".equals(status)) {// 未解决
					statusImg = R.drawable.unsolve;
				} else if ("2".equals(status)) {// 已解决
					statusImg = R.drawable.solve;
				} else if ("3".equals(status)) {// 已过期
					statusImg = R.drawable.overdue;
				}

				if ("1".equals(qType)) {
					title.append(Q_TYPE_TAG);
				}
				title.append("[" + subject + "]" + faqTitle);
				if ("1".equals(haveImg)) {
					title.append(IMAGE_TAG);
				}

				SpannableStringBuilder builder = new SpannableStringBuilder(title);

				builder.setSpan(new ImageSpan(context, statusImg), 0, STATUS_TAG.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				int i = title.indexOf(Q_TYPE_TAG);
				if (i > -1) {
					builder.setSpan(new ForegroundColorSpan(Color.RED), i, i + Q_TYPE_TAG.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				i = title.lastIndexOf(IMAGE_TAG);
				if (i > -1) {
					builder.setSpan(new ImageSpan(context, R.drawable.pic), i, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				titleTv.setText(builder);
			} else {
				titleTv.setText(faqTitle);
			}
		}

		if (time != null) {
			timeTv.setText(time);
		}
		return rowView;
	}

	public class ViewHolder {
		private ImageView photo;
		private TextView title;
		private TextView time;
		private TextView at;
		private View rowView;

		public ViewHolder(View rowView) {
			this.rowView = rowView;
		}

		public ImageView getPhoto() {
			if (photo == null) {
				photo = (ImageView) rowView.findViewById(R.id.icon);
			}
			return photo;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) rowView.findViewById(R.id.title);
			}
			return title;
		}

		public TextView getTime() {
			if (time == null) {
				time = (TextView) rowView.findViewById(R.id.time);
			}
			return time;
		}

		public TextView getAt() {
			if (at == null)
				at = ((TextView) rowView.findViewById(R.id.at));
			return at;
		}
	}

	/**
	 * Does nothing when the view's tag is null. An uncached URL starts a load. A cached URL whose
	 * bitmap was collected is removed and loaded again. A live cached bitmap is set on the view
	 * directly. The load callbacks add to photoMap only when a cache reference comes back.
	 */
	public void setBitmap(ImageView picView) {
		if (picView.getTag() != null) {

			String url = (String) picView.getTag();

			if (!photoMap.containsKey(url)) {
				new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {
					public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
						if (bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			} else {
				// get() returns null once the garbage collector has cleared the soft reference.
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					photoMap.remove(url);
					new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {
						public void onLoadImageDone(String bUrl, SoftReference<Bitmap> bitmapCache) {
							if (bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				} else {
					if (url == (String) picView.getTag())
						picView.setImageBitmap(photoMap.get(url).get());
				}

			}

		}

	}

}
