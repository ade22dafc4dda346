/*
 * Checkout screen for one PayTypeModel received from the intent, with two payment methods chosen
 * by a pair of radio buttons whose choice is tracked in type. Type 0 hands the purchase to
 * ZfbManager. Type 1 pays from the account balance in three steps: it checks that a payment
 * password exists, then fetches the balance, then opens a password dialog that sends the purchase
 * request. The pay button is deselected while these requests run and reselected when they answer.
 * A successful purchase opens FaqEmeQuestionActivity and returns result 100 so the calling list
 * closes too.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetMoneyTask;
import com.sydara.asynctask.SendMsgTask;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.main.activity.SendMessageActivity.SendMsgCallback;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.PayTypeModel;
import com.sydara.util.ImageUtil;
import com.sydara.zhifubao.ZfbManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaqPayTypeActivity extends Activity implements OnClickListener {

	private TextView mPayNameTxt, mPayMoneyTxt;
	private Button mBackBtn, mPayBtn;

	private View mZfbLay, mQXLay;
	private RadioButton mZfbRadio, mQXRadio;

	private PayTypeModel paytype;

	/**
	 * Built afresh by sydaraDialog each time and dismissed in onDestroy if it is still showing.
	 */
	private Dialog dialog;

	/**
	 * Balance text shown in the dialog; it is replaced by the balance-check response before the
	 * dialog opens.
	 */
	private String sydaraMoney = "0.0";
	/**
	 * Holds the purchase parameters set in the dialog; the same list object is also handed to the
	 * balance check.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	private ProgressDialog mProgress = null;

	private ZfbManager mZfbManager;

	/**
	 * 0 selects the ZfbManager path and 1 the balance path; the radio listeners keep it in step
	 * with the checked radio.
	 */
	private int type = 0;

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_paytype_lay);

		// The model arrives as a Serializable extra under "paytype", put there by FaqPayActivity.
		paytype = (PayTypeModel) getIntent().getSerializableExtra("paytype");
		mZfbManager = new ZfbManager(this, paytype);

		init();
	}

	/**
	 * Builds and shows the balance-payment dialog with the package name, price and current
	 * balance, plus the password field and the confirm and cancel buttons.
	 */
	private void sydaraDialog() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.alfa);

		LayoutInflater inflate = LayoutInflater.from(this);
		View view = inflate.inflate(R.layout.pay_sydara_dialog, null);
		TextView pName = (TextView) view.findViewById(R.id.pay_name);
		pName.setText("套餐名：" + paytype.getPayName());
		TextView pMoney = (TextView) view.findViewById(R.id.pay_money);
		pMoney.setText("价格：" + paytype.getPayMoney());
		TextView pStage = (TextView) view.findViewById(R.id.user_money);
		pStage.setText("余额：" + sydaraMoney);

		final EditText pwEdit = (EditText) view.findViewById(R.id.pw_edt);
		pwEdit.setText("");

		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// An empty password shows the error toast and sends no request.
				if ("".equals(pwEdit.getText().toString())) {

					Toast.makeText(getApplicationContext(), "支付密码输入错误，请重新输入！", 1).show();
				} else {

					values.clear();
					// "b" carries the package's pay count and "p" the password as typed.
					values.add(new BasicNameValuePair("b", paytype.getPayCount()));
					values.add(new BasicNameValuePair("p", pwEdit.getText().toString()));
					v.setSelected(false);

					GetMoneyTask task = new GetMoneyTask("/mcenter/money_t-buyyue.qxa", values);
					@SuppressWarnings("unchecked")
					ServerRespondInterface[] interf = new ServerRespondInterface[1];

					interf[0] = new ServerRespondInterface() {

						@Override
						public void onRequstRespond(String temp) {

							mPayBtn.setSelected(true);
							// The reply must be integer text, because a non-numeric reply makes
							// parseInt throw; a positive value is the new balance, and other
							// values are error codes.
							int re = Integer.parseInt(temp);

							// For example, -8 means the balance is too low, -6 means three wrong
							// passwords in a row, -4 means the account is still locked from
							// earlier failures, and -3 means no password has been set; a reply of
							// 42 shows a success toast with balance 42.
							if (re == -5 || re == -7) {

								Toast.makeText(getApplicationContext(), "支付密码输入错误，请重新输入！", 1).show();
							} else if (re > 0) {

								Toast.makeText(getApplicationContext(), "支付成功,您当前余额为：" + re, 1).show();

								Intent intent = new Intent(FaqPayTypeActivity.this, FaqEmeQuestionActivity.class);
								intent.putExtra("action", 2);
								startActivity(intent);

								// Result 100 is the signal FaqPayActivity's onActivityResult uses
								// to finish itself.
								setResult(100);
								finish();
							} else if (re == -8) {

								Toast.makeText(getApplicationContext(), "你的趣学网余额不足，请选择网银或者支付宝进行充值购买！", 1).show();

							} else if (re == -6) {

								Toast.makeText(getApplicationContext(), "您已连续3次输入了错误的支付密码，为保障账号安全，请3小时后再进行输入！", 1).show();
							} else if (re == -4) {

								Toast.makeText(getApplicationContext(), "由于你上次累计三次输入支付密码错误，为保障账号安全，请过一会儿再试！", 1).show();
							} else if (re == -3) {

								Toast.makeText(getApplicationContext(), "您还未设置支付密码，请登录趣学网设置支付密码", 1).show();
							} else {

								Toast.makeText(getApplicationContext(), "很抱歉，购买出现错误，请过一会儿再试！" + temp, 1).show();
							}
							// a wrong password keeps the dialog open for another try
							if (re != -5 && re != -7) {
								dialog.dismiss();
							}
						}
					};

					task.execute(interf);
				}

			}
		});

		Button cBtn = (Button) view.findViewById(R.id.cancel_btn);
		cBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mPayBtn.setSelected(true);
				dialog.dismiss();
			}
		});

		dialog.setTitle("付款");
		// The dialog content is sized by converting 300 by 225 with ImageUtil.dip2px.
		dialog.addContentView(view, new LayoutParams(ImageUtil.dip2px(this, 300f), ImageUtil.dip2px(this, 225f)));
		dialog.show();
	}

	private void init() {

		mPayMoneyTxt = (TextView) findViewById(R.id.pay_money_txt);
		mPayNameTxt = (TextView) findViewById(R.id.pay_type_txt);
		mBackBtn = (Button) findViewById(R.id.backup_bt);

		mZfbLay = findViewById(R.id.pay_zfb_lay);
		mQXLay = findViewById(R.id.pay_qx_lay);

		mZfbRadio = (RadioButton) findViewById(R.id.pay_zfb_ck);
		mQXRadio = (RadioButton) findViewById(R.id.pay_qx_ck);

		mPayBtn = (Button) findViewById(R.id.pay_btn);

		mPayMoneyTxt.setText("支付金额 ：" + paytype.getPayMoney() + "元");

		paytype.getPayName();
		mPayNameTxt.setText("有效期：" + paytype.getPayStage());

		mBackBtn.setOnClickListener(this);
		mZfbLay.setOnClickListener(this);
		mQXLay.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);

		// This runs before the listeners are attached, so no callback fires; type keeps its
		// initial 0, which matches this radio.
		mZfbRadio.setChecked(true);

		// Each listener unchecks the other radio; the uncheck event it causes has isChecked false
		// and does nothing, so the two never loop.
		mQXRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					mZfbRadio.setChecked(false);
					type = 1;
				}
			}

		});

		mZfbRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					mQXRadio.setChecked(false);
					type = 0;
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

		case R.id.pay_zfb_lay:
			mZfbRadio.setChecked(true);
			break;

		case R.id.pay_qx_lay:

			mQXRadio.setChecked(true);
			break;

		case R.id.pay_btn:

			switch (type) {
			case 0:

				mZfbManager.Pay();
				break;

			case 1:

				// The pay button stays deselected until the password check fails or the dialog is
				// cancelled or answered.
				mPayBtn.setSelected(false);
				@SuppressWarnings("unchecked")
				SendMsgCallback[] interfs = new SendMsgCallback[1];
				interfs[0] = new SendMsgCallback() {

					@Override
					public void onSendMsgDone(String temp) {

						// The trimmed reply is stored in the static LoginInfoModel.bankpass; only
						// "1" continues to the balance check, and any other value means no payment
						// password is set.
						LoginInfoModel.bankpass = temp.trim();

						if ("1".equals(LoginInfoModel.bankpass)) {

							GetMoneyTask task = new GetMoneyTask("/mcenter/money_t-checkmoney.qxa", values);

							@SuppressWarnings("unchecked")
							ServerRespondInterface[] inter = new ServerRespondInterface[1];

							inter[0] = new ServerRespondInterface() {

								@Override
								public void onRequstRespond(String resultCode) {

									// A null balance reply opens no dialog, and the pay button
									// stays deselected.
									if (resultCode != null) {

										sydaraMoney = resultCode;
										sydaraDialog();
									}
								}
							};

							task.execute(inter);
						} else {

							mPayBtn.setSelected(true);
							Toast.makeText(getApplicationContext(), "您还未设置支付密码，请登录趣学网设置支付密码", 1).show();
						}
					}
				};

				SendMsgTask sMsgTask = new SendMsgTask("/mcenter/info_t-hpd.qxa", null);
				sMsgTask.execute(interfs);

				break;
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {

		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		try {
			mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes this screen without setting a result, so the package list stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}

		return false;
	}
}
