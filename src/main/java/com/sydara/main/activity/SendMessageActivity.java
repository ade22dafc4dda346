/*
 * Lets the user write a message of up to 140 characters to one recipient and send it to the
 * server, either as a private message or, when isPrivate is false, as a non-private one that also
 * carries the stId extra. onCreate reads the recipient from the launching intent and binds the
 * views in init, then addListener wires the face grid, the live character counter and the send
 * button. Picking a face inserts its description text into the message, drawn as the face image.
 * Sending checks the length, shows a progress dialog, refills the shared values list and runs one
 * of two tasks, whose callback dismisses the dialog, shows a toast with the outcome and finishes
 * the activity.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.asynctask.SendMsgTask;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.main.adapter.FaceGridAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发消息页面
 */
public class SendMessageActivity extends Activity {
	/**
	 * Progress dialog shown when a send starts and dismissed in both send callbacks before the
	 * activity finishes.
	 */
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	/**
	 * Request parameters shared by both send branches; each send clears the list first, so pairs
	 * from an earlier attempt are never resent.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	// 发送文本框
	private EditText msgText;
	// 发送按钮
	private Button sendBt;
	// 标题
	private TextView sendTitle;
	// 字数
	private Button characterInfo;
	// 接收者信息
	private String toId, toName, stId;
	// 是否是私信
	private boolean isPrivate;
	// 表情按钮
	private ImageView face;
	// 表情组件
	private GridView faceView;
	// 表情布局
	private LinearLayout faceLL;
	// 表情适配器
	private FaceGridAdapter adapter;

	/**
	 * 返回按钮
	 */
	private Button backBt;
	/**
	 * 表情描述
	 */
	private String[] faceInfo;
	/**
	 * 发送消息回调接口
	 */
	public interface SendMsgCallback {
		/**
		 * The implementation below receives the server reply, and treats a null reply or anything
		 * other than exactly "1" as a failed send.
		 */
		public void onSendMsgDone(String resultString);
	}

	/**
	 * 表情
	 */
	private int[] faceIcon = { R.drawable.hug, R.drawable.kiss, R.drawable.lol,
			R.drawable.loveliness, R.drawable.mad, R.drawable.sad,
			R.drawable.sweat, R.drawable.biggrin, R.drawable.cry,
			R.drawable.handshake, R.drawable.huffy, R.drawable.shocked,
			R.drawable.shy, R.drawable.smile, R.drawable.titter,
			R.drawable.tongue, R.drawable.beer, R.drawable.cake,
			R.drawable.fendou, R.drawable.funk, R.drawable.ha,
			R.drawable.moon, R.drawable.ok, R.drawable.pig, R.drawable.yun,
			R.drawable.victory };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_send_message);
		// init has to run before addListener, since the listeners use the views that init looks
		// up.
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
		Intent getIntent = getIntent();
		toId = getIntent.getStringExtra("toId");
		toName = getIntent.getStringExtra("toName");
		stId = getIntent.getStringExtra("stId");
		isPrivate = getIntent.getBooleanExtra("isPrivate", false);
		sendBt = (Button) this.findViewById(R.id.send_bt);
		faceInfo = getResources().getStringArray(R.array.face_info);
		msgText = (EditText) this.findViewById(R.id.msg);
		sendTitle = (TextView) this.findViewById(R.id.send_title);
		characterInfo = (Button) this.findViewById(R.id.character_info);
		// The message starts empty, so the counter starts at the full limit; the TextWatcher keeps
		// it up to date from then on.
		characterInfo.setText("140");
		if (isPrivate) {
			String title = String.format(getApplicationContext().getResources()
					.getString(R.string.send_private_msg), toName);
			sendTitle.setText(title);
		} else {
			String title = String.format(getApplicationContext().getResources()
					.getString(R.string.send_msg), toName);
			sendTitle.setText(title);
		}
		backBt = (Button) this.findViewById(R.id.backup_bt);
		face = (ImageView) this.findViewById(R.id.face);
		faceView = (GridView) this.findViewById(R.id.face_icon);
		faceLL = (LinearLayout) this.findViewById(R.id.face_layout);
		faceView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		faceView.setVerticalFadingEdgeEnabled(false);
		faceView.setVerticalScrollBarEnabled(false);
		faceView.setGravity(Gravity.CENTER);
		// Private messages get no face button, so the face grid cannot be toggled open from it.
		if(isPrivate){
			face.setVisibility(View.GONE);
		}
		// The adapter gets the same faceIcon array that onItemClick indexes, so a grid position
		// maps directly to an icon and to its description.
		adapter = new FaceGridAdapter(this.getApplicationContext(), faceIcon);
		faceView.setAdapter(adapter);
	}

	private void addListener() {
		face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the face panel and swaps the button image to match; opening it also
				// hides the soft keyboard so the grid is not covered.
				if (faceLL.getVisibility() == View.VISIBLE) {
					face.setImageResource(R.drawable.emotion_icon);
					faceLL.setVisibility(View.GONE);
				} else {
					face.setImageResource(R.drawable.emotion_icon_pressd);
					faceLL.setVisibility(View.VISIBLE);
					// 隐藏软盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
				}
			}
		});
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		faceView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes both faceIcon (26 entries) and the face_info string array, so
				// face_info must list descriptions in the same order with at least as many
				// entries.
				Drawable d = getResources().getDrawable(faceIcon[position]);
				String str = faceInfo[position];
				// Bounds start at 2, so a 24x24 icon is drawn in a 22x22 box offset by 2 pixels.
				d.setBounds(2, 2, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				int cursor = msgText.getSelectionStart();
				Editable eb = msgText.getEditableText();
				SpannableString ss = new SpannableString(str);
				ImageSpan ispan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				// The span covers the whole description string, so the image stands in for that
				// text on screen while the EditText still holds the plain text, and that text is
				// what gets sent and counted.
				ss.setSpan(ispan, 0, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserts at the start of the current selection, so the face goes where the cursor
				// is rather than at the end.
				eb.insert(cursor, ss);
			}
		});
		msgText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = msgText.getText().toString();
				// Counts raw characters, including each inserted face description, and goes
				// negative past the limit. For example, 150 characters show -10, and the send
				// button then refuses the message.
				int info = 140 - text.length();
				characterInfo.setText(String.valueOf(info));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		msgText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping back into the text field closes an open face panel and resets the face
				// button image.
				if (faceLL.getVisibility() == View.VISIBLE) {
					face.setImageResource(R.drawable.emotion_icon);
					faceLL.setVisibility(View.GONE);
				}

			}
		});
		sendBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same 140 limit as the counter applies: an empty message or one longer than
				// 140 characters only shows a toast and sends nothing.
				if (msgText.getText().toString().length() == 0) {
					// 发送消息内容不能为空
					Toast.makeText(getApplicationContext(), "消息内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (msgText.getText().toString().length() > 140) {
					// 字数超过限制
					Toast.makeText(getApplicationContext(), "字数超过限制",
							Toast.LENGTH_SHORT).show();
				} else {
					// 发送消息
					dialog.showDialog();

					// The private branch posts userid, touser and msgtxt through
					// GetFriendsRequestCountTask. The other branch posts zyid, userid, stid and
					// content through SendMsgTask.
					if (isPrivate) {

						values.clear();
						values.add(new BasicNameValuePair("userid",
								LoginInfoModel.userId));
						values.add(new BasicNameValuePair("touser", toId));
						values.add(new BasicNameValuePair("msgtxt", msgText
								.getText().toString()));
						GetFriendsRequestCountTask t1 = new GetFriendsRequestCountTask(
								"/mcenter/frd_t-sms.qxa", values);
						t1.execute(new FriendsHomePageActivity.FriendsRequestCount() {

							@Override
							public void getRequestCount(String str) {
								// The dialog is dismissed before the result is checked, so it
								// closes on success and on failure alike.
								dialog.dissmissDialog();
								if (str != null) {
									// A reply that is not an integer counts as a failure;
									// any positive count means success.
									int s;
									try {
										s = Integer.parseInt(str);
									} catch (NumberFormatException e) {
										s = 0;
									}
									if (s > 0) {
										// 发送成功
										Toast.makeText(getApplicationContext(),
												"发送成功！", Toast.LENGTH_SHORT)
												.show();
									} else {
										// 发送失败
										Toast.makeText(getApplicationContext(),
												"发送失败！", Toast.LENGTH_SHORT)
												.show();
									}

								} else {
									// 发送失败
									Toast.makeText(getApplicationContext(),
											"发送失败！", Toast.LENGTH_SHORT)
											.show();
								}
								// Finishes whatever the outcome, so a failed message is not kept
								// for a retry.
								finish();
							}
						});
					} else {
						values.clear();
						values.add(new BasicNameValuePair("zyid",
								LoginInfoModel.userId));
						values.add(new BasicNameValuePair("userid", toId));
						values.add(new BasicNameValuePair("stid", stId));
						values.add(new BasicNameValuePair("content", msgText
								.getText().toString()));
						SendMsgTask c = new SendMsgTask(
								"/mcenter/info_t-ly.qxa", values);
						c.execute(new SendMsgCallback() {

							@Override
							public void onSendMsgDone(String resultString) {
								dialog.dissmissDialog();

								if (resultString != null) {
									// Unlike the private branch, success here requires the reply
									// to be exactly "1"; for example, "2" counts as a failure.
									if (resultString.equals("1")) {
										// 发送成功
										Toast.makeText(getApplicationContext(),
												"发送成功！", Toast.LENGTH_SHORT)
												.show();
									} else {
										// 发送失败
										Toast.makeText(getApplicationContext(),
												"发送失败！", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									// 发送失败
									Toast.makeText(getApplicationContext(),
											"发送失败！", Toast.LENGTH_SHORT)
											.show();
								}
								// As in the private branch, the activity closes after every reply.
								finish();

							}
						});
					}

				}

			}
		});
	}

}
