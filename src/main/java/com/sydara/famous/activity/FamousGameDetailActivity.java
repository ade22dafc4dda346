/*
 * Shows one level of a speech game. It fetches an HTML page for the current grade and pass into a
 * WebView, lets the user switch to the original article, and opens a speech recognizer dialog from
 * the repeat button. Text gathered by onResults is checked in onEnd and passed to
 * FamousRepeatActivity under request code 0. When that activity returns, onActivityResult either
 * advances grade and pass and reloads the page, or closes this screen. grade and pass are the
 * shared state: they are read from the launching intent and sent with every page request.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.sydara.R;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FamousGameDetailActivity extends Activity implements OnClickListener, RecognizerDialogListener {
	private static final String XF_APP_ID = "YOUR_XF_APP_ID";
	private int grade;
	private int pass;
	private boolean isTest;
	private WebView webview;
	private WebSettings webSet;
	private LinearLayout backLL;
	private LinearLayout articleLL;
	private LinearLayout repeatLL;
	/**
	 * Built with this activity as its context. It is shown before each page request and dismissed
	 * in that request's callback.
	 */
	private ProgressDialogUtil loading = new ProgressDialogUtil(this);
	/**
	 * One parameter list reused by every request; loadView clears it before refilling, so it holds
	 * only the latest grade, pass and isformer.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	private SharedPreferences mSharedPreferences;
	private RecognizerDialog iatDialog;
	/**
	 * Text of the current recognition session; null means no result has arrived yet.
	 */
	private StringBuilder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_game_detail);
		initView();
		initData();
	}

	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		backLL = (LinearLayout) findViewById(R.id.back);
		articleLL = (LinearLayout) findViewById(R.id.article);
		repeatLL = (LinearLayout) findViewById(R.id.repeat);
		webSet = webview.getSettings();
		webSet.setAllowFileAccess(true);// 允许访问文件
		webSet.setJavaScriptEnabled(true);// 能够执行网页中的javascript语句
		webSet.setDefaultTextEncodingName("utf_8");// 设置网页的编码
		// Returning true after loading the URL into this same WebView keeps clicked links inside
		// the page view.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		backLL.setOnClickListener(this);
		articleLL.setOnClickListener(this);
		repeatLL.setOnClickListener(this);

		// Created once and reused for every repeat session; this activity is its listener and
		// receives onResults and onEnd.
		iatDialog = new RecognizerDialog(this, "appid=" + XF_APP_ID);
		iatDialog.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.article:
			loadView(false);
			break;

		case R.id.repeat:
			showIatDialog();
			break;
		}
	}

	private void initData() {
		Intent getIntent = getIntent();
		grade = getIntent.getIntExtra("grade", 0);
		// Missing extras start the game at grade 0, pass 1.
		pass = getIntent.getIntExtra("pass", 1);

		// The first load shows the normal page, not the original article.
		loadView(true);
	}

	/**
	 * 加载文章页面
	 * 
	 * @param notOriginal 为 false 时加载原文
	 */
	private void loadView(boolean notOriginal) {
		loading.showDialog();
		values.clear();
		values.add(new BasicNameValuePair("grade", String.valueOf(grade)));
		values.add(new BasicNameValuePair("pass", String.valueOf(pass)));
		// isformer is "0" for the normal page and "1" for the original article, matching the
		// notOriginal flag.
		if (notOriginal) {
			values.add(new BasicNameValuePair("isformer", "0"));
		} else {
			values.add(new BasicNameValuePair("isformer", "1"));
		}
		// The callback dismisses the loading dialog whether or not content arrived. A null or
		// empty body shows a toast and leaves the current page in place.
		new GetWebsiteTask("/mcenter/sentence_t-rsdetail.qx", values).execute(new FaqDetailActivity.GetWebsiteCallback() {

			@Override
			public void onGetWebsiteDone(String content) {
				loading.dissmissDialog();
				if (content != null && content.length() != 0) {
					webview.loadDataWithBaseURL(null, content, "text/html", "utf_8", null);
				} else {
					Toast.makeText(getApplicationContext(), "暂无内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void showIatDialog() {
		// The sample rate is set again before every show, so each session records at 16 kHz.
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		builder = null;
		iatDialog.show();
	}

	@Override
	public void onEnd(SpeechError errors) {
		// builder is cleared when a session starts and stays null until the recognizer delivers
		// a result.
		if (builder != null) {
			String text = builder.toString();
			if (text != null && text.length() != 0) {
				// The recognized sentence goes to the repeat screen with the current level, under
				// request code 0, which onActivityResult checks.
				Intent intent = new Intent(this, FamousRepeatActivity.class);
				intent.putExtra("content", text);
				intent.putExtra("isTest", true);
				intent.putExtra("grade", grade);
				intent.putExtra("pass", pass);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "请大声说话", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请大声说话", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Each callback adds to the text of the current session, so all results reach onEnd.
		if (builder == null) {
			builder = new StringBuilder();
		}
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("resultCode", String.valueOf(resultCode));
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// Result code 1 advances the level and 2 closes this screen; any other code leaves the
			// screen as it is.
			if (resultCode == 1) {
				// 闯关成功
				pass++;// 关数加1

				// Each grade holds (grade + 1) * 12 passes. At grade 0, pass 12 becomes 13, which
				// exceeds 12, so grade becomes 1 and pass resets to 1; grade 1 then runs up to
				// pass 24.
				if (pass > (grade + 1) * 12) {
					grade++;
					pass = 1;
				}

				// The normal page of the new level replaces the current one.
				loadView(true);
			} else if (resultCode == 2) {
				finish();
			}
		}
	}
}
