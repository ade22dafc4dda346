/*
 * Lets the user tick up to three subjects from a list fetched from the server, then submits them
 * with the place and either a school and class or a grade, and opens SetPhotoActivity. Selection
 * state lives in the adapter's static isSelected map, keyed by list position, while count tracks
 * how many subjects are ticked. The Next handler walks that map alongside subjectList to build a
 * comma-separated id string. The notSchoolTeacher flag decides both which extras init reads and
 * which parameters are sent.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetSubjectTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.m_interface.GetSubjectCallbackInteface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.SubjectModel;
import com.sydara.register.adapter.ChooseSubjectListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择科目界面
 */
public class SetSubjectActivity extends Activity {
	/** 控件 */
	private Button backupBt;
	private ListView subjectLv;
	private ChooseSubjectListAdapter adapter;
	private Button nextBt;
	/** 已选择的科目数 */
	private int count = 0;
	// 上一页传递过来的非学校老师身份标识
	private boolean notSchoolTeacher;
	/** 存储用户选择的科目 */
	private String selectSubjectId = "";
	/** 上传用户的地址值 */
	private String placeValue;
	/** 选择的年级，上传用 */
	private int selectGradeId;
	/** 选择的班级号 */
	private String selectClassId;
	/** 选择的学校 */
	private String selectSchoolId;
	/** 查询到的科目列表 */
	private List<SubjectModel> subjectList;

	/** 存储键值对 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_choose_subject);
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
		backupBt = (Button) findViewById(R.id.backup_bt);
		subjectLv = (ListView) findViewById(R.id.subject_list);
		nextBt = (Button) findViewById(R.id.bt_next);
		// 获取上一页面传过来的Intent
		Intent getIntent = getIntent();
		// 地址
		placeValue = getIntent.getStringExtra("placeValue");
		// 判断是不是非学校老师
		notSchoolTeacher = getIntent.getBooleanExtra("notSchoolTeacher", false);
		if (!notSchoolTeacher) {
			selectSchoolId = getIntent.getStringExtra("selectSchoolId");
			selectClassId = getIntent.getStringExtra("selectClassId");
		} else {
			// If the extra is absent this defaults to -1, and that value is sent as teachertp.
			selectGradeId = getIntent.getIntExtra("selectGradeId", -1);
		}

		// Json请求获取科目名称，名称与ID的对是一一对应的
		GetSubjectTask task = new GetSubjectTask("/mcenter/rgs_t-gkm.qxa");
		task.execute(new GetSubjectCallbackInteface() {
			@Override
			public void onGetSubjectDone(List<SubjectModel> result) {
				// subjectList and the adapter are set only here. The Next handler relies on
				// subjectList positions matching the keys in isSelected.
				subjectList = result;
				adapter = new ChooseSubjectListAdapter(getApplicationContext(),
						subjectList);
				// 显示科目信息
				subjectLv.setAdapter(adapter);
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

		// 当科目选中时，返回用户所选择的科目
		subjectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 当选中前面没有选中时，选中的科目加，判断如果大于三门，则Toast提示
				// 如果该科目已经被选中，再点击后，表示放弃选中，科目数-1
				if (ChooseSubjectListAdapter.isSelected.get(position)) {
					// Tapping a subject that is already ticked unticks it and lowers the count.
					count--;
					ChooseSubjectListAdapter.isSelected.put(position, false);
					adapter.notifyDataSetChanged();
				} else {
					count++;
					// The count is raised first and rolled back if it passes 3. For example, with
					// 3 subjects ticked, a fourth tap makes count 4, which is reset to 3 with a
					// toast, and the row stays unticked.
					if (count > 3) {
						count--;
						Toast.makeText(getApplicationContext(), "最多只能选择三科！",
								Toast.LENGTH_SHORT).show();
					} else {
						ChooseSubjectListAdapter.isSelected.put(position, true);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// 下一步被点击，将科目信息发送到服务器
		nextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent until at least one subject is ticked.
				if (count == 0) {
					Toast.makeText(getApplicationContext(), "请选择科目！",
							Toast.LENGTH_SHORT).show();
				} else {
					// 每次提交都重新拼接科目和参数
					selectSubjectId = "";
					values.clear();
					// Ids are joined in list order, with no leading comma. For example, ticked
					// rows with ids "2" and "7" give "2,7".
					for (int i = 0; i < subjectList.size(); i++) {
						if (ChooseSubjectListAdapter.isSelected.get(i)) {
							if (selectSubjectId.length() == 0) {
								selectSubjectId = subjectList.get(i)
										.getSubjectId();
							} else {
								selectSubjectId += ","
										+ subjectList.get(i).getSubjectId();
							}
						}
					}

					values.add(new BasicNameValuePair("pcd", placeValue));
					values.add(new BasicNameValuePair("userid",
							LoginInfoModel.userId));
					values.add(new BasicNameValuePair("arts", selectSubjectId));
					// 判断是不是非学校老师
					if (notSchoolTeacher) {
						// For a non-school teacher, teachertp carries the grade id, isornozx is
						// "1", and no class id is sent.
						values.add(new BasicNameValuePair("teachertp",
								String.valueOf(selectGradeId)));
						values.add(new BasicNameValuePair("isornozx", "1"));
					} else {
						// For a school teacher, teachertp carries the school id, and classid is
						// added as well.
						values.add(new BasicNameValuePair("teachertp",
								selectSchoolId));
						values.add(new BasicNameValuePair("isornozx", "0"));
						values.add(new BasicNameValuePair("classid",
								selectClassId));
					}
					// 将用户的科目信息发送到服务器
					SendRequestTask task = new SendRequestTask(
							"/mcenter/rgs_t-ssf.qxa", values);
					task.execute(new ServerRespondInterface() {
						@Override
						public void onRequstRespond(String result) {
							if (result != null) {
								// A non-numeric reply is treated as 0. A code of 0 shows a
								// toast and stays on this screen; any other code opens the
								// next screen.
								int code;
								try {
									code = Integer.parseInt(result);
								} catch (NumberFormatException e) {
									code = 0;
								}
								switch (code) {
								// Code 1 leaves the switch and continues to open the photo screen.
								case 1:
									break;
								case 0:
									Toast.makeText(SetSubjectActivity.this,
											"上传信息失败！", Toast.LENGTH_SHORT)
											.show();
									return;
								}

								// 设置用户头像
								Intent intent = new Intent(
										SetSubjectActivity.this,
										SetPhotoActivity.class);
								startActivity(intent);

							} else {
								// A null reply gets the same failure toast and keeps the user on
								// this screen.
								Toast.makeText(SetSubjectActivity.this,
										"上传信息失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});

				}

			}
		});

	}
}
