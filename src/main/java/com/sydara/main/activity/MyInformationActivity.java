/*
 * Shows a user's profile, fetched from the server when the screen is created, and lets the
 * signed-in user edit their own birthday, e-mail, QQ number and summary. init wires the views,
 * builds the birthday picker dialog, hides the editable rows when the profile belongs to someone
 * else, and starts the fetch whose callback fills the labels. Taps reach onClick, which opens the
 * date dialog or calls initEditDialog to build a one-field text dialog. Each save posts userid
 * plus one changed field to the same endpoint through SendMsgTask, reusing the shared values list,
 * and reports the numeric reply as a toast.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetUserDetailInfoTask;
import com.sydara.asynctask.SendMsgTask;
import com.sydara.main.activity.SendMessageActivity.SendMsgCallback;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.UserDetailInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyInformationActivity extends Activity implements OnClickListener {
	private UserDetailInfo userInfo;
	private Dialog datePickDialog;
	private Dialog editDialog;
	private TextView summaryTv, accountTv, nameTv, sexTv, birthdayTv, cityTv,
			schoolTv, qqCountTv, emailTv, dialogTitle;
	/**
	 * Picked date as yyyyMMdd for the server; for example, 7 March 2001 gives "20010307". It stays
	 * null until the picker first reports a change.
	 */
	private String newBirthday;
	/**
	 * Display form of the picked date with the month padded but the day not, so 7 March 2001 gives
	 * "2001年03月7日".
	 */
	private String newBirthdayValue;
	private View layout, editLayout;
	private DatePicker datePicker;
	private Button confirmBt, cancelBt, confirm, cancel;
	private EditText content;
	String gender;
	private LinearLayout birthdayLayout, emailLayout, qqCountLayout,summaryLayout;
	private String myId;
	private RelativeLayout basicInfoRl;
	private ImageView summaryIcon;
	/**
	 * One parameter list shared by the fetch and every save; each save clears it and adds userid
	 * plus its own field before creating its task.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private boolean isChanged = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_info);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so Umeng analytics can measure time spent on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		myId = LoginInfoModel.userId;
		basicInfoRl = (RelativeLayout) findViewById(R.id.basic_info);
		summaryTv = (TextView) findViewById(R.id.summary);
		summaryIcon=(ImageView)findViewById(R.id.summary_icon);
		summaryLayout=(LinearLayout)findViewById(R.id.summary_layout);
		birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
		emailLayout = (LinearLayout) findViewById(R.id.email_layout);
		qqCountLayout = (LinearLayout) findViewById(R.id.qq_count_layout);
		
		summaryLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		qqCountLayout.setOnClickListener(this);

		accountTv = (TextView) findViewById(R.id.account_info);
		nameTv = (TextView) findViewById(R.id.name_info);
		sexTv = (TextView) findViewById(R.id.sex);
		birthdayTv = (TextView) findViewById(R.id.birthday);
		qqCountTv = (TextView) findViewById(R.id.qq_account);
		emailTv = (TextView) findViewById(R.id.email);
		cityTv = (TextView) findViewById(R.id.city);
		schoolTv = (TextView) findViewById(R.id.school);

		// The birthday dialog's views are inflated once here and reused each time the birthday row
		// is tapped.
		layout = getLayoutInflater().inflate(R.layout.set_birthday_dialog, null);
		datePicker = (DatePicker) layout.findViewById(R.id.date_pick);
		confirmBt = (Button) layout.findViewById(R.id.confirm_bt);
		cancelBt = (Button) layout.findViewById(R.id.cancel_bt);

		// Months are zero-based, so 5 starts the picker on 15 June 1990. The listener fires only
		// on a change, which is why confirm needs its own default.
		datePicker.init(1990, 5, 15, new OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				String month = String.valueOf(monthOfYear + 1);
				if (month.length() == 1) {
					month = "0" + month;
				}
				String day = String.valueOf(dayOfMonth);
				if (day.length() == 1) {
					day = "0" + day;
				}
				newBirthday = String.valueOf(year) + month + day;
				newBirthdayValue = year + "年" + month + "月" + dayOfMonth + "日";
			}
		});
		confirmBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("asdadf", "asdfasdfasdfsdf");
				// Nothing has been picked since the screen opened, so the picker's starting day,
				// 15 June 1990, is sent and displayed.
				if (newBirthday == null || newBirthday.length() == 0) {
					newBirthday = "19900615";
					birthdayTv.setText("1990年6月15日");
				} else {
					Log.e("asdadf", birthday);
					birthdayTv.setText(newBirthdayValue);
				}
				// Clear the shared list so that only userid and birthday are posted.
				values.clear();
				values.add(new BasicNameValuePair("userid", userId));
				values.add(new BasicNameValuePair("birthday", newBirthday));
				new SendMsgTask("/mcenter/info_t-ugr.qxa", values)
						.execute(new SendMsgCallback() {

							@Override
							public void onSendMsgDone(String result) {

								// A null result means the request itself failed, not that the
								// server refused the change.
								if (result != null) {
									// The reply must be an integer string: a positive value means
									// saved, zero or below means refused, and non-numeric text
									// throws NumberFormatException.
									int status = Integer.parseInt(result);

									if (status > 0)
										Toast.makeText(
												getApplicationContext(), "保存成功",
												Toast.LENGTH_SHORT).show();

									else
										Toast.makeText(
												getApplicationContext(), "保存失败",
												Toast.LENGTH_SHORT).show();

								} else
									Toast.makeText(getApplicationContext(),
											"请求失败", Toast.LENGTH_SHORT).show();
							}
						});
				// The dialog closes at once; the toast appears later, when the callback runs.
				datePickDialog.dismiss();

			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				datePickDialog.dismiss();

			}
		});

		datePickDialog = new Dialog(this);
		// Must come before addContentView, for the same reason as in onCreate.
		datePickDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		datePickDialog.addContentView(layout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The launching intent must carry a "userId" extra. Comparing it with the signed-in id
		// decides whether the edit rows and summary icon are shown.
		userId = getIntent().getStringExtra("userId");
		if(!userId.equals(myId)){
			basicInfoRl.setVisibility(View.GONE);
			birthdayLayout.setVisibility(View.GONE);
			qqCountLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			summaryIcon.setVisibility(View.GONE);
		} else{
			basicInfoRl.setVisibility(View.VISIBLE);
			birthdayLayout.setVisibility(View.VISIBLE);
			qqCountLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.VISIBLE);
			summaryIcon.setVisibility(View.VISIBLE);
		}
		// The list is still empty at this point, so the fetch sends only the viewed user's id.
		values.add(new BasicNameValuePair("userid", userId));
		new GetUserDetailInfoTask("/mcenter/info_t-eif.qxa", values)
				.execute(new UserDetailInfoCallback() {

					@Override
					public void onGetInfoDone(UserDetailInfo result) {
						if (result != null) {
							gender = result.getGender();
							if (isNotNull(result.getSignature())) {
								summaryTv.setText(result.getSignature());
							}
							if (isNotNull(result.getAccount())) {
								accountTv.setText(result.getAccount());
							}
							if (isNotNull(result.getUserName())) {
								userName = result.getUserName();
								nameTv.setText(userName);
							}
							if (isNotNull(gender)) {
								// Gender "0" shows 男; any other non-null value shows 女.
								if (gender.equals("0")) {
									sexTv.setText("男");
								} else{
									sexTv.setText("女");
								}
							}
							if (isNotNull(result.getBirthday())) {
								birthday = result.getBirthday();
								Log.e("birthday", birthday);
								// Only an 8-character yyyyMMdd value is shown, so "19900615"
								// becomes "1990年06月15日". Other lengths leave the label unchanged
								// but still keep the raw value in birthday.
								if (birthday.length() == 8) {
									String tem = birthday.substring(0, 4)
											+ "年"
											+ birthday.substring(4, 6)
											+ "月"
											+ birthday.substring(6, 8) + "日";
									birthdayTv.setText(tem);
								}
							}
							if (isNotNull(result.getQq())) {
								qqCountTv.setText(result.getQq());
							}
							if (isNotNull(result.getEmail())) {
								emailTv.setText(result.getEmail());
							}
							
							// Province, city and district are joined with no separator, so "A",
							// "B" and "C" become "ABC". When all three are null, the label keeps
							// its layout text.
							String addr="";
							if(isNotNull(result.getProvince())) {
								addr+=result.getProvince();
							} 
							if(isNotNull(result.getCity())){
								addr+=result.getCity();
							}
							if(isNotNull(result.getDistrict())){
								addr+=result.getDistrict();
							}
							
							if(addr.length() != 0){
								cityTv.setText(addr);
							}
							
							if (isNotNull(result.getSchool())) {
								schoolTv.setText(result.getSchool());
							}
						}
					}
				});
	}

	/**
	 * Checks for null only. An empty string passes, so empty server fields still overwrite their
	 * labels.
	 */
	public boolean isNotNull(String str) {
		if (str == null) {
			return false;
		}
		return true;
	}

	/**
	 * Routes taps on the profile rows. The summary editor opens only when the signed-in id equals
	 * userId, while the e-mail, QQ and birthday rows rely on being hidden for other users.
	 */
	@Override
	public void onClick(View view) {

		if(view == summaryLayout){
			if(LoginInfoModel.userId.equals(userId))
				initEditDialog(0, summaryTv.getText().toString());
		}else if(view == summaryTv){
			if(LoginInfoModel.userId.equals(userId))
			initEditDialog(0, summaryTv.getText().toString());
		}else if(view == qqCountTv)
			initEditDialog(2, qqCountTv.getText().toString());
		else if(view == emailTv)
			initEditDialog(1, emailTv.getText().toString());
		else if(view == birthdayLayout)
			datePickDialog.show();
		else if(view == emailLayout)
			initEditDialog(1, emailTv.getText().toString());
		else if(view == qqCountLayout)
			initEditDialog(2, qqCountTv.getText().toString());
		else if(view == confirmBt){
			if (birthday.length() != 0) {
				birthdayTv.setText(birthValue);
			} else {
				birthday = "19900515";
				birthdayTv.setText("1990年6月15日");
			}
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			values.add(new BasicNameValuePair("birthday", birthday));
			new SendMsgTask("/mcenter/info_t-ugr.qxa", values)
					.execute(new SendMsgCallback() {

						@Override
						public void onSendMsgDone(String result) {

							if (result != null) {
								Log.e("status", result);
								int status = Integer.parseInt(result);
								if (status > 0)
									Toast.makeText(getApplicationContext(),
											"保存成功", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(getApplicationContext(),
											"保存失败", Toast.LENGTH_SHORT).show();

							} else
								Toast.makeText(getApplicationContext(), "请求失败",
										Toast.LENGTH_SHORT).show();
						}
					});
			datePickDialog.dismiss();
		}else if(view == cancelBt)
			datePickDialog.dismiss();
	}
	
	String userName;
	/**
	 * Id of the profile being shown, taken from the launching intent and sent as userid in every
	 * request.
	 */
	String userId;
	/**
	 * Birthday exactly as the server returned it; it stays "" until the fetch supplies one.
	 */
	private String birthday = "";
	String birthValue=" ";
	String qqValue=" ";
	String emailValue=" ";
	String summaryValue=" ";
	/**
	 * Builds a new editor dialog on every call: num 0 edits the summary, 1 the e-mail and 2 the QQ
	 * number. value fills the box unless it is null or empty, and any other num leaves confirm
	 * without a listener.
	 */
	public void initEditDialog(int num, String value) {
		editLayout = getLayoutInflater().inflate(R.layout.person_info_dialog,
				null);
		dialogTitle = (TextView) editLayout.findViewById(R.id.title);
		content = (EditText) editLayout.findViewById(R.id.content);
		confirm = (Button) editLayout.findViewById(R.id.confirm_bt);
		cancel = (Button) editLayout.findViewById(R.id.cancel_bt);
		if (!(value == null || value.length() == 0)) {
			content.setText(value);
		} 
		switch (num) {
		case 0:
			dialogTitle.setText("修改简介");
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String summary = content.getText().toString();
					// The label shows the new text at once, whatever the server later answers. The
					// summary is posted under the key "jjie".
					summaryTv.setText(summary);
					values.clear();
					values.add(new BasicNameValuePair("userid", userId));
					values.add(new BasicNameValuePair("jjie", summary));
					new SendMsgTask("/mcenter/info_t-ugr.qxa", values)
							.execute(new SendMsgCallback() {

								@Override
								public void onSendMsgDone(String result) {

									if (result != null) {
										int status = Integer.parseInt(result);

										if (status > 0)
											Toast.makeText(
													getApplicationContext(),
													"保存成功",
													Toast.LENGTH_SHORT).show();

										else
											Toast.makeText(
													getApplicationContext(),
													"保存失败",
													Toast.LENGTH_SHORT).show();

									} else
										Toast.makeText(getApplicationContext(),
												"请求失败", Toast.LENGTH_SHORT)
												.show();
								}
							});
					editDialog.dismiss();
				}
			});
			break;
		case 1:
			dialogTitle.setText("修改E-mail账号");
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String email = content.getText().toString();
					emailTv.setText(email);
					values.clear();
					values.add(new BasicNameValuePair("userid", userId));
					// The address is posted under the key "Email", with a capital E.
					values.add(new BasicNameValuePair("Email", email));
					new SendMsgTask("/mcenter/info_t-ugr.qxa", values)
							.execute(new SendMsgCallback() {

								@Override
								public void onSendMsgDone(String result) {

									if (result != null) {
										int status = Integer.parseInt(result);

										if (status > 0)
											Toast.makeText(
													getApplicationContext(),
													"保存成功",
													Toast.LENGTH_SHORT).show();

										else
											Toast.makeText(
													getApplicationContext(),
													"保存失败",
													Toast.LENGTH_SHORT).show();

									} else
										Toast.makeText(getApplicationContext(),
												"请求失败", Toast.LENGTH_SHORT)
												.show();
								}
							});
					editDialog.dismiss();
				}
			});
			break;
		case 2:
			dialogTitle.setText("修改QQ账号");
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String qq = content.getText().toString();
					qqCountTv.setText(qq);
					values.clear();
					values.add(new BasicNameValuePair("userid", userId));
					// The number is posted under the key "QQ".
					values.add(new BasicNameValuePair("QQ", qq));
					new SendMsgTask("/mcenter/info_t-ugr.qxa", values)
							.execute(new SendMsgCallback() {

								@Override
								public void onSendMsgDone(String result) {

									if (result != null) {
										int status = Integer.parseInt(result);

										if (status > 0)
											Toast.makeText(
													getApplicationContext(),
													"保存成功",
													Toast.LENGTH_SHORT).show();

										else
											Toast.makeText(
													getApplicationContext(),
													"保存失败",
													Toast.LENGTH_SHORT).show();

									} else
										Toast.makeText(getApplicationContext(),
												"请求失败", Toast.LENGTH_SHORT)
												.show();
								}
							});
					editDialog.dismiss();
				}
			});
			break;
		}
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editDialog.dismiss();
			}
		});
		// The confirm and cancel listeners read editDialog only when clicked, so they close the
		// dialog built by the most recent call.
		editDialog = new Dialog(this);
		editDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		editDialog.addContentView(editLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		editDialog.show();
	}

	/**
	 * Receives the fetched profile from GetUserDetailInfoTask; a null result leaves every label as
	 * it was.
	 */
	public interface UserDetailInfoCallback {
		public void onGetInfoDone(UserDetailInfo result);
	}
}
