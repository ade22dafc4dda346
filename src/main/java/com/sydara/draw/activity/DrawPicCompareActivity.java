/*
 * Shows two pictures side by side so the user can vote for one of them or call it fair, with a
 * toggle between two categories that are sent as sex "0" or "1". initData reads the picture id,
 * bitmap and category from the intent, shows that bitmap on the left, and calls getPicData.
 * getPicData requests pictures through DrawAllPicTask; its callback stores picList and posts a
 * handler message after one second, and the handler loads one or both images. votePic posts the
 * two ids and the choice, then requests new pictures whatever the result. Loaded images are cached
 * in photoMap as soft references keyed by their path.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.DrawAllPicTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.DrawAllPicModel;
import com.sydara.util.ProgressDialogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrawPicCompareActivity extends Activity {
	private Button backBt;
	private Button fairBt;
	private Button leftBt;
	private Button rightBt;
	private ImageView leftIv;
	private ImageView rightIv;
	private Button selectHandsomeBt;
	private Button selectBeautyBt;

	private String picId;
	/**
	 * The id sent as id1 when voting. It is set from the intent id or by a pair response, and a
	 * single-picture response leaves it unchanged.
	 */
	private String leftPicId;
	private String rightPicId;
	private String count;
	/**
	 * Category sent with pair requests. It is overwritten by the intent value in initData and by
	 * the two category buttons.
	 */
	private String sex = "0";
	private Bitmap picBitmap;
	private Handler handler;
	private List<DrawAllPicModel> picList;

	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Keyed by the image path stored in the view tag. The soft values can be cleared by the
	 * collector, so setBitmap checks each cached entry before using it.
	 */
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
	private ProgressDialogUtil loadingDialog;

	public DrawPicCompareActivity() {
		loadingDialog = new ProgressDialogUtil(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_compare_pic);
		init();
		addListener();
	}

	private void init() {
		selectHandsomeBt = (Button) findViewById(R.id.pic_handsome);
		selectBeautyBt = (Button) findViewById(R.id.pic_beauty);
		leftIv = (ImageView) findViewById(R.id.left_iv);
		rightIv = (ImageView) findViewById(R.id.right_iv);
		leftBt = (Button) findViewById(R.id.draw_check_left);
		rightBt = (Button) findViewById(R.id.draw_check_right);
		fairBt = (Button) findViewById(R.id.fair_bt);
		backBt = (Button) findViewById(R.id.back);

		// 1: one picture for the right side, 2: a new pair, 3: no data
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message clears picId, so the next getPicData sends picid "0" together with
				// the category.
				picId = null;
				switch (msg.what) {
				case 1:
					// Case 1 replaces only the right picture. The left view and leftPicId keep
					// their earlier values, for example the picture passed in the intent.
					DrawAllPicModel picInfo = picList.get(0);
					String picPath = picInfo.getPicPath();
					Log.e("picPath", String.valueOf(picPath));
					rightPicId = picInfo.getPicId();
					if (picPath != null) {
						// The tag is set first because setBitmap reads the path from it. The old
						// image is cleared so it is not shown while the new one loads.
						rightIv.setTag(picPath);
						rightIv.setImageBitmap(null);
						setBitmap(rightIv);
					}
					break;
				case 2:
					DrawAllPicModel picLeft = picList.get(0);
					DrawAllPicModel picRight = picList.get(1);
					String picPathLeft = picLeft.getPicPath();
					String picPathRight = picRight.getPicPath();
					Log.e("picPathLeft", String.valueOf(picPathLeft));
					Log.e("picPathRight", String.valueOf(picPathRight));
					leftPicId = picLeft.getPicId();
					rightPicId = picRight.getPicId();
					if (picPathLeft != null) {
						leftIv.setTag(picPathLeft);
						leftIv.setImageBitmap(null);
						setBitmap(leftIv);
					}
					if (picPathRight != null) {
						rightIv.setTag(picPathRight);
						rightIv.setImageBitmap(null);
						setBitmap(rightIv);
					}
					break;
				case 3:
					// Only the images are reset; leftPicId and rightPicId keep their previous
					// values.
					leftIv.setImageResource(R.drawable.default_head_photo);
					rightIv.setImageResource(R.drawable.default_head_photo);
					break;
				default:
					break;
				}
			}

		};
		initData();
	}

	private void addListener() {
		selectHandsomeBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing picId makes the next request send picid "0" with the newly chosen
				// category.
				picId = null;
				sex = "0";
				selectHandsomeBt.setTextColor(Color.rgb(0, 0, 0));
				selectHandsomeBt.setBackgroundColor(Color.rgb(255, 255, 255));
				selectBeautyBt.setTextColor(Color.rgb(110, 110, 110));
				selectBeautyBt.setBackgroundColor(Color.rgb(210, 206, 205));
				leftBt.setText("帅");
				rightBt.setText("帅");
				getPicData();
			}
		});

		selectBeautyBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picId = null;
				sex = "1";
				selectBeautyBt.setTextColor(Color.rgb(0, 0, 0));
				selectBeautyBt.setBackgroundColor(Color.rgb(255, 255, 255));
				selectHandsomeBt.setTextColor(Color.rgb(110, 110, 110));
				selectHandsomeBt.setBackgroundColor(Color.rgb(210, 206, 205));
				leftBt.setText("美");
				rightBt.setText("美");
				getPicData();
			}
		});

		leftBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picId = null;
				// Choice codes sent as p are 1 for left, 2 for right and 3 for fair.
				votePic(1);
			}
		});

		rightBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picId = null;
				votePic(2);
			}
		});

		fairBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other vote buttons, this one leaves picId unchanged.
				votePic(3);
			}
		});

		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {
		Intent getIntent = getIntent();
		picId = getIntent.getStringExtra("picId");
		picBitmap = getIntent.getParcelableExtra("drawPic");
		sex = getIntent.getStringExtra("sex");
		// A missing category extra falls back to "0", which also selects the first button's
		// styling below.
		if (sex == null) {
			sex = "0";
		}
		if (sex.equals("0")) {
			leftBt.setText("帅");
			rightBt.setText("帅");
			selectHandsomeBt.setTextColor(Color.rgb(0, 0, 0));
			selectHandsomeBt.setBackgroundColor(Color.rgb(255, 255, 255));
			selectBeautyBt.setTextColor(Color.rgb(110, 110, 110));
			selectBeautyBt.setBackgroundColor(Color.rgb(210, 206, 205));
		} else {
			leftBt.setText("美");
			rightBt.setText("美");
			selectBeautyBt.setTextColor(Color.rgb(0, 0, 0));
			selectBeautyBt.setBackgroundColor(Color.rgb(255, 255, 255));
			selectHandsomeBt.setTextColor(Color.rgb(110, 110, 110));
			selectHandsomeBt.setBackgroundColor(Color.rgb(210, 206, 205));
		}
		if (picId != null) {
			// Using the intent's picture as the left id means a vote after a single-picture
			// response still sends two ids.
			leftPicId = picId;
		}
		if (picBitmap != null) {
			leftIv.setImageBitmap(picBitmap);
		}

		getPicData();
	}

	private void votePic(int choose) {
		loadingDialog.showDialog();
		values.clear();
		values.add(new BasicNameValuePair("id1", leftPicId));
		values.add(new BasicNameValuePair("id2", rightPicId));
		values.add(new BasicNameValuePair("p", String.valueOf(choose)));
		// A null response shows a timeout toast and "0" shows a failure toast. Any other response
		// counts as success, and getPicData runs in every case.
		new SendRequestTask("/mcenter/headpic_t-vote.qxa", values).execute(new ServerRespondInterface() {

			@Override
			public void onRequstRespond(String result) {
				loadingDialog.dissmissDialog();
				if (result == null) {
					Toast.makeText(getApplicationContext(), "响应超时！", Toast.LENGTH_SHORT).show();
				} else if (result.equals("0")) {
					Toast.makeText(getApplicationContext(), "投票失败！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "投票成功！", Toast.LENGTH_SHORT).show();
				}
				getPicData();
			}
		});
	}

	private void getPicData() {
		loadingDialog.showDialog();
		values.clear();
		// With no picId, the request sends picid "0" plus the category; otherwise it sends only
		// that id. For example, opening with picId "42" first sends picid=42. After the handler
		// message clears picId, later requests send picid=0 and the current sex.
		if (picId == null) {
			picId = "0";
			values.add(new BasicNameValuePair("picid", picId));
			values.add(new BasicNameValuePair("sex", sex));
			Log.e("sex", sex);
		} else
			values.add(new BasicNameValuePair("picid", picId));
		new DrawAllPicTask("/mcenter/headpic_t-compare.qxa", values).execute(new DrawAllPicsActivity.GetAllPicListCallback() {

			@Override
			public void onGetListDone(String count, List<DrawAllPicModel> dataList) {
				loadingDialog.dissmissDialog();
				// A null count or "0" posts message 3 and a no-data toast. A count of "1" posts
				// message 1, and any other count posts message 2, which reads picList entries 0
				// and 1. Each message is delayed by 1000 ms.
				if (count == null || count.equals("0")) {
					handler.sendEmptyMessageDelayed(3, 1000);
					Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					picList = dataList;
					Log.e("count", count);
					if (count.equals("1")) {
						handler.sendEmptyMessageDelayed(1, 1000);
					} else {
						handler.sendEmptyMessageDelayed(2, 1000);
					}
				}
			}
		});
	}

	/**
	 * Reads the image path from the view's tag and returns at once when there is none. An uncached
	 * path starts LoadSingleImageTask with the view, and its callback caches the returned soft
	 * reference under the path it reports. A cached entry whose bitmap has been reclaimed is
	 * removed and loaded again the same way. A live bitmap is set directly on the view.
	 */
	public void setBitmap(ImageView iv) {
		if (iv.getTag()!=null) {
			String url = (String) iv.getTag();
	
			if (!photoMap.containsKey(url)) {
				new LoadSingleImageTask(url, iv).execute(new LoadSingleImageCallbackInterface() {
	
					@Override
					public void onLoadImageDone(String bUrl, SoftReference<Bitmap> softBit) {
						if (softBit != null) {
							photoMap.put(bUrl, softBit);
						}
					}
				});
			} else {
				Bitmap bitmap = photoMap.get(url).get();
				if (bitmap == null) {
					// cached bitmap was reclaimed, load it again
					photoMap.remove(url);
					new LoadSingleImageTask(url, iv).execute(new LoadSingleImageCallbackInterface() {
	
						@Override
						public void onLoadImageDone(String bUrl, SoftReference<Bitmap> softBit) {
							if (softBit != null) {
								photoMap.put(bUrl, softBit);
							}
						}
					});
				} else if (url == (String) iv.getTag()) {
					iv.setImageBitmap(photoMap.get(url).get());
				}
			}
		}

	}

}
