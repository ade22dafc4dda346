/*
 * Collects an email address in a full-window dialog, checks it with checkEmail, then runs two
 * FindPasswordTask requests one after the other, both with the same single "loginname" parameter.
 * The first request checks the account, and only a "2" reply leads on to the second request, which
 * asks for the reset. On a "1" reply from the second request, the dialog posts a message with what
 * 1 and the account in its Bundle to the Handler given by the caller, then closes itself. Every
 * other outcome shows a toast and leaves the dialog open, so the user can try again.
 */
package com.sydara.login.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FindPasswordTask;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码对话框
 */
public class FindPasswordDialog {
	private Context context;
	private Handler handler;
	private Dialog dialog;
	private EditText accountEt;
	/**
	 * Set on each confirm tap and read again inside the nested callback to fill the "account"
	 * entry of the Bundle sent to the caller's handler.
	 */
	private String account;
	private TextView titleTv;
	private ImageView warning;
	private TextView tipMsg;
	private Button confirm;
	/**
	 * Rebuilt on each valid tap and passed unchanged to both requests, so the account check and
	 * the reset send the same parameter.
	 */
	private List<NameValuePair> values;
	private ProgressDialogUtil pdialog;

	public FindPasswordDialog(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		pdialog = new ProgressDialogUtil(context);
		dialog = new Dialog(context, R.style.dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0; // 新位置X坐标
		wl.y = 20; // 新位置Y坐标
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// 设置整个Dialog大小
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		// 设置Dialog视图
		dialog.setContentView(R.layout.find_password);
		// 设置背景透明度
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

		// These lookups need setContentView to have run first, because the views come from the
		// find_password layout; addListener must come after them because it uses confirm.
		accountEt = (EditText) dialog.findViewById(R.id.new_account_et);
		warning = (ImageView) dialog.findViewById(R.id.warning);
		confirm = (Button) dialog.findViewById(R.id.confirm);
		tipMsg = (TextView) dialog.findViewById(R.id.tip_msg);
		titleTv = (TextView) dialog.findViewById(R.id.find_pw_title);
		addListener();
	}

	public void show() {
		dialog.show();
	}

	private void addListener() {
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				account = accountEt.getText().toString().trim();
				// trim() never returns null, so the length check is what catches blank input,
				// including input of spaces only.
				if (null == account || account.length() == 0) {
					Toast.makeText(context, "邮箱不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					if (false == checkEmail(account)) {
						Toast.makeText(context, "邮箱格式不正确！", Toast.LENGTH_SHORT)
								.show();
					} else {
						pdialog.showDialog();
						values = new ArrayList<NameValuePair>();
						values.add(new BasicNameValuePair("loginname", account));
						new FindPasswordTask("http://www.study-portal.example/reg/check_t-vl.qxa",
								values).execute(new FindPasswordCallback() {
							@Override
							public void onRespondDone(String result) {
								// The spinner is dismissed as soon as the check replies, so the
								// second request runs with no spinner shown.
								pdialog.dissmissDialog();
								Log.e("check account", String.valueOf(result));
								if (null == result) {
									Toast.makeText(context, "请求失败，请重试！",
											Toast.LENGTH_SHORT).show();
								} else if ("2".equals(result)) {
									new FindPasswordTask(
											"http://www.study-portal.example/reg/getp.qxa", values)
											.execute(new FindPasswordCallback() {
										@Override
										public void onRespondDone(String result) {
											Log.e("findpassword", String.valueOf(result));
											if (null == result) {
												Toast.makeText(context, "请求失败，请重试！",Toast.LENGTH_SHORT).show();
											} else if ("1".equals(result)) {
												// what 1 tells the caller's handler that the reset
												// request succeeded; the account travels in the
												// Bundle under "account".
												Message msg = new Message();
												msg.what = 1;
												Bundle b = new Bundle();
												b.putString("account", account);
												msg.setData(b);
												handler.sendMessage(msg);
												dialog.dismiss();
											} else {
												Toast.makeText(context, "发送失败，请重试！",
														Toast.LENGTH_SHORT).show();
											}
										};
									});
								} else {
									// Any non-null reply other than "2" is reported as a missing
									// account.
									Toast.makeText(context, "账号不存在！",Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * @方法名:判断邮箱地址是否合法
	 * @Description: 判断邮箱地址是否合法
	 * @param email
	 * @return boolean
	 */
	public boolean checkEmail(String email) {
		String check = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
		Pattern regex = Pattern.compile(check, Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	public interface FindPasswordCallback {
		void onRespondDone(String result);
	}
}
