/*
 * Shows a screen for writing a comment on the question whose id arrives in the "qid" intent extra,
 * and posts it to the server. onCreate restores any pending camera file name, loads the layout,
 * then init sets up the views, a face-icon grid and a 140-character counter, and addListener
 * attaches every handler. A chosen face is inserted as an ImageSpan laid over its text code, so
 * the posted string holds the code, not the picture. Photos come back through onActivityResult and
 * go to GetpicManager together with the edit box. Send checks the length, posts qid and content,
 * and closes with RESULT_OK when the server answers "1".
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.main.adapter.FaceGridAdapter;
import com.sydara.model.PicInfoModel;
import com.sydara.model.TopicModel;
import com.sydara.util.GetpicManager;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 留言的发送的activity
 * 
 */
public class FaqCommentActivity extends Activity {

	private String content;

	/**
	 * Request parameters are reused across sends and cleared first, so repeated taps never pile up
	 * duplicate qid/content pairs.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	private EditText msgText;
	private Button charactInfo;
	private ImageView pickPicIcon, face;
	private Button sendBt;
	private Button backBt;
	/**
	 * Text codes from R.array.face_info, matched to faceIcon by index, so both arrays must keep
	 * the same order.
	 */
	private String[] faceInfo;

	private Bitmap bitmap;
	/**
	 * Set by storePhoto to the file it writes, on external storage or in private app storage.
	 */
	private File imageFile;// 保存的图片文件

	private GridView faceView;

	private LinearLayout faceLL;

	private ProgressDialogUtil progressDialog = new ProgressDialogUtil(this);

	/**
	 * Camera output file name under the external storage root; it is kept across recreation
	 * because onActivityResult needs it after the camera app returns.
	 */
	private String takeFileName;

	private String qId;

	private FaceGridAdapter faceAdapter;

	/**
	 * One drawable per grid cell; a clicked cell's position selects both the drawable here and the
	 * code in faceInfo.
	 */
	private int[] faceIcon = new int[] { R.drawable.hug, R.drawable.kiss,
			R.drawable.lol, R.drawable.loveliness, R.drawable.mad,
			R.drawable.sad, R.drawable.sweat, R.drawable.biggrin,
			R.drawable.cry, R.drawable.handshake, R.drawable.huffy,
			R.drawable.shocked, R.drawable.shy, R.drawable.smile,
			R.drawable.titter, R.drawable.tongue, R.drawable.beer,
			R.drawable.cake, R.drawable.fendou, R.drawable.funk,
			R.drawable.ha, R.drawable.moon, R.drawable.ok, R.drawable.pig,
			R.drawable.yun, R.drawable.victory };

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending camera file name so a recreated activity can still find the captured
		// photo.
		outState.putString("takeFileName", takeFileName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			takeFileName = savedInstanceState.getString("takeFileName");
		}

		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funchat_send_funchat);
		qId = getIntent().getStringExtra("qid");
		init();
		addListener();

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		faceView = (GridView) findViewById(R.id.face_icon);
		face = (ImageView) findViewById(R.id.face);
		pickPicIcon = (ImageView) findViewById(R.id.pic);
		// The send layout is shared, so the topic field is hidden and the title reads as a comment
		// screen.
		findViewById(R.id.topic).setVisibility(View.GONE);
		((TextView) findViewById(R.id.send_title)).setText("评论");

		faceLL = (LinearLayout) findViewById(R.id.face_layout);

		sendBt = (Button) findViewById(R.id.send_bt);
		backBt = (Button) findViewById(R.id.backup_bt);
		msgText = (EditText) findViewById(R.id.msg);
		msgText.setHint("写点评论吧...");
		charactInfo = (Button) findViewById(R.id.character_info);
		faceInfo = getResources().getStringArray(R.array.face_info);

		faceView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceView.setVerticalFadingEdgeEnabled(false);
		faceView.setVerticalScrollBarEnabled(false);
		faceView.setGravity(Gravity.CENTER);

		faceAdapter = new FaceGridAdapter(getApplicationContext(), faceIcon);
		faceView.setAdapter(faceAdapter);
		String text = msgText.getText().toString();

		// The counter shows characters left out of 140; with the empty field at start it shows
		// 140.
		int info = 140 - text.length();
		charactInfo.setText(String.valueOf(info));

		// After 1500 ms a timer thread toggles the soft keyboard, giving the layout time to appear
		// first.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) FaqCommentActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1500);

	}

	private void addListener() {

		face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the face panel hides the keyboard so the grid is not covered; closing it
				// restores the normal icon.
				if (faceLL.getVisibility() == View.VISIBLE) {
					face.setImageResource(R.drawable.emotion_icon);
					faceLL.setVisibility(View.GONE);
				} else {
					face.setImageResource(R.drawable.emotion_icon_pressd);
					faceLL.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
				}
			}
		});

		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FaqCommentActivity.this.finish();
			}
		});

		faceView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.e("itemClick", String.valueOf(position));
				Drawable dr = getResources().getDrawable(faceIcon[position]);
				String iconInfo = faceInfo[position];

				// Bounds start at 2,2 but end at the intrinsic size, so a 24x24 icon is drawn
				// 22x22, offset by 2 pixels.
				dr.setBounds(2, 2, dr.getIntrinsicWidth(),
						dr.getIntrinsicHeight());
				int cursor = msgText.getSelectionStart();
				Editable eb = msgText.getEditableText();
				// The span covers the whole code, so the picture shows while getText().toString()
				// still returns the code characters, which count toward the 140 limit.
				SpannableString ss = new SpannableString(iconInfo);
				ImageSpan ispan = new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(ispan, 0, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				eb.insert(cursor, ss);

			}
		});

		// 上传图片功能
		pickPicIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(FaqCommentActivity.this)
						.setTitle("设置")
						.setItems(
								new String[] { "相机拍摄", "手机相册" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {

										// 相机拍摄
										case 0:
											// The name is a yyyyMMddHHmmss timestamp plus ".jpg",
											// so captures get distinct names down to the second.
											takeFileName = new StringBuilder()
													.append(new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date()))
													.append(".jpg").toString();
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// EXTRA_OUTPUT makes the camera app write the full
											// image to this file, which is why the name is kept in
											// a field and not read back from the result.
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															takeFileName)));
											startActivityForResult(intent, GetpicManager.CAMERA_WITH_DATA);
											break;

										// 图库获取图片
										case 1:
											// Any image type is accepted, and the chooser lets the
											// user pick which app supplies it; the chooser has no
											// title.
											Intent picIntent = new Intent(
													Intent.ACTION_GET_CONTENT);
											picIntent.setType("image/*");
											Intent wrapperIntent = Intent
													.createChooser(picIntent,
															null);
											startActivityForResult(
													wrapperIntent, GetpicManager.PHOTO_FROM_LOCAL);
											break;
										default:
											break;
										}
									}
								}).show();
			}
		});

		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				content = msgText.getText().toString();

				// Empty text is rejected, and so is anything longer than 140; exactly 140
				// characters is sent.
				if (content == null || content.length() == 0) {
					Toast.makeText(getApplicationContext(), "消息内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (content.length() > 140) {
					Toast.makeText(getApplicationContext(), "字数超过限制",
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.showDialog();
					values.clear();
					values.add(new BasicNameValuePair("qid", qId));
					values.add(new BasicNameValuePair("content", content));
					new FunchatRequestTask("/mcenter/weibo_t-addlp.qxa", values)
							.execute(new FunchatRequestCallbackInterface() {
								@Override
								public void onRespond(String result) {
									// The dialog is always dismissed; a null result shows no
									// message and leaves the screen open.
									progressDialog.dissmissDialog();
									if (result != null) {
										if (result.equals("1")) {
											// The result is set before finish so the calling
											// activity receives RESULT_OK.
											setResult(RESULT_OK);
											Toast.makeText(
													getApplicationContext(),
													"评论成功", Toast.LENGTH_LONG)
													.show();
											FaqCommentActivity.this.finish();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"评论失败", Toast.LENGTH_LONG)
													.show();
										}
									}
								}
							});
				}
			}
		});

		msgText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count uses the whole text, so 150 characters shows -10, which the send check
				// then refuses.
				String text = msgText.getText().toString();
				int info = 140 - text.length();
				charactInfo.setText(String.valueOf(info));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		msgText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text box closes the face panel so the keyboard and grid do not
				// compete for space.
				if (faceLL.getVisibility() == View.VISIBLE) {
					face.setImageResource(R.drawable.emotion_icon);
					faceLL.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results reach GetpicManager; requestCode tells camera from gallery, and
		// takeFileName gives the camera file.
		if (resultCode == RESULT_OK) {
			new GetpicManager().getPic(getApplicationContext(), requestCode,
					data, msgText, takeFileName);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void storePhoto() {
		// With external storage mounted, the bitmap is written as PNG to temple/temp.png under its
		// root; otherwise it goes to a private app file of the same name.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream fout = null;
			BufferedOutputStream bfout = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] imagedata = bos.toByteArray();
			String dir = Environment.getExternalStorageDirectory() + "/temple";
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdir();
			}

			imageFile = new File(dir, "temp.png");
			// Any earlier temp.png is deleted first, so each call writes a fresh file.
			imageFile.delete();// 删除前面放入的图片
			if (!imageFile.exists()) {
				try {
					imageFile.createNewFile();// 创建新图片文件
					fout = new FileOutputStream(imageFile);
					bfout = new BufferedOutputStream(fout);
					bfout.write(imagedata);
					imageFile.getPath();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Each stream is closed in its own try so a failure closing one does not skip
					// the others.
					try {
						if (bos != null) {
							bos.close();
							bos = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (bfout != null) {
							bfout.close();
							bfout = null;
						}
					} catch (Exception e) {
					}
					try {
						if (fout != null) {
							fout.close();
							fout = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			try {
				// Fallback when external storage is not mounted: the PNG goes to private app
				// storage, and imageFile points at that path.
				FileOutputStream editPicOut = getApplicationContext()
						.openFileOutput("temp.png", MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, editPicOut);
				imageFile = getApplicationContext().getFileStreamPath(
						"temp.png");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback that receives a list of TopicModel items once loading finishes.
	 */
	public interface GetTopicListCallback {
		public void onGetListDone(List<TopicModel> topics);
	}

	/**
	 * Callback that receives a PicInfoModel once picture information is available.
	 */
	public interface GetPicInfoCallback {
		public void onGetInfoDone(PicInfoModel info);
	}

}
