/*
 * Shows one canon entry's HTML in a WebView, with a back button, a practice button and a row of
 * favorite, share and refresh buttons. onCreate picks one of two paths. It either takes a
 * CanonModel from the intent and fetches its HTML, or, when isMainRun is false, first fetches the
 * model by "picId" and then its HTML. Every server call clears and refills the shared values list,
 * and every handler reads canonInfo; a successful favorite add or remove rewrites its isAt flag
 * and rebuilds the button row. On exit, the list launch returns the changed model and its
 * position, while the other launch opens CanonMianActivity.
 */
package com.sydara.canon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.CanonCollTask;
import com.sydara.asynctask.GetCanonListTask;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.canon.CanonMianActivity.GetCanonListCallBackInterface;
import com.sydara.faq.activity.FaqDetailActivity.GetWebsiteCallback;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.CanonModel;
import com.sydara.util.ImageUtil;
import com.sydara.util.ProgressDialogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CanonInfoActivity extends Activity implements OnClickListener {

	private WebView webView;
	private WebSettings webSet;
	/**
	 * Request parameters shared by every server call; each request method clears and refills this
	 * list before handing it to its task.
	 */
	private List<NameValuePair> values;
	private ProgressDialogUtil progressDialog;
	private Button backBt,practiceBt;
	/**
	 * Prefix of each button label; createBtton covers exactly these characters with an ImageSpan,
	 * so the icon is drawn in their place.
	 */
	private final String IMAGE_TAG="&pic&";
	private LinearLayout buttonLay;
	
	/**
	 * True when the "isMainRun" extra is absent or true; decides whether leaving sets a result or
	 * launches CanonMianActivity.
	 */
	Boolean isMainRun;
	CanonModel canonInfo;
	private PopupWindow shareWindow;
	// APP_ID 替换为你的应用从微信官方网站申请到的合法appId
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Minimum value of getWXAppSupportAPI that checkIfCycle accepts for timeline sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Index from the "position" extra (0 if absent), passed back unchanged in the result.
	 */
	private int position;
	private IWXAPI api;
	/**
	 * Set only after a favorite add or remove gets a positive count; only then does leaving set
	 * RESULT_OK.
	 */
	private Boolean isChage=false;
	/**
	 * Fields are set here, before onCreate, so that init can show the progress dialog at once.
	 */
	public CanonInfoActivity() {
		values=new ArrayList<NameValuePair>();
		progressDialog=new ProgressDialogUtil(CanonInfoActivity.this);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq_detail);
		init();
		// The mode is read before either fetch because it decides which extra identifies the
		// entry.
		isMainRun=getIntent().getBooleanExtra("isMainRun", true);
		if(isMainRun){
			canonInfo=(CanonModel) getIntent().getSerializableExtra("canon");
			getCanonInfo();
		}else{
			String id=getIntent().getStringExtra("picId");
			getInfo(id);
		}
		
		position=getIntent().getIntExtra("position", 0);
		registToWX();
		initShareWindow();
	}
	
	/**
	 * Fetches the model by id, with both flags fixed to "0". The first item of the reply becomes
	 * canonInfo, takes its bid from the "bid" extra, and then its HTML is loaded. A null or empty
	 * list leaves canonInfo unset, so no HTML is fetched.
	 */
	private void getInfo(String id){
		values.clear();
		values.add(new BasicNameValuePair("id", id));
		values.add(new BasicNameValuePair("apptype", "0"));
		values.add(new BasicNameValuePair("isinstallapp", "0"));
		new GetCanonListTask("/mcenter/bible_t-viewbd.qxa", values).execute(new GetCanonListCallBackInterface(){

			@Override
			public void callback(List<CanonModel> modelList) {
			
				if(modelList!=null && modelList.size()>0){
					canonInfo=modelList.get(0);
					canonInfo.setBid(getIntent().getStringExtra("bid"));
					getCanonInfo();
				}
				
			}});
	}
	
	private void registToWX(){
		// checkIfCycle and shareWXFriend both use api, so it must exist before the share popup's
		// buttons are pressed.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}
	
	/**
	 * The first button is "remove favorite" with the collected icon when isAt is "1", otherwise
	 * "favorite"; share and refresh follow. It returns at once while no model is loaded.
	 */
	private void createButtonLay(){
		if(canonInfo==null){
			return;
		}
		// Clearing first keeps repeated rebuilds, after each load or toggle, from stacking
		// duplicate buttons.
		buttonLay.removeAllViews();
		//0 代表未被收藏，1 代表被收藏
		if(canonInfo.getIsAt().equals("1")){
			buttonLay.addView( createBtton("取消收藏", R.drawable.canon_collection));
		}else{
			buttonLay.addView( createBtton("收藏", R.drawable.canon_no_collection));
		}
		buttonLay.addView( createBtton("分享", R.drawable.canon_fav));
		buttonLay.addView( createBtton("刷新", R.drawable.canon_fresh));		
	}
	
	/**
	 * Binds the views and enables JavaScript, file access and zoom on the WebView. The progress
	 * dialog shown here is dismissed in getCanonInfo's callback.
	 */
	private void init(){
		buttonLay=(LinearLayout) findViewById(R.id.faq_button_lay);
		buttonLay.setGravity(Gravity.CENTER);
		backBt=(Button) findViewById(R.id.backup_bt);
		backBt.setOnClickListener(this);
		practiceBt=(Button) findViewById(R.id.write_msg);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("宝典详情");
		
		webView=(WebView) findViewById(R.id.webview);
		webSet=webView.getSettings();
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		webSet.setBuiltInZoomControls(true);
		webSet.setDefaultTextEncodingName("utf_8");
		progressDialog.showDialog();
		backBt.setOnClickListener(this);
		practiceBt.setOnClickListener(this);
		
	}
	
	/**
	 * Chooses a handler by the icon resource id that createBtton received, so the icon also serves
	 * as the action key. An id not listed returns null, which leaves that label without a handler.
	 */
	private OnClickListener getBttonListener(int tag){
		OnClickListener click=null;
		switch(tag){
		case R.drawable.canon_fresh:
			click=new OnClickListener() {
				@Override
				public void onClick(View v) {
					createButtonLay();
					getCanonInfo();
				}
			};
			break;
		case R.drawable.canon_fav:
			click=new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}
			};
			break;
		case R.drawable.canon_collection:
			click=new OnClickListener() {
				@Override
				public void onClick(View v) {
					//将宝典删除
					delCollectionCanon();
				}
			};
			break;
		case R.drawable.canon_no_collection:
			click=new OnClickListener() {
				@Override
				public void onClick(View v) {
					//0 代表未被收藏，1 代表被收藏 的宝典
					//将宝典收藏
					collectionCanon();
				}
			};
			break;	
		}
		
		return click;
	}
	
	/**
	 * Appends the current millis to type, or uses the millis alone when type is null; "webpage" at
	 * 1700 ms gives "webpage1700".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Builds the share popup once; every button in it dismisses the popup after acting. The
	 * timeline button shares only when checkIfCycle passes, and otherwise shows a toast saying the
	 * WeChat version does not support it.
	 */
	private void initShareWindow(){
		View shareWindowView=getLayoutInflater().inflate(R.layout.draw_share_info, null, false);
		Button shareFriend=(Button) shareWindowView.findViewById(R.id.share_wx_friend);
		Button shareCycle=(Button) shareWindowView.findViewById(R.id.share_wx_cycle);
		Button cancel=(Button) shareWindowView.findViewById(R.id.share_cancel);
		shareFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWXFriend(false);
				shareWindow.dismiss();
			}
		});
		shareCycle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkIfCycle()){
					shareWXFriend(true);
				}else{
					Toast.makeText(getApplicationContext(), "你的微信版本不支持朋友圈", Toast.LENGTH_LONG).show();
				}
				shareWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
			}
		});
		// Full width and content height; the share button shows it at the bottom of the decor
		// view.
		shareWindow=new PopupWindow(shareWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		shareWindow.setAnimationStyle(R.style.AnimationFadeUpDown);
	}
	
	private boolean checkIfCycle(){
		int wxSdkVersion = api.getWXAppSupportAPI();
		return wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
	}
	
	/**
	 * Sends a web page link built from the entry's id and bid, with a fixed title and description.
	 * isCycle selects the timeline scene instead of a single chat; this method handles no reply.
	 */
	private void shareWXFriend(boolean isCycle){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.learnapp.example/eapp/headpic/oper_t-sharebible.qx?id="+canonInfo.getCanonId()+"&bid="+canonInfo.getBid();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "分享趣学宝典";
		msg.description = "太有趣了！给你推荐非常有用的东西,有了他,学习不是问题";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isCycle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
		Log.e("scene",String.valueOf(req.scene));
		Log.e("sendReq","sendReq");
	}
	
	
	/**
	 * Reads the reply as an integer count: "3" gives true, while "0", "-1", null or "ok" give
	 * false.
	 */
	private boolean isPositiveCount(String result){
		try{
			return result!=null && Integer.parseInt(result)>0;
		}catch(NumberFormatException e){
			return false;
		}
	}
	
	/**
	 * Adds the entry to favorites, sending its id, subject and bid.
	 */
	private void collectionCanon(){
		values.clear();
		values.add(new BasicNameValuePair("id", canonInfo.getCanonId()));
		values.add(new BasicNameValuePair("subject", canonInfo.getSubject()));
		values.add(new BasicNameValuePair("bid", canonInfo.getBid()));
		new CanonCollTask("/mcenter/bible_t-addfav.qxa",values).execute(new ServerRespondInterface(){

			@Override
			public void onRequstRespond(String result) {
				Log.e("CanonInfoActivity","collectionCanon "+result+"id =="+canonInfo.getCanonId()+" subject=="+canonInfo.getSubject()+" bid=="+canonInfo.getBid());
				// A non-numeric reply counts as a failure. Only a positive count flips the local
				// state, so a failed request leaves the button unchanged.
				if(isPositiveCount(result)){
					canonInfo.setIsAt("1");
					createButtonLay();
					isChage=true;
				}
				
			}});
	}
	
	/**
	 * Removes the entry from favorites, sending only its id; the reply is judged the same way as
	 * when adding.
	 */
	private void delCollectionCanon(){
		values.clear();
		values.add(new BasicNameValuePair("id", canonInfo.getCanonId()));
		new CanonCollTask("/mcenter/bible_t-delfav.qxa",values).execute(new ServerRespondInterface(){

			@Override
			public void onRequstRespond(String result) {
				if(isPositiveCount(result)){
					canonInfo.setIsAt("0");
					createButtonLay();
					isChage=true;
				}
				
			}});
	}
	
	/**
	 * Loads the entry's HTML by id. The callback always dismisses the progress dialog. A null or
	 * empty body shows a "no content" toast and leaves the page and buttons as they were;
	 * otherwise the page loads and the buttons are rebuilt.
	 */
	private void getCanonInfo(){
		values.clear();
		values.add(new BasicNameValuePair("id", canonInfo.getCanonId()));
		GetWebsiteTask getTask=new GetWebsiteTask("/mcenter/bible_t-viewinfo.qx", values);
		getTask.execute(new GetWebsiteCallback(){

			@Override
			public void onGetWebsiteDone(String data) {
				progressDialog.dissmissDialog();
				if(data==null || data.length()==0){
					Toast.makeText(getApplicationContext(), "暂无内容", Toast.LENGTH_SHORT).show();
				}else{
					// The HTML goes in as data with a null base URL and a null history URL.
					webView.loadDataWithBaseURL(null, data, "text/html", "utf_8", null);
					createButtonLay();
				}
				
			}});
	}
	
	/**
	 * The label text is IMAGE_TAG followed by the title. An ImageSpan over the first
	 * IMAGE_TAG.length() characters (5 for "&pic&") puts the icon there, so "&pic&分享" shows as the
	 * icon and then "分享". Padding is 10 dp on each side.
	 */
	private TextView createBtton(String title,int iconRes){
		TextView textview=new TextView(this);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams p=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textview.setLayoutParams(p);
		textview.setPadding(ImageUtil.dip2px(this, 10), 0, ImageUtil.dip2px(this, 10), 0);
		String textt=IMAGE_TAG+title;
		SpannableStringBuilder sb = new SpannableStringBuilder(textt);
		ImageSpan imgSpan = new ImageSpan(this,iconRes);
		sb.setSpan(imgSpan,0, IMAGE_TAG.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(sb);
		textview.setOnClickListener(getBttonListener(iconRes));
		return textview;
	}
	
	/**
	 * Back first dismisses a showing share popup and keeps the activity open; otherwise it exits
	 * the same way as the back button in onClick. Other keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			result = true;
			if(shareWindow!=null && shareWindow.isShowing()){
				shareWindow.dismiss();
			}else{
				if(isMainRun){
					if(isChage){
						Intent data=new Intent();
						data.putExtra("position", position);
						data.putExtra("canon", canonInfo);
						setResult(Activity.RESULT_OK, data);
					}
					
				}else{
					Intent intent=new Intent(CanonInfoActivity.this,CanonMianActivity.class);
					intent.putExtra("isMainRun", isMainRun);
					startActivity(intent);
				}
				finish();
			}
			
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens CanonQuestionActivity with the model when qids is set and splitting it on ";"
		// leaves at least one element; otherwise a toast says there is no extra practice.
		case R.id.write_msg:
			if (canonInfo != null && canonInfo.getQids() != null
					&& canonInfo.getQids().split(";").length > 0) {
				Intent questionIntent = new Intent(CanonInfoActivity.this,CanonQuestionActivity.class);
				questionIntent.putExtra("canon", canonInfo);
				
				startActivity(questionIntent);
			} else {
				Toast.makeText(getApplicationContext(), "无扩展练习", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		// Sets a result only for the list launch after a change, or opens CanonMianActivity for
		// the other launch mode; in both cases the activity then finishes.
		case R.id.backup_bt:
			if(isMainRun){
				if(isChage){
					Intent data=new Intent();
					data.putExtra("position", position);
					data.putExtra("canon", canonInfo);
					setResult(Activity.RESULT_OK, data);
				}
			}else{
				Intent intent=new Intent(CanonInfoActivity.this,CanonMianActivity.class);
				intent.putExtra("isMainRun", isMainRun);
				startActivity(intent);
			}
			finish();
			break;
		}
		
	}

}
