/*
 * Runs a quiz over a canon's question ids one question at a time: each page is HTML fetched from
 * the server and shown in a WebView. The page reports an answer through the JavaScript bridge
 * named "demo". The bridge compares the correct and submitted answers and posts the outcome to
 * mHandler, which shows a result dialog on the UI thread. The dialog's button advances page and
 * loads the next question until all qCount questions are done.
 */
package com.sydara.canon;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.model.CanonModel;
import com.sydara.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CanonQuestionActivity extends Activity implements
		android.view.View.OnClickListener {

	private WebView webView;
	private WebSettings webSet;
	private Button backbtn,reBtn;
	private CanonModel canon;
	/**
	 * One-based index of the current question, sent as qnow; it only grows, up to qCount.
	 */
	private int page = 1;
	/**
	 * Number of comma-separated ids in the canon, for example "12,15,20" gives 3.
	 */
	private int qCount;
	/**
	 * Marker at the start of the dialog title that an image span replaces.
	 */
	private final String IMAGE_TAG = "&pic&";
	Dialog dialog;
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.canonquestion);
		canon = (CanonModel) this.getIntent().getSerializableExtra("canon");
		qCount = canon.getQids().split(",").length;
		init();
		loadWeb(page);
	}

	private void init() {
		backbtn = (Button) this.findViewById(R.id.backup_bt);
		reBtn = (Button) this.findViewById(R.id.fresh);
		backbtn.setOnClickListener(this);
		reBtn.setOnClickListener(this);
		webView = (WebView) this.findViewById(R.id.webview);
		webSet = webView.getSettings();
		webSet.setAllowFileAccess(true);// 设置可以访问文件
		webSet.setJavaScriptEnabled(true);// 设置支持javascript脚本
		webSet.setBuiltInZoomControls(true);// 设置显示缩放按钮
		webSet.setDefaultTextEncodingName("utf_8");
		// Every link in the page is handed to an external app via ACTION_VIEW and returning true
		// stops the WebView from navigating itself. If no app can open it, the exception is
		// printed and nothing happens.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void clickOnAndroid(final String right, final String send) {

				Message msg = new Message();
				if (right.equals(send)) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
				msg.obj = right;
				mHandler.sendMessage(msg);
			}
		}, "demo");
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs where building and
	 * showing a dialog is allowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final android.os.Message msg) {

			dialog = new Dialog(CanonQuestionActivity.this);
			dialog.getWindow().setBackgroundDrawableResource(R.color.alfa);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(CanonQuestionActivity.this).inflate(
					R.layout.canon_question_dialog, null);

			TextView yesOrNoTxt = (TextView) view
					.findViewById(R.id.yes_or_no);
			TextView rightTxt = (TextView) view.findViewById(R.id.right_txt);
			Button nextBtn = (Button) view.findViewById(R.id.next_btn);

			String title = "";
			int drawableID = R.drawable.about;
			switch (msg.what) {
			case 0:
				title = IMAGE_TAG + "答对了";
				drawableID = R.drawable.ok_img;
				break;

			case 1:
				title = IMAGE_TAG + "答错了";
				drawableID = R.drawable.count_0;
				break;
			}

			SpannableStringBuilder builder = new SpannableStringBuilder(title);
			ImageSpan span = new ImageSpan(CanonQuestionActivity.this,
					drawableID);
			// IMAGE_TAG is the prefix of title, so lastIndexOf returns 0 and the span covers
			// characters 0 to 5, exactly the five-character tag.
			builder.setSpan(span, title.lastIndexOf(IMAGE_TAG),
					IMAGE_TAG.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			yesOrNoTxt.setText(builder);
			rightTxt.setText("正确答案:" + msg.obj.toString());
			// With qCount 3 and page 3, the button gets the final label and its click only
			// dismisses without loading anything.
			if(qCount>page){
				nextBtn.setText("下一题");
			}else{
				nextBtn.setText("确定");
			}
			nextBtn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if(qCount>page){
						page++;
						loadWeb(page);
					}
					dialog.dismiss();
				}
			});
			
			// Fixed 280 by 220 dp size, converted to pixels for this screen.
			dialog.addContentView(view, new ViewGroup.LayoutParams(ImageUtil.dip2px(CanonQuestionActivity.this, 280.0F),ImageUtil.dip2px(CanonQuestionActivity.this, 220.0F)));
			dialog.show();
		};
	};

	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Sends the full id list plus the one-based index to show. An empty or null response leaves
	 * the previous page in place and shows a toast.
	 */
	private void loadWeb(int page) {
		
		values.clear();
		values.add(new BasicNameValuePair("qids", canon.getQids()));
		values.add(new BasicNameValuePair("qnow", String.valueOf(page)));

		new GetWebsiteTask("/mcenter/bible_t-exercise.qx", values)
				.execute(new FaqDetailActivity.GetWebsiteCallback() {

					@Override
					public void onGetWebsiteDone(String result) {
						if (result != null && result.length() != 0) {
							webView.loadDataWithBaseURL(null, result,
									"text/html", "utf_8", null);
						} else {
							Toast.makeText(getApplicationContext(), "暂无内容", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_bt:
			finish();
			break;
		case R.id.fresh:
			// Refresh reloads the current question without changing page.
			loadWeb(page);
			break;
		}
	}
}
