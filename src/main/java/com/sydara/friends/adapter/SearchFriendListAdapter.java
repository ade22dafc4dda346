/*
 * Shows friend search results as a flat list of rows with name, school and avatar, each opening
 * MyHomePageActivity for that friend when tapped. Every getView call inflates a fresh row and
 * ignores convertView, so holders and listeners are rebuilt each time. Avatar URLs are derived
 * from the friend's photo value and user id and stored as the image view's tag. setBitmap resolves
 * them against a soft-reference cache keyed by URL.
 */
package com.sydara.friends.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.model.FriendsDetail;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索好友列表适配器类
 */
public class SearchFriendListAdapter extends BaseAdapter {
	
	private Context context;//上下文对象
	private LayoutInflater inflater;//布局器
	private List<FriendsDetail> friendsList;//关系圈好友数据列表
	private Activity activity;//Activity对象
	private Map<String, SoftReference<Bitmap>> photoMap
	= new HashMap<String, SoftReference<Bitmap>>();//装载头像图片的Map
	
	public SearchFriendListAdapter(Activity activity, List<FriendsDetail> friendsList){
		this.activity = activity;
		context = activity.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.friendsList = friendsList;
	}
	
	public List<FriendsDetail> getFriendsList() {
		return friendsList;
	}

	public void setFriendsList(List<FriendsDetail> friendsList) {
		// Swaps the reference without calling notifyDataSetChanged.
		this.friendsList = friendsList;
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FriendsDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; recycled views are never reused.
		convertView = inflater.inflate(R.layout.friends_list_item, null);
		ViewHolder viewHolder = new ViewHolder(convertView);
		ImageView iconIv = viewHolder.getIcon();
		TextView nameTv = viewHolder.getName();
		TextView schoolTv = viewHolder.getSchool();
		RelativeLayout layout = viewHolder.getLayout();
		
		FriendsDetail friend = friendsList.get(position);
		final String userId = friend.getUserId();
		String photoUrl = friend.getPhoto();
		
		// Needs a user id and a photo that is not "0" and is at least six characters long. Over
		// eight characters, "x/y/face.png" has its last segment replaced to give "x/y/50"; six to
		// eight characters are joined with the user id into a fixed avatar host path. Otherwise no
		// tag is set and the row keeps the layout's image.
		if(photoUrl!=null && userId!=null && !photoUrl.equals("0") && photoUrl.length()>=6){
			String url = "";
			if(photoUrl.length()>8){
				int lastIndexOf = photoUrl.lastIndexOf("/");
				url = photoUrl.substring(0, lastIndexOf+1)+"50";
			}
			else{
				url = "http://res.avatar-host.example/uploadfiles/face/"+photoUrl+"/"+userId+".jpg";
			}
			
			iconIv.setTag(url);
			setBitmap(iconIv);
		}
		
		nameTv.setText(friend.getName());
		// The school is shown as given, including "0".
		schoolTv.setText(friend.getSchool());
		// The user id travels on the layout's tag and is read back in onClick.
		layout.setTag(userId);
		//为好友列表项布局控件设置点击事件
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String uId = (String)v.getTag();
				Intent intent = new Intent(activity.getParent(), MyHomePageActivity.class);
				intent.putExtra("userId", uId);
				intent.putExtra("isFriend", "1");
				// Starting an activity from the application context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
				intent.addFlags((Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * 设置头像图片
	 * @param picView
	 */
	public void setBitmap(final ImageView picView){
		// Loads on a cache miss, reloads after the soft reference was cleared, and otherwise shows
		// the cached bitmap.
		if(picView.getTag()!=null){
			String url = (String)picView.getTag(); //头像地址
			if(!photoMap.containsKey(url)){ //如果头像图片不存在，则加载该头像图片
				new LoadSingleImageTask(url, picView).execute(
						new LoadSingleImageCallbackInterface() {

					@Override
					public void onLoadImageDone(String bUrl,
							SoftReference<Bitmap> bitmapCache) {
						if(bitmapCache != null){
							photoMap.put(bUrl, bitmapCache);
						}
					}
					
				});
			}else{ //如果头像图片已装入Map，则直接从Map中提取该图片
				Bitmap bitmap = photoMap.get(url).get();
				
				
				// The garbage collector cleared the reference, so the entry is removed and the
				// image reloaded.
				if(bitmap == null){ //图片已被回收，重新加载
					photoMap.remove(url);
					
					new LoadSingleImageTask(url, picView).execute(
							new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(String bUrl,
								SoftReference<Bitmap> bitmapCache) {
							if(bitmapCache != null){
								photoMap.put(bUrl, bitmapCache);
							}
						}
						
					});
					
				}else if(url == (String)picView.getTag()){
					picView.setImageBitmap(photoMap.get(url).get());
				}
			}
		}
	}
	
	/**
	 * 储存view引用的类
	 */
	public class ViewHolder{
		/**
		 * Child views are found on the first getter call and kept; here each holder serves one
		 * freshly inflated row.
		 */
		private View rowView;
		private ImageView icon;
		private TextView name;
		private TextView school;
		private RelativeLayout layout;
		
		public ViewHolder(View v){
			rowView = v;
		}
		public RelativeLayout getLayout(){
			if(layout==null)
				layout = (RelativeLayout)rowView.findViewById(R.id.layout);
			return layout;
		}
		public ImageView getIcon(){
			if(icon==null)
				icon = (ImageView)rowView.findViewById(R.id.icon);
			return icon;
		}
		public TextView getName(){
			if(name==null)
				name = (TextView)rowView.findViewById(R.id.friend_name);
			return name;
		}
		public TextView getSchool(){
			if(school==null)
				school = (TextView)rowView.findViewById(R.id.school);
			return school;
		}
	}

}
