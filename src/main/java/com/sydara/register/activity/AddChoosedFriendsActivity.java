/*
 * Drives a post-registration step that fetches a list of suggested friends, lets the user tick
 * some of them, and sends the chosen ids to the server before logging in again with the stored
 * account. The shared values list carries the parameters of whichever request runs next and is
 * cleared before each reuse. The fetch callback fills the friends list and the adapter; the
 * add-button and item-click handlers then read the adapter's static isSelected map by list
 * position. Every exit path either finishes this screen after a re-login that opens the next
 * screen, or logs out through the back-key dialog.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendTask;
import com.sydara.asynctask.LoadImageTask;
import com.sydara.asynctask.LoginTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.login.activity.LoginActivity;
import com.sydara.m_interface.GetFriendCallbackInterface;
import com.sydara.m_interface.LoadPhotoCallbackInterface;
import com.sydara.m_interface.LoginCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.model.FriendModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.register.adapter.AddChoosedFriendsAdapter;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen shown after registration; all network work goes through task classes whose callbacks
 * update the views here.
 */
public class AddChoosedFriendsActivity extends Activity {

	private ListView searchFriendsListV;
	private Button backupBt, jumpOverBt, addFriendsBt;
	private ProgressDialog progressDialog;
	private TextView noDataTv;

	/**
	 * Reused request parameters: init fills it first, and the add, login and logout paths clear
	 * and refill it, so only one request's parameters live here at a time.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private Handler handler;
	private Intent intent;

	/**
	 * Name of the private preferences file read in login for the last saved account and password.
	 */
	private final String SHARED_NAME = "account";
	private ProgressDialogUtil loginDlg;
	private AlertDialog ad;
	/**
	 * Broadcast action sent after logout, just before this screen finishes.
	 */
	private static String SHUT_DOWN_ACTION = "shutdown_activity";
	private AddChoosedFriendsAdapter friendsAdapter;
	/**
	 * The last non-empty list from the server; index i here matches row i of the adapter and key i
	 * of isSelected.
	 */
	private List<FriendModel> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_search_friends);
		init();
		addListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics agent can time this screen's session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Shows the blocking spinner first; the fetch callback is the one place that dismisses it.
	 */
	public void init() {
		showDialog();
		loginDlg = new ProgressDialogUtil(this, "即将返回主界面,请稍候...");

		backupBt = (Button) findViewById(R.id.backup_bt);
		jumpOverBt = (Button) findViewById(R.id.jump_over);
		addFriendsBt = (Button) findViewById(R.id.bt_add);
		searchFriendsListV = (ListView) findViewById(R.id.search_friend_list);
		noDataTv = (TextView) findViewById(R.id.no_data);

		Log.e("userId", "userid=" + LoginInfoModel.userId);
		// values is still empty on first use, so no clear is needed before adding userid and the
		// page-size field.
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("pz", "10"));
		handler = new Handler();
		// Async fetch; the callback below runs once with the list, or with null or an empty list
		// when there is nothing to show.
		new GetFriendTask(values,
				"/mcenter/rgs_t-ghy.qxa",
				getApplicationContext())
				.execute(new GetFriendCallbackInterface() {

					@Override
					public void onGetFriendDone(List<FriendModel> resultList) {
						progressDialog.dismiss();
						// With no rows the add button is hidden, so friends stays null and the add
						// handler is not reachable from this screen.
						if (resultList == null || resultList.size() == 0) {
							noDataTv.setVisibility(View.VISIBLE);
							addFriendsBt.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						} else {
							friendsAdapter = new AddChoosedFriendsAdapter(
									getApplicationContext(), resultList);
							searchFriendsListV.setAdapter(friendsAdapter);
							// Items must not take focus, or the row's child views would swallow
							// the clicks that drive onItemClick.
							searchFriendsListV.setItemsCanFocus(false);
							searchFriendsListV
									.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

							String urlStr;
							// Keyed by list position so loaded bitmaps line up with adapter rows;
							// a friend whose photo is "0" gets no entry and no image.
							Map<Integer, String> map = new HashMap<Integer, String>();
							friends = resultList;
							for (int i = 0; i < resultList.size(); i++) {
								if (!resultList.get(i).getPhoto().equals("0")) {
									// A photo value longer than 8 characters is treated as a full
									// path: everything after the last "/" is replaced by "50", so
									// "a/b/x.jpg" becomes "a/b/50".
									if (resultList.get(i).getPhoto().length() > 8) {
										urlStr = resultList.get(i).getPhoto();
										urlStr = urlStr.substring(0,
												urlStr.lastIndexOf("/") + 1)
												+ "50";
									} else {
										// A short photo value is joined with the friend id under a
										// fixed base, e.g. photo "3" and id "42" end in
										// "3/42.jpg".
										urlStr = "http://res.edu-app.example/uploadfiles/face/"
												+ resultList.get(i).getPhoto()
												+ "/" + resultList.get(i).getId()
												+ ".jpg";
									}
									map.put(i, urlStr);
								}
							}

							new LoadImageTask(map)
									.execute(new LoadPhotoCallbackInterface() {

										@Override
										public void onLoadPhotoDone(
												Map<Integer, Bitmap> bitmapMap) {
											// A null map leaves the adapter showing rows without
											// images.
											if (bitmapMap != null) {
												friendsAdapter
														.setBitmapMap(bitmapMap);
												friendsAdapter.notifyDataSetChanged();
											}
										}
									});
							// Reached only on a non-empty list, undoing the hidden state of the
							// empty branch.
							noDataTv.setVisibility(View.GONE);
							addFriendsBt.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	public void addListener() {
		backupBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		jumpOverBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping does the same automatic login as a successful add.
				login();
			}
		});

		// 添加好友的事件监听
		addFriendsBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins the ids of ticked rows with commas and no trailing comma, e.g. rows 0 and
				// 2 with ids "5" and "9" give "5,9"; with nothing ticked the string stays empty
				// and is still sent.
				String ids = "";
				for (int i = 0; i < friends.size(); i++) {
					if (AddChoosedFriendsAdapter.isSelected.get(i)) {
						String item = friends.get(i).getId();
						if (ids.length() != 0) {
							ids += "," + item;
						} else {
							ids += item;
						}
					}
				}

				// 请求服务器
				// 拼装请求数据信息
				values.clear();
				// The previous parameters were cleared just above, so only userid and the joined
				// ids go out.
				values.add(new BasicNameValuePair("userid",
						LoginInfoModel.userId));
				values.add(new BasicNameValuePair("hyids", ids));

				new SendRequestTask("/mcenter/rgs_t-shy.qxa",
						values).execute(new ServerRespondInterface() {
					@Override
					public void onRequstRespond(String result) {
						// A null result is reported as a timeout; any text other than "0" or "1"
						// is ignored.
						if (result != null) {
							if ("0".equals(result)) {
								Toast.makeText(getApplicationContext(),
										"添加好友失败！", Toast.LENGTH_LONG).show();
							} else if ("1".equals(result)) {
								// Only a "1" reply moves on, through the same re-login used by the
								// skip button.
								login();
							}
						} else {
							Toast.makeText(getApplicationContext(), "响应超时！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		searchFriendsListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tick for the tapped row in the adapter's static map and redraws so the
				// checkbox follows it.
				if (AddChoosedFriendsAdapter.isSelected.get(position)) {
					AddChoosedFriendsAdapter.isSelected.put(position, false);
					friendsAdapter.notifyDataSetChanged();
				} else {
					AddChoosedFriendsAdapter.isSelected.put(position, true);
					friendsAdapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showDialog() {
		// Not cancelable, so the user stays on the spinner until the friend fetch returns.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请稍候...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Method Name: login Function: 自动登陆
	 */
	private void login() {
		// Uses the saved credentials; if either is missing the user is sent to the login screen
		// and this one finishes.
		loginDlg.showDialog();
		SharedPreferences shared = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		String mAccount = shared.getString("lastAccount", null);
		String mPassword = shared.getString("lastPassword", null);
		if (mAccount == null || mPassword == null) {
			loginDlg.dissmissDialog();
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			// Clears the shared parameters so the add-friends or fetch fields are not sent with
			// the login request.
			if (values == null) {
				values = new ArrayList<NameValuePair>();
			} else {
				values.clear();
			}
			values.add(new BasicNameValuePair("username", mAccount));
			values.add(new BasicNameValuePair("password", mPassword));

			new LoginTask(values, "/mcenter/login.qx")
					.execute(new LoginCallbackInterface() {

						@Override
						public void onLoginRequestRespond(LoginInfoModel model) {
							// The handler was created on the main thread in init, so this runnable
							// runs there after a fixed 2-second delay.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										public void run() {
											loginDlg.dissmissDialog();
										}
									});
									// The task reports through static fields on LoginInfoModel
									// rather than the model argument, so these are read after the
									// delay.
									String resultCode = LoginInfoModel.resultCode;
									String status = LoginInfoModel.status;
									if (resultCode != null
											&& resultCode.length() != 0) {
										if (resultCode.equals("1")) {
											// 密码不正确；
											showToast("密码不正确！");
										} else if (resultCode.equals("0")) {
											// 账户不存在；
											showToast("账户不存在！");
										} else if (resultCode.equals("10")) {
											// 登陆成功

											// 按状态选择身份或进入主界面
											int i = Integer.parseInt(status);
											// Status values below 10 other than 1, including 0, go
											// to identity choice with identity 1; 1 and the values
											// of 10 and up go to the switch.
											if (i < 10 && i != 1) {
												// 注册未成功
												// 选择身份
												intent = new Intent(
														AddChoosedFriendsActivity.this,
														ChooseIdentityActivity.class);
												intent.putExtra("identity", 1);
											} else {
												// 1 and 11 open the main screen, 10 picks identity
												// 2, and 12 opens the main screen as identity 2 with
												// notSchoolTeacher true.
												switch (i) {
												case 0:
													// 注册未成功
													// 选择身份
													intent = new Intent(
															AddChoosedFriendsActivity.this,
															ChooseIdentityActivity.class);
													intent.putExtra("identity",
															1);
													break;
												case 1:
													// 进入主界面
													intent = new Intent(
															AddChoosedFriendsActivity.this,
															FunctionActivity.class);
													intent.putExtra("identity",
															1);
													break;
												case 10:
													// 选择身份
													intent = new Intent(
															AddChoosedFriendsActivity.this,
															ChooseIdentityActivity.class);
													intent.putExtra("identity",
															2);
													break;
												case 11:
													// 进入主界面
													intent = new Intent(
															AddChoosedFriendsActivity.this,
															FunctionActivity.class);
													intent.putExtra("identity",
															2);
													intent.putExtra(
															"notSchoolTeacher",
															false);
													break;
												case 12:

													intent = new Intent(
															AddChoosedFriendsActivity.this,
															FunctionActivity.class);
													intent.putExtra("identity",
															2);
													intent.putExtra(
															"notSchoolTeacher",
															true);
													break;
												}
											}
											// Starts whichever screen the status chose and
											// finishes this one so back does not return here.
											startActivity(intent);
											AddChoosedFriendsActivity.this
													.finish();
										}
									} else {
										// 登陆失败
										showToast("登录失败，请重试！");
										// A null or empty result code counts as a failed login and
										// goes back to the login screen.
										intent = new Intent(
												AddChoosedFriendsActivity.this,
												LoginActivity.class);
										startActivity(intent);
										AddChoosedFriendsActivity.this.finish();
									}
								}
							}, 2 * 1000);
						}
					});
		}

	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// 返回键
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The back key opens a confirm dialog; ad is kept in a field so both button handlers
			// can dismiss it.
			ad = new AlertDialog.Builder(this)
					.setTitle("退出趣学")
					.setMessage("确定退出趣学？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Logout reuses the shared parameters, so they are cleared and
									// refilled with only the user id.
									loginDlg.showDialog();
									values.clear();
									values.add(new BasicNameValuePair("userid",
											LoginInfoModel.userId));
									new SendRequestTask(
											"/mcenter/lgout.qx",
											values)
											.execute(new ServerRespondInterface() {

												@Override
												public void onRequstRespond(
														String resultCode) {
													loginDlg.dissmissDialog();
													// A null reply shows no toast, but shutdown below
													// still runs.
													if (resultCode != null) {
														if (resultCode
																.equals("1")) {
															Toast.makeText(
																	getApplicationContext(),
																	"已退出",
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															Toast.makeText(
																	getApplicationContext(),
																	"退出失败",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}

													// Sent whatever the logout result was, so listeners
													// for this action close too.
													Intent sendBc = new Intent();
													sendBc.setAction(SHUT_DOWN_ACTION);
													AddChoosedFriendsActivity.this
															.sendBroadcast(sendBc);

													ActivityManager am = (ActivityManager) AddChoosedFriendsActivity.this
															.getSystemService(Context.ACTIVITY_SERVICE);
													// After the broadcast, the app's own background
													// processes are killed, then the dialog is dismissed
													// and this screen finishes.
													am.killBackgroundProcesses(AddChoosedFriendsActivity.this
															.getPackageName());
													ad.dismiss();
													finish();
												}
											});
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ad.dismiss();
								}
							}).show();

			// Only the back key is consumed; other keys return false without reaching the
			// superclass handler.
			ret = true;
		}

		return ret;
	}
}
