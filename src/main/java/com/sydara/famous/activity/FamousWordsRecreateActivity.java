/*
 * Shows the page for one quote, fetched by id into a WebView, and lets the user submit their own
 * rewrite of it. onCreate binds the views, then sets the listeners, then starts the page request.
 * The id read from the intent in initData is reused by sendContent. Both requests share the values
 * list and the progress dialog: each one refills the list, shows the dialog, and dismisses it in
 * its callback. A server reply of exactly "1" closes the screen; any other reply shows a failure
 * toast.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.asynctask.RequestTask;
import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.m_interface.RequestInterface;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 名言再创作页面
 */
public class FamousWordsRecreateActivity extends Activity{

	private String wordsId;
	private Button backBt,sendBt;
	private WebView webview;
	private WebSettings webSet;
	private EditText contentEt;
	/**
	 * Parameter list shared by both requests; each one clears and rebuilds it, so it only ever
	 * holds the pairs of the latest request.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_write_recreate);
		initView();
		addListener();
		// Runs last because its callback writes into webview, which initView must already have
		// bound; it also creates loading, which sendContent depends on.
		initData();
	}
	
	private void initView(){
		backBt = (Button) findViewById(R.id.backup_bt);
		sendBt = (Button) findViewById(R.id.send);
		webview = (WebView) findViewById(R.id.webview);
		contentEt = (EditText) findViewById(R.id.content);
		webSet = webview.getSettings();  
		webSet.setAllowFileAccess(true); 
		webSet.setJavaScriptEnabled(true);  
		webSet.setDefaultTextEncodingName("utf_8");
		// Returning true marks every clicked link as handled here, so links inside the page load
		// in this WebView instead of being handed to another app.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			       view.loadUrl(url);  
			       return true;  
			}
		});
	}
	
	private void addListener(){
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FamousWordsRecreateActivity.this.finish();
			}
		});
		sendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString().trim();
				// Whitespace-only input such as "   " trims to length 0, so the prompt toast is
				// shown and nothing is sent.
				if(null == content || content.length()==0){
					Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
				}else{
					sendContent(content);
				}
			}
		});
	}
	
	private void initData(){
		wordsId = getIntent().getStringExtra("wordsId");
		loading = new ProgressDialogUtil(FamousWordsRecreateActivity.this); 
		loading.showDialog();
		values.clear();
		values.add(new BasicNameValuePair("id", wordsId));
		new GetWebsiteTask("/mcenter/sentencenl_t-in.qx", values).execute(new FaqDetailActivity.GetWebsiteCallback() {
			@Override
			public void onGetWebsiteDone(String result) {
				loading.dissmissDialog();
				// A null or empty reply shows the "no content" toast and loads nothing; otherwise
				// the HTML is rendered with a null base URL.
				if(null != result && result.length() != 0){
					webview.loadDataWithBaseURL(null, result, "text/html", "utf_8", null);
				}else{
					Toast.makeText(getApplicationContext(), "暂无内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void sendContent(String content){
		loading.showDialog();
		values.clear();
		// Uses the id from initData; if the intent had no "wordsId" extra, the pair is sent with a
		// null value.
		values.add(new BasicNameValuePair("id", wordsId));
		values.add(new BasicNameValuePair("content", content));
		new RequestTask("/mcenter/sentence_t-fw.qxa","R_MSENT",values).execute(new RequestInterface() {
			@Override
			public void onResponse(String result) {
				loading.dissmissDialog();
				// Only the exact reply "1" counts as success and closes the screen; "0", "", null
				// or anything else shows the failure toast and keeps the typed text.
				if(null != result && result.length()!=0 && result.equals("1")){
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
					FamousWordsRecreateActivity.this.finish();
				}else{
					Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
