/*
 * Lists the comments on one FAQ question, named by the "qid" extra, and opens each in
 * FaqCommentDetailActivity. getCommentList requests page 1 through GetFaqCommentsTask, replaces
 * mlist with the result, and refreshes the adapter and the title count. Coming back from the
 * compose screen with RESULT_OK, or from the detail screen with RECODE, triggers the same reload.
 * Leaving by the back button or back key returns RESULT_OK with the comment count as
 * "commentsize". Row avatars are fetched per URL and kept in soft references.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFaqCommentsTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.FaqCommentModle;
import com.sydara.util.ProgressDialogUtil;
import com.sydara.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaqCommentListActivity extends Activity implements OnClickListener {
	private Button mBackBtn, mRefreshBtn;
	private TextView mTittleTxt;
	private ListView mListview;
	private View mSendCommentView;
	/**
	 * Request code for the compose screen; onActivityResult reloads on result code alone and
	 * ignores the request code.
	 */
	private final int SEND_COMMENT = 1001;
	private Commentadapter commAdpter;
	private final String IMAGE_TAG = "&pic&";
	/**
	 * Maps an avatar URL to its bitmap; the soft reference may be cleared by the garbage
	 * collector, and setBitmap handles that case.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
	private String qID;
	private List<FaqCommentModle> mlist = new ArrayList<FaqCommentModle>();
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil progressDialog = new ProgressDialogUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_comment_list_lay);
		qID = getIntent().getStringExtra("qid");
		// The callback uses commAdpter and mTittleTxt, which init sets, so it must not run before
		// init returns.
		getCommentList(1);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent();
			// The caller receives the count of currently loaded comments, not a server total.
			in.putExtra("commentsize", mlist.size());
			setResult(Activity.RESULT_OK, in);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// 获取评论的list
	private void getCommentList(int page) {
		// page is sent as cp; every shown caller passes 1.
		values.clear();
		values.add(new BasicNameValuePair("qid", qID));
		values.add(new BasicNameValuePair("cp", String.valueOf(page)));
		progressDialog.showDialog();
		new GetFaqCommentsTask(this, "/mcenter/weibo_t-lplist.qxa", values)
				.execute(new GetFaqCommentsCallback() {

					@Override
					public void onGetCommentsDone(List<FaqCommentModle> comments) {
						progressDialog.dissmissDialog();
						if (comments != null) {
							// The list is replaced, not appended to, so a reload of page 1 drops
							// everything loaded before.
							mlist.clear();
							mlist.addAll(comments);
							commAdpter.notifyDataSetChanged();
							// The title shows the size of the loaded list; "评论列表(3)" for three
							// comments.
							mTittleTxt.setText("评论列表(" + mlist.size() + ")");
						} else {
							Toast.makeText(FaqCommentListActivity.this,
									"获取评论失败", Toast.LENGTH_LONG).show();
						}

					}
				});

	}
	private void init() {
		mListview = (ListView) findViewById(R.id.faq_comment_list);
		mSendCommentView = findViewById(R.id.send_comment_txt);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mRefreshBtn = (Button) findViewById(R.id.write_msg);
		mTittleTxt = (TextView) findViewById(R.id.title_txt);
		mSendCommentView.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		// The title gets this listener too, but onClick falls to default for its id and does
		// nothing.
		mTittleTxt.setOnClickListener(this);
		commAdpter = new Commentadapter();
		mListview.setAdapter(commAdpter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_comment_txt:
			Intent intent = new Intent(this, FaqCommentActivity.class);
			intent.putExtra("qid", qID);
			startActivityForResult(intent, SEND_COMMENT);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.back_btn:
			Intent in = new Intent();
			in.putExtra("commentsize", mlist.size());
			setResult(Activity.RESULT_OK, in);
			finish();
			break;
		case R.id.write_msg:
			getCommentList(1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK comes from the compose screen and RECODE from the detail screen; both reload
		// page 1.
		if (resultCode == RESULT_OK) {
			getCommentList(1);
		} else if (resultCode == FaqCommentDetailActivity.RECODE) {
			getCommentList(1);//刷新
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads mlist directly, so mlist must change only on the main thread followed by
	 * notifyDataSetChanged, as getCommentList does.
	 */
	private class Commentadapter extends BaseAdapter {
		private LayoutInflater inflater;
		private SmileyParser parser;

		public Commentadapter() {
			parser = new SmileyParser(FaqCommentListActivity.this);
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse it.
			if (convertView == null) {
				inflater = LayoutInflater.from(FaqCommentListActivity.this);
				convertView = inflater.inflate(R.layout.faq_comment_list_item,
						null);
				holder = new ViewHolder();
				holder.headIcon = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.name = (TextView) convertView.findViewById(R.id.name_txt);
				holder.time = (TextView) convertView.findViewById(R.id.time_txt);
				holder.content = (TextView) convertView
						.findViewById(R.id.comment_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FaqCommentModle comment = mlist.get(position);
			holder.content.setText(parser.replace(comment.getContent()));
			// A "1" appends the placeholder to the poster name and covers it with a picture icon.
			if ("1".equals(comment.getHaspic())) {
				String name = comment.getPostUserName() + IMAGE_TAG;
				ImageSpan image = new ImageSpan(FaqCommentListActivity.this,
						R.drawable.pic);
				SpannableStringBuilder builder = new SpannableStringBuilder(
						name);
				// For name "bob" the text is "bob&pic&" and the span runs from 3 to 8.
				builder.setSpan(image, name.lastIndexOf(IMAGE_TAG),
						name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(builder);
			} else {
				holder.name.setText(comment.getPostUserName());
			}
			holder.time.setText(comment.getCreateTime());
			String photo = comment.getPostUserPicUrl();
			String userId = comment.getPostUserId();
			// A code of "0" or one shorter than 6 characters means no avatar. The tag is then
			// cleared and the default photo shown, so a recycled row keeps no previous image.
			if (photo != null && userId != null && !photo.equals("0")
					&& photo.length() >= 6) {
				String pic;
				// A code longer than 8 characters is a path: everything up to and including the
				// last "/" is kept and "50" is appended, so "a/b/img.jpg" becomes "a/b/50". Codes
				// of 6 to 8 characters build a face URL from the code and the user id.
				if (photo.length() > 8) {
					pic = photo.substring(0, photo.lastIndexOf("/")+1) + "50";
				} else {
					pic = "http://res.sample-host.example/uploadfiles/face/" + photo
							+ "/" + userId + ".jpg";
				}
				// The tag holds the URL this row now wants, which setBitmap reads.
				holder.headIcon.setTag(pic);
				setBitmap(holder.headIcon);
			} else {
				holder.headIcon.setTag(null);
				holder.headIcon.setImageResource(R.drawable.default_head_photo);
			}
			// A fresh listener on every bind makes a recycled row open the comment it currently
			// shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FaqCommentListActivity.this,FaqCommentDetailActivity.class);
					intent.putExtra("comment", comment);
					// Request code 20190 is not checked; the detail screen's RECODE result is what
					// triggers the reload.
					startActivityForResult(intent, 20190);
				}
			});
			return convertView;
		}

		/**
		 * Uses the cached bitmap when its soft reference still holds one, else starts
		 * LoadSingleImageTask with the view; the callback caches the result only when it is
		 * non-null.
		 */
		public void setBitmap(ImageView picView) {
			// 缓存中有可用图片则直接显示，否则异步加载
			if (picView.getTag() != null) {
				String url = (String) picView.getTag();
				if (!photoMap.containsKey(url)) {
					new LoadSingleImageTask(url, picView)
							.execute(new LoadSingleImageCallbackInterface() {

								@Override
								public void onLoadImageDone(String bUrl,
										SoftReference<Bitmap> bitmapCache) {
									if (bitmapCache != null) {
										photoMap.put(bUrl, bitmapCache);
									}
								}
							});
				} else {
					// A cleared soft reference gives null; the stale entry is dropped and the
					// image fetched again.
					Bitmap bitmap = photoMap.get(url).get();
					if (bitmap == null) {
						photoMap.remove(url);
						new LoadSingleImageTask(url, picView)
								.execute(new LoadSingleImageCallbackInterface() {

									@Override
									public void onLoadImageDone(String bUrl,
											SoftReference<Bitmap> bitmapCache) {
										if (bitmapCache != null) {
											photoMap.put(bUrl, bitmapCache);
										}
									}
								});
					} else {
						if (url == (String) picView.getTag()) {
							picView.setImageBitmap(photoMap.get(url)
									.get());
						}
					}
				}
			}
		}

		/**
		 * Child views cached per row so getView skips findViewById on recycled rows.
		 */
		private class ViewHolder {
			TextView name, time, content;
			ImageView headIcon;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Implemented by getCommentList's callback; a null list is shown as a failure toast.
	 */
	public interface GetFaqCommentsCallback {
		public void onGetCommentsDone(List<FaqCommentModle> comments);
	}

}
