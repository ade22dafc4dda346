/*
 * Binds BirthInfoModel rows into a birthday list, each with a notice, the contact's photo and a
 * button to message them. getView fills the birth_info string resource with the contact name, day
 * and formatted date, coloring the start of the text. It derives a photo URL from the model's pic
 * and contact id and stores it in the icon's tag for setBitmap, which caches bitmaps in photoMap.
 * The button opens SendMessageActivity for a private message to that contact, launched through the
 * activity's parent.
 */
package com.sydara.messages.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.model.BirthInfoModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgBirthInfoAdapter extends BaseAdapter {
	private Activity activity;
    /**
     * Application context used for inflating and resources; activity is kept separately for
     * launching intents.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<BirthInfoModel> birthInfoList;
    /**
     * Decoded photos keyed by URL; soft references can be cleared by the VM, which setBitmap
     * handles by reloading.
     */
    private Map<String, SoftReference<Bitmap>> photoMap = 
    		new HashMap<String, SoftReference<Bitmap>>();

    public MsgBirthInfoAdapter(Activity activity, 
    		List<BirthInfoModel> list) {
    	this.activity = activity;
    	this.context = activity.getApplicationContext();
		this.birthInfoList = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return birthInfoList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if(view == null) {
			view = inflater.inflate(R.layout.messages_birth_info_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		BirthInfoModel model = birthInfoList.get(position);
		String birthDay = model.getBirthday();
		final String birthName = model.getContactName();
		final String birthId = model.getContactId();
		String pic = model.getPic();
		String day = model.getDay();
		ImageView icon = holder.getIcon();
		TextView content = holder.getContent();
		Button sendBt = holder.getSendBt();
		sendBt.setFocusable(false);
		sendBt.setFocusableInTouchMode(false);
		String date = "";
		// Only an eight-character birthday is formatted, with month from characters 4–5 and day
		// from 6–7, e.g. "19900315" gives "03月15日"; any other value leaves date empty.
		if(birthDay != null && birthDay.length() == 8) {
			String month = birthDay.substring(4, 6);
			String dayOfMonth = birthDay.substring(6);
			date += month + "月" + dayOfMonth + "日";
		}
		
		// The format arguments are the name, the day field and the formatted date, in that order.
		String contentStr = String.format(context.getString(R.string.birth_info), 
				birthName, day, date);
		SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
        // Colors the first birthName.length() + 1 characters, e.g. indices 0–3 for a
        // three-character name, which covers the name when the formatted text begins with it.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue)), 
        		0, birthName.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setText(style);
		
		String photoUrl = null;
		// A photo is derived only when pic is set and not "0" and the contact id has at least six
		// characters.
		if(pic != null && birthId != null && !pic.equals("0") && 
				birthId.length() >= 6) {
			// A pic longer than eight characters is treated as a path whose last segment becomes
			// 50, e.g. "a/b/c.jpg" gives "a/b/50"; shorter values are joined with the contact id.
			if(pic.length() > 8) {
				photoUrl = pic.substring(0, pic.lastIndexOf("/") + 1);
				photoUrl = photoUrl + "50";
			}
			else {
				photoUrl = "http://res.photos.example/uploadfiles/face/" + pic 
						+ "/" + birthId + ".jpg";
			}
			icon.setTag(photoUrl);
		} else {
			// A recycled icon drops the previous contact's tag and shows the default photo.
			icon.setTag(null);
			icon.setImageResource(R.drawable.default_head_photo);
		}
		
		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SendMessageActivity.class);
                intent.putExtra("toId", birthId); 
                intent.putExtra("toName", birthName);
                intent.putExtra("isPrivate", true);
        		// Started from the parent activity rather than the adapter's own activity.
        		activity.getParent().startActivity(intent);
			}
			
		});
		
		// Runs for every row; with a null tag it does nothing and the default photo stays.
		setBitmap(icon);
		return view;
	}
	
	/**
	 * Looks up each child view on first request and keeps it for later binds of the same row.
	 */
	public class ViewHolder {
		private View baseView;
		private ImageView icon;
		private TextView content;
		private Button sendBt;
		
		public ViewHolder(View view) {
			this.baseView = view;
		}
		
		public ImageView getIcon() {
			if(icon == null)
				icon = (ImageView) baseView.findViewById(R.id.head_icon);
			return icon;
		}
		
		public TextView getContent() {
			if(content == null)
				content = (TextView) baseView.findViewById(R.id.birth_info);
			return content;
		}
		
		public Button getSendBt() {
			if(sendBt == null)
				sendBt = (Button) baseView.findViewById(R.id.msg_bt);
			return sendBt;
		}
	}
	
	/**
	 * An uncached URL starts LoadSingleImageTask; a cached entry whose bitmap was reclaimed is
	 * removed and reloaded; a live cached bitmap is set directly.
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
							// Only successful loads are cached, so a failed URL is retried on the
							// next bind.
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
