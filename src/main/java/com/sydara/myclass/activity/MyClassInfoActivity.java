/*
 * Shows one class's details from the server and lets a user with a high enough mode type replace
 * the class logo. init reads userId and classId from the launching intent and starts
 * GetClassInfoTask. Its callback fills the labels with highlighted values, shows or hides the logo
 * controls, and loads the logo through setBitmap, which caches bitmaps by URL in soft references.
 * The logo button opens a dialog that starts the camera or a cropping image picker.
 * onActivityResult sends a camera bitmap on to a crop screen, writes the final bitmap to imageFile
 * through storePhoto, and uploads it as a multipart request with UploadClassLogoTask.
 */
package com.sydara.myclass.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetClassInfoTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.asynctask.UploadClassLogoTask;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.model.GetClassInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class MyClassInfoActivity extends Activity {

	/**
	 * Labels filled by the class info callback; each shows a string resource prefix followed by
	 * the server value, with the value coloured.
	 */
	private TextView classNameTv, createTimeTv, menberNo, manager, content,
			setInfoTv;
	private ImageView photo;

	private Button setLogoBt;

	/**
	 * Both come from the launching intent; classId is then overwritten with the server's value,
	 * and the upload sends that value.
	 */
	private String userId, classId;

	private Button cancelPhotoBt, takePhotoBt, selectPhotoBt;

	private Bitmap bitmap;// 选择的图片
	private Dialog setPhotoDialog;
	private View setPhotoLayout;

	private LayoutInflater inflater;
	
	/**
	 * Shown before the info request and before each upload, and dismissed at the start of the
	 * matching callback.
	 */
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);

	/**
	 * Request codes matched in onActivityResult; the crop step reuses PHOTO_PICKED_WITH_DATA so a
	 * cropped camera image takes the same store-and-upload path as a picked one.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	/**
	 * File that storePhoto writes and the upload sends; null means no image is ready to send.
	 */
	private File imageFile;

	/**
	 * Parameters for the info request, added once in init.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * A new entity is created before each upload, so parts from an earlier upload are not sent
	 * again.
	 */
	private MultipartEntity mpEntity = new MultipartEntity();

	// 用来缓存图片
	private Map<String, SoftReference<Bitmap>> photoMap = new HashMap<String, SoftReference<Bitmap>>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.class_information_page);

		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent; paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		
		// Dismissed at the top of the info callback, even when the returned model is null.
		dialog.showDialog();
		
		Intent getIntent = getIntent();
		userId = getIntent.getStringExtra("userId");
		classId = getIntent.getStringExtra("classId");

		photo = (ImageView) findViewById(R.id.head_icon);
		setLogoBt = (Button) findViewById(R.id.set_logo);
		classNameTv = (TextView) findViewById(R.id.class_name);
		createTimeTv = (TextView) findViewById(R.id.create_time);
		menberNo = (TextView) findViewById(R.id.class_no);
		manager = (TextView) findViewById(R.id.class_manager);
		content = (TextView) findViewById(R.id.class_content);
		setInfoTv = (TextView) findViewById(R.id.set_info);

		inflater = LayoutInflater.from(getApplicationContext());
		
		// 初始化修改头像对话框中的控件
		initSetPhotoDialog();

		setLogoBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setPhotoDialog already exists here because initSetPhotoDialog runs earlier in
				// init.
				setPhotoDialog.show();
			}
		});

		// userid and cid are the parameter names the info request sends.
		values.add(new BasicNameValuePair("userid", userId));
		values.add(new BasicNameValuePair("cid", classId));
		new GetClassInfoTask("/mcenter/cls_t-hd.qxa", values)
				.execute(new GetClassInfoCallback() {
					
					@Override
					public void onGetInfoDone(GetClassInfoModel classInfo) {
						
						// Dismissed first so the progress dialog closes even when classInfo is
						// null and nothing below runs.
						dialog.dissmissDialog();
						
						if(classInfo!=null){
							
							String temp = null;
							SpannableStringBuilder style;
							
							// The span runs from offset 5 to 5 plus the value's length. For a
							// title of 4 characters, characters 5 to 8 of the formatted text are
							// coloured (end 9 is exclusive).
							if (classInfo.getClassTitle() != null&& classInfo.getClassTitle().length() != 0) {
								temp = String.format(getApplicationContext().getResources().getString(R.string.class_info),
										classInfo.getClassTitle());
								style = new SpannableStringBuilder(temp);
								style.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.text_blue)), 5,
										classInfo.getClassTitle().length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
								classNameTv.setText(style);
							}
	
							else {
								temp = String.format(getApplicationContext().getResources().getString(R.string.class_info),
										classInfo.getClassTitle());
								// With a null or empty title, only the first five characters of
								// the formatted text are kept, which is the label without the
								// value.
								classNameTv.setText(temp.substring(0,5));
							}
	
							if (classInfo.getCreateTime() != null
									&& classInfo.getCreateTime().length() != 0) {
								temp = String
										.format(getApplicationContext()
												.getResources()
												.getString(
														R.string.create_time),
												classInfo.getCreateTime());
								style = new SpannableStringBuilder(temp);
								style.setSpan(new ForegroundColorSpan(
										getApplicationContext().getResources().getColor(
												R.color.text_blue)), 5, classInfo
										.getCreateTime().length() + 5,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
								createTimeTv.setText(style);
							}
	
							else {
								temp = String
										.format(getApplicationContext()
												.getResources()
												.getString(
														R.string.create_time),
												classInfo.getCreateTime());
								createTimeTv.setText(temp.substring(0,5));
							}
	
							if (classInfo.getCount() != null
									&& classInfo.getCount().length() != 0) {
								temp = String.format(getApplicationContext()
										.getResources().getString(
												R.string.class_no), classInfo.getCount());
								style = new SpannableStringBuilder(temp);
								style.setSpan(new ForegroundColorSpan(
										getApplicationContext().getResources().getColor(
												R.color.text_blue)), 5, classInfo
										.getCount().length() + 5,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
								menberNo.setText(style);
							}
	
							else {
								temp = String.format(getApplicationContext()
										.getResources().getString(
												R.string.class_no), classInfo.getCount());
								menberNo.setText(temp.substring(0,5));
							}
	
							if (classInfo.getContactName() != null
									&& classInfo.getContactName().length() != 0) {
								temp = String
										.format(getApplicationContext()
												.getResources()
												.getString(
														R.string.class_manager),
												classInfo.getContactName());
								style = new SpannableStringBuilder(temp);
								// The manager label uses offset 6 in both branches, so its prefix
								// is taken as one character longer than the others.
								style.setSpan(new ForegroundColorSpan(
										getApplicationContext().getResources().getColor(
												R.color.text_blue)), 6, classInfo
										.getContactName().length() + 6,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
								manager.setText(style);
							}
	
							else {
								temp = String
										.format(getApplicationContext()
												.getResources()
												.getString(
														R.string.class_manager),
												classInfo.getContactName());
								manager.setText(temp.substring(0,6));
							}
	
							if (classInfo.getContent() != null
									&& classInfo.getContent().length() != 0) {
								temp = String.format(getApplicationContext()
										.getResources().getString(
												R.string.class_content), classInfo.getContent());
								style = new SpannableStringBuilder(temp);
								style.setSpan(new ForegroundColorSpan(
										getApplicationContext().getResources().getColor(
												R.color.text_blue)), 5, classInfo
										.getContent().length() + 5,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
								content.setText(style);
							}
	
							else {
								temp = String.format(getApplicationContext()
										.getResources().getString(
												R.string.class_content), classInfo.getContent());
								content.setText(temp.substring(0,5));
							}
	
							if (classInfo.getModeType() != null) {
								// A mode type above 1 shows the logo button and setInfoTv. A value
								// of 1 or less hides them. A null mode type leaves them as the
								// layout set them.
								Integer userType = Integer.parseInt(classInfo.getModeType());
								if (userType > 1) {
									setLogoBt.setClickable(true);
									setLogoBt.setVisibility(View.VISIBLE);
									setInfoTv.setVisibility(View.VISIBLE);
								} else {
									setLogoBt.setVisibility(View.GONE);
									setInfoTv.setVisibility(View.GONE);
									setLogoBt.setClickable(false);
								}
							}
							
							String logo = classInfo.getLogo();
							// Replacing classId here makes both the logo URL and any later upload
							// use the id the server returned.
							classId = classInfo.getClassId();
							
							// A logo value of "0" means no logo, so no image is requested; the URL
							// needs both parts.
							if(logo != null && classId != null && !logo.equals("0")){
								
								// For example, logo "12" and classId "34" give a path ending in
								// class/12/c_34.jpg.
								String url = "http://res.school-site.example/uploadfiles/class/"+logo+"/"+"c_"+classId+".jpg";
								// setBitmap reads the URL back from the tag and uses it as the
								// cache key.
								photo.setTag(url);
								//学校班徽加载
								setBitmap(photo);
								
							}
							
						}
					}
				});

	}
	
	// 初始化修改头像对话框中的控件
	private void initSetPhotoDialog() {
		// Inflated with no parent; addContentView at the end of this method sets its layout
		// parameters.
		setPhotoLayout = inflater.inflate(R.layout.set_photo, null);
		takePhotoBt = (Button) setPhotoLayout.findViewById(R.id.take_photo);
		selectPhotoBt = (Button) setPhotoLayout.findViewById(R.id.select_photo);
		cancelPhotoBt = (Button) setPhotoLayout.findViewById(R.id.cancel);

		// 拍照
		takePhotoBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				
				// Without an output URI, the camera returns a small bitmap in the "data" extra,
				// which onActivityResult reads.
				startActivityForResult(intent, CAMERA_WITH_DATA);
				setPhotoDialog.dismiss();
			}
		});

		// 选择图片
		selectPhotoBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getImageClipIntent();
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				setPhotoDialog.dismiss();
			}
		});

		// 取消
		cancelPhotoBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPhotoDialog.dismiss();
			}
		});

		// The dialog is built on the activity returned by getParent, the one that hosts this
		// activity when it is embedded.
		setPhotoDialog = new Dialog(MyClassInfoActivity.this.getParent());
		setPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setPhotoDialog.addContentView(setPhotoLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	}
	
	/**
	 * 获取可以进行图片剪切的intent
	 * 
	 * @return
	 */
	public static Intent getImageClipIntent()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");

		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		// With return-data set, the picker puts the cropped bitmap in the "data" extra rather than
		// returning only a URI.
		intent.putExtra("return-data", true);
		return intent;
	}
	
	/**
	 * 剪切图片
	 * 
	 * @param bitmap
	 *            用于剪切的bitmap对象
	 */
	protected void doCropPhoto(Bitmap bitmap)
	{

		Intent intent = getCropImageIntent(bitmap);
		// Reusing PHOTO_PICKED_WITH_DATA sends the cropped bitmap through the store-and-upload
		// branch of onActivityResult.
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}
	
	/**
	 * 获取可以进行图片剪切的intent
	 * 
	 * @return
	 */
	public static Intent getCropImageIntent(Bitmap mBitmap)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", mBitmap);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Camera crops come back at 50 by 50, smaller than the 80 by 80 gallery crop.
		intent.putExtra("outputX", 50);
		intent.putExtra("outputY", 50);
		intent.putExtra("return-data", true);
		return intent;
	}

	// 检测SD卡并保存图片
	protected void storePhoto() {

		// When external storage is mounted, the PNG goes to a fixed folder on it. Otherwise it
		// goes to the app's private files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			ByteArrayOutputStream by = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, by);
			byte[] bytes = by.toByteArray();
			String sdCardDir = Environment.getExternalStorageDirectory()
					+ "/temple";
			File file = new File(sdCardDir);

			if (!file.exists()) {

				file.mkdir();
			}

			imageFile = new File(sdCardDir, "temp.png");
			// Deleting first lets createNewFile make a fresh file, so each call replaces the same
			// temp.png.
			imageFile.delete();
			
			if (!imageFile.exists()) {

				try {

					imageFile.createNewFile();

					fos = new FileOutputStream(imageFile);
					bos = new BufferedOutputStream(fos);

					bos.write(bytes);

					imageFile.getPath();

				} catch (IOException e) {

					e.printStackTrace();
					// Setting imageFile to null on a write failure makes onActivityResult show the
					// "choose an image" toast instead of uploading.
					imageFile = null;

				} finally {

					if (by != null) {

						try {
							by.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Closing bos flushes its buffered bytes into the file before the upload reads
					// it.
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

			try {
				// openFileOutput and getFileStreamPath refer to the same private file, so
				// imageFile points at what was just written.
				FileOutputStream fos = getApplicationContext().openFileOutput(
						"temp.png", MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				imageFile = getApplicationContext().getFileStreamPath("temp.png");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Cancelled or failed results skip all of this and reach only the final super call.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case CAMERA_WITH_DATA:

				bitmap = (Bitmap) data.getParcelableExtra("data");
				if(bitmap!=null) {
					// 照相后获取到bitmap对象调用doCropPhoto剪切图片
					doCropPhoto(bitmap);
				}

				// Returning here skips the upload. The upload runs once the crop screen returns
				// under PHOTO_PICKED_WITH_DATA.
				super.onActivityResult(requestCode, resultCode, data);
				return;

			case PHOTO_PICKED_WITH_DATA:

				// 选择图片后获取到bitmap对象保存图片至SD卡
				bitmap = (Bitmap) data.getParcelableExtra("data");
				// Cleared before the null check, so a result without a bitmap cannot resend the
				// file from an earlier pick.
				imageFile = null;

				if (bitmap != null) {
					// The preview updates right away, before the upload outcome is known.
					photo.setImageBitmap(bitmap);
					storePhoto();
				}

				break;

			default:

				break;
			}

			// Only a picked or cropped result reaches here; imageFile is cleared above and set
			// again only by storePhoto for that image.
			if(imageFile==null){
				Toast.makeText(getApplicationContext(), "请选择图片！", Toast.LENGTH_SHORT).show();
			}else{
				
				// Dismissed at the start of the upload callback, whatever the result.
				dialog.showDialog();
				
				// 向服务器发送图片
				ContentBody cbFile = new FileBody(imageFile);
				ContentBody cbClassId = null;
				try {
					cbClassId = new StringBody(classId);
					Log.e("classId", classId);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
	
				mpEntity = new MultipartEntity();
				// The file goes in part "clogo". classId is sent both as part "cid" and as a query
				// parameter on the upload path.
				mpEntity.addPart("clogo", cbFile);
				mpEntity.addPart("cid", cbClassId);
				
				new UploadClassLogoTask("/mcenter/cls_t-sctx.qxa?cid="+ classId, mpEntity)
						.execute(new FriendsHomePageActivity.FriendsRequestCount() {
	
							@Override
							public void getRequestCount(String result) {
								
								dialog.dissmissDialog();
	
								// A null result is treated as a failed save.
								if (result == null) {
									Toast.makeText(getApplicationContext(),
											"保存失败！", Toast.LENGTH_SHORT).show();
								} else {
	
									// The server reports "1" on success and "0" on failure. Other
									// numbers show no message, and a non-numeric reply counts as 0.
									int code;
									try {
										code = Integer.valueOf(result);
									} catch (NumberFormatException e) {
										code = 0;
									}
									switch (code) {
	
									case 0:
										// 返回的result为0,则保存失败
										Toast.makeText(getApplicationContext(),
												"保存失败！",
												Toast.LENGTH_SHORT).show();
										break;
	
									case 1:
										// 返回的result为1,则保存成功
										Toast.makeText(getApplicationContext(),
												"保存成功！",
												Toast.LENGTH_SHORT).show();
										break;
									}
								}
							}
						});
				
			}
		}

		// Reached on every path except the camera case, which calls super itself before returning.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置学校班徽的图片显示方法
	 * 
	 * @param picView
	 *            显示班徽的ImageView
	 */
	public void setBitmap(ImageView picView) {
		// Three cases use the tag URL as the key. An uncached URL starts a load. A cached entry
		// whose bitmap has been reclaimed is removed and loaded again. A live cached bitmap is set
		// on the view directly.
		if (picView.getTag() != null) {
			String bUrl = (String) picView.getTag();
			if (!photoMap.containsKey(bUrl)) {
				new LoadSingleImageTask(bUrl, picView)
						.execute(new LoadSingleImageCallbackInterface() {

							@Override
							public void onLoadImageDone(String bUrl,
									SoftReference<Bitmap> bitmapCache) {
								if (bitmapCache != null) {
									// Only non-null references are cached, so a failed load is
									// attempted again on the next call.
									photoMap.put(bUrl, bitmapCache);
								}
							}
						});
			} else {
				// The garbage collector can clear a SoftReference under memory pressure, so get
				// may return null even though the key is still in the map.
				Bitmap pic = photoMap.get(bUrl).get();
				if (pic == null) {
					photoMap.remove(bUrl);
					new LoadSingleImageTask(bUrl, picView)
							.execute(new LoadSingleImageCallbackInterface() {

								@Override
								public void onLoadImageDone(String bUrl,
										SoftReference<Bitmap> bitmapCache) {
									if (bitmapCache != null) {
										photoMap.put(bUrl, bitmapCache);
									}
								}
							});
				} else {
					// Compares references with the current tag, which holds while the view's tag
					// is still the same String object read above.
					if (bUrl == (String) picView.getTag()) {
						picView.setImageBitmap(photoMap.get(bUrl).get());
					}
				}
			}
		}
	}
	
	// 用于交换数据的接口
	public interface GetClassInfoCallback{
		/**
		 * Called once by GetClassInfoTask with the parsed model; the implementation in init treats
		 * null as no data.
		 */
		void onGetInfoDone(GetClassInfoModel classInfo);
	}
	
}
