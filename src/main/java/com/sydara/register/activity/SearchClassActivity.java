/*
 * Lets a user look up a class by its number and join it. Searching sends the number to the query
 * endpoint through SearchClassTask, keeps the returned SearchClassModel in classInfo and shows it
 * as "province-city-class". Tapping that result posts the user id and the class's pcd and id with
 * SendRequestTask; on code 1 it opens SetPhotoActivity and closes itself. Both requests share the
 * values list and the loading dialog.
 */
package com.sydara.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.SearchClassTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.base.BaseActivity;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.SearchClassModel;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchClassActivity extends BaseActivity {
	private Button backBt, searchBt;
	private EditText classNoEt;
	private ProgressDialogUtil loadingDialog;
	private List<NameValuePair> values;
	private SearchClassModel classInfo;
	private TextView classNameTv;
	private LinearLayout classLayout;
	private ImageView delIv;

	/**
	 * Builds the dialog helper and the shared list before onCreate runs; each request clears the
	 * list before adding its own pairs.
	 */
	public SearchClassActivity() {
		loadingDialog = new ProgressDialogUtil(this);
		values = new ArrayList<NameValuePair>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_class_by_no);
		init();
		addListener();
	}

	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		classNoEt = (EditText) findViewById(R.id.et_search_key);
		searchBt = (Button) findViewById(R.id.search_bt);
		classLayout = (LinearLayout) findViewById(R.id.class_layout);
		classNameTv = (TextView) findViewById(R.id.class_name);
		delIv = (ImageView) findViewById(R.id.del);
	}

	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		searchBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is not trimmed, so input made only of spaces is still searched; only an
				// empty field is skipped.
				String input = classNoEt.getText().toString();
				if (input != null && input.length() != 0)
					loadingData(input);
			}
		});
		classLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a failed search classInfo is null, so tapping the "not found" row sends
				// nothing.
				if (classInfo != null) {
					sendInfo();
				}
			}
		});
		classNoEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = classNoEt.getText().toString();
				if (content != null && content.length() != 0) {
					delIv.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the icon's space in the layout while the
					// field is empty.
					delIv.setVisibility(View.INVISIBLE);
				}
			}

		});
		delIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				classNoEt.setText("");
			}
		});
	}

	private void sendInfo() {
		loadingDialog.showDialog();
		values.clear();
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("isornozx", String.valueOf(-1)));
		values.add(new BasicNameValuePair("pcd", classInfo.getPcd()));
		values.add(new BasicNameValuePair("classid", classInfo.getClassId()));
		new SendRequestTask("/mcenter/rgs_t-ssf.qxa", values)
				.execute(new ServerRespondInterface() {

					@Override
					public void onRequstRespond(String resultCode) {
						String text = null;
						// Dismissed before branching, so every outcome, including a timeout,
						// closes the dialog.
						loadingDialog.dissmissDialog();
						if (resultCode == null) {
							text = "服务超时，请重试！";
							Toast.makeText(SearchClassActivity.this, text,
									Toast.LENGTH_SHORT).show();
						} else {
							// Non-numeric text counts as 0; codes other than 0 and 1 show
							// nothing.
							int code;
							try {
								code = Integer.parseInt(resultCode);
							} catch (NumberFormatException e) {
								code = 0;
							}
							switch (code) {

							case 1:
								Intent intent = new Intent(
										SearchClassActivity.this,
										SetPhotoActivity.class);
								startActivity(intent);
								// Finishing here means the back key from the photo step does not
								// return to this search.
								finish();

								break;
							case 0:
								text = "上传信息失败，请重试！";
								Toast.makeText(SearchClassActivity.this, text,
										Toast.LENGTH_SHORT).show();
								break;
							}
						}

					}
				});
	}

	private void loadingData(final String classNo) {
		loadingDialog.showDialog();
		values.clear();
		// The query sends qtype "2", with the typed class number sent as classid.
		values.add(new BasicNameValuePair("qtype", "2"));
		values.add(new BasicNameValuePair("classid", classNo));
		new SearchClassTask("/mcenter/rgs_t-qxx.qxa", values)
				.execute(new GetSearchInfoCallback() {
					@Override
					public void onGetDone(SearchClassModel classInfo) {
						loadingDialog.dissmissDialog();
						if (classInfo != null) {
							SearchClassActivity.this.classInfo = classInfo;
							String province = classInfo.getProvinceName();
							String city = classInfo.getCityName();
							String className = classInfo.getClassName();
							@SuppressWarnings("unused")
							String classId = classInfo.getClassId();
							@SuppressWarnings("unused")
							String pcd = classInfo.getPcd();
							String text = province + "-" + city + "-"
									+ className;
							classNameTv.setText(text);
							classLayout.setVisibility(View.VISIBLE);
						} else {
							// Clearing the field stops an earlier successful result from being
							// sent after a later search fails; the row still appears, showing the
							// not-found message.
							SearchClassActivity.this.classInfo = null;
							classNameTv.setText("未查找到相应班级");
							classLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Implemented by the search caller and invoked with the found class, or with null, which the
	 * handler treats as no match.
	 */
	public interface GetSearchInfoCallback {
		public void onGetDone(SearchClassModel classInfo);
	}

}
