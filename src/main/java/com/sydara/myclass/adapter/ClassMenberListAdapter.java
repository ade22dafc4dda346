/*
 * Backs a list of class members: each row shows a photo, a name colored and labeled by member
 * type, and an add-friend button when the member is not yet a friend. getView binds the row
 * through a ViewHolder and builds a photo URL from the member's pic value. It passes that URL
 * through the ImageView tag to setBitmap, which checks a soft-reference bitmap cache shared by all
 * rows before starting a LoadSingleImageTask. Tapping the photo opens the member's home page, and
 * tapping the add-friend button builds a dialog whose confirm button posts a friend request. Both
 * actions go through the hosting activity's parent, so the activity must be embedded in one.
 */
package com.sydara.myclass.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.model.ClassMenberModel;
import com.sydara.model.LoginInfoModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassMenberListAdapter extends BaseAdapter {
	private List<ClassMenberModel> menberList;
	private LayoutInflater inflater;
	/**
	 * Keyed by full photo URL; entries hold soft references, so a present key may still yield a
	 * cleared bitmap that setBitmap must reload.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();//圖片快取
	private Context context;
	/**
	 * These dialog views are reassigned each time initAddFriendDialog runs, so they refer to the
	 * most recently built dialog.
	 */
	private TextView verifyTv;
	private EditText msgEt;
	private Button confirmBt;
	private Button cancelBt;
	private Dialog dialog;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private Activity activity;
	private View layout;
	
	/**
	 * Labels from the class_menber_type array; a member's modeType value n selects entry n-1.
	 */
	private String[] menberType;

	public ClassMenberListAdapter(Activity activity,List<ClassMenberModel> menberList) {
		this.activity = activity;
		context = activity.getApplicationContext();
		this.menberList = menberList;
		inflater = LayoutInflater.from(context);
		
		menberType = context.getResources().getStringArray(R.array.class_menber_type);
	}

	@Override
	public int getCount() {
		return menberList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the member model; callers must index menberList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_menber_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageView iconIv = holder.getIcon();
		TextView menberNameTv = holder.getMenberName();
		TextView menberTypeTv = holder.getMenberType();
		ImageView addFriendBtIv = holder.getAddFriendBt();

		ClassMenberModel menber = menberList.get(position);

		String icon = menber.getPic();
		String contactId = menber.getContactId();
		String name = menber.getContactName();
		String isFriend = menber.getIsFriend();
		
		// Rewritten on every bind so the add-friend listener reads the position of the member
		// currently shown, even in a recycled row.
		addFriendBtIv.setTag(position);
		
		// modeType must parse as an integer from 1 up to the label count. For "2" the name turns
		// pink and the label is menberType[1]; any value other than 1 gets the pink color.
		int type = Integer.parseInt(menber.getModeType());
		if(1 == type) {
			menberNameTv.setTextColor(context.getResources().getColor(R.color.text_blue));
		}else {
			menberNameTv.setTextColor(context.getResources().getColor(R.color.text_pink));
		}
		
		menberNameTv.setText(name);
		menberTypeTv.setText(menberType[type-1]);

		// Clearing the tag and resetting the default photo first keeps a recycled row from showing
		// or reloading the previous member's picture when this member has none.
		iconIv.setTag(null);
		iconIv.setImageResource(R.drawable.default_head_photo);
		if (icon != null && contactId != null) {
			// Only icon values other than "0" with at least six characters get a photo. Shorter
			// ones leave the row with the default photo and no tag.
			if (!icon.equals("0") && icon.length()>=6) {
				String photo;
				// Long values are treated as a path: everything after the last slash is replaced,
				// so "a/b/c.jpg" becomes "a/b/50". Values of six to eight characters become a
				// folder in a fixed upload path, followed by the contact id and ".jpg".
				if (icon.length() > 8) {
					photo = icon.substring(0, icon.lastIndexOf("/")+1) + "50";
				}else {
					photo = "http://res.sydara.com/uploadfiles/face/" + icon + "/" + contactId + ".jpg";
				}
				iconIv.setTag(photo);
				// 設定圖片
				setBitmap(iconIv);
			}
		}
		// Captures this bind's position; the listener is replaced on every bind, so a recycled row
		// opens the newly bound member.
		iconIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myHomePageIntent = new Intent(activity.getParent(),MyHomePageActivity.class);
				myHomePageIntent.putExtra("userId", menberList.get(position).getContactId());
				myHomePageIntent.putExtra("isFriend", menberList.get(position).getIsFriend());
				myHomePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myHomePageIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				activity.getParent().startActivity(myHomePageIntent);
			}
		});
		
		// isFriend must be non-null here; only "0" shows the button, and any other value hides it.
		if(isFriend.equals("0")) {
			addFriendBtIv.setVisibility(View.VISIBLE);
		}else {
			addFriendBtIv.setVisibility(View.GONE);
		}
		addFriendBtIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				String name = menberList.get(position).getContactName();
				String id = menberList.get(position).getContactId();
				
				// Rebuilt on each tap and stored in the shared field, which the confirm and cancel
				// handlers dismiss.
				dialog = initAddFriendDialog(name, id);
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views: each getter finds its view on first use and returns the same
	 * instance afterwards, so a recycled row is searched only once per child.
	 */
	public class ViewHolder {
		private View rowView;
		private ImageView icon;
		private TextView menberName;
		private TextView menberType;
		private ImageView addFriendBt;

		public ViewHolder(View rowView) {
			this.rowView = rowView;
		}

		public ImageView getIcon() {
			if (null == icon) {
				icon = (ImageView) rowView.findViewById(R.id.photo);
			}
			return icon;
		}

		public TextView getMenberName() {
			if (null == menberName) {
				menberName = (TextView) rowView.findViewById(R.id.menber_name);
			}
			return menberName;
		}
		
		public TextView getMenberType() {
			if (null == menberType) {
				menberType = (TextView) rowView.findViewById(R.id.menber_type);
			}
			return menberType;
		}
	
		public ImageView getAddFriendBt() {
			if(null == addFriendBt) {
				addFriendBt = (ImageView) rowView.findViewById(R.id.add_friend_bt);
			}
			return addFriendBt;
		}
	}
	
	/**===============設定圖片通用方法===============**/

	public void setBitmap(final ImageView picView) {
		// Does nothing without a URL tag. A missing key starts a load, and a key whose soft
		// reference was cleared is removed and reloaded; otherwise the cached bitmap is set
		// directly. The load callbacks store only non-null results.
		if (picView.getTag() != null) {
			String url = (String) picView.getTag();

			if (!photoMap.containsKey(url)) {
				// 判斷圖片快取是否存在
				new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {

					@Override
					public void onLoadImageDone(final String bUrl, final SoftReference<Bitmap> bitmapCache) {
						if (bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			} else {
				// 圖片快取已存在取出
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					// Dropping the stale entry lets the load callback store a fresh reference
					// under the same URL.
					photoMap.remove(url);
					new LoadSingleImageTask(url, picView).execute(new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(final String bUrl, final SoftReference<Bitmap> bitmapCache) {
							if (bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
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
	
	private Dialog initAddFriendDialog(String name,final String contactId){
		layout = inflater.inflate(R.layout.add_friend_dialog_item, null);
		verifyTv = (TextView) layout.findViewById(R.id.verify_info);
		msgEt = (EditText) layout.findViewById(R.id.msg);
		confirmBt = (Button) layout.findViewById(R.id.add_friend_bt);
		cancelBt = (Button) layout.findViewById(R.id.cancel_bt);
		
		String verifyInfo = String.format(context.getResources().getString(R.string.add_verify_info),name);
		verifyTv.setText(verifyInfo);
		
		confirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = msgEt.getText().toString().trim();

				// A new list on each tap, so parameters from an earlier request are not carried
				// over.
				values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
				values.add(new BasicNameValuePair("touser", contactId));
				values.add(new BasicNameValuePair("content", msg));
				new GetFriendsRequestCountTask("/mcenter/frd_t-ifm.qxa", values)
				.execute(new FriendsHomePageActivity.FriendsRequestCount() {
					
					@Override
					public void getRequestCount(String status) {
						// Only a status of "1" counts as sent; null or any other value shows the
						// failure toast, and the dialog is closed either way.
						if(status!=null && status.equals("1")){
							Toast.makeText(context, "请求已发送", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, "请求发送失败", Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
			}
		});
		
		cancelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Created on the parent activity rather than on the application context held in context.
		dialog = new Dialog(activity.getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return dialog;
	}
}
