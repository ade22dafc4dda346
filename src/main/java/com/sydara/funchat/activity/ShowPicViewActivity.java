/*
 * Shows a single picture whose address comes in the url extra. A spinner stays up while
 * LoadSingleImageTask fetches it, and then the image view takes its place. The back button
 * finishes the activity, and touches on the image go to MulitPointTouchListener.
 */
package com.sydara.funchat.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.util.MulitPointTouchListener;

import java.lang.ref.SoftReference;

public class ShowPicViewActivity extends Activity {

	private ImageView picView;
	private Button backBt;
	private ProgressBar pb;
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_view);
		init();
		addListener();
	}
	
	private void init(){
		backBt = (Button) findViewById(R.id.back);
		pb = (ProgressBar) findViewById(R.id.pb);
		picView = (ImageView) findViewById(R.id.show_pic);
		String url = getIntent().getStringExtra("url");
		new LoadSingleImageTask(url).execute(new LoadSingleImageCallbackInterface(){

			public void onLoadImageDone(String url,
					SoftReference<Bitmap> bitmapCache) {
				// A null reference means no image arrived; a short toast then says the picture
				// cannot be fetched for now.
				if (bitmapCache != null) {
					bitmap = bitmapCache.get();
					picView.setImageBitmap(bitmap);
				} else {
					Toast.makeText(getApplicationContext(), "暂时无法获取图片", Toast.LENGTH_SHORT).show();
				}
				// This runs in both branches, so after a failure the spinner still goes away and
				// an empty image view is shown.
				pb.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
			}
			});
	}
	
	private void addListener(){
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		picView.setOnTouchListener(new MulitPointTouchListener());
	}
}
