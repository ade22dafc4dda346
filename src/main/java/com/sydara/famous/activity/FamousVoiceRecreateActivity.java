/*
 * Loads the page of the saying named by the "wordsId" extra into a WebView, records microphone
 * audio into the private file recreate.amr, and uploads it as a multipart request. The recorder
 * field is the recording state: the voice button starts a recording when it is null and stops it
 * otherwise, and send stops a running one first. soundTime gates sending, since it stays 0 until a
 * recording has stopped cleanly. onDestroy stops and frees a recorder still running when the
 * screen closes.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.asynctask.UploadFileTask;
import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.util.ProgressDialogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 名言语音再创作页面
 * 
 * The saying is shown as on the written recreation page. The voice button starts and stops a
 * recording, which is sent with its length in seconds; the recreation list plays it back from its
 * sound path.
 */
public class FamousVoiceRecreateActivity extends Activity{

	/**
	 * Taken from the "wordsId" extra; it is both the "id" parameter of the page request and the
	 * "id" part of the upload.
	 */
	private String wordsId;
	private Button backBt,sendBt,voiceBt;
	private WebView webview;
	private WebSettings webSet;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil loading;
	/**
	 * Non-null while a recording runs; it is set back to null after every stop, failed start or
	 * failed stop.
	 */
	private MediaRecorder recorder;
	/** 录音文件 */
	private File soundFile;
	/** Start of the running recording in milliseconds. */
	private long startTime;
	/** Length of the finished recording in seconds; 0 while there is none. */
	private int soundTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_voice_recreate);
		initView();
		addListener();
		initData();
	}
	
	private void initView(){
		backBt = (Button) findViewById(R.id.backup_bt);
		sendBt = (Button) findViewById(R.id.send);
		voiceBt = (Button) findViewById(R.id.voice_bt);
		webview = (WebView) findViewById(R.id.webview);
		webSet = webview.getSettings();  
		webSet.setAllowFileAccess(true); 
		webSet.setJavaScriptEnabled(true);  
		webSet.setDefaultTextEncodingName("utf_8");
		// Returning true after loadUrl keeps links clicked in the page inside this WebView instead
		// of handing them to another app.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			       view.loadUrl(url);  
			       return true;  
			}
		});
		// A path in the app's private files directory; each recording overwrites this one file and
		// sendVoice uploads it.
		soundFile = getFileStreamPath("recreate.amr");
	}
	
	private void addListener(){
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FamousVoiceRecreateActivity.this.finish();
			}
		});
		voiceBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(recorder == null){
					startRecord();
				}else{
					stopRecord();
				}
			}
		});
		sendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping first finishes the file and fixes soundTime before the check below.
				if(recorder != null){
					stopRecord();
				}
				// startRecord resets soundTime to 0, so a recording whose stop failed also lands
				// here.
				if(soundTime == 0){
					Toast.makeText(getApplicationContext(), "请先录音", Toast.LENGTH_SHORT).show();
				}else{
					sendVoice();
				}
			}
		});
	}
	
	private void initData(){
		wordsId = getIntent().getStringExtra("wordsId");
		loading = new ProgressDialogUtil(FamousVoiceRecreateActivity.this); 
		loading.showDialog();
		values.clear();
		values.add(new BasicNameValuePair("id", wordsId));
		new GetWebsiteTask("/mcenter/sentencenl_t-in.qx", values).execute(new FaqDetailActivity.GetWebsiteCallback() {
			@Override
			public void onGetWebsiteDone(String result) {
				loading.dissmissDialog();
				if(null != result && result.length() != 0){
					// With a null base URL the HTML is loaded as data, so relative links in it
					// have no base to resolve against.
					webview.loadDataWithBaseURL(null, result, "text/html", "utf_8", null);
				}else{
					Toast.makeText(getApplicationContext(), "暂无内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 开始录音：每次录音覆盖上一次的
	 */
	private void startRecord(){
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder needs this order (source, format, encoder, output file, prepare, start),
		// or it throws IllegalStateException.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(soundFile.getPath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed prepare the recorder is freed and nulled so the next click starts
			// afresh; soundTime and the button text stay as they were.
			recorder.release();
			recorder = null;
			Toast.makeText(getApplicationContext(), "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Taken only after start succeeded, so a failed start never sets a time.
		startTime = System.currentTimeMillis();
		soundTime = 0;
		voiceBt.setText("停止录音");
	}

	/**
	 * 停止录音，记下录音秒数（不足一秒按一秒）
	 */
	private void stopRecord(){
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
			// when stopped right after starting.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			voiceBt.setText("重新录音");
			Toast.makeText(getApplicationContext(), "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		recorder.release();
		recorder = null;
		// Integer division truncates: stopping 2700 ms after start gives 2, 400 ms gives 0, which
		// is raised to 1 below.
		soundTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if(soundTime == 0){
			soundTime = 1;
		}
		voiceBt.setText("重新录音");
		Toast.makeText(getApplicationContext(), "录音" + soundTime + "秒", Toast.LENGTH_SHORT).show();
	}
	
	private void sendVoice(){
		MultipartEntity mpEntity = new MultipartEntity();
		// Parts are named "sound", "id" and "soundTime"; soundTime goes as its decimal text, e.g.
		// "3".
		mpEntity.addPart("sound", new FileBody(soundFile));
		try {
			mpEntity.addPart("id", new StringBody(wordsId));
			mpEntity.addPart("soundTime", new StringBody(String.valueOf(soundTime)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loading.showDialog();
		new UploadFileTask("/mcenter/sentence_t-fws.qxa", mpEntity).execute(new ServerRespondInterface() {
			@Override
			public void onRequstRespond(String result) {
				loading.dissmissDialog();
				// Only the exact answer "1" counts as success; on anything else, null included,
				// the screen stays open so the recording can be sent again.
				if(null != result && result.equals("1")){
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
					FamousVoiceRecreateActivity.this.finish();
				}else{
					Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen closes is stopped and its recorder freed.
		if(recorder != null){
			try {
				// Caught so that release below still runs when too little was recorded for stop to
				// succeed.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
