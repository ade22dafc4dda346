/*
 * Lets the user pick a school within the place chosen on the previous screen, or create a new one,
 * and then opens SetClassActivity with that choice. On start it reads the place, identity, school
 * type and grade extras, shows a spinner and fetches the school list. The fetch callback stores
 * the result as both the full list and the shown list. Typing in the search box narrows the shown
 * list by pinyin prefix, and item positions always index that shown list. Tapping the row just
 * past its end opens a dialog that posts a new school and forwards the id the server returns.
 */
package com.sydara.register.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.AddSchoolTask;
import com.sydara.asynctask.GetSchoolTask;
import com.sydara.base.BaseActivity;
import com.sydara.m_interface.AddSchoolCallbackInterface;
import com.sydara.m_interface.GetSchoolCallbackInterface;
import com.sydara.model.AddSchoolInfoModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.SchoolModel;
import com.sydara.register.adapter.ChooseSchoolListAdapter;
import com.sydara.util.PinyinConvertUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择学校
 */
public class SetSchoolActivity extends BaseActivity {
	/**
	 * A new instance is assigned on every showDialog call, and each callback dismisses whichever
	 * instance the field holds when it runs.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Full fetch result, used as the source for every search.
	 */
	private List<SchoolModel> schoolList;
	private List<SchoolModel> tempList;
	/** 用户选择的地区 */
	private String selectPlace;
	/** 用户查询学校名称 */
	private String searchSchoolName;
	/** 查询到的地区所对应的值 */
	private String placeValue;
	/** 身份标识 */
	private int identity;
	/** 用户选择的学校 */
	private String selectSchool;
	/**
	 * Sent together with selectSchool when an existing school is tapped.
	 */
	private String selectSchoolId;
	/** 适配器 */
	private ChooseSchoolListAdapter adapter;
	/** 主界面上的控件 */
	private Button backupBt;
	private ListView schoolListLv;
	private TextView selectedPlaceTv;
	private EditText searchSchoolNameEt;
	/** dialog界面的控件 */
	private View layout;
	private Dialog dialog;
	private EditText dialogSchoolName;
	private TextView dialogAreaName;
	private Button dialogCreateSchool;
	private Button dialogCancelSchool;
	/** 添加学校的属性 */
	private String newSchoolName;
	/**
	 * Set to true only after the server confirms a creation, never reset, and forwarded as an
	 * extra on the created-school path.
	 */
	private boolean isCreateSchool = false;
	// http
	private List<NameValuePair> values;
	/** 学校类型 */
	private int schoolType;
	// 每个年级的属性
	private String gradeId;
	private String gradeType;
	private String gradeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_search_school);
		init();
		addListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	/** 获取该页面的控件 */
	public void init() {
		// findviewById
		schoolListLv = (ListView) findViewById(R.id.school_list);
		backupBt = (Button) findViewById(R.id.backup_bt);
		searchSchoolNameEt = (EditText) findViewById(R.id.et_search_school_name);
		selectedPlaceTv = (TextView) findViewById(R.id.seleced_place);
		// 将上一个页面传递过来的数据显示到TextView上，并将所选择的地址存在placeValue上，上传要用的
		Intent getIntent = getIntent();
		// 选择的地址
		selectPlace = getIntent.getStringExtra("choosedPlace");
		placeValue = getIntent.getStringExtra("provinceValue");
		identity = getIntent.getIntExtra("identity", 0);
		schoolType = getIntent.getIntExtra("schoolType", 0);

		gradeId = getIntent.getStringExtra("gradeId");
		gradeType = getIntent.getStringExtra("gradeType");
		gradeName = getIntent.getStringExtra("gradeName");

		if (selectPlace != null) {
			selectedPlaceTv.setText(selectPlace);
		}
		// The pcd and gradetype parameters are built only when the place value arrived and the
		// school type is non-zero.
		if (placeValue != null && schoolType != 0) {
			values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("pcd", placeValue));
			values.add(new BasicNameValuePair("gradetype", String
					.valueOf(schoolType)));
		}
		// 显示正在检索对话框
		showDialog();
		// 获取对应学校的信息并显示
		adapter = new ChooseSchoolListAdapter(this);
		// json网络访问请求获取学校信息
		GetSchoolTask task = new GetSchoolTask(getApplicationContext(), values,
				"/mcenter/rgs_t-qxx.qxa");
		// Runs when the fetch completes. Until then schoolList is null, and item taps are ignored.
		task.execute(new GetSchoolCallbackInterface() {
			@Override
			public void onGetSchoolDone(List<SchoolModel> result) {
				// 对比服务器交互操作结果，做相应处理
				schoolList = result;
				// Both fields point to the same list object until a search assigns a filtered copy
				// to tempList.
				tempList = schoolList;
				adapter.setSchoolList(tempList);
				schoolListLv.setAdapter(adapter);
				// 取消显示正在检索对话框
				progressDialog.dismiss();
			}
		});
	}

	/** 为控件添加监听器 */
	public void addListener() {
		// 返回按钮被点击
		backupBt.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 选定学校后进入选择班级界面，如果没有想要的学校，就点击列表的最后一项，创建学校
		schoolListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 学校列表未加载时不处理点击
				if (schoolList != null) {
					// 选择到最后一项，出现对话框来创建学校
					if (position == tempList.size()) {
						// A position equal to the shown list's size is the row after the last
						// school, and it opens the create dialog. For example, with a filtered
						// list of 3 schools, tapping position 3 lands here.
						LayoutInflater inflater = getLayoutInflater();
						layout = inflater.inflate(R.layout.add_school_dialog_item,
								null);

						dialogSchoolName = (EditText) layout
								.findViewById(R.id.school_name_info);
						dialogSchoolName.setFocusable(true);
						dialogSchoolName.setFocusableInTouchMode(true);
						dialogAreaName = (TextView) layout
								.findViewById(R.id.area_name_info);
						dialogCreateSchool = (Button) layout
								.findViewById(R.id.create_school_bt);
						dialogCancelSchool = (Button) layout
								.findViewById(R.id.cancel_school_bt);
						// 将区域显示到对话框上
						if (selectPlace != null) {
							dialogAreaName.setText(selectPlace);
						}
						// 创建学校被点击
						dialogCreateSchool
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The name is trimmed, so a name made only of spaces gets
										// the same empty-name toast as an empty field.
										newSchoolName = dialogSchoolName.getText()
												.toString().trim();
										if (newSchoolName == null
												|| newSchoolName.length() == 0) {
											Toast.makeText(
													getApplicationContext(),
													"请输入学校名称！",
													Toast.LENGTH_SHORT).show();
										} else {
											// 显示对话框
											showDialog();
											// 通过网络上传数据并接收返回的创建学校编号
											if (values == null) {
												values = new ArrayList<NameValuePair>();
											}
											// The fetch parameters are cleared and reused for the
											// create request, so afterwards values holds only
											// userid, pcd, gtype and sname. Each later create
											// rebuilds it the same way.
											values.clear();
											values.add(new BasicNameValuePair(
													"userid",
													LoginInfoModel.userId));
											values.add(new BasicNameValuePair(
													"pcd", placeValue));
											values.add(new BasicNameValuePair(
													"gtype", String
															.valueOf(schoolType)));
											values.add(new BasicNameValuePair(
													"sname", newSchoolName));
											AddSchoolTask task = new AddSchoolTask(
													"/mcenter/rgs_t-ads.qxa", values);
											task.execute(new AddSchoolCallbackInterface() {
												@Override
												public void onAddSchoolDone(
														AddSchoolInfoModel info) {
													progressDialog.dismiss();
													// Only the result code "1" counts as success. A null
													// reply, a null code or any other code shows the
													// failure toast and keeps the dialog open so the
													// user can retry.
													if (info != null
															&& info.getResultCode() != null) {
														if (info.getResultCode()
																.equals("1")) {
															isCreateSchool = true;
															// 将创建的学校信息传递到下一页
															Intent intent = new Intent(
																	SetSchoolActivity.this,
																	SetClassActivity.class);
															// 身份标识
															intent.putExtra(
																	"identity",
																	identity);
															intent.putExtra(
																	"schoolType",
																	schoolType);
															intent.putExtra(
																	"isCreateSchool",
																	isCreateSchool);
															intent.putExtra(
																	"schoolName",
																	newSchoolName);
															// This is the id the server assigned to the new
															// school. The created-school path uses the
															// schoolName and schoolId keys, while the pick path
															// uses selectSchool and selectSchoolId.
															intent.putExtra(
																	"schoolId",
																	info.getSchoolId());
															intent.putExtra(
																	"placeValue",
																	placeValue);
															intent.putExtra(
																	"gradeId",
																	gradeId);
															intent.putExtra(
																	"gradeName",
																	gradeName);
															intent.putExtra(
																	"gradeType",
																	gradeType);
															progressDialog
																	.dismiss();
															dialog.dismiss();
															startActivity(intent);
														} else {
															Toast.makeText(
																	getApplicationContext(),
																	"创建失败！",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													} else {
														Toast.makeText(
																getApplicationContext(),
																"创建失败！",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});

										}
									}
								});
						// 取消按钮被点击
						dialogCancelSchool
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						// The dialog is built after its button listeners are attached. Those
						// listeners read the dialog field, which is assigned here before any click
						// can reach them.
						dialog = new Dialog(SetSchoolActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(layout, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						dialog.show();
					} else {
						// 保存用户选择的学校
						selectSchool = tempList.get(position).getSchoolName();
						selectSchoolId = tempList.get(position).getSchoolId();

						// 将学校信息传递到下一页
						Intent intent = new Intent(SetSchoolActivity.this,
								SetClassActivity.class);
						// On this path an existing school was chosen, so the flag is always
						// false.
						intent.putExtra("isCreateSchool", false);
						intent.putExtra("selectSchool", selectSchool);
						intent.putExtra("selectSchoolId", selectSchoolId);
						// 身份标识
						intent.putExtra("identity", identity);
						intent.putExtra("schoolType", schoolType);
						intent.putExtra("placeValue", placeValue);
						// 年级相关信息
						intent.putExtra("gradeId", gradeId);
						intent.putExtra("gradeName", gradeName);
						intent.putExtra("gradeType", gradeType);
						startActivity(intent);
					}
				}
			}
		});

		searchSchoolNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 模糊查询
				searchSchoolName = searchSchoolNameEt.getText().toString()
						.trim();
				// An empty trimmed query restores the full list.
				if (searchSchoolName == null || searchSchoolName.length() == 0) {
					tempList = schoolList;
					adapter.setSchoolList(tempList);
					adapter.notifyDataSetChanged();
				} else {
					// 输入的文字转化成拼音
					String searchPinyin = null;
					// 搜索结果模型
					List<SchoolModel> searchList = null;
					// 转化成输入法的拼音
					searchPinyin = PinyinConvertUtil.getWholeWord(
							getApplicationContext(), searchSchoolName);
					// If the input converts to an empty string, the shown list is left as it was.
					if (searchPinyin.length() != 0) {
						searchList = new ArrayList<SchoolModel>();
						SchoolModel searchSchool = null;
						String schPinyin = null;
						// 对每个学校的拼音和用户输入的进行比较
						for (SchoolModel school : schoolList) {
							// 处理过后的拼音
							schPinyin = school.getTag();

							// A school is kept when its tag starts with the converted input.
							// Matches are new models carrying only name and id, added in
							// schoolList order.
							if (schPinyin.startsWith(searchPinyin)) {
								searchSchool = new SchoolModel(
										getApplicationContext());
								searchSchool.setSchoolName(school
										.getSchoolName());
								searchSchool.setSchoolId(school.getSchoolId());
								searchList.add(searchSchool);
							}
						}
						tempList = searchList;
						adapter.setSchoolList(tempList);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	/**
	 * Creates and shows a new non-cancelable spinner each time it is called. It must be called
	 * before starting a task whose callback dismisses progressDialog.
	 */
	public void showDialog() {
		progressDialog = new ProgressDialog(SetSchoolActivity.this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请稍侯...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
