/*
 * Runs the app's sign-in screen, where a ViewFlipper switches between a start child (0), a login
 * form (1) and an in-place registration form (2), while an ImageView behind them cross-fades two
 * images. Password login, registration, QQ login and link-triggered auto login each fill the
 * shared values list and run a server task. Each then routes the user by the numeric status in the
 * LoginTask reply to the next activity and finishes this one. Logged-in accounts and the last
 * credentials are kept in the "account" SharedPreferences file, which feeds the autocomplete list
 * and auto login. The QQ path depends on AuthReceiver, which onCreate registers and onDestroy
 * unregisters.
 */
package com.sydara.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sydara.SydaraAppActivity;
import com.sydara.R;
import com.sydara.asynctask.LoginQQTask;
import com.sydara.asynctask.LoginTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.asynctask.UpdateTask;
import com.sydara.canon.CanonInfoActivity;
import com.sydara.draw.activity.DrawPicDetailActivity;
import com.sydara.login.adapter.AccountAdapter;
import com.sydara.m_interface.LoginCallbackInterface;
import com.sydara.m_interface.LoginQQCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.UpdateInfoModel;
import com.sydara.register.activity.ChooseIdentityActivity;
import com.sydara.register.activity.RegisterActivity;
import com.sydara.register.activity.SydaRaArticleActivity;
import com.sydara.register.activity.SetNewGradeActivity;
import com.sydara.util.ProgressDialogUtil;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;
import com.tencent.tauth.http.TDebug;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录页面
 */
public class LoginActivity extends Activity {

	/**
	 * Spinner built by showDialog for password and QQ logins. The login callbacks dismiss this
	 * field, so showDialog must run before each task starts, or the callback meets a null or older
	 * dialog.
	 */
	private ProgressDialog dialog;
	private AutoCompleteTextView av_account;
	private EditText et_password;
	private Button loginBt;
	private Button registerBt;
	private TextView useQQAccountTv;
	private TextView forgetPasswordTv;
	private AccountAdapter adapter;
	/**
	 * Preferences file SHARED_NAME holds "account" (comma-joined list of accounts that have logged
	 * in), "lastAccount" and "lastPassword".
	 */
	private SharedPreferences shared;
	private final String SHARED_NAME="account";
	private final String PASSWORD="password";
	/**
	 * Accounts split from the stored comma list; stays null when nothing was saved, and then no
	 * adapter is attached to av_account.
	 */
	private ArrayList<String> valueList;
	private String account;
	private String password;
	/**
	 * Sent as client_id to TAuthView and forwarded to QQBindingActivity when the QQ account is not
	 * yet bound.
	 */
	private String appId = "YOUR_APP_ID";
	private String scope = "get_user_info";
	private Handler handler = new Handler();
	/**
	 * Target screen picked by the status routing in the login callbacks, qqLogin and
	 * loginNextStep; it is started right after being set.
	 */
	private Intent intent;
	/**
	 * Created and registered in onCreate; onDestroy unregisters it only while it is non-null.
	 */
	private AuthReceiver receiver;
	private ViewFlipper flipper;
	private Button regi;
	private Button logi;
	private ScrollView scroll;
	/** 背景界面id */
	private ImageView imgIv;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	/**
	 * The two background images; imgIndex walks 0, 1, 0, ... each time a fade-out ends.
	 */
	private Integer[] imgs = {R.drawable.g1,R.drawable.g2};
	private int imgIndex = 0;
	private Button loginBackBt;
	private Button backBt;

	private EditText registerAccountEt;
	private EditText registerPasswordEt;
	private EditText repeatPasswordEt;
	private EditText realNameEt;
	private CheckBox agreeCb;
	private Button registBt;
	private TextView sydaraArticle;
	private String repeatPassword;
	private String realName;
	/**
	 * Shown while registration and the follow-up login run; the response callbacks dismiss it.
	 */
	private ProgressDialogUtil registDialog;
	private ProgressDialogUtil loadingDlg;
	private Button studentBt;
	private Button teacherBt;
	/**
	 * Sent as usertype 0 for a student and 10 for a teacher; starts at 1, so registration works
	 * without tapping either identity button.
	 */
	private int checkedIdentity = 1;  //选择的身份(1:student,2:teacher)
	/**
	 * Request parameters reused by every request path; each path clears or recreates it before
	 * adding its own pairs.
	 */
	private List<NameValuePair> values;
	/**
	 * Token delivered to AuthReceiver, passed on to QQBindingActivity together with openId.
	 */
	public String accessToken;
	/**
	 * QQ OpenID looked up from the token; sent to the server by both the binding check and
	 * qqLogin.
	 */
	public String openId;
	private ProgressDialogUtil loginDlg;
	/**
	 * Id of the managed dialog that onCreateDialog builds and the QQ flow shows and dismisses.
	 */
	public static final int PROGRESS = 0;
	private TextView accountTipTv;
	private TextView passwordTipTv;
	private TextView repeatPasswordTipTv;
	private TextView realNameTipTv;
	/**
	 * Filled by isAutoLogin and login from the saved preferences.
	 */
	private String lastAccount;
	private String lastPassword;
	private String accountString;
	/**
	 * Status from the auto-login reply, kept in a field so the update dialog's cancel button can
	 * still route with it after the async update check.
	 */
	private String status;  //用户身份
	/**
	 * -1 means the package lookup failed; login then skips the update check.
	 */
	private int versionCode = -1;
	private View layout;
	private TextView updateInfoTv;
	private Button updateBt;
	private Button cancelBt;
	private Dialog updateDialog;
	private String versionName;
	private String downloadUrl;
	/**
	 * picId, appType and bid come from the launch link's host; loginNextStep forwards them to the
	 * detail screen for status 1.
	 */
	private String picId;
	private String appType;
	private String bid;
	private String icon_30;
	private String icon_50;
	private String icon_100;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before addListener, because the listeners attach to views that init looks
		// up; init may already start auto login when the activity was opened from a link.
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, otherwise Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_login);
		init();
		addListener();
		registerIntentReceivers();

	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected  void  onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 友盟统计
	 */
	@Override
	protected  void  onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void init() {
		// Looks up the views, handles the account extra and link data, starts the background loop,
		// loads saved accounts and builds the find-password handler, then looks up the
		// registration views.
		av_account = (AutoCompleteTextView) findViewById(R.id.at_account);
		av_account.setDropDownBackgroundResource(R.color.text_white);
		et_password = (EditText) findViewById(R.id.password);
		registerBt = (Button) findViewById(R.id.bt_register);
		loginBt = (Button) findViewById(R.id.bt_login);
		useQQAccountTv = (TextView) findViewById(R.id.tv_use_qq_account);
		forgetPasswordTv = (TextView) findViewById(R.id.forget_password);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		scroll = (ScrollView) findViewById(R.id.scroll);
		regi = (Button) findViewById(R.id.regi);
		logi = (Button) findViewById(R.id.logi);
		imgIv = (ImageView) findViewById(R.id.img);
		loginBackBt = (Button) findViewById(R.id.backup_login);
		registDialog = new ProgressDialogUtil(this);
		loadingDlg = new ProgressDialogUtil(this);
		loginDlg = new ProgressDialogUtil(this,"登录中，请稍候...");
		Intent getIntent = getIntent();
		String act = getIntent.getStringExtra("account");
		// When another screen passes an account, it is prefilled with the cursor at its end, and
		// the flipper jumps straight to the login form.
		if (act != null) {
			av_account.setText(act);
			av_account.setSelection(act.length());
			flipper.setDisplayedChild(1);
		}
		/********************************************* 加注册app的scheme********************************************/
		Uri uri = getIntent.getData();
		// A link host is "&"-separated key=value pairs, read by position with keys ignored:
		// "a=5&b=1&c=7" gives picId "5", appType "1", bid "7"; the first two values are required.
		if(uri != null) {
			String  host  =  uri.getHost();
			Log.e("loginActivity", "host="+host);
			if(host != null) {
				String[] args = host.split("&");
				String linkPicId = argValue(args, 0);
				String linkAppType = argValue(args, 1);
				if(linkPicId != null && linkAppType != null) {
					picId = linkPicId;
					appType = linkAppType;
					// bid is optional and read only when a third part exists; otherwise it stays
					// null.
					if(args.length > 2) {
						 bid = argValue(args, 2);
						 Log.e("LoginActivity", "bid =="+bid);
					}
					// Auto login starts only when both last credentials were saved; without them
					// the link values are kept but nothing happens.
					if(isAutoLogin()) {
						login();
					}
				}
			}
		}
		else {
			Log.e("loginActivity","uri null");
		}
		
		/***************************************************背景界面********************************************************************************/
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// The fade-in lasts 5000 ms and the fade-out 500 ms; each end listener starts the other,
		// so the loop runs for as long as the view animates.
		fadeInAnim.setDuration(5000);
		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				imgIv.startAnimation(fadeOutAnim);
			}
		});
		
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutAnim.setDuration(500);
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Example: after image 0 fades out, imgIndex becomes 1; after image 1 it reaches 2
				// and wraps back to 0.
				imgIndex++;
				if(imgIndex==2) {
					imgIndex=0;
				}
				imgIv.setImageResource(imgs[imgIndex]);
				imgIv.startAnimation(fadeInAnim);
				
			}
			
		});
		// Shows image 0 and starts the first fade-in of the loop.
		imgIv.setImageResource(imgs[imgIndex]);
		imgIv.startAnimation(fadeInAnim);
		
		shared = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		accountString = shared.getString("account", null);
		if (accountString != null && accountString.length()>0) {
			Log.e("accountString=", accountString);
			// Example: "amy,bob" splits into ["amy", "bob"], which become the autocomplete
			// suggestions.
			String[] accountArray = accountString.split(",");
			valueList = new ArrayList<String>(accountArray.length);
			for (int i = 0; i < accountArray.length; i++) {
				valueList.add(accountArray[i]);
			}
		}
		if (valueList != null && valueList.size() != 0) {
			adapter = new AccountAdapter(this, valueList);
			av_account.setAdapter(adapter);
			// With a threshold of 1, suggestions appear after the first typed character.
			av_account.setThreshold(1);
		}
		
		// Given to FindPasswordDialog; a message with what 1 carrying an "account" string opens
		// SendMessageDialog for that account, and other what values are ignored.
		findPasswordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String account = msg.getData().getString("account");
					new SendMessageDialog(LoginActivity.this,account).show();
					break;
				}
			}
		};
		
		// Registration-form views on flipper child 2.
		backBt = (Button) findViewById(R.id.backup_bt);
		registBt = (Button) findViewById(R.id.regist_bt);
		studentBt = (Button) findViewById(R.id.bt_student);
		teacherBt = (Button) findViewById(R.id.bt_teacher);
		registerAccountEt = (EditText) findViewById(R.id.et_register_account);
		registerPasswordEt = (EditText) findViewById(R.id.et_register_password);
		repeatPasswordEt = (EditText) findViewById(R.id.et_confirm_password);
		realNameEt = (EditText) findViewById(R.id.et_name);
		agreeCb = (CheckBox) findViewById(R.id.cb_agree);
		sydaraArticle = (TextView) findViewById(R.id.sydara_article);
		accountTipTv = (TextView) findViewById(R.id.account_tip);
		passwordTipTv = (TextView) findViewById(R.id.password_tip);
		repeatPasswordTipTv = (TextView) findViewById(R.id.repeat_password_tip);
		realNameTipTv = (TextView) findViewById(R.id.real_name_tip);
	}

	/**
	 * 添加监听
	 * 
	 */
	private void addListener() {
		logi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.push_up_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.push_up_out));
				// Moves one child forward, from the start child 0 to the login form 1.
				flipper.showNext();
			}
		});

		regi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.push_up_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.push_up_out));
				// Jumps directly to the registration form, skipping child 1.
				flipper.setDisplayedChild(2);
			}
		});
		loginBackBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard for both login fields before returning to child 0.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(av_account.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
				flipper.setInAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.pull_up_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.pull_up_out));
				flipper.setDisplayedChild(0);
			}
		});
		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// Posts the 70 px scroll to run 10 ms later on the main handler rather than
					// scrolling inside the focus callback.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scroll.scrollBy(0, 70);
						}
					}, 10);
				}
			}
		});
		
		loginBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the account and password fields, which saveAccount reads after a
				// successful login.
				account = av_account.getText().toString().trim();
				password = et_password.getText().toString().trim();
				if (account == null || account.length() == 0
						|| password == null || password.length() == 0) {
					Toast.makeText(getApplicationContext(), "用户名和密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Clearing drops pairs left over from an earlier request on the shared list.
					if(values == null) {
						values = new ArrayList<NameValuePair>();
					}else {
						values.clear();
					}
					// Must come before the task starts, because the callback dismisses this
					// dialog.
					showDialog();
					values.add(new BasicNameValuePair("username", account));
					values.add(new BasicNameValuePair("password", password));

					new LoginTask(
							values,
							"/mcenter/login.qx")
							.execute(new LoginCallbackInterface() {

								@Override
								public void onLoginRequestRespond(
										LoginInfoModel loginInfo) {
									// Codes: null or empty means the request failed, "1" is a
									// wrong password, "0" is an unknown account and "10" is
									// success. Any other code only dismisses the dialog.
									String resultCode = loginInfo.resultCode;
									String status = loginInfo.status;
									 
									if (resultCode == null
											|| resultCode.length() == 0) {
										dialog.dismiss();
										showToast("登录失败，请重试！");
									} else {
										dialog.dismiss();
										if (resultCode.equals("1")) {
											showToast("密码不正确！");
										} 
										else if (resultCode.equals("0")) {
											showToast("账户不存在！");
										} else if (resultCode.equals("10")) {
											// Statuses above 9 only get a toast and stay here.
											// Below 10, status 1 opens FunctionActivity and any
											// other value, for example 0 or 3, opens
											// SetNewGradeActivity, both with identity 1.
											if(Integer.parseInt(status)>9) {
												Toast.makeText(getApplicationContext(), "只能使用学生账号登录", Toast.LENGTH_LONG).show();
											}else {
												
												int statusInt = Integer.parseInt(status);
												if(statusInt<10 && statusInt!=1) {
													intent = new Intent(LoginActivity.this,SetNewGradeActivity.class);
													intent.putExtra("identity", 1);
												}else {
													switch(statusInt) {
													case 0:
														intent = new Intent(LoginActivity.this,SetNewGradeActivity.class);
														intent.putExtra("identity", 1);
														break;
														
													case 1:
														intent = new Intent(LoginActivity.this,FunctionActivity.class);
														intent.putExtra("identity", 1);
														break;
													case 10:
														intent = new Intent(LoginActivity.this,ChooseIdentityActivity.class);
														intent.putExtra("identity", 2);
														break;
													case 11:
														intent = new Intent(LoginActivity.this,FunctionActivity.class);
														intent.putExtra("identity", 2);
														intent.putExtra("notSchoolTeacher", false);
														break;
													case 12:
														intent = new Intent(LoginActivity.this,FunctionActivity.class);
														intent.putExtra("identity", 2);
														intent.putExtra("notSchoolTeacher", true);
														break;
													}
												}

												// Saved before leaving, so the account joins the
												// autocomplete list and the credentials are ready
												// for later auto login.
												saveAccount();
												startActivity(intent);
												finish();
											}
										}
									}
								}
							});
				}
			}
		});
		useQQAccountTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens TAuthView with target "_self"; the resulting token comes back as a
				// broadcast to AuthReceiver.
				auth(appId, "_self");
			}
		});

		forgetPasswordTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new FindPasswordDialog(LoginActivity.this,findPasswordHandler).show();
			}
		});
		registerBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the separate RegisterActivity, not the in-place form on child 2.
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard for all four registration fields before returning to child 0.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(registerAccountEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(registerPasswordEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(repeatPasswordEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(realNameEt.getWindowToken(), 0);
				flipper.setInAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.pull_up_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.pull_up_out));
				flipper.setDisplayedChild(0);
			}
		});
		
		sydaraArticle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SydaRaArticleActivity.class);
				startActivity(intent);
			}
		});
		
		agreeCb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// Keeps the register button clickable only while the agreement box is checked.
				if(cb.isChecked()) {
					registBt.setClickable(true);
				}
				else {
					registBt.setClickable(false);
				}
			}
		});
		registBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 0 means no identity chosen; 1 or 2 continues to validation.
				if(checkedIdentity == 0) {
					Toast.makeText(getApplicationContext(), "请选择身份!", Toast.LENGTH_SHORT).show();
				}else {
					// checkInput also fills account, password, repeatPassword and realName, which
					// the pairs below use.
					if(checkInput()) {
						values = new ArrayList<NameValuePair>();
						values.add(new BasicNameValuePair("truename",realName));
						values.add(new BasicNameValuePair("upassword",password));
						values.add(new BasicNameValuePair("useremail",account));
						// Example: choosing teacher sets checkedIdentity 2, which sends usertype
						// "10".
						switch(checkedIdentity) {
						case 1:
							values.add(new BasicNameValuePair("usertype",String.valueOf(0)));
							break;
						case 2:
							values.add(new BasicNameValuePair("usertype",String.valueOf(10)));
							break;
						}
						
						registDialog.showDialog();
						Log.e("url", "http://mobile.learnapp.example/mregister/reg.qxa");
						Log.e("values = ", realName+","+account);
						new SendRequestTask("/mregister/reg.qxa",
								values).execute(new ServerRespondInterface() {

							@Override
							public void onRequstRespond(String resultCode) {
								
								// null means the registration request got no usable reply.
								if(resultCode == null) {
									registDialog.dissmissDialog();
									showToast("注册失败,请重试！");
								}
								else {
									Log.e("resultCode", resultCode);
									// The code is parsed as an int: 1 means the account exists, 2
									// means failure and 10 means success, which continues with a
									// login.
									int code = Integer.parseInt(resultCode);
									switch(code) {
									case 1:
										registDialog.dissmissDialog();
										showToast("账号存在");
										break;
									case 2:
										registDialog.dissmissDialog();
										showToast("注册失败");
										break;
									case 10:
										// After a successful registration, logs in right away with
										// the same account and password, reusing the shared list.
										values.clear();
										values.add(new BasicNameValuePair("username", account));
										values.add(new BasicNameValuePair("password", password));
										new LoginTask(
												values,
												"/mcenter/login.qx")
												.execute(new LoginCallbackInterface() {
													
													@Override
													public void onLoginRequestRespond(
															LoginInfoModel loginInfo) {
														String resultCode = loginInfo.resultCode;
														if (resultCode == null
																|| resultCode.length() == 0) {
															registDialog.dissmissDialog();
															showToast("请求超时，请重试！");
														} else {
															registDialog.dissmissDialog();
															if (resultCode.equals("1")) {
																showToast("密码不正确！");
															} 
															else if (resultCode.equals("0")) {
																showToast("账户不存在！");
															} else if (resultCode.equals("10")) {
																// A newly registered user always goes to
																// SetNewGradeActivity with the chosen identity (1 or
																// 2), rather than through the status routing the
																// other paths use.
																saveAccount();
																Intent intent = new Intent(LoginActivity.this,SetNewGradeActivity.class);
																intent.putExtra("identity", checkedIdentity);
																startActivity(intent);
																finish();
															}
														}
													}
												});
										break;
									}
								}
							}
						});
					}
				}
			}
		});
		
		studentBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the already selected student button matches no case; otherwise the
				// selection moves to student and the two backgrounds swap.
				switch(checkedIdentity) {
				case 0:
					checkedIdentity = 1;
					v.setBackgroundResource(R.drawable.select_bg_bt);
					break;
				case 2:
					checkedIdentity = 1;
					v.setBackgroundResource(R.drawable.select_bg_bt);
					teacherBt.setBackgroundResource(R.drawable.select_teacher);
					break;
				}
			}
		});
		
		teacherBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the student button: it moves the selection to teacher and resets the
				// student background.
				switch(checkedIdentity) {
				case 0:
					checkedIdentity = 2;
					v.setBackgroundResource(R.drawable.select_bg_bt);
					break;
				case 1:
					checkedIdentity = 2;
					v.setBackgroundResource(R.drawable.select_bg_bt);
					studentBt.setBackgroundResource(R.drawable.select_student);
					break;
				}
				
			}
		});
		
		registerAccountEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// Validates only when the field loses focus; the tip stays visible until a later
				// focus loss finds the value valid.
				if(!hasFocus) {
					String s = et.getText().toString().trim();
					if(s != null) {
						if(!checkAccount(s)) {
							accountTipTv.setVisibility(View.VISIBLE);
						}
						else {
							accountTipTv.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
		registerPasswordEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(!hasFocus) {
					String s = et.getText().toString().trim();
					if(s != null) {
						if(!checkPassword(s)) {
							passwordTipTv.setVisibility(View.VISIBLE);
						}
						else {
							passwordTipTv.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
		repeatPasswordEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(!hasFocus) {
					String s = et.getText().toString().trim();
					// Compares against the password field's current text, so changing the password
					// later does not refresh this tip until this field loses focus again.
					String pw = registerPasswordEt.getText().toString().trim();
					if(s != null) {
						if(!s.equals(pw)) {
							repeatPasswordTipTv.setVisibility(View.VISIBLE);
						}
						else {
							repeatPasswordTipTv.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
		realNameEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(!hasFocus) {
					String s = et.getText().toString().trim();
					if(s != null) {
						// Shows the name tip when the trimmed name has no Chinese character.
						if(!checkTrueName(s)) {
							realNameTipTv.setVisibility(View.VISIBLE);
						}
						else {
							realNameTipTv.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}
	
	/**
	 * 保存登录过的账号
	 * 
	 */
	private void saveAccount() {
		// Overwrites the last credentials on every successful login and appends the account only
		// when no stored entry matches it exactly. Example: stored "amy,bob" plus "cat" gives
		// "amy,bob,cat", while "bob" leaves it unchanged.
		shared = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		shared.edit().putString("lastAccount", account).commit();
		shared.edit().putString("lastPassword", password).commit();
		accountString = shared.getString("account", null);
		if (accountString != null && accountString.length()!=0) {
			String[] accountArray = accountString.split(",");
			
			boolean isContents = false;
			for (int i = 0; i < accountArray.length; i++) {
				if(account.equals(accountArray[i])) {
					isContents = true;
					break;
				}
			}
			if(!isContents) {
				accountString += "," + account;
				shared.edit().putString("account", accountString).commit();
			}
		} else {
			// A missing or empty list starts with this account alone.
			shared.edit().putString("account", account).commit();
		}
	}

	/**
	 * 显示登录dialog
	 * 
	 */
	public void showDialog() {

		// Each call builds a new ProgressDialog into the field, so callbacks dismiss only the most
		// recent one.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("登录中，请稍候...");
		dialog.setIndeterminate(false);
		dialog.show();
	}

	/**
	 * 显示提示 Toast
	 * 
	 * @param message
	 */
	public void showToast(String message) {
		Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * qq登录
	 * 
	 * @param clientId
	 *            appid
	 * @param target
	 *            打开网页的方式
	 */
	private void auth(String clientId, String target) {
		// Passes the client id, the scope field ("get_user_info") and the target to TAuthView.
		Intent auth = new Intent(this, TAuthView.class);
		auth.putExtra("client_id", clientId);
		auth.putExtra("scope", scope);
		auth.putExtra("target", target);
		startActivity(auth);
	}

	/**
	 * 请求授权回调接口
	 * 
	 * 
	 */
	public class AuthReceiver extends BroadcastReceiver {

		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The token check and the error check below run independently, so a broadcast can both
			// start the OpenID lookup and show an error toast.
			Bundle exts = intent.getExtras();
			exts.getString("raw");
			String access_token = exts.getString("access_token");
			exts.getString("expires_in");
			String error_ret = exts.getString("error");
			String error_des = exts.getString("error_description");
			// Flow: show the PROGRESS dialog, ask the Tencent API for the OpenID, then post it to
			// qqlg.qxa to learn whether it is bound to a local account.
			if (access_token != null) {
				accessToken = access_token;
				showDialog(PROGRESS);
				TencentOpenAPI.openid(access_token, new Callback() {
					@Override
					public void onSuccess(final Object object) {
						// UI work and the next task are posted through runOnUiThread, so they run
						// on the main thread whatever thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openId = ((OpenId) object).getOpenId();
								values = new ArrayList<NameValuePair>();
								values.add(new BasicNameValuePair("OpenID", openId));
								new LoginQQTask(values,"/mcenter/qqlg.qxa").execute(new LoginQQCallbackInterface() {
									
									@Override
									public void onLoginRequestRespondDone(String userId) {
										// An empty userId is a failure, and "0" means unbound,
										// which opens QQBindingActivity with the token, appId and
										// openId; any other value goes on to qqLogin.
										if(userId==null || userId.length()==0) {
											dismissDialog(PROGRESS);
											Toast.makeText(getApplicationContext(),"登录失败，请重试！" , Toast.LENGTH_LONG).show();
										}
										else if(userId.equals("0")){
											dismissDialog(PROGRESS);
											Toast.makeText(getApplicationContext(),"账号未绑定！" , Toast.LENGTH_LONG).show();
											Intent intent = new Intent(LoginActivity.this,QQBindingActivity.class);
											intent.putExtra("accessToken", accessToken);
											intent.putExtra("appId", appId);
											intent.putExtra("openId", openId);
											startActivity(intent);
										}
										else {
											// PROGRESS is dismissed before qqLogin, which shows
											// its own login spinner.
											dismissDialog(PROGRESS);
											qqLogin();
										}
									}
								});
							}
						});
					}

					@Override
					public void onFail(int ret, final String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Dismisses PROGRESS and passes the failure message to TDebug.msg.
								dismissDialog(PROGRESS);
								TDebug.msg(msg, getApplicationContext());
							}
						});
					}
				});
			}
			if (error_ret != null) {
				Toast.makeText(getApplicationContext(), "获取access token失败\n错误码: " + error_ret + "\n错误信息: " + error_des, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Only PROGRESS builds a dialog; other ids return null. Android creates managed dialogs
		// here on the first showDialog call for an id and reuses them afterwards.
		Dialog dialog = null;
		switch(id) {
		case PROGRESS://登录请求
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage("请求中，请稍候...");
			break;
		}
		return dialog;
	}
	
	/**
	 * 注册接收类
	 * 
	 */
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach AuthReceiver.
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
	}

	/**
	 * 注销接收类
	 * 
	 */
	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * 执行销毁动作
	 * 
	 */
	@Override
	protected void onDestroy() {

		// Unregisters only when a receiver was created; unregisterReceiver throws for a receiver
		// that is not registered.
		if (receiver != null) {
			unregisterIntentReceivers();
		}
		super.onDestroy();
	}
	
	/**
	 * 已绑定用户QQ登录
	 * 
	 */
	private void qqLogin() {
		// Sends only the OpenID to qlg.qx. The routing matches password login but without the
		// above-9 filter or saveAccount, so statuses 10, 11 and 12 reach the teacher screens.
		if(values==null) {
			values = new ArrayList<NameValuePair>();
		}else {
			values.clear();
		}
		values.add(new BasicNameValuePair("OpenID", openId));
		showDialog();
		new LoginTask(values,"/mcenter/qlg.qx").execute(new LoginCallbackInterface() {

													@Override
													public void onLoginRequestRespond(
															LoginInfoModel loginInfo) {
														String resultCode = loginInfo.resultCode;
														String status = loginInfo.status;
														if (resultCode == null
																|| resultCode
																		.length() == 0) {
															dialog.dismiss();
															showToast("登录失败，请重试！");
														} else {
															dialog.dismiss();
															if (resultCode
																	.equals("1")) {
																showToast("密码不正确！");
															} 
															else if (resultCode
																	.equals("0")) {
																showToast("账户不存在！");
															} else if (resultCode
																	.equals("10")) {
																int statusInt = Integer.parseInt(status);
																// Any status below 10 other than 1, including
																// negative values, opens SetNewGradeActivity.
																if(statusInt<10 && statusInt!=1) {
																	intent = new Intent(LoginActivity.this,SetNewGradeActivity.class);
																	intent.putExtra("identity", 1);
																}else {
																	switch(statusInt) {
																	case 0:
																		intent = new Intent(LoginActivity.this,SetNewGradeActivity.class);
																		intent.putExtra("identity", 1);
																		break;
																	case 1:
																		intent = new Intent(LoginActivity.this,FunctionActivity.class);
																		intent.putExtra("identity", 1);
																		break;
																	// Examples: status 10 opens ChooseIdentityActivity;
																	// 12 opens FunctionActivity with identity 2 and
																	// notSchoolTeacher true.
																	case 10:
																		intent = new Intent(LoginActivity.this,ChooseIdentityActivity.class);
																		intent.putExtra("identity", 2);
																		break;
																	case 11:
																		intent = new Intent(LoginActivity.this,FunctionActivity.class);
																		intent.putExtra("identity", 2);
																		intent.putExtra("notSchoolTeacher", false);
																		break;
																	case 12:
																		intent = new Intent(LoginActivity.this,FunctionActivity.class);
																		intent.putExtra("identity", 2);
																		intent.putExtra("notSchoolTeacher", true);
																		break;
																	}
																}
																startActivity(intent);
																finish();
															}
														}
													}
												});
	}
	
	/**
	 * 检查输入值是否合法
	 * 
	 */
	public boolean checkInput() {
		// Reads all four fields into the shared fields, then checks empties, then the password
		// match, then the formats, and shows a toast only for the first problem found.
		account = registerAccountEt.getText().toString().trim();
		password = registerPasswordEt.getText().toString().trim();
		repeatPassword = repeatPasswordEt.getText().toString().trim();
		realName = realNameEt.getText().toString().trim();
		
		if(account==null||account.length()==0) {  //账号为空
			showToast(getResources().getString(R.string.account_tip));
		}else if(password==null||password.length()==0) {  //密码为空
			showToast(getResources().getString(R.string.password_tip));
		}else if(repeatPassword==null||repeatPassword.length()==0) {  //重复密码为空
			showToast(getResources().getString(R.string.password_tip));
		}else if(!repeatPassword.equals(password)) {
			showToast("两次输入的密码不一致！");
		}else if(realName==null||realName.length()==0) {  //姓名为空
			showToast(getResources().getString(R.string.real_name_tip));
		}else if(!checkAccount(account)) {   //账号是否合法
			showToast(getString(R.string.account_tip));
		}else if(!checkPassword(password)) {  //密码是否合法
			showToast("密码长度必须为6-20位");
		}else if(!checkTrueName(realName)) {  //姓名是否合法
			showToast("姓名请输入中文");
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * 验证是否为合法邮箱地址
	 * 
	 */
	public boolean checkEmail(String str) {
		Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	/**
	 * 验证密码是否为6-20数字、字母、汉字、"_"
	 * 
	 */
	public boolean checkPassword(String str) {
		// Allows 6 to 20 characters from ASCII letters, digits, underscore or Chinese characters
		// U+4E00 to U+9FA5. Example: "abc12" (5) fails, and "abc_123" passes.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_一-龥]{6,20}$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	public boolean checkTrueName(String str) {
		// Needs at least one Chinese character anywhere in the string. Example: "Li雷" passes, and
		// "Li Lei" fails.
		Pattern pattern = Pattern.compile(".*[一-龥]+.*$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	public boolean checkAccount(String str) {
		// Uses the same character set as checkPassword but allows 4 to 18 characters, so "ab1"
		// fails, "ab12" passes, and anything with "@" or "." fails.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_一-龥]{4,18}$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	//重置密码
	private Handler findPasswordHandler;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back on child 0 closes the activity; on the login or registration form it returns to
		// child 0 with the pull animation.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			int currentView = flipper.getDisplayedChild();
			switch(currentView) {
			case 0:
				finish();
				break;
			default:
				flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.pull_up_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.pull_up_out));
				flipper.setDisplayedChild(0); 
				break;
			}
		}
		// Returns true for every key, so no key press reaches the default Activity handling.
		return true;
	}
	
	/**
	 * 自动登录
	 * 
	 */
	private void login() {
		// Logs in with the saved last credentials and does nothing unless both are present.
		SharedPreferences  shared = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		lastAccount = shared.getString("lastAccount", null);
		lastPassword = shared.getString("lastPassword", null);
		if(lastAccount!=null && lastPassword!=null) {
			if(values==null) {
				values = new ArrayList<NameValuePair>();
			}else {
				values.clear();
			}
			loginDlg.showDialog();
			values.add(new BasicNameValuePair("username", lastAccount));
			values.add(new BasicNameValuePair("password", lastPassword));

			new LoginTask(values,"/mcenter/login.qx").execute(new LoginCallbackInterface() {
											@Override
											public void onLoginRequestRespond(LoginInfoModel loginInfo) {
												String resultCode = loginInfo.resultCode;
												// Stored in the status field rather than a local, so
												// the update dialog's cancel listener can use it
												// later.
												status = loginInfo.status;
												if (resultCode == null
														|| resultCode.length() == 0) {
													loginDlg.dissmissDialog();
													showToast("登录失败，请重试！");
												} else {
													if (resultCode.equals("1")) {
														loginDlg.dissmissDialog();
														showToast("密码不正确！");
													}
													else if (resultCode.equals("0")) {
														loginDlg.dissmissDialog();
														showToast("账户不存在！");
													}
													else if (resultCode.equals("10")) {
														// On success, reads the installed version; only a
														// successful lookup leads to the UpdateTask check.
														versionCode = getVersionCode(getApplicationContext());
														if(versionCode != -1) {
														new UpdateTask().execute(new SydaraAppActivity.GetUpdateInfoCallback() {

																					@Override
																					public void onGetInfoDone(UpdateInfoModel info) {
																						// A null info shows a timeout toast and closes the
																						// activity. Otherwise a newer server version shows
																						// the update dialog, and an equal or older one
																						// continues straight to loginNextStep. Example:
																						// installed 5 with server "6" shows the dialog, and
																						// server "5" continues.
																						if(info != null) {
																							String code = info.getVersionCode();
																							downloadUrl = info.getDownloadUrl();
																							versionName = info.getVersionName();
																							int intCode = Integer.parseInt(code);
																							// Dismissed before either branch, so the spinner
																							// never sits behind the update dialog.
																							loginDlg.dissmissDialog();
																							if(intCode > versionCode) {
																								  LayoutInflater inflater = LayoutInflater.from(
																										  getApplicationContext());
																								  layout = inflater.inflate(R.layout.update_dialog, null);  
																								  updateInfoTv = (TextView) layout.findViewById(R.id.update_info);
																								  updateBt = (Button) layout.findViewById(R.id.confirm_bt);
																								  cancelBt = (Button) layout.findViewById(R.id.cancel_bt);
																								  String tem = String.format(getApplicationContext().getString(R.string.update_info), versionName);
																								  updateInfoTv.setText(tem);  
																								  updateBt.setOnClickListener(new OnClickListener() {
																									
																									@Override
																									public void onClick(View arg0) {
																										// The update button opens downloadUrl with
																										// ACTION_VIEW and closes this screen without logging
																										// in further.
																										updateDialog.dismiss();
																										Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
																									    Uri content_url = Uri.parse(downloadUrl); 
																									    downloadIntent.setData(content_url);
																									    startActivity(downloadIntent);
																									    finish();
																									}
																								  });
																								  
																								  cancelBt.setOnClickListener(new OnClickListener() {
																									
																									@Override
																									public void onClick(View v) {
																										// Cancel skips the update and routes with the status
																										// saved from the login reply.
																										updateDialog.dismiss();
																										loginNextStep(status);
																									}
																								});
																								  
																								  // Assigned before show(); the click listeners read
																								  // the updateDialog field only when tapped, so it is
																								  // set by then.
																								  updateDialog = new Dialog(LoginActivity.this);
																								  updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
																								  updateDialog.addContentView(layout, new ViewGroup.LayoutParams(
																										  ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
																								  updateDialog.show();
																								} else {
																								// 当前版本是最新的，无需更新
																									loginNextStep(status);
																						        }
																								
																						}
																						else {
																							showToast("服务器响应超时！");
																							finish();
																						}
																					}
																				});
														}
														
													}
												}
											}
										});
		}
	}
	
	private int getVersionCode(Context context) {
		
			try {
				// Looks up the fixed package name "com.sydara"; it also writes the versionCode
				// field as a side effect, and sets -1 when that package is not found.
				versionCode  = context.getPackageManager().
						getPackageInfo("com.sydara", 0).versionCode;
			} catch (PackageManager.NameNotFoundException e1) {
				versionCode = -1;
				e1.printStackTrace();
			}
			return versionCode;
	}
	
	private void loginNextStep(String status) {
		// Same routing as qqLogin, except that status 1 opens the linked item:
		// DrawPicDetailActivity when appType is "1", otherwise CanonInfoActivity with bid, both
		// with isMainRun false. appType is set here, because init calls login only after parsing
		// both link values.
		int statusInt = Integer.parseInt(status);
		if(statusInt<10 && statusInt!=1) {
			intent = new Intent(LoginActivity.this,SetNewGradeActivity.class);
			intent.putExtra("identity", 1);
		}else {
			switch(statusInt) {
			case 0:
				intent = new Intent(LoginActivity.this,SetNewGradeActivity.class);
				intent.putExtra("identity", 1);
				break;
			case 1:
				if(appType.equals("1")){
					intent = new Intent(LoginActivity.this,DrawPicDetailActivity.class);
					intent.putExtra("isMainRun",false);
					intent.putExtra("picId",picId);
				}else{
					intent = new Intent(LoginActivity.this,CanonInfoActivity.class);
					intent.putExtra("isMainRun",false);
					intent.putExtra("picId",picId);
					intent.putExtra("bid",bid);
				}
				break;
			case 10:
				intent = new Intent(LoginActivity.this,ChooseIdentityActivity.class);
				intent.putExtra("identity", 2);
				break;
			case 11:
				intent = new Intent(LoginActivity.this,FunctionActivity.class);
				intent.putExtra("identity", 2);
				intent.putExtra("notSchoolTeacher", false);
				break;
			case 12:
				intent = new Intent(LoginActivity.this,FunctionActivity.class);
				intent.putExtra("identity", 2);
				intent.putExtra("notSchoolTeacher", true);
				break;
			}
		}
		startActivity(intent);
		finish();
	}
	
	private static String argValue(String[] args, int index) {
		// An index past the end gives null, and so does a part without "="; "a=b=c" yields "b".
		if(index >= args.length) {
			return null;
		}
		String[] pair = args[index].split("=");
		return pair.length > 1 ? pair[1] : null;
	}
	
	/**
	 * 是否需要自动登录
	 * 
	 */
	private boolean isAutoLogin() {
		// Also stores the saved values in lastAccount and lastPassword; true only when both keys
		// exist.
		SharedPreferences  shared = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		lastAccount = shared.getString("lastAccount", null);
		lastPassword = shared.getString("lastPassword", null);
		if(lastAccount!=null && lastPassword!=null) return true;
		else return false;
	}
}
