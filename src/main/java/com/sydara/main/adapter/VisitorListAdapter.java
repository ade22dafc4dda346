/*
 * Builds and caches the rows of a visitor list. Each row shows a name coloured by gender, a visit
 * time, and a button styled by online status; for non-friends the button opens a dialog that sends
 * a friend request. Tapping a row's head photo opens that visitor's home page. getView builds each
 * position once and then reuses the stored view and holder. It derives a photo URL into the
 * ImageView tag and keeps loaded bitmaps as soft references keyed by that URL, reloading any that
 * are missing or cleared.
 */
package com.sydara.main.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.friends.activity.FriendsHomePageActivity.FriendsRequestCount;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.VisitorModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 历史访客
 */

public class VisitorListAdapter extends BaseAdapter{

	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Filled only by loader callbacks that return a non-null reference; an entry whose bitmap was
	 * cleared is removed and loaded again.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap;
	/**
	 * Read once from LoginInfoModel.userId at construction; rows whose user id equals it get no
	 * action button.
	 */
	private String myId;
	/**
	 * Shared by every getView call and overwritten for each row, so it only holds the URL of the
	 * row being processed.
	 */
	private String url;
	private List<VisitorModel> visitorList;
	/**
	 * convertViewList, holderList and positionList grow together, one entry per first-rendered
	 * position, so a cached row is found at the index of its position in positionList.
	 */
	private List<View> convertViewList;
	private List<ViewHolder> holderList;
	private List<Integer> positionList;
	private Dialog dialog;
	private TextView verifyTv;
	private EditText msgEt;
	private Button confirmBt, cancelBt;
	private View layout;
	/**
	 * Replaced with a fresh list on every confirm click, so each request posts only its own
	 * userid, touser and content pairs.
	 */
	private List<NameValuePair> values;
	
	/**
	 * 构造函数
	 * @param visitorList 历史访客列表
	 */
	
	public VisitorListAdapter(Activity activity, List<VisitorModel> visitorList){
		convertViewList = new ArrayList<View>();
		holderList = new ArrayList<ViewHolder>();
		positionList = new ArrayList<Integer>();
		photoMap = new HashMap<String, SoftReference<Bitmap>>();
		url = null;
		values = new ArrayList<NameValuePair>();
		this.activity = activity;
		// The application context serves for inflating, resources, toasts and starting activities,
		// while the activity itself is kept for its parent, which owns dialogs and intents.
		context = this.activity.getApplicationContext();
		// The caller's list is kept by reference; addVisitorList appends to this same list.
		this.visitorList = visitorList;
		inflater = LayoutInflater.from(context);
		myId = LoginInfoModel.userId;
	}
	
	/**
	 * 新增访客列表
	 * @param list 新增的访客列表
	 */
	
	public void addVisitorList(List<VisitorModel> list){
		// Appended items get new positions that are not yet in positionList, so they are built
		// fresh while rows already built stay cached.
		visitorList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return visitorList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the VisitorModel at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = null;
		holder = null;
		
		// A position is built once; later calls take the cached view and holder at the index of the
		// position in positionList.
		if (!positionList.contains(position)) {
			// These values are read only when the row is first built, so later changes to the
			// model at this position do not reach the cached row.
			final String gender = visitorList.get(position).getGender();
			final String onLineStatus = visitorList.get(position).getOnLineStatus();
			final String name = visitorList.get(position).getName();
			Log.e("visitor Name", name);
			final String time = visitorList.get(position).getTime();
			final String isFriend = visitorList.get(position).getIsFriend();
			final String photoUrl = visitorList.get(position).getHeadPhoto();
			final String visitorId = visitorList.get(position).getUserId();
			
			view = inflater.inflate(R.layout.visitor_list_item, null);
			holder = new ViewHolder();
			
			holder.infoBt = (Button) view.findViewById(R.id.info_bt);
			// The click listener reads this tag back to find which visitor the dialog is for.
			holder.infoBt.setTag(position);
			
			if (myId.equals(visitorList.get(position).getUserId())) {
				holder.infoBt.setVisibility(View.GONE);
			} else {
				holder.infoBt.setVisibility(View.VISIBLE);
			}
			
			holder.photo = (ImageView) view.findViewById(R.id.head_icon);
			holder.friendName = (TextView) view.findViewById(R.id.friend_name);
			holder.visitorTime = (TextView) view.findViewById(R.id.visit_time);
			
			// Gender "0" gives blue text and any other value gives pink; the same test picks the
			// online button drawable further down.
			if (gender.equals("0")) {
				Log.e("in gender", "0");
				holder.friendName.setTextColor(context.getResources().getColor(R.color.text_blue));
			} else {
				Log.e("in gender", "1");
				holder.friendName.setTextColor(context.getResources().getColor(R.color.text_pink));
			}
			
			holder.friendName.setText(name);
			holder.visitorTime.setText(time);
			
			Log.e("onLineStatus", onLineStatus);
			// Offline status "0" takes precedence; only online rows use the gender-specific
			// background.
			if (onLineStatus.equals("0")) {
				holder.infoBt.setBackgroundDrawable(
						context.getResources().getDrawable(R.drawable.offline_bt));
			} else {
				if (gender.equals("0")) {
					holder.infoBt.setBackgroundDrawable(
							context.getResources().getDrawable(R.drawable.online_male_bt));
				} else {
					holder.infoBt.setBackgroundDrawable(
							context.getResources().getDrawable(R.drawable.online_female_bt));
				}
			}
			
			Log.e("is friend", isFriend);
			// Only isFriend "0" gets the add label and dialog; any other value hides the button
			// with INVISIBLE, which keeps its space in the row.
			if (isFriend.equals("0")) {
				holder.infoBt.setText("加为好友");
				holder.infoBt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final int position = (Integer) v.getTag();
						// Dialog views are inflated anew on each click and stored in fields, so
						// confirm and cancel act on the most recently opened dialog.
						layout = inflater.inflate(R.layout.add_friend_dialog_item, null);
						verifyTv = (TextView) layout.findViewById(R.id.verify_info);
						msgEt = (EditText) layout.findViewById(R.id.msg);
						confirmBt = (Button) layout.findViewById(R.id.add_friend_bt);
						cancelBt = (Button) layout.findViewById(R.id.cancel_bt);
						
						// The add_verify_info format string receives the visitor's name as its
						// argument.
						String verifyInfo = String.format(
								context.getResources().getString(
								R.string.add_verify_info), 
								visitorList.get(position).getName()); 
						verifyTv.setText(verifyInfo);
						
						confirmBt.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The trimmed message may be empty and is still sent.
								String msg = msgEt.getText().toString().trim();
								
								values = new ArrayList<NameValuePair>();
								values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
								values.add(new BasicNameValuePair("touser", visitorId));
								values.add(new BasicNameValuePair("content", msg));
								
								GetFriendsRequestCountTask mGetFriendsRequestCountTask =
										new GetFriendsRequestCountTask("/mcenter/frd_t-ifm.qxa", values);
								
								mGetFriendsRequestCountTask.execute(new FriendsRequestCount() {
									
									@Override
									public void getRequestCount(String count) {
										// Dismisses whichever dialog the field holds when the task
										// answers.
										dialog.dismiss();
										
										// Only a count of exactly "1" counts as sent; null or any
										// other value shows the failure toast.
										if (count == null || !count.equals("1")) {
											Toast.makeText(context, "请求发送失败", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "请求已发送", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
						
						if (myId.equals(visitorId)) {
							holder.infoBt.setVisibility(View.GONE);
						} else {
							holder.infoBt.setVisibility(View.VISIBLE);
						}
						
						cancelBt.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						// The hosting activity's parent is the dialog's context, so the adapter's
						// activity must be embedded in a parent activity.
						dialog = new Dialog(activity.getParent());
						// The feature request must come before content is added, as Android
						// rejects it afterwards.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT));
						dialog.show();
					}
				});
			} else {
				holder.infoBt.setVisibility(View.INVISIBLE);
			}
			
			holder.photo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity.getParent(), MyHomePageActivity.class);
					intent.putExtra("userId", visitorId);
					intent.putExtra("isFriend", isFriend);
					// NEW_TASK is needed because the intent is started from the application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					context.startActivity(intent);
				}
			});
			
			// Rows that fail the checks below never get a tag, so no image load is attempted for
			// them.
			url = "";
			
			if (photoUrl != null && visitorId != null && !photoUrl.equals("0") && visitorId.length() >= 6) {
				// A value longer than 8 characters is treated as a full URL cut after its last
				// slash, e.g. "a/b/c.jpg" becomes "a/b/50". A shorter value is a folder segment:
				// photoUrl "12" with id "100234" gives root + "/12/100234.jpg".
				if (photoUrl.length() > 8) {
					String rootUrl = photoUrl.substring(0, photoUrl.lastIndexOf("/") + 1);
					url = rootUrl + "50";
				} else {
					String rootUrl = "http://res.studyhub.example/uploadfiles/face";
					url = rootUrl + "/" + photoUrl + "/" + visitorId + ".jpg";
				}
				
				holder.photo.setTag(url);
			}
			
			// The three lists are appended together so a position's index also locates its view
			// and holder.
			positionList.add(position);
			convertViewList.add(view);
			holderList.add(holder);
		} else {
			// indexOf scans the list, so lookup cost grows with the number of rows built.
			view = convertViewList.get(positionList.indexOf(position));
			holder = holderList.get(positionList.indexOf(position));
		}
		
		// Runs for new and cached rows alike, so a bitmap cleared from the cache is reloaded when
		// its row is shown again.
		if (holder.photo.getTag() != null) {
			url = (String) holder.photo.getTag();
			if (!photoMap.containsKey(url)) {
				// The task gets both the URL and the ImageView; the callback caches only non-null
				// results, so a failed load is retried on the next getView.
				LoadSingleImageTask mLoadSingleImageTask = 
						new LoadSingleImageTask(url, holder.photo);
				
				mLoadSingleImageTask.execute(new LoadSingleImageCallbackInterface() {
					
					@Override
					public void onLoadImageDone(String u, 
							SoftReference<Bitmap> imageCache) {
						if (imageCache != null) {
							photoMap.put(u, imageCache);
						}
						}
					});
				} else {
					// A cleared soft reference returns null here; the stale entry is removed
					// before reloading so the callback can store the fresh one.
					Bitmap b = photoMap.get(url).get();
					if (b == null) {
						photoMap.remove(url);
						LoadSingleImageTask mLoadSingleImageTask = 
								new LoadSingleImageTask(url, holder.photo);
						
						mLoadSingleImageTask.execute(new LoadSingleImageCallbackInterface() {
							
							@Override
							public void onLoadImageDone(String u, 
									SoftReference<Bitmap> imageCache) {
								if (imageCache != null) {
									photoMap.put(u, imageCache);
								}
							}
						});
					} else { 
						// Cache hit: the stored bitmap is applied directly without starting a
						// task.
						if (url == (String) holder.photo.getTag()) {
							holder.photo.setImageBitmap(photoMap.get(url).get());
						}
					}
				}
			} 
		
		return view;
	}

	/**
	 * One holder is made per built position and kept in holderList beside its view.
	 */
	private class ViewHolder {
		Button infoBt;
		TextView friendName, visitorTime;
		ImageView photo;
	}
}
