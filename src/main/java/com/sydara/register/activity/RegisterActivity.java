/*
 * Runs the sign-up screen: the user picks student or teacher, fills in account, password, repeat
 * password and real name, and agrees to the terms, which gate the register button. Tapping
 * register validates the fields through checkInput and posts them to the register endpoint with
 * SendRequestTask. On result code 10 it reuses the same values list to log in with LoginTask,
 * saves the credentials and opens SetNewGradeActivity with the chosen identity. The progress
 * dialog opened before the request stays up across both calls and is dismissed in the callbacks.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoginTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.m_interface.LoginCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.LoginInfoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity {
	private Button backBt, registBt, studentBt, teacherBt;
	private EditText registerAccountEt, registerPasswordEt, repeatPasswordEt,
			realNameEt;
	private CheckBox agreeCb;
	private TextView sydaraArticle;
	/**
	 * Rebuilt for the registration request and then cleared and refilled with the login pair, so
	 * both requests share this one list.
	 */
	private List<NameValuePair> values;
	private String account, password, repeatPassword, realName;
	// 选择身份，0未选择，1学生，2教师
	private int checkedIdentity = 1;
	/**
	 * Each showDialog call replaces this reference, and the request callbacks dismiss whichever
	 * dialog it holds at that moment.
	 */
	private ProgressDialog dialog;
	private TextView accountTipTv, passwordTipTv, repeatPasswordTipTv,
			realNameTipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_register);

		init();// 初始化控件
		addListener();
		// The button starts clickable, and only the agreement checkbox handler turns this off or
		// back on.
		registBt.setClickable(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics agent can track when this screen
		// leaves and returns to the foreground.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout;
	 * addListener then relies on every field set here.
	 */
	public void init() {
		backBt = ((Button) findViewById(R.id.backup_bt));
		registBt = (Button) findViewById(R.id.regist_bt);
		studentBt = (Button) findViewById(R.id.bt_student);
		teacherBt = (Button) findViewById(R.id.bt_teacher);
		registerAccountEt = ((EditText) findViewById(R.id.et_register_account));
		registerPasswordEt = ((EditText) findViewById(R.id.et_register_password));
		repeatPasswordEt = ((EditText) findViewById(R.id.et_confirm_password));
		realNameEt = ((EditText) findViewById(R.id.et_name));
		agreeCb = ((CheckBox) findViewById(R.id.cb_agree));
		sydaraArticle = (TextView) findViewById(R.id.sydara_article);

		accountTipTv = (TextView) findViewById(R.id.account_tip);
		passwordTipTv = (TextView) findViewById(R.id.password_tip);
		repeatPasswordTipTv = (TextView) findViewById(R.id.repeat_password_tip);
		realNameTipTv = (TextView) findViewById(R.id.real_name_tip);
	}

	public void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍侯...");
		dialog.setIndeterminate(false);
		// The dialog can't be cancelled, so it blocks the screen until a request callback
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	// 为控件添加监听
	public void addListener() {
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		sydaraArticle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						SydaRaArticleActivity.class);
				startActivity(intent);
			}
		});
		agreeCb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					registBt.setClickable(true);
				} else {
					registBt.setClickable(false);
				}
			}
		});
		registBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (checkedIdentity) {
				case 0:
					Toast.makeText(getApplicationContext(), "请选择身份!",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					// checkInput also stores the trimmed text in account, password and realName,
					// which the value pairs below and the login callback read.
					if (checkInput()) {
						values = new ArrayList<NameValuePair>();
						// 添加注册必要信息
						values.add(new BasicNameValuePair("truename", realName));
						values.add(new BasicNameValuePair("upassword", password));
						values.add(new BasicNameValuePair("useremail", account));
						// For example, a teacher (2) is sent as usertype "10" and a student (1) as
						// "0".
						switch (checkedIdentity) {

						case 1:

							values.add(new BasicNameValuePair("usertype", String
									.valueOf(0)));
							break;
						case 2:

							values.add(new BasicNameValuePair("usertype", String
									.valueOf(10)));
							break;
						}
						showDialog();
						// 执行注册请求
						new SendRequestTask("/mregister/reg.qxa", values)
								.execute(new ServerRespondInterface() {

									@Override
									public void onRequstRespond(
											String resultCode) {
										if (resultCode == null) {
											dialog.dismiss();
											showToast("注册失败,请重试！");

										} else {
											int code = Integer
													.parseInt(resultCode);
											switch (code) {

											// Code 10 means registration succeeded; the list is
											// cleared and given username and password so the new
											// account logs in at once, with the dialog still
											// showing.
											case 10:
												values.clear();
												values.add(new BasicNameValuePair(
														"username", account));
												values.add(new BasicNameValuePair(
														"password", password));

												// 执行登陆
												new LoginTask(values,
														"/mcenter/login.qx")
														.execute(new LoginCallbackInterface() {

															@Override
															public void onLoginRequestRespond(
																	LoginInfoModel loginInfo) {
																// Reads the static resultCode on LoginInfoModel
																// rather than the loginInfo argument: "1" means
																// wrong password, "0" no such account, "10" success.
																// Any other non-empty code only dismisses the
																// dialog.
																String resultCode = LoginInfoModel.resultCode;
																if (resultCode == null
																		|| resultCode
																				.length() == 0) {
																	dialog.dismiss();
																	showToast("登陆失败，请重试！");
																} else {
																	dialog.dismiss();
																	if (resultCode
																			.equals("1"))
																		showToast("密码不正确！");
																	else {
																		if (resultCode
																				.equals("0"))
																			showToast("账户不存在！");
																		else {
																			if (resultCode
																					.equals("10")) {
																				// Kept as the login screen keeps it, for the friends step's login.
																				getSharedPreferences("account", MODE_PRIVATE).edit().putString("lastAccount",
																						account).putString("lastPassword", password).commit();
																				// The identity extra carries 1 or 2, so the next
																				// screen knows whether a student or a teacher
																				// registered.
																				Intent intent = new Intent(
																						RegisterActivity.this,
																						SetNewGradeActivity.class);
																				intent.putExtra(
																						"identity",
																						checkedIdentity);
																				startActivity(intent);
																			}
																		}
																	}
																}
															}
														});
												break;

											case 1:
												dialog.dismiss();
												showToast("邮箱存在");
												break;
											case 2:
												dialog.dismiss();
												showToast("注册失败");
											}

										}

									}
								});

					}
					break;
				}
			}
		});
		studentBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// From teacher (2) it moves the highlight and restores the teacher button's own
				// drawable; from 0 it only highlights this button; when student is already
				// selected, nothing changes.
				switch (checkedIdentity) {
				case 2:
					checkedIdentity = 1;
					v.setBackgroundResource(R.drawable.select_bg_bt);
					teacherBt.setBackgroundResource(R.drawable.select_teacher);
					break;
				case 0:
					checkedIdentity = 1;
					v.setBackgroundResource(R.drawable.select_bg_bt);

				}

			}
		});
		teacherBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the student handler: from 1 it swaps the highlights, from 0 it only
				// highlights, and when teacher is already chosen it does nothing.
				switch (checkedIdentity) {
				case 1:
					checkedIdentity = 2;
					v.setBackgroundResource(R.drawable.select_bg_bt);
					studentBt.setBackgroundResource(R.drawable.select_student);
					break;
				case 0:
					checkedIdentity = 2;
					v.setBackgroundResource(R.drawable.select_bg_bt);
				}

			}
		});

		// Checks only when the field loses focus, then shows the tip if the trimmed text fails
		// checkAccount and hides it otherwise.
		registerAccountEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (!hasFocus) {
					String s = et.getText().toString().trim();
					if (s != null) {
						if (!checkAccount(s))
							accountTipTv.setVisibility(View.VISIBLE);
						else
							accountTipTv.setVisibility(View.GONE);
					}
				}
			}
		});
		registerPasswordEt
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText et = (EditText) v;
						if (!hasFocus) {
							String s = et.getText().toString().trim();
							if (s != null) {
								if (!checkPassword(s))
									passwordTipTv.setVisibility(View.VISIBLE);
								else
									passwordTipTv.setVisibility(View.GONE);
							}
						}
					}
				});
		repeatPasswordEt
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText et = (EditText) v;
						if (!hasFocus) {
							String s = et.getText().toString().trim();
							// Compares against the password field's current text, so changing the
							// password later is not re-checked until this field loses focus again.
							String pw = registerPasswordEt.getText().toString()
									.trim();
							if (s != null) {
								if (!s.equals(pw))
									repeatPasswordTipTv
											.setVisibility(View.VISIBLE);
								else
									repeatPasswordTipTv
											.setVisibility(View.GONE);
							}
						}
					}
				});
		realNameEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (!hasFocus) {
					String s = et.getText().toString().trim();
					if (s != null) {
						if (!checkTrueName(s))
							realNameTipTv.setVisibility(View.VISIBLE);
						else
							realNameTipTv.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	// 检查必要信息的填写
	public boolean checkInput() {
		account = registerAccountEt.getText().toString().trim();
		password = registerPasswordEt.getText().toString().trim();
		repeatPassword = repeatPasswordEt.getText().toString().trim();
		realName = realNameEt.getText().toString().trim();
		if (account == null || account.length() == 0) {
			showToast(getResources().getString(R.string.account_tip));
		} else if (password == null || password.length() == 0) {
			showToast(getResources().getString(R.string.password_tip));
		} else if (repeatPassword == null || repeatPassword.length() == 0) {
			showToast(getResources().getString(R.string.password_tip));
		} else if (!repeatPassword.equals(password)) {
			showToast("两次输入的密码不一致！");
		} else if (realName == null || realName.length() == 0) {
			showToast(getResources().getString(R.string.real_name_tip));
		} else if (!checkAccount(account)) {
			showToast(getString(R.string.account_tip));
		} else if (!checkPassword(password)) {
			showToast("密码长度必须为6-20位");
		} else if (!checkTrueName(realName))
			showToast("姓名请输入中文");
		else
			return true;
		return false;
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public boolean checkEmail(String email) {
		Pattern pattern = Pattern.compile(
				"[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public boolean checkPassword(String password) {
		// The password must be 6 to 20 characters, each an ASCII letter, a digit, an underscore or
		// a character in the CJK Unified Ideographs range; "abc12" fails at 5 characters.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]{6,20}$");
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	public boolean checkTrueName(String trueName) {
		// Passes when the text contains at least one CJK ideograph anywhere, so a mixed name with
		// one Chinese character passes and "Li Ming" fails.
		Pattern pattern = Pattern.compile(".*[\u4e00-\u9fa5]+.*$");
		Matcher matcher = pattern.matcher(trueName);
		return matcher.matches();
	}

	public boolean checkAccount(String account) {
		// The account uses the same character class as the password but allows 4 to 18 characters;
		// "user_01" passes, while "abc" and anything containing "@" or "." fail.
		Pattern pattern = Pattern
				.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]{4,18}$");
		Matcher matcher = pattern.matcher(account);
		return matcher.matches();
	}

}
