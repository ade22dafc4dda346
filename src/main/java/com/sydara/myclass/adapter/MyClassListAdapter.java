/*
 * Shows the user's classes followed by other classes, with a section title above position 0 and
 * above position myClassCount. Each row is inflated and filled once, then kept with its holder in
 * parallel lists keyed by position, so its text and tag are never rebound. Every getView call, for
 * new or cached rows, runs the soft-reference photo cache check. That check starts a
 * LoadSingleImageTask when the URL is absent or its bitmap was cleared.
 */
package com.sydara.myclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.ClassModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyClassListAdapter extends BaseAdapter {
	private List<ClassModel> classList;
	private LayoutInflater inflater;
	/**
	 * Number of leading entries that belong to the user; the second section starts at this index.
	 */
	private int myClassCount;
	/**
	 * These three lists stay in step: each row is inflated once and never recycled. A row is
	 * looked up through the index of its position in viewPosition.
	 */
	private List<Integer> viewPosition = new ArrayList<Integer>();
	private List<View> convertViewList = new ArrayList<View>();
	private Activity activity;
	private Context context;
	/**
	 * Shared across calls; reset at the start of each getView and then pointed at the current
	 * row's holder.
	 */
	private ViewHolder holder;
	private List<ViewHolder> holderList = new ArrayList<ViewHolder>();
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();//圖片快取
	/**
	 * URL of the row handled last; set to empty for each new row and overwritten from the photo
	 * tag before loading.
	 */
	private String url = null;

	public MyClassListAdapter(Activity activity,List<ClassModel> classList,int myClassCount){
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.classList = classList;
		this.myClassCount = myClassCount;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return classList.size();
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
		holder = null;
		
		if(!viewPosition.contains(position)){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.class_myclass_list_item, null);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.item_title);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_name);
			
			holder.photo = (ImageView) convertView.findViewById(R.id.icon);
			
			holder.className = (TextView) convertView.findViewById(R.id.class_name);
			holder.schoolName = (TextView) convertView.findViewById(R.id.school_name);
			
			if (position == 0) {
				holder.titleText.setText(R.string.class_myclass);
				holder.titleLayout.setVisibility(View.VISIBLE);
			}
			// When myClassCount is 0, both checks match position 0 and the other-class title wins
			// because it is set second. When myClassCount equals the list size, no second title
			// appears.
			if (position == myClassCount) {
				holder.titleText.setText(R.string.class_otherclass);
				holder.titleLayout.setVisibility(View.VISIBLE);
			}
			
			// The class name needs at least three space-separated parts: "A B C" with 30 members
			// shows "C (30)" as the class and "B" as the school, and fewer parts throw.
			String[] temp = classList.get(position).getClassName().split(" ");
			String classTemp = temp[2] + " (" + classList.get(position).getClassMenberCount() + ")";
			String schoolTemp = temp[1];
			
			holder.className.setText(classTemp);
			holder.schoolName.setText(schoolTemp);
			
			String logo = classList.get(position).getLogo();
			String classId = classList.get(position).getClassId();
			url = "";
			
			// The tag is set only for a non-"0" logo with a class id; otherwise the row keeps the
			// layout's photo and the load below is skipped.
			if (logo != null && classId != null) {
				if (!logo.equals("0")) {
					url = "http://res.sydara.com/uploadfiles/class/" + logo + "/c_" + classId + ".jpg";
					holder.photo.setTag(url);
				}
			}
			
			convertViewList.add(convertView);
			holderList.add(holder);
			viewPosition.add(position);
		}else {
			// convertViewList is indexed in creation order, which viewPosition records.
			convertView = convertViewList.get(viewPosition.indexOf(position));
			holder = holderList.get(viewPosition.indexOf(position));
		}
		
		// Runs for cached rows too, so returning to a row whose bitmap was collected reloads it.
		if (holder.photo.getTag() != null) {
			url = (String) holder.photo.getTag();
				
			if (!photoMap.containsKey(url)) {
				// 判斷圖片快取是否存在
				new LoadSingleImageTask(url,holder.photo).execute(new LoadSingleImageCallbackInterface() {
					
					@Override
					public void onLoadImageDone(final String bUrl, final SoftReference<Bitmap> bitmapCache) {
						if (bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});
			}else {
				// 圖片快取已存在取出
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					photoMap.remove(url);
					new LoadSingleImageTask(url,holder.photo).execute(new LoadSingleImageCallbackInterface() {
						
						@Override
						public void onLoadImageDone(final String bUrl, final SoftReference<Bitmap> bitmapCache) {
							if (bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				}else {
					if (url == (String) holder.photo.getTag()) {
						holder.photo.setImageBitmap(photoMap.get(url).get());
					}
				}
			}
		}
		
		return convertView;
	}

	private class ViewHolder{
		LinearLayout titleLayout;
		TextView titleText;
		ImageView photo;
		TextView className;
		TextView schoolName;
	}
}
