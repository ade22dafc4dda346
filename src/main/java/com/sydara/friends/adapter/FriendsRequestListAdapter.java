/*
 * Binds friend-request rows, each showing the requester's name tinted by gender, a text chosen by
 * the request's task id, the time and an avatar. Rows are recycled through convertView, with a
 * tag-stored ViewHolder that looks up child views lazily. Avatars go through setBitmap, which
 * reads the URL from the image view's tag and checks a soft-reference cache keyed by URL. It
 * starts an asynchronous load on a miss or after the reference was cleared. addRequestList appends
 * and refreshes the list, while setRequestList only swaps the reference.
 */
package com.sydara.friends.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.sydara.model.FriendsRequestModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsRequestListAdapter extends BaseAdapter {

	private Context context;//上下文对象
	private LayoutInflater inflater;//布局器
	private List<FriendsRequestModel> requestList;//关系圈好友请求数据列表
	private Map<String, SoftReference<Bitmap>> photoMap
	= new HashMap<String, SoftReference<Bitmap>>();//装载头像图片的Map
	
	public FriendsRequestListAdapter(Context context, List<FriendsRequestModel> requestList){
		this.context = context;
		this.requestList = requestList;
		inflater = LayoutInflater.from(context);
	}
	
	public List<FriendsRequestModel> getRequestList() {
		return requestList;
	}

	public void setRequestList(List<FriendsRequestModel> requestList) {
		// Does not call notifyDataSetChanged; callers refresh the list themselves.
		this.requestList = requestList;
	}

	/**
	 * Appends to whichever list was last supplied, so that list must be modifiable.
	 */
	public void addRequestList(List<FriendsRequestModel> requests){
		requestList.addAll(requests);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return requestList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the request model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// attached as the tag.
		if(rowView==null){
			rowView = inflater.inflate(R.layout.friends_request_list_item, null);
			viewHolder = new ViewHolder(rowView);
			rowView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)rowView.getTag();
		}
		
		FriendsRequestModel request = requestList.get(position);
		
		request.getRequestId();
		request.getRequestType();
		String contactId = request.getContactId();
		String contactName = request.getContactName();
		String photo = request.getPhoto();
		String content = request.getContent();
		String gender = request.getGender();
		String taskId = request.getTaskId();
		String time = request.getTime();
		
		ImageView iconIv = viewHolder.getPhoto();
		TextView nameTv = viewHolder.getName();
		TextView timeTv = viewHolder.getTime();
		TextView conTv = viewHolder.getContent();
		
		// taskId must be a numeric string or parseInt throws NumberFormatException. Only 0, 3 and
		// 10 are handled; any other value leaves the name and content text of a recycled row as
		// they were.
		switch(Integer.parseInt(taskId)){
		case 0:
			// Case 0 formats request_add_friend with the contact name; the colour span covers the
			// first contactName.length() characters, which matches the name only when the format
			// begins with it.
			String nameStr = String.format(context.getResources().getString(R.string.request_add_friend),contactName);
			SpannableStringBuilder ssb = new SpannableStringBuilder(nameStr); 
			// Gender "0" selects blue and any other value pink; a null gender throws here.
			if(gender.equals("0")){//如果为男性用户
				//字符串中contactName文字设置蓝色
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue)), 0,
						contactName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}else{
				//字符串中contactName文字设置粉色
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_pink)), 0,
						contactName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			//设置用户名颜色
			nameTv.setText(ssb);
			// Null or empty content clears the text so a recycled row shows nothing stale.
			if(content != null && content.length()!=0)
			conTv.setText(content);
			else
			conTv.setText("");
			break;
		// Case 3 shows the name alone with the request_refused text.
		case 3:
			ssb = new SpannableStringBuilder(contactName);
			if(gender.equals("0")){
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue)), 0,
						contactName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}else{
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_pink)), 0,
						contactName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			nameTv.setText(ssb);
			conTv.setText(context.getString(R.string.request_refused));
			break;
		// Case 10 shows the name alone with the request_agree text.
		case 10:
			ssb = new SpannableStringBuilder(contactName);
			if(gender.equals("0")){
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue)), 0,
						contactName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}else{
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_pink)), 0,
						contactName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			nameTv.setText(ssb);
			conTv.setText(context.getString(R.string.request_agree));
			break;
		}
		timeTv.setText(time);
		
		String url = "";
		//设置头像Icon
		if(photo != null && contactId != null && !photo.equals("0") && photo.length()>=6){
			if(photo.length()>8){
				int lastIndexOf = photo.lastIndexOf("/");
				url = photo.substring(0, lastIndexOf+1)+"50";
			}
			else{
				url = "http://res.avatar-host.example/uploadfiles/face/"+photo+"/"+contactId+".jpg";
			}
			
			// setBitmap reads the URL back from this tag.
			iconIv.setTag(url);
			
			setBitmap(iconIv);
			
		}else{
			//设置默认头像
			iconIv.setImageResource(R.drawable.default_head_photo);
		}
		return rowView;
	}
	
	/**
	 * 设置头像图片
	 * @param picView
	 */
	public void setBitmap(final ImageView picView){
		// Views without a tag are left unchanged.
		if(picView.getTag()!=null){
			String url = (String)picView.getTag(); //头像地址
			// On a cache miss LoadSingleImageTask loads into picView, and the callback caches
			// non-null results under the URL it reports.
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
				
				
				// The garbage collector cleared the soft reference, so the entry is removed and
				// the image loaded again.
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
		 * The row the getters search; each child view is found on first access and then kept.
		 */
		private View baseView;
		private ImageView photo;
		private TextView name;
		private TextView time;
		private TextView content;
		
		public ViewHolder(View v){
			baseView = v;
		}
		public ImageView getPhoto(){
			if(photo==null)
				photo = (ImageView)baseView.findViewById(R.id.icon);
			return photo;
		}
		public TextView getName(){
			if(name==null)
				name = (TextView)baseView.findViewById(R.id.friend_name);
			return name;
		}
		public TextView getTime(){
			if(time==null)
				time = (TextView)baseView.findViewById(R.id.time);
			return time;
		}
		public TextView getContent(){
			if(content==null)
				content = (TextView)baseView.findViewById(R.id.content);
			return content;
		}
	}

}
