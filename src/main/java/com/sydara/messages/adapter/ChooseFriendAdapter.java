/*
 * Binds FriendModel rows for a single-choice friend picker and loads each friend's photo.
 * checkPosition records the chosen row; a click on a row or its checkbox stores that position and
 * redraws all rows, so getView checks only the matching one. Photo URLs are derived from each
 * model's photo and id fields and stored in the ImageView tag. setBitmap reads that tag and either
 * fetches the bitmap with LoadSingleImageTask or reuses a soft-referenced copy from photoMap.
 */
package com.sydara.messages.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.FriendModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFriendAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<FriendModel> friendList;
	/**
	 * Decoded photos keyed by URL; soft references let the VM reclaim bitmaps under memory
	 * pressure, so an entry can be present yet empty.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap =
			new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Index into friendList of the chosen friend, -1 when none.
	 */
	private int checkPosition = -1;

	
	public ChooseFriendAdapter(Context context,
			List<FriendModel> friendList) {
		this.context = context;
		this.friendList = friendList;
		inflater = LayoutInflater.from(context);
	}
	
	public int getCheckPosition() {
		return checkPosition;
	}

	public void setCheckPosition(int checkPosition) {
		this.checkPosition = checkPosition;
	}

	@Override
	public int getCount() {
		return friendList.size();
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
		View view = convertView;
		ViewHolder holder;
		// Inflates only when no recycled view is offered; a recycled view carries its ViewHolder
		// in its tag.
		if(view == null) {
			view = inflater.inflate(R.layout.choose_friend_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FriendModel model = friendList.get(position);
		String photo = model.getPhoto();
		String name = model.getName();
		String address = model.getAddress();
		String school = model.getSchool();
		String friendId = model.getId();
		ImageView photoIV = holder.getPhoto();
		TextView nameTV = holder.getName();
		TextView addressTV = holder.getAddress();
		TextView schoolTV = holder.getSchool();
		CheckBox check = holder.getChecked();
		// Keeps the checkbox from taking focus so the row itself stays clickable inside the list.
		check.setFocusable(false);
		check.setFocusableInTouchMode(false);
		// Empty fields clear the text so a recycled row does not keep its old values.
		if(name != null && name.length() != 0)
			nameTV.setText(name);
		else
			nameTV.setText("");
		if(address != null && address.length() != 0)
			addressTV.setText(address);
		else
			addressTV.setText("");
		if(school != null && school.length() != 0)
			schoolTV.setText(school);
		else
			schoolTV.setText("");
		
		// Reset first because a recycled row may still show the check from another position.
		check.setChecked(false);
		if(checkPosition == position)
			check.setChecked(true);
		
		// Row and checkbox both set the choice; notifyDataSetChanged redraws every row so the
		// previous choice is unchecked.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPosition = position;
				notifyDataSetChanged();
			}
			
		});
		
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPosition = position;
				notifyDataSetChanged();
			}
			
		});
		
		String url = null;
		// A photo is requested only when photo is set and not "0" and the friend id has at least
		// six characters; otherwise the default head image is shown.
		if(photo != null && friendId != null && !photo.equals("0") && 
				friendId.length() >= 6) {
			// A value longer than eight characters is treated as a path whose part after the last
			// slash is replaced by 50, e.g. "a/b/c.jpg" becomes "a/b/50"; shorter values are
			// joined with the friend id into a face image URL.
			if(photo.length() > 8) {
				url = photo.substring(0, photo.lastIndexOf("/") + 1);
				url = url + "50";
			} else {
				url = "http://res.photos.example/uploadfiles/face/" + photo 
						+ "/" + friendId + ".jpg";
			}
		}
		if(url != null) {
			// The tag names the URL this view should show; setBitmap reads it, so it is set first.
			photoIV.setTag(url);
			setBitmap(photoIV);
		} else {
			// Drops the URL a recycled row may still carry.
			photoIV.setTag(null);
			photoIV.setImageResource(R.drawable.default_head_photo);
		}
		return view;
	}

	
	/**
	 * Looks up each child view on first request and keeps it, so a recycled row calls findViewById
	 * at most once per child.
	 */
	public class ViewHolder {
		private View baseView;
		private ImageView photo;
		private TextView name, address, school;
		private CheckBox checked;
		
		public ViewHolder(View view) {
			this.baseView = view;
		}
		
		public ImageView getPhoto() {
			if (photo == null) {
				photo = (ImageView) baseView.findViewById(R.id.head_icon);
			}
			return photo;
		}
		
		public TextView getName() {
			if (name == null) {
				name = (TextView) baseView.findViewById(R.id.friend_name);
			}
			return name;
		}
		
		public TextView getAddress() {
			if (address == null) {
				address = (TextView) baseView.findViewById(R.id.friend_address);
			}
			return address;
		}
		
		public TextView getSchool() {
			if (school == null) {
				school = (TextView) baseView.findViewById(R.id.friend_school);
			}
			return school;
		}
		
		public CheckBox getChecked() {
			if (checked == null) {
				checked = (CheckBox) baseView.findViewById(R.id.checked);
			}
			return checked;
		}
	}
	
	/**
	 * An uncached URL starts LoadSingleImageTask; a cached entry whose bitmap was reclaimed is
	 * removed and reloaded; a live cached bitmap is set directly. A view with a null tag is left
	 * unchanged.
	 */
	public void setBitmap(ImageView picView) {
		if (picView.getTag() != null) {
			String url = (String) picView.getTag();
			if (!photoMap.containsKey(url)) {
				new LoadSingleImageTask(url, picView)
					.execute(new LoadSingleImageCallbackInterface() {


					@Override
					public void onLoadImageDone(String bitmapUrl,
							SoftReference<Bitmap> bitmapCache) {
						if (bitmapCache != null) {
							// Only successful loads are cached, so a failed URL is tried again on
							// the next bind.
							photoMap.put(bitmapUrl, bitmapCache);
						}
					}

				});
			} else {
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					photoMap.remove(url);
					new LoadSingleImageTask(url, picView)
						.execute(new LoadSingleImageCallbackInterface() {


						@Override
						public void onLoadImageDone(String bitmapUrl,
								SoftReference<Bitmap> bitmapCache) {
							if (bitmapCache != null) {
								photoMap.put(bitmapUrl, bitmapCache);
							}
						}

					});
				} else if (url == picView.getTag()) {
					// 当View的tag发生变化时，不再执行改变ImageView的操作
					picView.setImageBitmap(photoMap.get(url).get());
				}
			}
		}
	}
}
