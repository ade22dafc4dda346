package com.sydara.funchat.activity;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.asynctask.GetTopicListTask;
import com.sydara.asynctask.SendPicTask;
import com.sydara.funchat.adapter.FunchatTopicListAdapter;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.main.adapter.FaceGridAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.PicInfoModel;
import com.sydara.model.TopicModel;
import com.sydara.util.ByteFileObject;
import com.sydara.util.GetpicManager;
import com.sydara.util.ImageUtil;
import com.sydara.util.ProgressDialogUtil;
import com.sydara.util.SmileyParser;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发微聊、评论微聊和转发微聊共用的发送页面
 * 
 * The "sendType" extra picks what is sent: "funchat" a new post, which may carry a topic and a
 * picture (a "bitmap" extra is uploaded at once); "comment" a comment on "funchatId", where a
 * "commentId" other than "0" makes it a reply to that comment; "transmit" a forward of
 * "funchatId", whose "content" extra is put in the box first. "fromUserId" is the author of the
 * funchat or comment answered. A post that went through returns RESULT_OK.
 */
public class SendFunchatActivity extends Activity {

	private String sendType;
	private String funchatId;
	private String commentId;
	private String fromUserId;
	private String content;

	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	private EditText msgText;
	private Button charactInfo;
	private ImageView pickPicIcon, face, topicIcon;
	/** 已上传图片的缩略图 */
	private ImageView uploadImg;
	private Button sendBt;
	private Button backBt;
	private String[] faceInfo;

	private Bitmap bitmap;
	private File imageFile;// 保存的图片文件

	private GridView faceView;

	private LinearLayout faceLL;

	/** 话题面板 */
	private LinearLayout topicLL;
	private ListView topicLV;
	private List<TopicModel> topicList;
	private FunchatTopicListAdapter topicAdapter;
	/** 选中的话题id，没有选时为null */
	private String topicId;

	/** 上传后的图片地址，没有图片时为null */
	private PicInfoModel picInfo;

	/**
	 * Dialog shared by topic loading and sending.
	 */
	private ProgressDialogUtil progressDialog = new ProgressDialogUtil(this);

	private String takeFileName;

	private FaceGridAdapter faceAdapter;

	private SmileyParser parser;

	/**
	 * Emoticon drawables, index-aligned with the R.array.face_info strings, as in
	 * FaqCommentActivity.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funchat_send_funchat);
		Intent intent = getIntent();
		sendType = intent.getStringExtra("sendType");
		funchatId = intent.getStringExtra("funchatId");
		commentId = intent.getStringExtra("commentId");
		fromUserId = intent.getStringExtra("fromUserId");
		// The activity can be recreated while the camera is open. The camera returns no data, so
		// the file name it writes to must survive for onActivityResult.
		if (savedInstanceState != null) {
			takeFileName = savedInstanceState.getString("takeFileName");
		}
		init();
		addListener();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putString("takeFileName", takeFileName);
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
		topicIcon = (ImageView) findViewById(R.id.topic);
		uploadImg = (ImageView) findViewById(R.id.upload_img);
		TextView titleTv = (TextView) findViewById(R.id.send_title);

		faceLL = (LinearLayout) findViewById(R.id.face_layout);
		topicLL = (LinearLayout) findViewById(R.id.topic_layout);
		topicLV = (ListView) findViewById(R.id.topic_list);

		sendBt = (Button) findViewById(R.id.send_bt);
		backBt = (Button) findViewById(R.id.backup_bt);
		msgText = (EditText) findViewById(R.id.msg);
		charactInfo = (Button) findViewById(R.id.character_info);
		faceInfo = getResources().getStringArray(R.array.face_info);
		parser = new SmileyParser(getApplicationContext());

		faceView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceView.setVerticalFadingEdgeEnabled(false);
		faceView.setVerticalScrollBarEnabled(false);
		faceView.setGravity(Gravity.CENTER);

		faceAdapter = new FaceGridAdapter(getApplicationContext(), faceIcon);
		faceView.setAdapter(faceAdapter);

		// Topics and pictures belong to new posts only; comments and forwards are text.
		if ("comment".equals(sendType)) {
			titleTv.setText("评论");
			msgText.setHint("写点评论吧...");
			topicIcon.setVisibility(View.GONE);
			pickPicIcon.setVisibility(View.GONE);
		} else if ("transmit".equals(sendType)) {
			titleTv.setText("转发");
			msgText.setHint("说说转发理由吧...");
			topicIcon.setVisibility(View.GONE);
			pickPicIcon.setVisibility(View.GONE);
			// The forwarded text ("||@name:content" for a forward of a forward) is shown with its
			// emoticons, and the cursor is put before it.
			content = getIntent().getStringExtra("content");
			if (content != null) {
				msgText.setText(parser.replace(content));
				msgText.setSelection(0);
			}
		} else {
			titleTv.setText("写微聊");
			msgText.setHint("说点什么吧...");
			// A photo handed over by SendPhotoActivity is stored as a file and uploaded at once.
			bitmap = getIntent().getParcelableExtra("bitmap");
			if (bitmap != null) {
				storePhoto();
				// A handed-over photo starts uploading in onCreate. Sending is refused until
				// GetpicManager.isUpload is cleared.
				uploadPic(imageFile.getPath());
			}
		}

		String text = msgText.getText().toString();
		// 剩余字数
		int info = 140 - text.length();
		charactInfo.setText(String.valueOf(info));
	}

	private void addListener() {

		face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emoticon and topic panels are never open together, and opening either hides
				// the soft keyboard.
				if (faceLL.getVisibility() == View.VISIBLE) {
					face.setImageResource(R.drawable.emotion_icon);
					faceLL.setVisibility(View.GONE);
				} else {
					hideTopic();
					face.setImageResource(R.drawable.emotion_icon_pressd);
					faceLL.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
				}
			}
		});

		topicIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topicLL.getVisibility() == View.VISIBLE) {
					hideTopic();
				} else {
					hideFace();
					topicIcon.setImageResource(R.drawable.topic_icon_pressed);
					topicLL.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
					// The topics are fetched the first time the panel opens and kept afterwards.
					if (topicList == null) {
						loadTopics();
					}
				}
			}
		});

		topicLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The topic goes into the text as "#title#" and its id is sent with the post.
				TopicModel topic = topicList.get(position);
				// Only the last picked topic's id is kept. Deleting its "#title#" text does not
				// clear it.
				topicId = topic.getTopicId();
				String topicText = "#" + topic.getTitle() + "#";
				int cursor = msgText.getSelectionStart();
				msgText.getEditableText().insert(cursor, topicText);
				hideTopic();
			}
		});

		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendFunchatActivity.this.finish();
			}
		});

		faceView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes both faceIcon and faceInfo, so the two must keep the same
				// length and order.
				Drawable dr = getResources().getDrawable(faceIcon[position]);
				String iconInfo = faceInfo[position];

				dr.setBounds(2, 2, dr.getIntrinsicWidth(),
						dr.getIntrinsicHeight());
				int cursor = msgText.getSelectionStart();
				Editable eb = msgText.getEditableText();
				// The emoticon's text code is what gets sent; the ImageSpan only shows it.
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
				// GetpicManager.isUpload is a static flag, so one upload at a time blocks new
				// picks here.
				if (GetpicManager.isUpload) {
					Toast.makeText(getApplicationContext(), "正在上传图片，请稍后再插入图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				new AlertDialog.Builder(SendFunchatActivity.this)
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
											// The camera writes to this timestamped file and
											// returns no data, so the name is kept for
											// onActivityResult.
											takeFileName = new StringBuilder()
													.append(new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(new Date()))
													.append(".jpg").toString();
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															takeFileName)));
											// Request code 1 is the camera and 0 the gallery, the
											// codes GetpicManager expects.
											startActivityForResult(intent, GetpicManager.CAMERA_WITH_DATA);
											break;

										// 图库获取图片
										case 1:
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

				// The checks run in this order: empty text, more than 140 characters, then a
				// picture upload still running.
				if (content.length() == 0) {
					Toast.makeText(getApplicationContext(), "消息内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (content.length() > 140) {
					Toast.makeText(getApplicationContext(), "字数超过限制",
							Toast.LENGTH_SHORT).show();
				} else if (GetpicManager.isUpload) {
					// The picture's addresses are only known once its upload has answered.
					Toast.makeText(getApplicationContext(), "正在上传图片，请稍后再发送",
							Toast.LENGTH_SHORT).show();
				} else {
					send();
				}
			}
		});

		msgText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = msgText.getText().toString();
				// Raw characters are counted, so an emoticon costs the length of its text code.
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
				hideFace();
				hideTopic();
			}
		});
	}

	private void hideFace() {
		if (faceLL.getVisibility() == View.VISIBLE) {
			face.setImageResource(R.drawable.emotion_icon);
			faceLL.setVisibility(View.GONE);
		}
	}

	private void hideTopic() {
		if (topicLL.getVisibility() == View.VISIBLE) {
			topicIcon.setImageResource(R.drawable.topic_icon);
			topicLL.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取话题列表
	 */
	private void loadTopics() {
		progressDialog.showDialog();
		new GetTopicListTask("/mcenter/weibo_t-vht.qxa", null)
				.execute(new GetTopicListCallback() {

					@Override
					public void onGetListDone(List<TopicModel> topics) {
						progressDialog.dissmissDialog();
						if (topics != null && topics.size() != 0) {
							// An empty or failed fetch leaves topicList null, so the next opening
							// of the panel tries again.
							topicList = topics;
							topicAdapter = new FunchatTopicListAdapter(
									getApplicationContext(), topics);
							topicLV.setAdapter(topicAdapter);
						} else {
							Toast.makeText(getApplicationContext(), "暂无话题",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Posts the text to the path of its send type: a new funchat with its topic and picture, a
	 * comment on or reply in a funchat, or a forward.
	 */
	private void send() {
		progressDialog.showDialog();
		values.clear();
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("content", content));
		String url;
		// Any sendType other than "comment" or "transmit", null included, sends a new funchat.
		if ("comment".equals(sendType)) {
			values.add(new BasicNameValuePair("fid", funchatId));
			// "0" comments on the funchat itself; any other id answers that comment.
			values.add(new BasicNameValuePair("commentid", commentId));
			values.add(new BasicNameValuePair("touser", fromUserId));
			url = "/mcenter/weibo_t-pweibo.qxa";
		} else if ("transmit".equals(sendType)) {
			values.add(new BasicNameValuePair("fid", funchatId));
			values.add(new BasicNameValuePair("touser", fromUserId));
			url = "/mcenter/weibo_t-zweibo.qxa";
		} else {
			if (topicId != null) {
				values.add(new BasicNameValuePair("tid", topicId));
			}
			// The picture goes by the names under which the funchat list returns it.
			if (picInfo != null) {
				values.add(new BasicNameValuePair("type_data", picInfo
						.getBigPicAddr()));
				values.add(new BasicNameValuePair("smallpic", picInfo
						.getSmallPicAddr()));
			}
			url = "/mcenter/weibo_t-fweibo.qxa";
		}
		new FunchatRequestTask(url, values)
				.execute(new FunchatRequestCallbackInterface() {
					@Override
					public void onRespond(String result) {
						progressDialog.dissmissDialog();
						// The server answers "1" for success.
						if (result != null) {
							if (result.equals("1")) {
								// RESULT_OK tells the calling screen to reload its list.
								setResult(RESULT_OK);
								Toast.makeText(getApplicationContext(), "发送成功",
										Toast.LENGTH_LONG).show();
								SendFunchatActivity.this.finish();
							} else {
								Toast.makeText(getApplicationContext(), "发送失败",
										Toast.LENGTH_LONG).show();
							}
						} else {
							// A null result is reported as a timeout, not as a refusal.
							Toast.makeText(getApplicationContext(), "响应超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Uploads the picture file; its addresses are kept for the post and its thumbnail is shown.
	 */
	private void uploadPic(final String path) {
		// Set before the task starts and cleared in the callback whatever the outcome. Send and
		// new picks stay blocked for the whole upload.
		GetpicManager.isUpload = true;
		Toast.makeText(getApplicationContext(), "正在上传图片", Toast.LENGTH_SHORT)
				.show();
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("pic", new FileBody(new File(path)));
		new SendPicTask("/mcenter/weibo_t-upimg.qxa", mpEntity)
				.execute(new GetPicInfoCallback() {

					@Override
					public void onGetInfoDone(PicInfoModel info) {
						GetpicManager.isUpload = false;
						if (info != null) {
							// A later successful upload replaces the picture. A failed one keeps
							// the previous picInfo.
							picInfo = info;
							uploadImg.setImageBitmap(ImageUtil
									.getThumbnailToBitmap(path, 100));
							uploadImg.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(getApplicationContext(), "图片上传失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored. GetpicManager saves the picture locally and,
		// given no EditText, only returns its path; the upload is done here.
		if (resultCode == RESULT_OK) {
			// For the camera takeFileName names the saved file. For the gallery the picture comes
			// through data.
			String path = new GetpicManager().getPic(getApplicationContext(),
					requestCode, data, null, takeFileName);
			if (path != null) {
				uploadPic(path);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Writes the bitmap field as the private file temp.png for the upload; imageFile points at it.
	 */
	protected void storePhoto() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		// The same file name is used each time, so a new photo replaces the old file.
		imageFile = ByteFileObject.getFileFromBytes(bos.toByteArray(),
				getFileStreamPath("temp.png").getPath());
	}

	/**
	 * Passed to GetTopicListTask. A null or empty list is shown as having no topics.
	 */
	public interface GetTopicListCallback {
		public void onGetListDone(List<TopicModel> topics);
	}

	/**
	 * Passed to SendPicTask. A null info means the upload failed.
	 */
	public interface GetPicInfoCallback {
		public void onGetInfoDone(PicInfoModel info);
	}

}
