/*
 * Shows one drawn picture fetched from the server by id and lets the user compare it, send it by
 * MMS, share it to WeChat or open its comments. onCreate binds the views, then getPageData reads
 * picId and isMainRun from the launching intent and runs DrawPicDetailTask, whose callback stores
 * picInfo and calls initData to fill the labels and start the image loads. Loaded images are
 * cached in photoMap as soft references and kept in picBitmap (full image) and smallBitmap
 * (thumbnail), which the button handlers read. Returning from the comment screen fetches the data
 * again.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.DrawPicDetailTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.DrawPicInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrawPicDetailActivity extends Activity {
	private Button backBt, drawBt, compareStarBt, compareBt, sendSMSBt, shareBt, commentBt;
	private ImageView detailPicIv;
	private TextView picNameTv, createNameTv;
	
	/**
	 * picId comes from the intent; picName, info and smallPicPath stay null until initData runs
	 * after the detail request returns.
	 */
	private String picId, smallPicPath, picName, info;
	private DrawPicInfoModel picInfo;
	/**
	 * Both stay null until their loads finish; the MMS button checks picBitmap and the share path
	 * checks smallBitmap before using them.
	 */
	private Bitmap smallBitmap, picBitmap;
	private List<NameValuePair> values;
	// 使用缓存降低网络负载
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Shown when getPageData starts a request and dismissed in the task callback, whether or not
	 * data came back.
	 */
	private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(this);
	/**
	 * Read from the intent in getPageData; when false, leaving this screen by back key or back
	 * button starts DrawHomePage first.
	 */
	private boolean isMainRun = true; // 用于判断是否是从主页面跳转过来
	private PopupWindow shareWindow; // 分享到微信窗口
	private IWXAPI api;
	private String sex;

	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * checkIfCycle compares this with the installed client's getWXAppSupportAPI(); lower values
	 * disable timeline sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_pic_detail);
		// init must run first: the listeners are attached to the buttons it finds, and the share
		// button shows the shareWindow it builds.
		init();
		addListener();
	}

	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		drawBt = (Button) findViewById(R.id.draw_bt);

		compareStarBt = (Button) findViewById(R.id.compare_star);
		compareBt = (Button) findViewById(R.id.compare);
		sendSMSBt = (Button) findViewById(R.id.send_sms);
		shareBt = (Button) findViewById(R.id.draw_share);
		commentBt = (Button) findViewById(R.id.draw_comment);
		detailPicIv = (ImageView) findViewById(R.id.detail_pic);

		picNameTv = (TextView) findViewById(R.id.pic_name);
		createNameTv = (TextView) findViewById(R.id.create_name);
		// Starts an async request whose callback writes into the text and image views, so they
		// must be found before this call.
		getPageData();
		
		initShareWindow();
		// Creates api, which shareWXFriend and checkIfCycle both use.
		registToWX();
	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		        if(isMainRun == false) {
		        	Intent intent = new Intent(DrawPicDetailActivity.this,
		    				DrawHomePage.class);
		        	intent.putExtra("isMainRun", isMainRun);
		    		startActivity(intent);
		        }
		        finish();
		        return true;
		    }
		    
			return false;
		}
		
	private void registToWX() { 
	    api = WXAPIFactory.createWXAPI(DrawPicDetailActivity.this, APP_ID, false); 
	    api.registerApp(APP_ID);
	}
	
	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isMainRun == false) {
					Intent intent = new Intent(DrawPicDetailActivity.this,
							DrawHomePage.class);
					intent.putExtra("isMainRun", isMainRun);
					startActivity(intent);
				}
				
				finish();
			}
		});

		drawBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrawPicDetailActivity.this,
						DrawSelectMateActivity.class);
				startActivity(intent);
			}
		});

		compareStarBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrawPicDetailActivity.this,
						DrawCompareStarActivity.class);
				// Passes whatever picBitmap holds at click time, which is null if the full image
				// has not loaded yet.
				intent.putExtra("drawPic", picBitmap);
				intent.putExtra("picName", picName);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});

		compareBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrawPicDetailActivity.this,
						DrawPicCompareActivity.class);
				intent.putExtra("picId", picId);
				intent.putExtra("drawPic", picBitmap);
				intent.putExtra("sex", sex);
				startActivity(intent);
			}
		});

		sendSMSBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (picBitmap == null) {
					return;
				}
				// storePhoto assigns imageFile, which sendSMS reads, so it must run first.
				storePhoto();
				sendSMS();
			}
		});

		shareBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
						0, 0);

			}
		});

		commentBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrawPicDetailActivity.this,
						DrawPicCommentActivity.class);
				intent.putExtra("picId", picId);
				Log.e("picId", picId);
				// Request code 0 is what onActivityResult checks to reload the details, such as
				// the comment count shown on commentBt.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return from the comment screen triggers a reload.
		if(requestCode == 0) {
			getPageData();
		}
	}

	/**
	 * Reads the extras again on every call from the same launching intent, so a reload fetches the
	 * same picId. The id is sent as the "picid" parameter, and the views change only when the
	 * callback gets a non-null model.
	 */
	private void getPageData() {
		Intent intent = this.getIntent();
		picId = intent.getStringExtra("picId");
		isMainRun = intent.getBooleanExtra("isMainRun", true);
		Log.e("picId", picId);
		loadingDialog.showDialog();
		values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("picid", picId));
		new DrawPicDetailTask("/mcenter/headpic_t-viewinfo.qxa", values)
				.execute(new GetDrawPicDetailCallback() {

					@Override
					public void onGetDrawPicDone(DrawPicInfoModel picInfo) {
						loadingDialog.dissmissDialog();
						if (picInfo != null) {
							DrawPicDetailActivity.this.picInfo = picInfo;
							initData();
						}
					}
				});
	}

	public interface GetDrawPicDetailCallback {
		void onGetDrawPicDone(DrawPicInfoModel picInfo);
	}

	private void initData() {
		picName = picInfo.getPicName();
		String grade = picInfo.getGrade();
		// The draw_pic_name format string receives picName and grade in that order.
		String pName = String.format(getApplicationContext().getString(
				R.string.draw_pic_name), picName, grade);
		String creator = picInfo.getCreatorName();
		String comments = picInfo.getComments();
		String picPath = picInfo.getPicPath();
		smallPicPath = picInfo.getSmallPicPath();
		sex = picInfo.getSex();
		info = picInfo.getStarInfo();
		
		// 设置图片
		if (picPath != null) {
			// The tag holds the image path; setBitmap uses it as the photoMap key.
			detailPicIv.setTag(picPath);
			setBitmap(detailPicIv);
		}
		
		if(smallPicPath != null)
			getBitmap(smallPicPath);
		
		picNameTv.setText(pName);
		createNameTv.setText(creator);
		commentBt.setText(comments);
	}

	private File imageFile;

	/**
	 * 发送彩信
	 */
	private void sendSMS() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName("com.android.mms",
				"com.android.mms.ui.ComposeMessageActivity");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + imageFile.getPath()));
		intent.setType("image/jpeg");
		startActivity(intent);
	}
	
	/**
	 * 图片分享到微信
	 */
	private void initShareWindow() { 
		// The popup is built once here and shown at the bottom of the decor view by shareBt; each
		// of its buttons dismisses it after acting.
		View view = getLayoutInflater().inflate(R.layout.draw_share_info, null, false);
		// set button
		Button shareFriendBt = (Button) view.findViewById(R.id.share_wx_friend);
		Button shareCycleBt = (Button) view.findViewById(R.id.share_wx_cycle);
		Button shareCancelBt = (Button) view.findViewById(R.id.share_cancel);
		
		shareFriendBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWXFriend(false);
				shareWindow.dismiss();
			}
		});
		
		shareCycleBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Timeline sharing needs a client that meets TIMELINE_SUPPORTED_VERSION; otherwise
				// a toast is shown and the popup still closes.
				if(checkIfCycle()) {
					shareWXFriend(true);
				} else {
					Toast.makeText(getApplicationContext(), "你的微信版本不支持朋友圈", 
							Toast.LENGTH_LONG).show();
				}
				shareWindow.dismiss();
			}
		});
		
		shareCancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
			}
		});
		shareWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		shareWindow.setAnimationStyle(R.style.AnimationFadeUpDown);
	}
	
	/**
	 * Sends a webpage message whose URL carries picId, with title and description from string
	 * resources and smallBitmap's bytes as the thumbnail; isCycle picks the timeline scene over
	 * the chat session scene. Without a thumbnail it only shows a toast.
	 */
	private void shareWXFriend(boolean isCycle) {
		if(smallBitmap != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.share-site.example/eapp/headpic/oper_t-share.qx?picid=" + picId;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getString(R.string.share_wx_title);
			msg.description = getString(R.string.share_wx_description);
			// A recycled thumbnail is replaced by the bitmap held in photoMap under smallPicPath.
			if(smallBitmap.isRecycled() == true) {
				smallBitmap = photoMap.get(smallPicPath).get();
			}

			// Bitmap.createBitmap(src) makes the thumbnail from smallBitmap before it is turned
			// into bytes.
			Bitmap thumb = Bitmap.createBitmap(smallBitmap);
			msg.thumbData = Util.bmpToByteArray(thumb, false);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The type prefix plus the current time in milliseconds, e.g. "webpage" and 123 give
			// "webpage123"; a null type yields only the number.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isCycle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			Log.e("scene", String.valueOf(req.scene));
			Log.e("sendReq", "sendReq");
		} else {
			Toast.makeText(getApplicationContext(), "缩略图为空", 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private String buildTransaction(final String type) {  
	   return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
	/**
	 * 获取缩略图
	 */
	private void getBitmap(String smallPicPath) {
			// A non-null result is cached under its path and becomes smallBitmap; a null result
			// clears smallBitmap, so a later share shows the empty-thumbnail toast.
			new LoadSingleImageTask(smallPicPath)
				.execute(new LoadSingleImageCallbackInterface() {
	
				@Override
				public void onLoadImageDone(String path,
						SoftReference<Bitmap> soft) {
					if (soft != null) {
						smallBitmap = soft.get();
						photoMap.put(path, soft);
					} else {
						smallBitmap = null;
					}
				}
			});
		
	}

	/**
	 * Three cases by the view's tag: a path not in photoMap is loaded; a cached entry whose bitmap
	 * was cleared is removed and loaded again; a live cached bitmap is set on the view directly.
	 * In both load cases the view is passed to the task, and the callback only caches the result
	 * and updates picBitmap.
	 */
	public void setBitmap(ImageView iv) {
		if (iv.getTag() == null)
			return;
		final String tag = (String) iv.getTag();
		if (!photoMap.containsKey(tag)) {
			new LoadSingleImageTask(tag, iv)
					.execute(new LoadSingleImageCallbackInterface() {

						@Override
						public void onLoadImageDone(String path,
								SoftReference<Bitmap> soft) {
							if (soft != null) {
								Bitmap b = soft.get();
								photoMap.put(path, soft);
								picBitmap = b;
							}
						}
					});
		} else {
			Bitmap b = photoMap.get(tag).get();
			if (b == null) {
				photoMap.remove(tag);
				new LoadSingleImageTask(tag, iv)
						.execute(new LoadSingleImageCallbackInterface() {

							@Override
							public void onLoadImageDone(String path,
									SoftReference<Bitmap> soft) {
								if (soft != null) {
									Bitmap b = soft.get();
									photoMap.put(path, soft);
									picBitmap = b;
								}
							}
						});
			} else {
				// Compares the tag by reference, so the cached bitmap is applied only if the view
				// still holds the same tag object.
				if (tag == (String) iv.getTag()) {
					iv.setImageBitmap(photoMap.get(tag).get());
					picBitmap = photoMap.get(tag).get();
				}
			}

		}
	}
	
	private boolean checkIfCycle() {
		// Returns true when the installed client's API level is at least
		// TIMELINE_SUPPORTED_VERSION.
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION)
			return true;
		else
			return false;
	}
	
	/**
	 * 缓存图片到本地
	 */
	protected void storePhoto() {
		// With external storage mounted the JPEG goes to a fixed folder there; otherwise it goes
		// to app-private storage. Either branch sets imageFile for sendSMS.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			// 将bitmap转成byte[]
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 将Bitmap压缩成JPEG编码，质量为100%存储
			picBitmap.compress(CompressFormat.JPEG, 100, baos);
			// The bitmap is encoded at full JPEG quality into memory first, and these bytes are
			// what get written to the file.
			byte[] bytes = baos.toByteArray();
			// 创建保存目录
			String photoPath = Environment.getExternalStorageDirectory() + "/temple";
			File folder = new File(photoPath);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// 创建要保存的图片
			imageFile = new File(photoPath, "drawPic.jpg");
			// 删除以前的
			imageFile.delete();
			// The old file was just deleted, so this normally holds; if the delete failed, nothing
			// is written and imageFile names the old file.
			if (imageFile.exists() == false) {
				try {
					// 创建图片
					imageFile.createNewFile();
					fos = new FileOutputStream(imageFile);
					bos = new BufferedOutputStream(fos);
					bos.write(bytes);
					imageFile.getPath();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (baos != null) {
						try {
							baos.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			// 没有外部存储时保存到应用私有目录
			try {
				// MODE_PRIVATE replaces any earlier drawPic.jpg, and getFileStreamPath returns the
				// path of that same file for the MMS intent.
				FileOutputStream outputStream = getApplicationContext().openFileOutput("drawPic.jpg", MODE_PRIVATE);
				picBitmap.compress(CompressFormat.JPEG, 100, outputStream);
				imageFile = getApplicationContext().getFileStreamPath("drawPic.jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
