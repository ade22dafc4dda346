/*
 * Runs after a QQ sign-in and receives the accessToken, appId and openId intent extras. It fetches
 * the QQ profile with TencentOpenAPI.userInfo to show the nickname and avatar, and it lets the
 * user switch between binding an existing account (selected 1) and creating a new one (selected
 * 2). bindBt posts to one of two server paths, sending the OpenID along with the typed
 * credentials. A "10" reply triggers login(), which logs in with the same credentials, saves the
 * account in SharedPreferences and routes by status to ChooseIdentityActivity or FunctionActivity.
 * The listeners, callbacks and login() share the fields account, password, values, selected and
 * dialog.
 */
package com.sydara.login.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadImageTask;
import com.sydara.asynctask.LoginTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.m_interface.LoadPhotoCallbackInterface;
import com.sydara.m_interface.LoginCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.register.activity.ChooseIdentityActivity;
import com.sydara.register.activity.SydaRaArticleActivity;
import com.sydara.util.ProgressDialogUtil;
import com.tencent.tauth.TencentOpenAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * QQ登录，绑定/注册 页面 
 *
 */
public class QQBindingActivity extends Activity {
	private Intent intent;
	/**
	 * Filled from the intent extras in init; openId is sent as "OpenID" with both the bind and the
	 * create requests.
	 */
	private String accessToken;
	private String appId;
	private String openId;
	/**
	 * nickName and icon_100 stay null until the profile call succeeds; in create mode they are
	 * sent as "authnickname" and "authfigureurl".
	 */
	private String nickName;
	private String icon_50;
	private String icon_100;
	private int selected = 1;// 页面选中状态，1表示待绑状态，2表示未绑定去注册状态
	private Button backupBt, bindBt, registQXBt, unregistQXBt, cancelBt;
	private RelativeLayout checkLayout;
	private ImageView qqHeadIV;
	private TextView nickNameTV, bindInfo, qxArticleTV;
	private EditText qxAccountET, qxPasswordET;
	// 切换页面时接收处理信息的Handler
	private Handler setPageHandler;
	// 取请求要传递的参数
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	// 绑定曲学账号
	private String account, password;
	/**
	 * Replaced on every showDialog() call, so each dismiss() acts on the most recently created
	 * spinner.
	 */
	private ProgressDialog dialog;
	private SharedPreferences shared;
	private final String SHARED_NAME = "account";// 用于账号记忆功能的SharedPreferences名称
    /**
     * A second, separate spinner used only around the bind and create requests; dialog covers the
     * profile fetch and login().
     */
    private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(QQBindingActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_qq_binding);
		// init must run before addListener, because the listeners are attached to views that init
		// looks up.
		init();
		addListener();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause here is paired with the resume in onResume so each visible period is
		// counted as a session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * @方法名:初始化
	 * @Description: 初始化
	 */
	private void init() {
		backupBt = (Button) findViewById(R.id.backup_bt);
		qqHeadIV = (ImageView) findViewById(R.id.qq_head);
		nickNameTV = (TextView) findViewById(R.id.qq_nickname);
		registQXBt = (Button) findViewById(R.id.regist_qx);
		unregistQXBt = (Button) findViewById(R.id.unregist_qx);
		bindInfo = (TextView) findViewById(R.id.bind_info);
		qxAccountET = (EditText) findViewById(R.id.new_account_et);
		qxPasswordET = (EditText) findViewById(R.id.new_password_et);
		checkLayout = (RelativeLayout) findViewById(R.id.qx_check_layout);
		qxArticleTV = (TextView) findViewById(R.id.sydara_article);
		bindBt = (Button) findViewById(R.id.bt_create);
		cancelBt = (Button) findViewById(R.id.bt_cancel);
		backupBt = (Button) findViewById(R.id.backup_bt);

		// The spinner shown here is dismissed in both the success and the failure callback of the
		// profile request.
		showDialog();
		Intent getIntent = getIntent();
		accessToken = getIntent.getStringExtra("accessToken");
		appId = getIntent.getStringExtra("appId");
		openId = getIntent.getStringExtra("openId");

		// Both callbacks hand their work to runOnUiThread so that the view updates run on the main
		// thread.
		TencentOpenAPI.userInfo(accessToken, appId, openId, new com.tencent.tauth.http.Callback() {
			@Override
			public void onSuccess(final Object response) {
				runOnUiThread(new Runnable() {
					public void run() {
						String info = response.toString();
						Log.e("msg succ", response.toString());
						String[] s = info.split("\n");
						Log.e("split", s[0]);
						nickName = s[0].split(":")[1].trim();
						icon_50 = s[2].split(":")[1] + ":"
								+ s[2].split(":")[2].trim();
						icon_100 = s[3].split(":")[1] + ":"
								+ s[3].split(":")[2].trim();
						Log.e("nickName", nickName);
						Log.e("icon_100", icon_100);
						if (null != nickName && nickName.length() != 0) {
							nickNameTV.setText(nickName);
						}
						if (null != icon_50 && icon_50.length() != 0) {
							// The image is stored under key 1, and the callback reads the bitmap
							// back under that same key.
							Map<Integer, String> urlMap = new HashMap<Integer, String>();
							urlMap.put(1, icon_50);
							new LoadImageTask(urlMap).execute(new LoadPhotoCallbackInterface() {
								@Override
								public void onLoadPhotoDone(Map<Integer, Bitmap> map) {
									Bitmap b = map.get(1);
									if (null != b) {
										qqHeadIV.setImageBitmap(b);
									}
								};
							});
						}
						// The spinner closes once the image task has been started, not when the
						// image has loaded.
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onFail(int ret, String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "获取信息失败！", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		});

		// Case 1 sets up the bind view and case 2 the create view: each swaps the backgrounds of
		// the two tab buttons, changes the hint text, shows or hides checkLayout and relabels
		// bindBt.
		setPageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 设置页面为待绑状态
					registQXBt
							.setBackgroundResource(R.drawable.select_bt);
					unregistQXBt
							.setBackgroundResource(R.drawable.select_bt2);
					bindInfo.setText(getString(R.string.bind_qq));
					checkLayout.setVisibility(View.VISIBLE);
					bindBt.setText(getString(R.string.bind_account));
					break;
				case 2:
					// 设置页面为去注册状态
					registQXBt
							.setBackgroundResource(R.drawable.select_bt2);
					unregistQXBt
							.setBackgroundResource(R.drawable.select_bt);
					bindInfo.setText(getString(R.string.no_qx));
					checkLayout.setVisibility(View.GONE);
					bindBt.setText(getString(R.string.create_account));
					break;
				}
			}
		};
	}

	/**
	 * @方法名:添加监听
	 * @Description: 添加监听
	 */
	private void addListener() {
		// Each tab only acts when switching away from the other mode, so tapping the tab that is
		// already selected sends no message; selected is changed first and the handler updates the
		// views later.
		registQXBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (selected) {
				case 2:
					selected = 1;
					Message msg = new Message();
					msg.what = 1;
					setPageHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		});
		unregistQXBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (selected) {
				case 1:
					selected = 2;
					Message msg = new Message();
					msg.what = 2;
					setPageHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		});
		// 不创建账号，关闭当前页面
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 返回按键，关闭当前页面
		backupBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		qxArticleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(QQBindingActivity.this,
						SydaRaArticleActivity.class);
				startActivity(intent);
			}
		});

		// 待绑状态，提交绑定信息，或者创建新账号
		bindBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields are trimmed, and if either one is empty the tap returns without
				// sending a request or showing any message.
				account = qxAccountET.getText().toString().trim();
				password = qxPasswordET.getText().toString().trim();
				if (account == null || account.length() == 0) {
					return;
				}
				if (password == null || password.length() == 0) {
					return;
				}
				// values is shared with login() and with earlier taps, so it is cleared before the
				// four common parameters are added.
				values.clear();
				values.add(new BasicNameValuePair("userName", account));
				values.add(new BasicNameValuePair("passWord", password));
				values.add(new BasicNameValuePair("AccountType", "1"));
				values.add(new BasicNameValuePair("OpenID", openId));// qq登录
				// selected decides the path: 1 binds the OpenID to the typed account, and 2
				// creates a new account with three extra parameters.
				if (selected == 1) {
				    loadingDialog.showDialog();
					new SendRequestTask(
							"/mcenter/lead_t-b.qxa",
							values).execute(new ServerRespondInterface() {

						@Override
						public void onRequstRespond(String result) {
                            loadingDialog.dissmissDialog();
							if (result == null) {
								Toast.makeText(getApplicationContext(),
										"绑定失败！", Toast.LENGTH_SHORT).show();
								return;
							}
							// Only "10" counts as success; login() then signs in with the same
							// account and password the user typed.
							if (result.equals("10")) {
								Toast.makeText(getApplicationContext(),
										"绑定成功！", Toast.LENGTH_SHORT).show();
								login();
							} else
								Toast.makeText(getApplicationContext(),
										"绑定失败！账号不存在。", Toast.LENGTH_SHORT)
										.show();
						}

					});
				} else if (selected == 2) {
					// These are added after the four common parameters, so the create request
					// sends seven in total.
					values.add(new BasicNameValuePair("regType", "1"));
					values.add(new BasicNameValuePair("authnickname", nickName));
					values.add(new BasicNameValuePair("authfigureurl", icon_100));
					loadingDialog.showDialog();
					new SendRequestTask(
							"/mcenter/lead_t-c.qxa",
							values).execute(new ServerRespondInterface() {

						@Override
						public void onRequstRespond(String result) {
						    loadingDialog.dissmissDialog();
							if (result == null) {
								Toast.makeText(getApplicationContext(),
										"账号创建失败！", Toast.LENGTH_SHORT).show();
								return;
							}
							if (result.equals("10")) {
								Toast.makeText(getApplicationContext(),
										"账号创建成功！", Toast.LENGTH_SHORT).show();
								login();
							} else
								Toast.makeText(getApplicationContext(),
										"账号创建失败！", Toast.LENGTH_SHORT).show();
						}

					});
				}
			}
		});
	}

	/**
	 * @方法名:登录
	 * @Description: 登录
	 * @Other:登录成功后，根据不同账号，执行不同动作，
	 */
	private void login() {
		// Clears the shared list and refills it with the lowercase "username" and "password" keys
		// that the login request uses.
		values.clear();
		values.add(new BasicNameValuePair("username", account));
		values.add(new BasicNameValuePair("password", password));
		showDialog();
		new LoginTask(values, "/mcenter/login.qx").execute(new LoginCallbackInterface() {

			@Override
			public void onLoginRequestRespond(LoginInfoModel loginInfo) {
				// Reads the static fields of LoginInfoModel rather than the loginInfo argument
				// passed to the callback.
				String result = LoginInfoModel.resultCode;
				String status = LoginInfoModel.status;
				if (result == null || result.length() == 0) {
					dialog.dismiss();
					showToast("登陆失败，请重试！");
					return;
				}
				dialog.dismiss();
				// "1" means a wrong password, "0" means no such account and "10" means success;
				// any other non-empty code only closes the spinner.
				if (result.equals("1")) {
					showToast("密码不正确！");
				} else if (result.equals("0")) {
					showToast("账户不存在！");
				} else if (result.equals("10")) {

					saveAccount();
					// Any status below 10 other than 1 opens ChooseIdentityActivity with identity
					// 1; for example "5" takes that branch. 1 opens FunctionActivity as a student,
					// 10 opens identity selection as a teacher, and 11 and 12 open
					// FunctionActivity as a teacher, with notSchoolTeacher false or true.
					int statusInt = Integer.parseInt(status);
					// 此时为学生老师身份待选
					if (statusInt < 10 && statusInt != 1) {
						intent = new Intent(QQBindingActivity.this,
								ChooseIdentityActivity.class);
						intent.putExtra("identity", 1);
					}
					else {
						switch (statusInt) {
						// 0:身份不确定
						case 0:
							intent = new Intent(QQBindingActivity.this,
									ChooseIdentityActivity.class);
							intent.putExtra("identity", 1);
							break;
						// 学生身份已通过
						case 1:
							intent = new Intent(QQBindingActivity.this,
									FunctionActivity.class);
							intent.putExtra("identity", 1);
							break;
						// 教师身份待选
						case 10:
							intent = new Intent(QQBindingActivity.this,
									ChooseIdentityActivity.class);
							intent.putExtra("identity", 2);
							break;
						// 教师身份已通过
						case 11:
							intent = new Intent(QQBindingActivity.this,
									FunctionActivity.class);
							intent.putExtra("identity", 2);
							intent.putExtra("notSchoolTeacher", false);
							break;
						// 教师身份已通过，非学校教师
						case 12:
							intent = new Intent(QQBindingActivity.this,
									FunctionActivity.class);
							intent.putExtra("identity", 2);
							intent.putExtra("notSchoolTeacher", true);
							break;

						default:
							break;
						}
					}
					// finish() removes this page from the back stack, so pressing back from the
					// next screen does not return here.
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * @方法名:记忆登陆账号
	 * @Description: 保存最后一次登陆的账号，并且将这次的登陆账号添加到记忆列表中，记忆是多账号记忆
	 */
	private void saveAccount() {
		shared = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		// 记住上次使用的账号和密码,以便登陆和注销时填充
		shared.edit().putString("lastAccount", account).commit();
		shared.edit().putString("lastPassword", password).commit();
		// 记忆登陆过的账号，用来在重新登陆进行自动补全功能
		String accountString = shared.getString("account", null);
		if (accountString == null || accountString.length() == 0) {
			shared.edit().putString("account", account).commit();
		} else {
			// 记忆记录中已经存在这次的登录账号，就不必添加到这次登录的记忆中
			String[] accountArray = accountString.split(",");
			boolean isContents = false;
			for (int i = 0; i < accountArray.length; i++) {
				if (account.equals(accountArray[i])) {
					isContents = true;
					break;
				}
			}
			if (!isContents) {
				accountString += "," + account;
				shared.edit().putString("account", accountString).commit();
			}
		}

	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showDialog() {
		// A new non-cancelable spinner is created on each call and overwrites the field; callers
		// close it through dialog.dismiss().
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍后...");
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
	}
}
