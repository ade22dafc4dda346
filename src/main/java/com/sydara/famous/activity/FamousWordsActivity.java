/*
 * Shows one quote at a time in a WebView and lets the user page through quotes, collect them,
 * share them to WeChat, open a rewrite screen, hear a quote read aloud, or read it aloud
 * themselves. In list mode, initData fetches a comma-separated id list, and the previous and next
 * buttons move currentPage through it, wrapping at both ends; in detail mode a single id from the
 * intent is shown and the paging buttons are hidden. For each id, loadView puts the server's HTML
 * in the WebView and then getWebData loads the model into content. The collect, share, rewrite,
 * repeat and play actions all read content, which stays null until that load succeeds. One onEnd
 * callback serves both speech playback and dictation, and flag tells it which one finished.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.sydara.R;
import com.sydara.asynctask.GetFamousWordsTask;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.asynctask.GetWordsWebDataTask;
import com.sydara.asynctask.LoadSingleImageTask;
import com.sydara.asynctask.RequestTask;
import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.m_interface.RequestInterface;
import com.sydara.model.GetWordWebContentModel;
import com.sydara.util.ImageUtil;
import com.sydara.util.ProgressDialogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 名人名言详情界面
 *
 */
public class FamousWordsActivity extends Activity implements OnClickListener,SynthesizerPlayerListener,RecognizerDialogListener {
	private Button backBt,preBt,nextBt;//返回、上一个、下一个按钮
	/**
	 * Index into idArray. The paging clicks change it before calling loadNextPage, which resets it
	 * only when it runs past either end.
	 */
	private int currentPage = 0;//当前页码
	private WebView webview;//WebView控件
	private WebSettings webSet;//WebSettings
	private LinearLayout shareLayout,recreateLayout,repeatLayout,playLayout,stopLayout,collectLayout,btLayout;//分享layout、
					//再造layout、跟读layout、播放layout、停止layout、收藏layout,控制按钮容器
	private String wordsIds;//名人名言ID集合
	/**
	 * Built by splitting wordsIds on commas, for example "7,9,12" gives three entries. It stays
	 * null in detail mode and until the id list arrives.
	 */
	private String[] idArray;//名人名言多ID集合分割数组
	private TextView collectTv,recreateTv;//收藏数量TextView、再造数量TextView
	private static final String APP_ID = "YOUR_WX_APP_ID";//微信Api ID
	/**
	 * Compared with the value getWXAppSupportAPI reports, to decide whether sharing to the
	 * timeline is offered.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;//微信朋友圈版本代码
	private PopupWindow shareWindow;//分享浮动窗口
	private IWXAPI api;//微信Api
	/**
	 * isDetail picks detail mode from the intent. switchOn comes from preferences, defaults to
	 * true, and makes play() read the description after the content.
	 */
	private boolean isDetail,switchOn;
	/**
	 * checked is an index into roleValues, read from preferences with default 0. flag is set to 1
	 * by the repeat click and to 2 by the play click, so onEnd can tell dictation from playback.
	 */
	private int checked,flag;
	private String detailId;
	private SharedPreferences mSharedPreferences;//Preference集合
	/**
	 * Stays null until getWebData gets a non-null model; every action that needs data checks it
	 * first.
	 */
	private GetWordWebContentModel content;//详情数据
	/**
	 * One list shared by every request method: each clears it and adds only the id before starting
	 * its task.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();//NameValuePair集合，存储请求字段
	private SynthesizerPlayer mSynthesizerPlayer;
	/**
	 * 讯飞APPID
	 */
	private static final String XF_APP_ID = "YOUR_XF_APP_ID";
	private String[] roleValues;
	private RecognizerDialog iatDialog;
	/**
	 * Collects dictation text for the current session. showIatDialog resets it to null and
	 * onResults creates it on first use.
	 */
	private StringBuilder builder;
	private ProgressDialogUtil loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_mj_detail);
		//初始化
		init();
		//初始化数据
		initData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);//返回按钮
		webview = (WebView) findViewById(R.id.webview);//网页容器
		nextBt = (Button) findViewById(R.id.next_bt);//下一个按钮
		preBt = (Button) findViewById(R.id.pre_bt);//上一个按钮
		shareLayout = (LinearLayout) findViewById(R.id.share);//分享layout
		collectLayout = (LinearLayout) findViewById(R.id.connect);//收藏layout
		recreateLayout = (LinearLayout) findViewById(R.id.recreate);//再造layout
		repeatLayout = (LinearLayout) findViewById(R.id.repeat);//跟读layout
		playLayout = (LinearLayout) findViewById(R.id.play);//播放layout
		stopLayout = (LinearLayout) findViewById(R.id.stop);//停止layout
		collectTv = (TextView) findViewById(R.id.collect);//收藏数量TextView
		recreateTv = (TextView) findViewById(R.id.recreate_tv);//再造数量TextView
		btLayout = (LinearLayout) findViewById(R.id.bt_layout);//控制按钮容器
		webSet = webview.getSettings();//WebView设置
		webSet.setAllowFileAccess(true);//设置可以访问文件
		webSet.setJavaScriptEnabled(true);//设置支持JavaScript
		webSet.setDefaultTextEncodingName("utf_8");//设置字符编码
		// Returning true after loading the URL in this same view keeps link clicks inside the
		// WebView instead of handing them to another app.
		webview.setWebViewClient(new WebViewClient(){
			// 点击网页中的链接后，不调用系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){  
		        view.loadUrl(url);  
		        return true;  
		    } });
		//给按钮设置事件监听
		backBt.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		preBt.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		recreateLayout.setOnClickListener(this);
		repeatLayout.setOnClickListener(this);
		playLayout.setOnClickListener(this);
		stopLayout.setOnClickListener(this);
		//初始化分享浮动窗口
		initShareWindow();
		//向微信注册
		registToWX();
		// Both the voice index and the read-description switch are read once here, so changes to
		// the preferences made later are picked up only when the activity is created again.
		mSharedPreferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
		checked = mSharedPreferences.getInt("check_voice",0);
		switchOn = mSharedPreferences.getBoolean("switch_on", true);
		roleValues = getResources().getStringArray(R.array.preference_values_tts_role);
		iatDialog = new RecognizerDialog(this, "appid=" + XF_APP_ID);
		iatDialog.setListener(this);
	}

	/**
	 * 按钮点击事件监听方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backup_bt://返回按钮事件
				finish();
				break;
			case R.id.share:// 点击分享到微信
				shareWindow.showAtLocation(this.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
				break;
			case R.id.recreate://仿写
				// The rewrite screen gets only the current quote's id. With no content, a toast is
				// shown instead.
				Intent intent = new Intent(this,FamousRecreateActivity.class);
				if (content == null) {
					Toast.makeText(getApplicationContext(), "\u6682\u65e0\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				}else{
					intent.putExtra("wordsId", content.getId());startActivity(intent);
				}
				break;
			case R.id.repeat://跟读
				// flag must be set before the dialog opens, because onEnd checks it when dictation
				// ends.
				flag = 1;
				if (content == null) {
					Toast.makeText(getApplicationContext(), "\u6682\u65e0\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				}else{
					showIatDialog();
				}
				break;
			case R.id.pre_bt://点击上一名言、上一句

				// Any playback is stopped and the play button restored before the page changes, so
				// the audio never belongs to a quote that is no longer shown.
				if (mSynthesizerPlayer!=null) {
					mSynthesizerPlayer.cancel();
					playLayout.setVisibility(View.VISIBLE);
					stopLayout.setVisibility(View.GONE);
				}
				// The field can reach -1 here. loadNextPage wraps it to the last index.
				currentPage--;
				loadNextPage(currentPage);
				break;
			case R.id.next_bt://点击下一名言、下一句
				if (mSynthesizerPlayer!=null) {
					mSynthesizerPlayer.cancel();
					playLayout.setVisibility(View.VISIBLE);
					stopLayout.setVisibility(View.GONE);
				}
				currentPage++;
				loadNextPage(currentPage);
				break;
			case R.id.connect:// 点击收藏
				if (content == null) {
					Toast.makeText(getApplicationContext(), "\u6682\u65e0\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				}else{
					setCollectState();
				}
				break;
			case R.id.play://播放
				flag = 2;
				// Playback is refused if content is missing or its text is empty. Otherwise the
				// play button is swapped for stop until onEnd swaps them back.
				if (content==null||content.getContent().length()==0) {
					Toast.makeText(getApplicationContext(), "\u6682\u65e0\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				}else {
					playLayout.setVisibility(View.GONE);
					stopLayout.setVisibility(View.VISIBLE);
					play();
				}
				break;
			case R.id.stop://停止
				playLayout.setVisibility(View.VISIBLE);
				stopLayout.setVisibility(View.GONE);
				// The player is created in initData, which always runs during onCreate, so it
				// exists by the time this click can arrive.
				mSynthesizerPlayer.cancel();
				break;
		}
	}

	/**
	 * 微信注册APPID
	 */
	private void registToWX() {
		// Registers with the WeChat SDK under APP_ID. checkIfCycle and shareWXFriend use the api
		// created here.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);      
		api.registerApp(APP_ID);
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		loading = new ProgressDialogUtil(this);
		Intent getIntent = getIntent();
		isDetail = getIntent.getBooleanExtra("isDetail", false);
		// In list mode the paging buttons are visible and page 0 loads once the id list arrives.
		// If the list comes back empty or null, only a toast is shown, idArray stays null, and
		// later paging clicks just show a toast.
		if (!isDetail) {//非详情页
			loading.showDialog();
			btLayout.setVisibility(View.VISIBLE);//显示控制按钮
			//从服务器获取名人名言ID数组
			new GetFamousWordsTask("/mcenter/sentencenl_t-todayword.qxa")
			.execute(new GetWordsCallback() {
				@Override
				public void onGetDone(String words) {
					loading.dissmissDialog();
					if (words!=null && words.length() != 0) {
						wordsIds = words;
						idArray = wordsIds.split(",");
						loadWebContent(currentPage);
					}else{
						Toast.makeText(getApplicationContext(), "\u6682\u65e0\u6570\u636e", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{//详情页
			detailId = getIntent.getStringExtra("detailId");
			// INVISIBLE, rather than GONE, hides the buttons but keeps the space they take in the
			// layout.
			btLayout.setVisibility(View.INVISIBLE);
			loadView(detailId);
		}
		// Runs in both modes and configures the player ahead of time, so the first play click only
		// has to call playText.
		synthetizeInSilence();
	}
	
	/**
	 * 从服务器获取详情内容
	 * @param currentPage
	 */
	private void loadWebContent(int currentPage) {
		//因为集合索引从0开始所以这里当前页无需+1

		if (idArray.length !=0) {
			// The caller is trusted to pass an index inside the array. loadNextPage wraps it
			// before calling, and initData passes 0.
			String id = idArray[currentPage];
			loadView(id);
		}
	}

	/**
	 * The parameter shadows the field. The field is written only when wrapping, because the click
	 * handler has already updated it. Example with three ids: next at index 2 gives 3, which
	 * becomes 0; previous at index 0 gives -1, which becomes 2.
	 */
	private void loadNextPage(int currentPage){
		if (idArray==null){
			Toast.makeText(getApplicationContext(),"\u6682\u65e0\u5185\u5bb9",Toast.LENGTH_SHORT).show();
			return;
		}
		//越界时循环到另一端
		if (currentPage>=idArray.length){
			currentPage = 0;
			this.currentPage = currentPage;
		}else if (currentPage<0){
			currentPage = idArray.length - 1;
			this.currentPage = currentPage;
		}
		loadWebContent(currentPage);
	}
	
	/**
	 * 根据ID从服务器获取并在webView中显示详情内容
	 * @param id
	 */
	private void loadView(final String id) {
		loading.showDialog();
		values.clear();
		//请求字段
		values.add(new BasicNameValuePair("id", id));
		// The HTML request and the data request run one after the other: getWebData starts only in
		// this callback, and it runs whether or not HTML came back, so content and the counters
		// still refresh on an empty page.
		new GetWebsiteTask("/mcenter/sentencenl_t-in.qx",values).execute(new FaqDetailActivity.GetWebsiteCallback() {
			@Override
			public void onGetWebsiteDone(String website) {
				loading.dissmissDialog();
				if (website != null && website.length() != 0) {
					// A null base URL with inline HTML means relative links in the page have no
					// origin to resolve against.
					webview.loadDataWithBaseURL(null, website, "text/html", "utf_8", null);
				}else {
					Toast.makeText(getApplicationContext(), "\u6682\u65e0\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				}
				getWebData(id);//获取详情数据
			}
		});
	}
	
	/**
	 * 初始化浮动分享窗口
	 */
	private void initShareWindow() {
		View shareLayout = getLayoutInflater().inflate(
				R.layout.draw_share_info, null, false);
		Button shareFriend = (Button) shareLayout.findViewById(R.id.share_wx_friend);
		Button shareCycle = (Button) shareLayout.findViewById(R.id.share_wx_cycle);
		Button cancel = (Button) shareLayout.findViewById(R.id.share_cancel);
		//点击分享到微信好友事件
		shareFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWXFriend(false);
				shareWindow.dismiss();
			}
		});
		//点击分享到微信朋友圈事件
		shareCycle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkIfCycle()) {
					shareWXFriend(true);
				} else {
					Toast.makeText(getApplicationContext(),
							"\u4f60\u7684\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u670b\u53cb\u5708", Toast.LENGTH_LONG).show();
				}
				shareWindow.dismiss();
			}
		});
		//点击取消事件
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
			}
		});

		// Built once in init and reused. The three buttons each dismiss it after acting, and the
		// share click shows it at the bottom of the decor view.
		shareWindow = new PopupWindow(shareLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		shareWindow.setAnimationStyle(R.style.AnimationFadeUpDown);
	}

	/**
	 * 检测微信版本，是否可以分享朋友圈
	 * @return
	 */
	private boolean checkIfCycle() {
		// Timeline sharing is allowed only when the installed client reports an API level at or
		// above the constant. Otherwise the timeline button shows a toast.
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	/**
	 * 分享到微信
	 * @param isCycle
	 */
	private void shareWXFriend(boolean isCycle) {
		// With no content, nothing is sent and no toast is shown.
		if (content!=null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.sharehost.example/eapp/sentence/index_t-share.qx?id="+content.getId();//设置分享网址
			WXMediaMessage msg = new WXMediaMessage(webpage);
			String title = content.getContent(),description = content.getDescribe(),picUrl = content.getPicPath();
			// Titles over 256 characters are cut to their first 255, and descriptions over 512 to
			// their first 511. For example, a 300-character title is sent as 255 characters.
			if (title.length() > 256) {
				title = title.substring(0, 255);
			}
			msg.title = title;//设置微信标题
			if (description.length() > 512) {
				description = description.substring(0, 511);
			}
			msg.description = description;//设置微信描述
			if (picUrl!=null) {
				// Only an already cached thumbnail is used. If the background load from getWebData
				// has not finished, or the soft reference was cleared, the message goes out
				// without thumbData.
				SoftReference<Bitmap> bmpRef = photoMap.get(picUrl);
				Bitmap bmp = bmpRef != null ? bmpRef.get() : null;
				if (bmp != null) {
					msg.thumbData = Util.bmpToByteArray(
							ImageUtil.PicZoom(bmp, 150, 150), false);
				}
			}else{
				Toast.makeText(getApplicationContext(), "\u7f29\u7565\u56fe\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is the word "webpage" followed by the current time in milliseconds,
			// so requests sent in different milliseconds get different tags.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isCycle ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;//朋友圈为1，好友为0
			api.sendReq(req);
		}
		
	}

	/**
	 * 生成transaction
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 获取详情数据
	 * @param id
	 */
	private void getWebData(String id) {
		loading.showDialog();
		values.clear();
		//请求字段
		values.add(new BasicNameValuePair("id", id));
		new GetWordsWebDataTask("/mcenter/sentencenl_t-ind.qxa",values).execute(new GetWebContentCallback() {
			@Override
			public void onGetDone(GetWordWebContentModel web) {
				loading.dissmissDialog();
				if (web!=null) {
					content = web;
					String picPath = content.getPicPath(),isFav = web.getIsfav(),
							collectCount = web.getCollectCount(),recreateCount = web.getRecreateCount();
					// Both counts must be numeric strings. A non-numeric value makes parseInt
					// throw NumberFormatException inside this callback.
					int collectCountInt = Integer.parseInt(collectCount);
					int recreateCountInt = Integer.parseInt(recreateCount);
					//判断收藏状态
					if (isFav.equals("0")) {//未收藏
						String noCollactTxt;
						if (collectCountInt==0) {
							noCollactTxt = "\u6536\u85cf";
						}else {
							noCollactTxt = String
									.format(getResources().getString(R.string.at), collectCount);
						}
						collectTv.setText(noCollactTxt);
					}else{//已收藏
						String isCollactTxt;
						if (collectCountInt==0) {
							isCollactTxt = "\u53d6\u6d88\u6536\u85cf";
						}else {
							isCollactTxt = String.format(
									getResources().getString(R.string.cancel_at), collectCount);
						}
						collectTv.setText(isCollactTxt);
					}
					//设置再造数量显示
					String recreateTxt;
					if (recreateCountInt==0) {
						recreateTxt = "\u4eff\u5199";
					}else {
						recreateTxt = String.format(
								getResources().getString(R.string.recreate),
								recreateCount);
					}
					recreateTv.setText(recreateTxt);
					//添加缩略图到缓存
					if (picPath!=null) {
						// An entry whose soft reference the garbage collector has cleared is
						// removed first, because getBitmap skips any url that is still a key.
						if (photoMap.containsKey(picPath)) {
							SoftReference<Bitmap> bitmapCatch = photoMap.get(picPath);
							Bitmap bitmap = bitmapCatch.get();
							if (bitmap == null) {
								photoMap.remove(picPath);
								getBitmap(picPath);
							}
						} else{
							getBitmap(picPath);
						}
					}
				}else{
					// Clearing content on failure means the action buttons now show toasts instead
					// of acting on the previous quote.
					content = null;
					Toast.makeText(getApplicationContext(), "content null", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}
	
	public static interface GetWebContentCallback{
		public void onGetDone(GetWordWebContentModel web);
	}

	/**
	 * Loads asynchronously and caches only a non-null result, so a failed load leaves no key and
	 * can be retried on the next getWebData for that picture.
	 */
	public void getBitmap(String url){
		//缓存中没有时从网络加载bitmap
		if (!photoMap.containsKey(url)) {
			new LoadSingleImageTask(url).execute(new LoadSingleImageCallbackInterface() {

				@Override
				public void onLoadImageDone(String url,
						SoftReference<Bitmap> bitmapCatch) {
					if(bitmapCatch!=null){
						photoMap.put(url, bitmapCatch);
					}
				}
			});
		}
	}

	/**
	 * Thumbnail cache keyed by picture url. Soft references let the system reclaim bitmaps under
	 * memory pressure, so every reader must handle a null get().
	 */
	private Map<String,SoftReference<Bitmap>> photoMap = new HashMap<String,SoftReference<Bitmap>>();
	
	/**
	 * 设置收藏状态
	 */
	public void setCollectState() {
		if (content!=null) {
			String isFav = content.getIsfav(),favId = content.getId();
			// isfav chooses between the collect and uncollect requests. A non-empty result other
			// than "-1" counts as success: the label shows the result in parentheses and isfav is
			// flipped locally, so the next click sends the opposite request.
			if (isFav.equals("0")) {
				loading.showDialog();
				values.clear();
				values.add(new BasicNameValuePair("id", favId));
				new RequestTask("/mcenter/sentence_t-fav.qxa","R_MSENT",values).execute(new RequestInterface() {
					
					@Override
					public void onResponse(String result) {
						loading.dissmissDialog();
						if (result == null || result.length() ==0) {
							Toast.makeText(getApplicationContext(), "\u670d\u52a1\u5668\u65e0\u54cd\u5e94", Toast.LENGTH_SHORT).show();
						}else {
							// In the collect branch a "-1" result is dropped without any message,
							// unlike the uncollect branch below.
							if (!result.equals("-1")) {
								collectTv.setText("\u53d6\u6d88\u6536\u85cf"+"("+result+")");
								content.setIsfav("1");
								Toast.makeText(getApplicationContext(), "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}else {
				loading.showDialog();
				values.clear();
				values.add(new BasicNameValuePair("id", favId));
				new RequestTask("/mcenter/sentence_t-dfav.qxa","R_MSENT",values).execute(new RequestInterface() {
					
					@Override
					public void onResponse(String result) {
						loading.dissmissDialog();
						if (result == null || result.length() ==0) {
							Toast.makeText(getApplicationContext(), "\u670d\u52a1\u5668\u65e0\u54cd\u5e94", Toast.LENGTH_SHORT).show();
						}else {
							if (result.equals("-1")) {
								Toast.makeText(getApplicationContext(), "\u53d6\u6d88\u5931\u8d25", Toast.LENGTH_SHORT).show();
							}else {
								collectTv.setText("\u6536\u85cf"+"("+result+")");
								content.setIsfav("0");
								Toast.makeText(getApplicationContext(), "\u5df2\u53d6\u6d88\u6536\u85cf", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}else {
			Toast.makeText(getApplicationContext(), "collect null", Toast.LENGTH_SHORT).show();
		}
		
	}


	/**
	 * 合成
	 */
	private void synthetizeInSilence() {
		// 初始化合成对象
		if (mSynthesizerPlayer == null) {
			mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, "appid=" + XF_APP_ID);
		}
		// checked must be a valid index into roleValues. A stored value outside the array throws
		// ArrayIndexOutOfBoundsException here, while initData is running.
		String role = roleValues[checked];
		mSynthesizerPlayer.setVoiceName(role);//发音人
		mSynthesizerPlayer.setSpeed(50);//语速
		mSynthesizerPlayer.setVolume(100);//音量
		mSynthesizerPlayer.setBackgroundSound("0");//背景音
	}
	private void play() {
		String text;
		Toast.makeText(getApplicationContext(),"\u6b63\u5728\u52a0\u8f7d",Toast.LENGTH_LONG).show();
		if(switchOn)
			text = content.getContent()+content.getDescribe();
		else
			text = content.getContent();
		// The activity is passed as the listener, so the playback ends in onEnd, which restores
		// the play button because flag is 2.
		mSynthesizerPlayer.playText(text, null, this);
	}

	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {

	}
	@Override
	public void onPlayBegin() {

	}
	@Override
	public void onPlayPaused() {

	}
	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {

	}
	@Override
	public void onEnd(SpeechError error) {
		// With flag 1 the dictated text, if any, opens the repeat screen. An empty or
		// never-created builder only shows a toast. Any other flag value means playback ended.
		if (flag==1) {
			if (builder != null) {
				String content = builder.toString();
				if (content == null || content.length() == 0) {
					Toast.makeText(getApplicationContext(), "\u8bf7\u5927\u58f0\u8bf4\u8bdd", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, FamousRepeatActivity.class);
					intent.putExtra("content", content);
					startActivity(intent);
				}
			}else {
				Toast.makeText(getApplicationContext(), "\u8bf7\u5927\u58f0\u8bf4\u8bdd", Toast.LENGTH_SHORT).show();
			}
		}else {
			playLayout.setVisibility(View.VISIBLE);
			stopLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPlayResumed() {

	}

	@Override
	protected void onStop() {
		if(mSynthesizerPlayer != null){
			// Cancelling when the activity leaves the screen stops audio from continuing in the
			// background. onEnd then resets the buttons.
			mSynthesizerPlayer.cancel();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		//退出时释放连接
		if(mSynthesizerPlayer != null){
			// Releases the player for good. Nothing may use mSynthesizerPlayer after this.
			mSynthesizerPlayer.Destory();
		}
		super.onDestroy();
	}

	/**
	 * T听写结果回call函数
	 * results: 听写结果列表
	 * isLast: 是否结束
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Each callback adds to the text of the current session, so all results reach onEnd.
		if (builder == null) {
			builder = new StringBuilder();
		}
		for(RecognizerResult recognizerResult : results){
			builder.append(recognizerResult.text);
		}
	}
	/**
	 * 显示听写对话框
	 */
	public void showIatDialog() {
		//设置采样率支持8K/16K对应rate8k/rate16k
		//如需修改，参考RATE定义
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		// Clearing the builder before showing the dialog keeps text from an earlier dictation out
		// of this one.
		builder = null;
		iatDialog.show();
	}
	/**
	 * Callback for GetFamousWordsTask. It receives the comma-separated id string, which may be
	 * null or empty.
	 */
	public static interface GetWordsCallback{
		void onGetDone(String words);
	}

}
