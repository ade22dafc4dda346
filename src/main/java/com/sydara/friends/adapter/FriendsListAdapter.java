/*
 * Feeds an expandable list of friend groups, building each group and child row once per position
 * and keeping it in maps for the adapter's lifetime instead of recycling convertView. getGroupView
 * must run for a group before that group's children can be built, because it creates the group's
 * child view and holder maps. Child rows show name, school and an avatar whose URL is kept as the
 * image view's tag. Avatars load asynchronously into a soft-reference cache keyed by URL, which
 * releaseBitmapCache recycles and empties. Tapping a child opens MyHomePageActivity for that user.
 */
package com.sydara.friends.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.model.FriendsDetail;
import com.sydara.model.FriendsListModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关系圈可扩展列表控件适配器
 */
public class FriendsListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<FriendsListModel> friendsList;
	private List<Integer> groupPosition = new ArrayList<Integer>();
	/**
	 * Outer key is the group position and inner key the child position; the inner maps are created
	 * by getGroupView and filled by getChildView.
	 */
	private Map<Integer,Map<Integer,View>> childViewMap
		= new HashMap<Integer,Map<Integer,View>>(); //用于存储子项View
	private Map<Integer,Map<Integer,ChildViewHolder>> childViewHolderMap
		= new HashMap<Integer,Map<Integer,ChildViewHolder>>();// 用于存储子项ViewHolder
	private Map<Integer,View> groupViewMap = new HashMap<Integer,View>(); //用于存储组项View
	private Map<Integer,GroupViewHolder> groupViewHolderMap
		= new HashMap<Integer,GroupViewHolder>(); //用于存储组项ViewHolder
	/**
	 * Scratch holders reset at the start of each getChildView or getGroupView call; they carry
	 * nothing between calls.
	 */
	private ChildViewHolder childViewHolder;
	private GroupViewHolder groupViewHolder;
	//用于存储好友头像的Map
	private Map<String,SoftReference<Bitmap>> childPhotoMap
		= new HashMap<String,SoftReference<Bitmap>>();
	/**
	 * Scratch value: set while a child row is first built, then reread from the photo view's tag
	 * before loading.
	 */
	private String url = null;
	private Activity activity;
	
	public FriendsListAdapter(Activity activity,List<FriendsListModel> friendsList){
		this.activity = activity;
		context = activity.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.friendsList = friendsList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return friendsList.get(groupPosition).getFriendsDetailList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		childViewHolder = null;
		
		// Group maps exist only after getGroupView has run for this group; until then nothing is
		// built and the incoming convertView is returned unchanged.
		if(childViewHolderMap.containsKey(groupPosition)){ //避免多次调用findViewById()
			// On first request for this child the row is inflated and bound once; later requests
			// return the stored view without rebinding.
			if(!childViewMap.get(groupPosition).containsKey(childPosition)){ //若当前view不存在
					final String userId = friendsList.get(groupPosition)
					.getFriendsDetailList().get(childPosition).getUserId();
					
					Log.e("userId", userId);
				
				childViewHolder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.friends_list_item, null);
				childViewHolder.nameTv = (TextView)convertView.findViewById(R.id.friend_name);
				childViewHolder.schoolTv = (TextView)convertView.findViewById(R.id.school);
				childViewHolder.photoIv = (ImageView)convertView.findViewById(R.id.icon);
				childViewHolder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
				// userId is captured per row, so each listener opens the profile of the friend the
				// row was built for.
				childViewHolder.layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity.getParent(), MyHomePageActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("isFriend", "1");
						// The intent is started from the application context, which Android only
						// allows with FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
						intent.addFlags((Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
						context.startActivity(intent);
					}
				});
				
				childViewHolder.nameTv.setText(friendsList.get(groupPosition)
						.getFriendsDetailList().get(childPosition).getName());
				// A school of "0" leaves the layout's default school text.
				if(!(friendsList.get(groupPosition)
						.getFriendsDetailList().get(childPosition).getSchool()).equals("0")){
					childViewHolder.schoolTv.setText(friendsList.get(groupPosition)
							.getFriendsDetailList().get(childPosition).getSchool());
				}
				
				String photoUrl = friendsList.get(groupPosition)
					.getFriendsDetailList().get(childPosition).getPhoto();
				
				String friendId = friendsList.get(groupPosition)
					.getFriendsDetailList().get(childPosition).getUserId();
				
				// An empty url leaves the tag unset, so no avatar is loaded for this row.
				url = "";
				// A photo of "0" or a user id shorter than six characters means no avatar.
				if(!photoUrl.equals("0") && friendId.length()>=6){
					// Values over eight characters are treated as paths whose last segment becomes
					// "50": "x/y/face.png" (length 12) has its last slash at index 3, giving
					// "x/y/" plus "50" = "x/y/50". Shorter values are joined with the user id into
					// a fixed avatar host path.
					if(photoUrl.length()>8){
						int lastIndexOf = photoUrl.lastIndexOf("/");
						url = photoUrl.substring(0, lastIndexOf+1)+"50";
					}
					else{
						url = "http://res.avatar-host.example/uploadfiles/face/"+photoUrl+"/"+friendId+".jpg";
					}
					
					childViewHolder.photoIv.setTag(url);
				}
				
				// Stored before loading, so the next call for this position takes the reuse
				// branch.
				childViewHolderMap.get(groupPosition).put(childPosition, childViewHolder);
				childViewMap.get(groupPosition).put(childPosition, convertView);
			}else{ //从map中取回以前保存过的View和ViewHolder
				convertView = childViewMap.get(groupPosition).get(childPosition);
				childViewHolder = childViewHolderMap.get(groupPosition).get(childPosition);
			}
			
			// Runs for new and reused rows alike, so an avatar whose soft reference was cleared is
			// reloaded the next time the row is requested.
			if(childViewHolder.photoIv.getTag()!=null){
				url = (String)childViewHolder.photoIv.getTag(); //头像地址
				// On a cache miss the task loads into this view, and the callback caches non-null
				// results under the URL the task reports.
				if(!childPhotoMap.containsKey(url)){ //如果头像图片不存在，则加载该头像图片
					new LoadSingleImageTask(url, childViewHolder.photoIv).execute(
							new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(String bUrl,
								SoftReference<Bitmap> bitmapCache) {
							if(bitmapCache != null){
								childPhotoMap.put(bUrl, bitmapCache);
							}
						}
						
					});
				}else{ //如果头像图片已装入Map，则直接从Map中提取该图片
					Bitmap bitmap = childPhotoMap.get(url).get();
					
					
					// The garbage collector cleared the soft reference, so the stale entry is
					// dropped and the image loaded again.
					if(bitmap == null){ //图片已被回收，重新加载
						childPhotoMap.remove(url);
						
						new LoadSingleImageTask(url, childViewHolder.photoIv).execute(
								new LoadSingleImageCallbackInterface() {

							@Override
							public void onLoadImageDone(String bUrl,
									SoftReference<Bitmap> bitmapCache) {
								if(bitmapCache != null){
									childPhotoMap.put(bUrl, bitmapCache);
								}
							}
							
						});
						
					}else if(url == (String)childViewHolder.photoIv.getTag()){
						// url was just read from this view's tag, so it is the same String object
						// and the cached bitmap is shown.
						childViewHolder.photoIv.setImageBitmap(childPhotoMap.get(url).get());
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return friendsList.get(groupPosition).getFriendsDetailList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return friendsList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return friendsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View rowView = null;
		groupViewHolder = null;
		
		// Each group row is inflated once, and its child maps are created here because
		// getChildView depends on them.
		if(!groupViewMap.containsKey(groupPosition)){ //避免多次调用findViewById()
			groupViewHolder = new GroupViewHolder();
			rowView = inflater.inflate(R.layout.friends_group_item, null);
			groupViewHolder.groupNameTv = (TextView)rowView.findViewById(R.id.group_name);
			groupViewHolder.groupIconIv = (ImageView)rowView.findViewById(R.id.group_icon);
			
			// The friends_group format receives the group name, online count and friend count in
			// that order; the text is set only when the row is first built.
			String groupName = String.format(context.getResources().getString(R.string.friends_group),
					friendsList.get(groupPosition).getFriendsGroup().getGroupName(),
					friendsList.get(groupPosition).getFriendsGroup().getOnlineCount(),
					friendsList.get(groupPosition).getFriendsGroup().getFriendsCount());
			
			groupViewHolder.groupNameTv.setText(groupName);
			groupViewHolderMap.put(groupPosition, groupViewHolder);
			groupViewMap.put(groupPosition, rowView);
			childViewMap.put(groupPosition, new HashMap<Integer, View>());
			childViewHolderMap.put(groupPosition,new HashMap<Integer, FriendsListAdapter.ChildViewHolder>());
			
		}else{ //从map中取回View和ViewHolder
			rowView = groupViewMap.get(groupPosition);
			groupViewHolder = groupViewHolderMap.get(groupPosition);
		}
		
		//根据展开状况显示相应的组左边的图标
		if(isExpanded){ //当前组为展开状态
			// The icon is set on every call because the expanded state changes while the cached
			// row stays the same.
			groupViewHolder.groupIconIv.setImageDrawable(
					context.getResources().getDrawable(R.drawable.friends_group_expand));
		}else{ //当前组为压缩状态
			groupViewHolder.groupIconIv.setImageDrawable(
					context.getResources().getDrawable(R.drawable.frineds_group_ic));
		}
		
		return rowView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps go to the row layout's own click listener instead.
		return false;
	}
	
	/**
	 * ChildView的ViewHolder，用于避免多次调用findViewById()
	 */
	private class ChildViewHolder{
		RelativeLayout layout;
		TextView nameTv;
		TextView schoolTv;
		ImageView photoIv;
	}
	
	/**
	 * GroupView的ViewHolder，用于避免多次调用findViewById()
	 */
	private class GroupViewHolder{
		TextView groupNameTv;
		ImageView groupIconIv;
	}
	
	/**
	 * 回收图片资源
	 */
	public void releaseBitmapCache(){
		// Recycles each bitmap still reachable through its soft reference; entries already cleared
		// are simply dropped by clear().
		if(childPhotoMap == null || childPhotoMap.size()==0) return;
		for(Map.Entry<String, SoftReference<Bitmap>> entry : childPhotoMap.entrySet()){
			Log.e("release",String.valueOf(entry.getKey()));
			Bitmap bm = entry.getValue().get();
			if(bm != null){
				bm.recycle();
			}
		}
		childPhotoMap.clear();
	}
}
