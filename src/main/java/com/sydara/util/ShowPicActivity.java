/*
 * Activity that shows one picture whose URL comes from the "url" intent extra, with a progress bar
 * until loading ends; tapping the image closes it. setBitmap looks the URL up in a map of soft
 * references to bitmaps. When there is no entry, or the bitmap has been collected, it starts a
 * LoadSingleImageTask with the ImageView, and the callback hides the progress bar and stores any
 * returned reference. A live cached bitmap is set on the view directly.
 */
package com.sydara.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ShowPicActivity extends Activity implements OnTouchListener{
	private ImageView imgIv;
	
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
	private ProgressBar pb;
	
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_pic_dialog);
		imgIv = (ImageView)findViewById(R.id.img);
		pb = (ProgressBar)findViewById(R.id.pb);
		imgIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		url = getIntent().getStringExtra("url");
		Log.e("url", url);
		// The tag carries the URL into setBitmap, which reads it back from the view.
		imgIv.setTag(url);
		setBitmap(imgIv);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	public void setBitmap(final ImageView picView){
		if (picView.getTag()!=null) {
			String url = (String) picView.getTag();

			// photoMap is new for each activity instance and onCreate calls setBitmap once, so the
			// first display always takes this loading branch.
			if (!photoMap.containsKey(url)) {
				LoadSingleImageTask loadImageTask = new LoadSingleImageTask(url,
						picView);
				loadImageTask.execute(new LoadSingleImageCallbackInterface() {
					@Override
					public void onLoadImageDone(String bUrl,
							SoftReference<Bitmap> bitmapCache) {
						pb.setVisibility(View.GONE);
						if (bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}
				});

			} else {
				SoftReference<Bitmap> b = photoMap.get(url);
				// 判断是否被回收
				Bitmap bitmap = b.get();
				if (bitmap == null) {
					// The stale entry is dropped and the image reloaded; the callback puts the new
					// reference back into the map.
					photoMap.remove(url);
					LoadSingleImageTask loadImageTask = new LoadSingleImageTask(url,picView);
					loadImageTask.execute(new LoadSingleImageCallbackInterface() {
						@Override
						public void onLoadImageDone(String bUrl,
								SoftReference<Bitmap> bitmapCache) {
							pb.setVisibility(View.GONE);
							if (bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
							}
						}
					});
				} else {
					//隐藏进度条
					pb.setVisibility(View.GONE);
					// Reference comparison, not equals: url was read from this same tag, so it
					// holds unless the tag changed in between.
					if (url == (String)picView.getTag()) {
						picView.setImageBitmap(photoMap.get(url).get());
					}
				}

			}

		}
	}
}
