/*
 * Sends a feedback message of one of two kinds, chosen with two radio-style rows. init binds the
 * views and has to run before addListener, which wires the two rows and the back and send buttons.
 * The choice is held in selected and is sent as opid with the typed text and a device description
 * through SendRequestTask. A result of "1" closes the screen; every other outcome keeps it open
 * with its text.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuggestReportActivity extends Activity {
	private ImageView findBugIv;
	private ImageView suggestIv;
	private EditText contentEt;
	private Button sendBt;
	private Button backBt;
	private LinearLayout sendBugLL;
	private LinearLayout sendSuggestLL;
	private ProgressDialogUtil dialog;
	
	/**
	 * -1 means nothing is chosen, 0 the bug row and 1 the suggestion row; each row's switch only
	 * moves from the other states, so tapping the row already chosen does nothing.
	 */
	private int selected = -1;
	/**
	 * Cleared and refilled on each send, so a retry never repeats old parameters.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suggest_report);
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
		dialog = new ProgressDialogUtil(this);
		findBugIv = (ImageView) findViewById(R.id.send_bug);
		suggestIv = (ImageView) findViewById(R.id.send_suggest);
		contentEt = (EditText) findViewById(R.id.msg);
		sendBt = (Button) findViewById(R.id.send_bt);
		backBt = (Button) findViewById(R.id.backup_bt);
		
		sendBugLL = (LinearLayout) findViewById(R.id.send_bug_layout);
		sendSuggestLL = (LinearLayout) findViewById(R.id.send_suggest_layout);
	}
	
	/**
	 * Needs the views bound by init; a listener attached to a null view would throw.
	 */
	private void addListener() {
		sendBugLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (selected) {
					case -1:
						selected = 0;
						findBugIv.setImageResource(R.drawable.radio_check);
						suggestIv.setImageResource(R.drawable.radio_nomal);
						break;
					case 1:
						selected = 0;
						findBugIv.setImageResource(R.drawable.radio_check);
						suggestIv.setImageResource(R.drawable.radio_nomal);
						break;
					default:
						break;
				}
			}
		});
		
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sendSuggestLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (selected) {
					case -1:
						selected = 1;
						findBugIv.setImageResource(R.drawable.radio_nomal);
						suggestIv.setImageResource(R.drawable.radio_check);
						break;
					case 0:
						selected = 1;
						findBugIv.setImageResource(R.drawable.radio_nomal);
						suggestIv.setImageResource(R.drawable.radio_check);
						break;
					default:
						break;
				}
			}
		});
		
		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens before validation, and each early exit dismisses it so it never
				// stays on screen.
				dialog.showDialog();
				String content = contentEt.getText().toString();
				if (selected == -1) {
					dialog.dissmissDialog();
					Toast.makeText(getApplicationContext(), "请选择类型", Toast.LENGTH_SHORT).show();
				} else if (content == null || content.length() == 0) {
					dialog.dissmissDialog();
					Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					String mobileType = Build.MODEL;
					String sdkVersion = Build.VERSION.SDK;
					String osType = Build.VERSION.RELEASE;
					// Joins the app label, the device model and the OS release with hyphens, in
					// the form label-model-release.
					String mobileInfo = "趣学" + "-" + mobileType + "-" + osType;
					values.clear();
					values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
					// Sends 0 for the bug row and 1 for the suggestion row.
					values.add(new BasicNameValuePair("opid", String.valueOf(selected)));
					values.add(new BasicNameValuePair("content", content));
					values.add(new BasicNameValuePair("opinfo", mobileInfo));
					new SendRequestTask("/mcenter/rgs_t-fback.qxa", values).execute(new ServerRespondInterface() {
						@Override
						public void onRequstRespond(String resultCode) {
							dialog.dissmissDialog();
							// A null or empty result shows a timeout toast; any code other than
							// "1" shows a failure toast, and in both cases the screen and the text
							// stay for a retry.
							if (resultCode != null && resultCode.length() != 0) {
								if (resultCode.equals("1")) {
									Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "响应超时", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

}
