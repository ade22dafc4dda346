/*
 * Lets the user write and post a question with a title, a subject, content with inline emoticons
 * and pictures, and an anonymity flag. onCreate restores the pending camera file name and builds
 * the emoticon table, then init binds the views, reads the intent extras and restores any saved
 * draft, and addListener wires up the input handling. Subjects are fetched once, when the subject
 * dialog first opens, and kept in subjectList. Sending checks the subject, title and content,
 * fills the shared values list and posts it through FunchatRequestTask. Leaving with text typed
 * asks whether to keep the text as a draft in private preferences.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.asynctask.GetSubjectTask;
import com.sydara.faq.adapter.FaqSelectDialogListAdapter;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.m_interface.GetSubjectCallbackInteface;
import com.sydara.main.adapter.FaceGridAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.SubjectModel;
import com.sydara.util.GetpicManager;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 页面：发布提问页面
 * 
 * 描述：此页面，可以发布普通提问，也可以为发布紧急提问，
 * 两者要求不一样，传递的参数也不一样，只是页面类似，需根据传递的参数来区分
 * ，紧急提问时为qType赋值，此值为1
 */
public class FaqSendQuestionActivity extends Activity{

	/** 请求数据 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	/** 是否显示用户名 1显示，0匿名 */
	private String showName = "1";

	/** 选择科目对话框 */
	private Dialog selectDialog;

	/** 选择科目对话框view */
	private View layout;

	/** 科目标题 */
	private TextView dialogTitle;

	/** 科目列表 */
	private ListView dialogListView;

	/** 科目列表数据源 */
	private List<SubjectModel> subjectList;

	/** 科目列表adapter */
	private FaqSelectDialogListAdapter dialogAdapter;

	/** 标题输入框 */
	private EditText titleEt;

	/** 是否匿名checkbox */
	private CheckBox checkCb;

	/** 选择科目 */
	private TextView selectSubjectTv;

	/** 提问内容输入框 */
	private EditText contentEt;

	/** 选择图片按钮 */
	private ImageView selPicIv;

	/** 选择表情按钮 */
	private ImageView faceIv;

	/** 表情面板 */
	private LinearLayout faceLL;

	/** 选择图片面板 */
	private RelativeLayout takePicRl;

	/** 拍照按钮 */
	private Button takePicBt;

	/** 表情view */
	private GridView faceView;

	/** 表情适配器 */
	private FaceGridAdapter faceAdapter;

	/** 表情id列表 */
	private int[] faceIcon;

	/** 表情说明列表 */
	private String[] faceInfo;

	/** 发送按钮 */
	private Button sendBt;

	/** 返回按钮 */
	private Button backBt;

	/** 用户id */
	private String userId;

	/** 查看文件路径标识 */
	private String filepath;

	/** 标题 */
	private String qTitle;

	/** 内容 */
	private String qContent;

	/** 进度对话框 */
	private ProgressDialogUtil pDialog = new ProgressDialogUtil(this);

	/** 类型 */
	private String qtype = "0";

	/** 应用上下文 */
	private Context appContext;

	/** 照片文件 */
	private File imageFile;

	/** 照片文件名 */
	private String takeFileName;

	/** 存储临时照片路径 */
	public static final String ATTACHMENT_DIR = "sdcard/sydara";

	/**
	 * The file subdirectory of ATTACHMENT_DIR on external storage; the two NO_SD constants below
	 * are the matching pair under the app's data directory.
	 */
	public static final String ATTACHMENT_PATH_DIR = "sdcard/sydara/file";

	public static final String NO_SD_ATTACHMENT_DIR = "data/data/com.sydara";

	public static final String NO_SD_ATTACHMENT_PATH_DIR = "data/data/com.sydara/file";

	/** 选择的科目 */
	private String currentSubject;

	/** 获取图片的bitmap */
	private Bitmap bitmap = null;

	/** 进度条 */
	private ProgressBar pb;

	/** 提示信息 */
	private TextView infoTv;

	/** 读取临时信息文件 */
	private SharedPreferences shared;
	/**
	 * If the activity is recreated while the camera app is in front, the photo's file name
	 * survives here and comes back in onCreate, so onActivityResult can still pass it to getPic.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("takeFileName", takeFileName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			takeFileName = savedInstanceState.getString("takeFileName");
		}
		// Window features must be requested before setContentView, so this call stays ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq_send_question);
		// The order of these icons must match the R.array.face_info strings index for index,
		// because the emoticon click handler reads both arrays with the same position.
		faceIcon = new int[] { R.drawable.hug, R.drawable.kiss, R.drawable.lol,
				R.drawable.loveliness, R.drawable.mad, R.drawable.sad,
				R.drawable.sweat, R.drawable.biggrin, R.drawable.cry,
				R.drawable.handshake, R.drawable.huffy, R.drawable.shocked,
				R.drawable.shy, R.drawable.smile, R.drawable.titter,
				R.drawable.tongue, R.drawable.beer, R.drawable.cake,
				R.drawable.fendou, R.drawable.funk, R.drawable.ha,
				R.drawable.moon, R.drawable.ok, R.drawable.pig, R.drawable.yun,
				R.drawable.victory };
		appContext = this.getApplicationContext();
		// A private preferences file holding the draft under the keys "title" and "content".
		// showBackDialog writes or removes them, and a successful send removes them.
		shared = getSharedPreferences("FaqSendQuestionActivity", Activity.MODE_PRIVATE);
		// init must run before addListener, because every listener uses views that init looks up.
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

	@Override
	protected void onDestroy() {
		qTitle = null;
		qContent = null;
		super.onDestroy();
	}

	/**
	 * Binds the views, sets up the emoticon grid, applies the intent extras (question type and an
	 * optional image path) and fills the inputs from a saved draft.
	 */
	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		sendBt = (Button) findViewById(R.id.send_bt);
		titleEt = (EditText) findViewById(R.id.qt_title);
		checkCb = (CheckBox) findViewById(R.id.check);
		selectSubjectTv = (TextView) findViewById(R.id.select_subject);
		contentEt = (EditText) findViewById(R.id.msg);
		selPicIv = (ImageView) findViewById(R.id.pic);
		faceIv = (ImageView) findViewById(R.id.face);
		takePicRl = (RelativeLayout) findViewById(R.id.pic_layout);
		faceView = (GridView) findViewById(R.id.face_icon);
		faceLL = (LinearLayout) findViewById(R.id.face_layout);
		takePicBt = (Button) findViewById(R.id.take_photo);
		infoTv = (TextView) findViewById(R.id.info);

		faceAdapter = new FaceGridAdapter(this.getApplicationContext(),
				faceIcon);
		faceInfo = getResources().getStringArray(R.array.face_info);
		faceView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceView.setVerticalFadingEdgeEnabled(false);
		faceView.setVerticalScrollBarEnabled(false);
		faceView.setGravity(Gravity.CENTER);
		faceView.setAdapter(faceAdapter);
		// The user id is read once from the static login model and sent with both the subject
		// request and the question request.
		userId = LoginInfoModel.userId;
		String subject = "选择科目    ";
		selectSubjectTv.setText(subject);
		Intent intent = getIntent();
		filepath = intent.getStringExtra("filepath");
		bitmap = intent.getParcelableExtra("bitmap");
		// qtype defaults to "0". Only exactly "1" shows the urgent title, but any value passed in
		// is sent to the server as it is.
		if (intent.getStringExtra("qtype") != null) {
			qtype = intent.getStringExtra("qtype");
		}
		if (qtype.equals("1")) {
			((TextView) findViewById(R.id.send_title)).setText("紧急提问");
		} else {
			((TextView) findViewById(R.id.send_title)).setText("普通提问");
		}

		// An image path passed in by the caller is handed to GetpicManager together with the
		// content box, so it is uploaded as soon as the screen opens.
		if (filepath != null) {
			new GetpicManager(this).uploadImageFile(filepath, contentEt);
		}
		qTitle = shared.getString("title", null);
		qContent = shared.getString("content", null);
		// Restoring the draft sets the title through setText, which passes through the title
		// watcher, so a longer stored title would be cut to 40 characters.
		if (qTitle != null) {
			titleEt.setText(qTitle);
		}
		// The draft content is stored as plain text, so after it is restored the content box is
		// passed to GetpicManager.setImageForEdt.
		if (qContent != null) {
			contentEt.setText(qContent);
			new GetpicManager().setImageForEdt(contentEt, this);
		}
	}

	private void addListener() {
		// onTextChanged keeps the latest text in temp, and afterTextChanged checks its length
		// against the 40-character limit.
		titleEt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart, selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = titleEt.getSelectionStart();
				selectionEnd = titleEt.getSelectionEnd();
				if (temp.length() > 40) {
					// All characters over the limit are removed in one pass, taken from just
					// before the cursor, or from the start of the text when the cursor is too
					// close to it.
					int excess = temp.length() - 40;
					// For example, 43 characters with the cursor at 10 give excess 3 and end 10,
					// so characters 7 to 10 are deleted. With the cursor at 1, end becomes 3 and
					// the first three characters go.
					int end = Math.max(selectionEnd, excess);
					s.delete(end - excess, end);
					// setText re-enters this watcher, which finds the text within the limit;
					// setSelection then puts the cursor at the end, since setText resets it.
					titleEt.setText(s);
					titleEt.setSelection(s.length());
				}
			}
		});
		// initDialog builds a new dialog on every tap, so the subject list shown is whatever
		// subjectList holds at that moment.
		selectSubjectTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示选择科目对话框
				initDialog();
				if (selectDialog != null) {
					selectDialog.show();
				}
			}
		});
		// Toggles the emoticon panel and swaps the icon to match. Opening the panel also hides the
		// soft keyboard so the two do not overlap.
		faceIv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faceLL.getVisibility() == View.VISIBLE) {
					faceIv.setImageResource(R.drawable.emotion_icon);
					faceLL.setVisibility(View.GONE);
				} else {
					faceIv.setImageResource(R.drawable.emotion_icon_pressd);
					faceLL.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							contentEt.getWindowToken(), 0);
				}
			}
		});
		// Uses the same rule as onKeyDown: with any title or content text, ask about the draft;
		// otherwise close straight away.
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (titleEt.getText().toString().length() >0 || contentEt.getText().toString().length()>0) {
					showBackDialog();
				} else {
					finish();
				}
			}
		});
		// Inserts the emoticon's description text at the cursor with an ImageSpan over all of it.
		// The screen shows the picture, but getText().toString() on send returns only the
		// description text.
		faceView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Drawable drawable = getResources().getDrawable(
						faceIcon[position]);
				String iconInfo = faceInfo[position];
				// Left and top start at 2 while right and bottom are the intrinsic size, so a
				// 24x24 icon is drawn in a 22x22 box.
				drawable.setBounds(2, 2, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				int cursor = contentEt.getSelectionStart();
				Editable editable = contentEt.getEditableText();
				SpannableString spannable = new SpannableString(iconInfo);
				ImageSpan imageSpan = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(imageSpan, 0, spannable.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				editable.insert(cursor, spannable);
			}
		});
		// Tapping the content box closes the emoticon panel if it is open, leaving room for the
		// keyboard.
		contentEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (faceLL.getVisibility() == View.VISIBLE) {
					faceIv.setImageResource(R.drawable.emotion_icon);
					faceLL.setVisibility(View.GONE);
				}

			}
		});
		// While GetpicManager's static isUpload flag is set, no new picture can be picked.
		// Otherwise the system chooser opens, and its result arrives in onActivityResult with
		// PHOTO_FROM_LOCAL.
		selPicIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GetpicManager.isUpload) {
					Toast.makeText(appContext, "正在上传图片，请稍后再插入图片", Toast.LENGTH_SHORT)
							.show();
				} else {

					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					Intent chooserIntent = Intent
							.createChooser(intent, null);
					startActivityForResult(chooserIntent, GetpicManager.PHOTO_FROM_LOCAL);
				}
			}
		});
		takePicBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GetpicManager.isUpload) {
					Toast.makeText(appContext, "正在上传图片，请稍后再插入图片", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The name is a fourteen-digit timestamp down to the second plus ".jpg", so
					// two photos taken in the same second share a name.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					takeFileName = dateFormat.format(new Date()) + ".jpg";
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size photo to this file in the external storage
					// root. onActivityResult later passes takeFileName to getPic, which reads the
					// photo from there.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									takeFileName)));
					startActivityForResult(intent, GetpicManager.CAMERA_WITH_DATA);
				}
			}
		});
		// Checked means anonymous: showName "0" is sent. Unchecked sends "1", which shows the user
		// name.
		checkCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							showName = "0";
						} else {
							showName = "1";
						}
					}
				});
		// 发送事件
		sendBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: subject chosen, title not empty, content not empty, title
				// at most 40 characters. Only the first failing check shows its toast.
				if (currentSubject == null) {
					Toast.makeText(getApplicationContext(), "请选择科目", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (titleEt.getText().toString().length() != 0) {
						if (contentEt.getText().toString().length() != 0) {
							if (titleEt.getText().toString().length() > 40) {
								Toast.makeText(getApplicationContext(),
										"标题限制40字", Toast.LENGTH_SHORT).show();
							} else {
								String title = titleEt.getText().toString();
								String content = contentEt.getText()
										.toString();
								// The progress dialog stays up until the request callback
								// dismisses it, whatever the outcome.
								pDialog.showDialog();
								// values is also filled by initDialog for the subject request, so
								// it is cleared before the six question parameters are added.
								values.clear();
								values
										.add(new BasicNameValuePair("userid",
												userId));
								values
										.add(new BasicNameValuePair("title",
												title));
								values
										.add(new BasicNameValuePair(
												"subject_id",
												currentSubject));
								values
										.add(new BasicNameValuePair("qtype",
												qtype));
								values
										.add(new BasicNameValuePair("content",
												content));
								values
										.add(new BasicNameValuePair(
												"showName", showName));
								// The button is shown unselected while the request runs and is set
								// selected again on failure or timeout.
								sendBt.setSelected(false);
								Log.e("FaqSendQuestionActivity", values.toString());
								// The callback treats a null response as a timeout. Otherwise it
								// splits the response on "<QX>" and takes a first field of "1" as
								// success.
								new FunchatRequestTask(
										"/mcenter/weibo_t-ffaq.qxa",
										values)
										.execute(new FunchatRequestCallbackInterface() {

											@Override
											public void onRespond(
													String response) {
												pDialog.dissmissDialog();

												if (response != null) {
													String[] responseStr = response
															.split("<QX>");
													if (responseStr[0]
															.equals("1")) {
														// 成功提问
														shared.edit().remove("title").commit();
														shared.edit().remove("content").commit();
														// For an urgent question, the second response field
														// is passed to FaqEmeQuestionActivity as "istime"
														// with action 0, before this screen closes.
														if (qtype
																.equals("1")) {
															Intent intent = new Intent(
																	FaqSendQuestionActivity.this,
																	FaqEmeQuestionActivity.class);
															intent.putExtra("action", 0);
															intent.putExtra("istime", responseStr[1]);
															startActivity(intent);
														}
														FaqSendQuestionActivity.this
																.finish();
													} else {
														// 提问失败
														sendBt.setSelected(true);
														Toast
																.makeText(
																		getApplicationContext(),
																		"发送失败",
																		Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													// 超时
													sendBt.setSelected(true);
													Toast.makeText(
															getApplicationContext(),
															"响应超时", Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
							}

						} else {
							Toast.makeText(getApplicationContext(),
									"标题和内容不能为空", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast
								.makeText(getApplicationContext(), "标题和内容不能为空",
										Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}
	/**
	 * "保存" stores the title and content as plain strings and closes. "取消" removes both keys and
	 * closes. If the dialog is dismissed any other way, the activity stays open.
	 */
	private void showBackDialog(){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否保存草稿")
		.setPositiveButton("保存", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				shared.edit().putString("title", titleEt.getText().toString()).commit();
				shared.edit().putString("content", contentEt.getText().toString()).commit();
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				shared.edit().remove("title").commit();
				shared.edit().remove("content").commit();
				finish();
			}
		}).show();
	}
	/**
	 * Back is consumed only when the title or content has text, which brings up the draft prompt.
	 * Every other key, and Back on an empty form, goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK && (titleEt.getText().toString().length() >0 || contentEt.getText().toString().length()>0)){
			showBackDialog();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Inflates a new subject layout and creates a new Dialog on each call. While subjectList is
	 * null, the list is hidden behind a progress bar and GetSubjectTask is started, so each
	 * opening before the first reply starts another fetch.
	 */
	private void initDialog() {
		layout = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.faq_select_dialog, null);
		dialogTitle = (TextView) layout.findViewById(R.id.title);
		dialogListView = (ListView) layout.findViewById(R.id.select_list);
		pb = (ProgressBar) layout.findViewById(R.id.pb);
		if (subjectList != null) {
			dialogAdapter = new FaqSelectDialogListAdapter(this.getApplicationContext(), "subject");
			dialogAdapter.setSubjectList(subjectList);
			dialogListView.setAdapter(dialogAdapter);
			dialogListView.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		} else {
			dialogListView.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			// The shared values list is reused here with only the user id, and the send handler
			// clears it again before building its own parameters.
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			new GetSubjectTask("/mcenter/weibo_t-subfaq.qxa", values)
					.execute(new GetSubjectCallbackInteface() {

						@Override
						public void onGetSubjectDone(List<SubjectModel> listSubject) {
							// The callback caches the list for later openings and fills the list
							// view of the layout built by this call.
							subjectList = listSubject;
							dialogAdapter = new FaqSelectDialogListAdapter(
									FaqSendQuestionActivity.this
											.getApplicationContext(),
									"subject");
							dialogAdapter.setSubjectList(subjectList);
							dialogListView.setAdapter(dialogAdapter);
							dialogListView.setVisibility(View.VISIBLE);
							pb.setVisibility(View.GONE);
						}
					});
		}
		// position indexes subjectList directly, since the adapter is given the same list.
		dialogListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubjectModel sub = subjectList.get(position);
				currentSubject = sub.getSubjectId();
				String subject = "科目: " + sub.getSubjectName() + " ";
				selectSubjectTv.setText(subject);
				// Only subject "101" shows and enables the anonymity checkbox and its info text.
				// Other subjects use INVISIBLE, which keeps the layout space, and disable the box.
				if (currentSubject.equals("101")) {
					checkCb.setVisibility(View.VISIBLE);
					infoTv.setVisibility(View.VISIBLE);
					checkCb.setEnabled(true);
				} else {
					checkCb.setVisibility(View.INVISIBLE);
					infoTv.setVisibility(View.INVISIBLE);
					checkCb.setEnabled(false);
				}
				selectDialog.dismiss();
			}
		});
		// The dialog is created after the layout is filled and wired up. The fetch callback
		// updates the views of this same layout even when it returns after the dialog is shown.
		selectDialog = new Dialog(this);
		selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectDialog.addContentView(layout, new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Returns null for a null Uri and the path itself for a "file" Uri. Otherwise it reads the
	 * MediaStore DATA column of the first row, and returns an empty string when the query returns
	 * no cursor or no rows.
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		if (uri != null) {
			path = "";
			// getScheme() returns null for a Uri without a scheme, so such a Uri makes this equals
			// call throw.
			if (uri.getScheme().equals("file")) {
				path = uri.getPath();
			} else {
				Cursor cursor = appContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}
			}
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to GetpicManager.getPic with the request code, the returned data,
		// the content box and the pending camera file name. getPic then puts the picture into the
		// content box.
		new GetpicManager().getPic(appContext, requestCode, data, contentEt, takeFileName);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
