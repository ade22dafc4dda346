/*
 * Compares a user's drawing with a series of stars, showing one star at a time with its
 * similarity, matching part, name and photo. The intent supplies the drawing bitmap, its name and
 * an info string holding one entry per star. The "next" button advances an index and, after a
 * one-second delay under a loading dialog, shows the next entry, wrapping to the first. Star
 * photos load through LoadSingleImageTask and are cached per URL as soft references so repeat
 * visits reuse them.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.util.ProgressDialogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DrawCompareStarActivity
 * @Description: 比对明星
 */
public class DrawCompareStarActivity extends Activity {

	private Bitmap drawPic;
	private String picName;
	private String starInfo;
	/**
	 * Entries split from starInfo on "#"; each entry is comma-separated as picture number,
	 * similarity, similar part and star name.
	 */
	private String[] starArray;
	private List<String> infoList;
	/**
	 * Index into infoList; incremented by the next button and wrapped to 0 in refreshUI.
	 */
	private int currentStar = 0;
	private ImageView drawPicIv;
	private ImageView starPicIv;
	private TextView similarNoTv;
	private TextView similarPartTv;
	private TextView picNameTv;
	private TextView starNameTv;
	private Button nextBt;
	private Button backBt;
	/**
	 * Star photo cache keyed by URL; soft references may be cleared by the garbage collector under
	 * memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler();
	private Runnable refreshUI;
	private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_compare_star);

		init();
		addListener();

	}

	/**
	 * 初始化界面
	 */
	private void init() {
		drawPicIv = (ImageView) findViewById(R.id.draw_pic);
		starPicIv = (ImageView) findViewById(R.id.star_pic);
		similarNoTv = (TextView) findViewById(R.id.similar_no);
		similarPartTv = (TextView) findViewById(R.id.similar_part);
		picNameTv = (TextView) findViewById(R.id.pic_name);
		starNameTv = (TextView) findViewById(R.id.star_name);
		nextBt = (Button) findViewById(R.id.next);
		backBt = (Button) findViewById(R.id.back);

		Intent getIntent = getIntent();
		drawPic = getIntent.getParcelableExtra("drawPic");
		picName = getIntent.getStringExtra("picName");
		starInfo = getIntent.getStringExtra("info");
		Log.e("info", starInfo);
		if (drawPic != null) {
			drawPicIv.setImageBitmap(drawPic);
		}

		picNameTv.setText(picName);

		// Example: "12,873,eyes,A#15,640,nose,B" gives two entries.
		starArray = starInfo.split("#");

		infoList = new ArrayList<String>();
		for (int i = 0; i < starArray.length; i++) {
			infoList.add(starArray[i]);
		}

		refreshUI = new Runnable() {

			@Override
			public void run() {

				// Wraps past the end: with 3 entries, currentStar 3 becomes 0 and the first star
				// is shown again.
				if (currentStar >= infoList.size()) {
					currentStar = 0;
				}
				setStarInfo(currentStar);
				loadingDialog.dissmissDialog();

			}
		};

		if (infoList.size() > 0) {
			setStarInfo(currentStar);
		}

	}

	/**
	 * 添加监听器
	 */
	private void addListener() {

		nextBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadingDialog.showDialog();
				currentStar++;

				// The dialog stays up for one second and is dismissed by refreshUI once the star
				// info is set.
				handler.postDelayed(refreshUI, 1000);

			}
		});

		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DrawCompareStarActivity.this.finish();

			}
		});
	}

	private void setStarInfo(int starNo) {

		String info = infoList.get(starNo);
		String[] tempArray = info.split(",");

		String picNo = tempArray[0];
		Log.e("picNo", picNo);
		// Similarity is divided by 10 with integer division before "%" is appended: "873" becomes
		// "87%".
		String simNo = new StringBuilder(String.valueOf(Integer
				.parseInt(tempArray[1]) / 10)).append("%").toString();
		Log.e("simNo", simNo);

		similarNoTv.setText(simNo);

		String simPart = tempArray[2];
		Log.e("simPart", simPart);
		similarPartTv.setText(simPart);

		String starName = tempArray[3];
		Log.e("starName", starName);
		starNameTv.setText(starName);

		String picAddr = "http://res.pictures.example/images/headpicbg/star/" + picNo
				+ ".jpg";

		// The tag carries the URL that setBitmap reads and that the cached-image branch checks
		// before setting the bitmap.
		starPicIv.setTag(picAddr);
		setBitmap(starPicIv);

	}

	public void setBitmap(ImageView picView) {

		// 开启一线程设置图片
		if (picView.getTag() != null) {

			final String url = (String) picView.getTag();

			// Not cached yet: the task is given the view and the URL, and its callback stores the
			// soft reference only if one came back.
			if (!photoMap.containsKey(url)) {

				LoadSingleImageTask imageTask = new LoadSingleImageTask(url,
						picView);
				LoadSingleImageCallbackInterface callback = new LoadSingleImageCallbackInterface() {

					@Override
					public void onLoadImageDone(String bUrl,
							SoftReference<Bitmap> bitmapCache) {

						if (bitmapCache != null) {
							photoMap.put(bUrl, bitmapCache);
						}
					}

				};
				imageTask.execute(new LoadSingleImageCallbackInterface[] { callback });

			} else {

				// Cached but already collected: the stale entry is removed and the image is loaded
				// again the same way.
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					photoMap.remove(url);
					LoadSingleImageTask imageTask = new LoadSingleImageTask(
							url, picView);
					LoadSingleImageCallbackInterface callback = new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(String bUrl,
								SoftReference<Bitmap> bitmapCache) {
							if (bitmapCache != null) {
								photoMap.put(bUrl, bitmapCache);
							}

						}

					};
					imageTask.execute(new LoadSingleImageCallbackInterface[] { callback });

				} else {

					// Sets the cached bitmap only if the view's tag still refers to this URL.
					if (url == (String) picView.getTag()) {
						picView.setImageBitmap(photoMap.get(url).get());
					}
				}
			}

		}
	}

}
