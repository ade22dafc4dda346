/*
 * Lets a user in the registration flow pick or create a class for one school, one grade at a time.
 * Intent extras set the school, the stage (schoolType) and the first grade; init builds the grade
 * gallery, and loadData fetches that grade's classes and caches them in classMap by grade id.
 * Later gallery selections are served from the cache or fetched one at a time, guarded by
 * isLoading. Choosing a class, or creating one through the dialog, leads on by identity: identity
 * 1 posts the class id and opens the photo screen, and identity 2 opens the subject screen. The
 * shared values list is cleared and refilled before each request.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.AddClassTask;
import com.sydara.asynctask.GetClassTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.m_interface.AddClassCallbackInterface;
import com.sydara.m_interface.GetClassCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.AddClassInfoModel;
import com.sydara.model.ClassModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.register.adapter.ChooseClassGalleryAdapter;
import com.sydara.register.adapter.ChooseClassListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetClassActivity extends Activity {
	/**
	 * Grade names for the current stage, indexed by gallery position; a position plus the stage
	 * offset (1, 7 or 10) gives the grade id.
	 */
	private String[] classLevel;
	/**
	 * Class lists keyed by grade id string. A null fetch result is stored as null, so get still
	 * returns null and the grade is fetched again on the next selection.
	 */
	private Map<String, List<ClassModel>> classMap;
	private List<ClassModel> classList;
	/**
	 * One parameter list shared by every request in this screen; each request path clears it
	 * before adding its own keys.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * gradeId is the grade loaded first; selectGradeId follows the gallery and is only set when an
	 * existing school was selected.
	 */
	private String gradeId, gradeName, selectGradeId, gradeType, selectGradeName, newClassName, placeValue, newSchoolId,
			newSchoolName, selectSchoolId, selectSchool;
	private EditText dialogClassName;
	private TextView noDataTv, dialogSchoolName, dialogGradeName;
	/**
	 * schoolType 1, 2 or 3 picks the stage's grade names and id offset; identity 1 leads to the
	 * photo screen and identity 2 to the subject screen.
	 */
	private int schoolType, identity;

	private ProgressDialog progressDialog;
	private View layout;
	private Dialog dialog;
	private Button dialogCreateClass, dialogCancelClass, backupBt;

	private ChooseClassListAdapter listAdapter;

	private ListView classListLv;

	private Gallery classGallery;

	private Intent intent;

	/**
	 * True while a gallery-triggered class fetch is running, so only one such fetch is in flight.
	 */
	private boolean isCreateSchool, isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_choose_class);
		init();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void init() {
		classMap = new HashMap<String, List<ClassModel>>();
		listAdapter = new ChooseClassListAdapter(this);
		classGallery = (Gallery) findViewById(R.id.class_lvl_gy);
		classListLv = (ListView) findViewById(R.id.class_list);
		backupBt = (Button) findViewById(R.id.backup_bt);
		noDataTv = (TextView) findViewById(R.id.no_data);
		Intent getIntent = getIntent();
		identity = getIntent.getIntExtra("identity", 0);
		schoolType = getIntent.getIntExtra("schoolType", 0);
		placeValue = getIntent.getStringExtra("placeValue");
		isCreateSchool = getIntent.getBooleanExtra("isCreateSchool", false);
		gradeId = getIntent.getStringExtra("gradeId");
		gradeType = getIntent.getStringExtra("gradeType");
		gradeName = getIntent.getStringExtra("gradeName");
		// The identity step sends no grade: its users start at the first grade of their stage.
		if (gradeId == null)
			gradeId = String.valueOf(new int[] { 0, 1, 7, 10 }[schoolType]);
		if (isCreateSchool) {
			newSchoolName = getIntent.getStringExtra("schoolName");
			newSchoolId = getIntent.getStringExtra("schoolId");
		} else {
			selectSchool = getIntent.getStringExtra("selectSchool");
			selectSchoolId = getIntent.getStringExtra("selectSchoolId");
		}
		// Stays 0 when schoolType is not 1, 2 or 3.
		int select = 0;
		// gradeId must be a numeric string. Integer.parseInt throws on non-digit text.
		int intId = Integer.parseInt(gradeId);
		// The offsets here match getSelectedGradeId. Example: schoolType 2 with gradeId "8" gives
		// select 1, the second junior grade.
		switch (schoolType) {
		case 1:
			classLevel = getResources().getStringArray(R.array.grade_level);
			select = intId - 1;
			break;
		case 2:
			classLevel = getResources().getStringArray(R.array.grade_junior);
			select = intId - 7;
			break;
		case 3:
			classLevel = getResources().getStringArray(R.array.grade_senior);
			select = intId - 10;
			break;
		default:
			break;
		}
		classGallery.setAdapter(new ChooseClassGalleryAdapter(this, classLevel));
		classGallery.setSelection(select);
		Log.e("schoolType", String.valueOf(schoolType));
		Log.e("gradeId", gradeId);
		Log.e("select", String.valueOf(select));
		// loadData creates progressDialog, so it already exists when addListener and onPause
		// dismiss it.
		loadData();
	}

	public void addListener() {
		backupBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		classGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Kept for the create-class dialog's grade label.
				selectGradeName = classLevel[position];
				// For a newly created school no fetch is made: each grade shows an empty list,
				// which leaves only the add row.
				if (!isCreateSchool) {
					values.clear();
					switch (schoolType) {
					case 1:
						// Example: junior stage, position 0 gives "7"; senior stage, position 2
						// gives "12".
						selectGradeId = String.valueOf(position + 1);
						break;
					case 2:
						selectGradeId = String.valueOf(position + 7);
						break;
					case 3:
						selectGradeId = String.valueOf(position + 10);
						break;
					default:
						break;
					}
					if (classMap.get(selectGradeId) == null) {
						// While a fetch is in flight, another grade selection is not fetched at
						// once. The callback picks it up when the fetch ends.
						if (!isLoading) {
							isLoading = true;
							// Captured now because selectGradeId may change before the callback
							// runs.
							final String requestGradeId = selectGradeId;
							values.add(new BasicNameValuePair("sid", selectSchoolId));
							values.add(new BasicNameValuePair("gid", selectGradeId));
							new GetClassTask(values, "/mcenter/rgs_t-qcl.qxa")
									.execute(new GetClassCallbackInterface() {

										@Override
										public void onGetClassDone(List<ClassModel> list) {
											// The result is cached under the grade it was
											// requested for. If the user has scrolled on, the
											// now selected grade is handled instead.
											classMap.put(requestGradeId, list);
											isLoading = false;
											if (requestGradeId.equals(selectGradeId)) {
												classList = list;
												listAdapter.setClassList(classList);
												classListLv.setAdapter(listAdapter);
											} else {
												// Re-runs this listener for the current selection.
												// Example: grade 7 is requested and the user scrolls
												// to 9; the callback caches 7, then the rerun
												// fetches 9 or uses its cached list.
												classGallery.getOnItemSelectedListener().onItemSelected(classGallery,
														classGallery.getSelectedView(),
														classGallery.getSelectedItemPosition(),
														classGallery.getSelectedItemId());
											}
										}
									});
						}
					} else {
						// Cache hit: the stored list is shown without a request.
						classList = classMap.get(selectGradeId);
						listAdapter.setClassList(classList);
						classListLv.setAdapter(listAdapter);
					}
				} else {
					classList = new ArrayList<ClassModel>();
					listAdapter.setClassList(classList);
					classListLv.setAdapter(listAdapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		classListLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// classList is null until the first fetch returns, so clicks before that do
				// nothing.
				if (classList != null) {
					// the extra last row opens the dialog for creating a new class
					if (position == classList.size()) {
						LayoutInflater inflater = getLayoutInflater();
						// The dialog views are inflated anew on each click, and the fields always
						// point at the latest dialog.
						layout = inflater.inflate(R.layout.add_class_dialog_item, null);
						dialogSchoolName = (TextView) layout.findViewById(R.id.school_name_info);
						dialogGradeName = (TextView) layout.findViewById(R.id.grade_name_info);
						dialogClassName = (EditText) layout.findViewById(R.id.class_name_info);
						dialogCreateClass = (Button) layout.findViewById(R.id.create_class_bt);
						dialogCancelClass = (Button) layout.findViewById(R.id.cancel_class_bt);
						if (isCreateSchool) {
							dialogSchoolName.setText(newSchoolName);
						} else
							dialogSchoolName.setText(selectSchool);
						dialogGradeName.setText(selectGradeName);
						dialogCreateClass.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								newClassName = dialogClassName.getText().toString().trim();
								// An empty or blank name only shows a prompt, and no request is
								// sent.
								if (newClassName == null || newClassName.length() == 0) {
									Toast.makeText(getApplicationContext(), "请输入班级名称！", Toast.LENGTH_SHORT).show();
								} else {
									// Replaces progressDialog with a new one; the add callback
									// dismisses it.
									showDialog();
									values.clear();
									// The two branches send the same keys and differ only in
									// whether the new school's id and name or the selected
									// school's are used. gtail carries the grade selected in
									// the gallery.
									if (isCreateSchool) {
										values.add(new BasicNameValuePair("gtype", String.valueOf(schoolType)));
										values.add(new BasicNameValuePair("sid", newSchoolId));
										values.add(new BasicNameValuePair("sname", newSchoolName));
										values.add(new BasicNameValuePair("cname", newClassName));
										values.add(new BasicNameValuePair("gtail", getSelectedGradeId()));
										values.add(new BasicNameValuePair("pcd", placeValue));
									} else {
										values.add(new BasicNameValuePair("gtype", String.valueOf(schoolType)));
										values.add(new BasicNameValuePair("sid", selectSchoolId));
										values.add(new BasicNameValuePair("sname", selectSchool));
										values.add(new BasicNameValuePair("cname", newClassName));
										values.add(new BasicNameValuePair("gtail", getSelectedGradeId()));
										values.add(new BasicNameValuePair("pcd", placeValue));
									}
									new AddClassTask("/mcenter/rgs_t-adc.qxa", values)
											.execute(new AddClassCallbackInterface() {

												@Override
												public void onAddClassDone(final AddClassInfoModel info) {
													// A null info means the request failed; the class
													// dialog stays open for a retry.
													progressDialog.dismiss();
													if (info == null) {
														Toast.makeText(getApplicationContext(), "创建失败,请重试！",
																Toast.LENGTH_SHORT).show();
													} else {
														// Only result code "1" leads on. Other codes leave
														// both the class dialog and this screen as they are.
														if (info.getResultCode().equals("1")) {
															if (identity == 1) {
																intent = new Intent(SetClassActivity.this,
																		SetPhotoActivity.class);
																values.clear();
																values.add(new BasicNameValuePair("userid",
																		LoginInfoModel.userId));
																values.add(
																		new BasicNameValuePair("isornozx", String.valueOf(-1)));
																values.add(new BasicNameValuePair("pcd", placeValue));
																values.add(
																		new BasicNameValuePair("classid", info.getClassId()));
																// Posts the new class id for the user. Only reply
																// code 1 closes the dialog and opens the photo
																// screen.
																new SendRequestTask("/mcenter/rgs_t-ssf.qxa", values)
																		.execute(new ServerRespondInterface() {

																			@Override
																			public void onRequstRespond(
																					String resultCode) {
																				if (resultCode == null)
																					Toast.makeText(SetClassActivity.this,
																							"上传信息失败，请重试！",
																							Toast.LENGTH_SHORT).show();
																				else {
																					// A non-numeric reply counts as 0. Code 0 shows a
																					// retry message, and other codes are ignored.
																					int code;
																					try {
																						code = Integer.parseInt(resultCode);
																					} catch (NumberFormatException e) {
																						code = 0;
																					}
																					switch (code) {
																					case 0:
																						Toast.makeText(
																								SetClassActivity.this,
																								"上传信息失败，请重试！",
																								Toast.LENGTH_SHORT).show();
																						break;
																					case 1:
																						dialog.dismiss();
																						startActivity(intent);
																						finish();
																						break;
																					default:
																						break;
																					}
																				}
																			}
																		});
															} else if (identity == 2) {
																intent = new Intent(SetClassActivity.this,
																		SetSubjectActivity.class);
																// false here, while SetGradeActivity sends true for
																// users who reach the subject screen without a
																// school.
																intent.putExtra("notSchoolTeacher", false);
																intent.putExtra("placeValue", placeValue);
																intent.putExtra("selectSchoolId", selectSchoolId);
																intent.putExtra("selectClassId", info.getClassId());
																dialog.dismiss();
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
						dialogCancelClass.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// Callbacks dismiss whatever dialog this field holds when they run, which
						// is the most recently opened one.
						dialog = new Dialog(SetClassActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						dialog.show();
					} else {
						// Picking an existing class follows the same routes as creating one. For
						// identity 1, the photo screen opens only when the server replies 1.
						if (identity == 1) {
							intent = new Intent(SetClassActivity.this, SetPhotoActivity.class);
							values.clear();
							values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
							values.add(new BasicNameValuePair("isornozx", String.valueOf(-1)));
							values.add(new BasicNameValuePair("pcd", placeValue));
							// position is below classList.size() here, so get finds the tapped
							// class.
							values.add(new BasicNameValuePair("classid", classList.get(position).getClassId()));
							new SendRequestTask("/mcenter/rgs_t-ssf.qxa", values)
									.execute(new ServerRespondInterface() {

										@Override
										public void onRequstRespond(String resultCode) {
											// A null or other reply shows a retry message and
											// stays here.
											if ("1".equals(resultCode)) {
												startActivity(intent);
												finish();
											} else
												Toast.makeText(SetClassActivity.this, "上传信息失败，请重试！",
														Toast.LENGTH_SHORT).show();
										}
									});
							// Returns because the photo screen opens from the callback, not from
							// the shared startActivity below.
							return;
						} else if (identity == 2) {
							intent = new Intent(SetClassActivity.this, SetSubjectActivity.class);
							intent.putExtra("notSchoolTeacher", false);
							intent.putExtra("placeValue", placeValue);
							intent.putExtra("selectSchoolId", selectSchoolId);
							intent.putExtra("selectClassId", classList.get(position).getClassId());
						}
						startActivity(intent);
						finish();
					}
				}
			}
		});
		progressDialog.dismiss();
	}

	/**
	 * Fetches classes for gradeId, the grade passed in or derived from schoolType. A null or empty
	 * result shows the no-data text and is not cached, so selecting that grade later in the
	 * gallery fetches it again.
	 */
	private void loadData() {
		showDialog();
		values.clear();
		if (isCreateSchool) {
			values.add(new BasicNameValuePair("sid", newSchoolId));
		} else
			values.add(new BasicNameValuePair("sid", selectSchoolId));
		values.add(new BasicNameValuePair("gid", gradeId));
		new GetClassTask(values, "/mcenter/rgs_t-qcl.qxa").execute(new GetClassCallbackInterface() {

			@Override
			public void onGetClassDone(List<ClassModel> list) {
				progressDialog.dismiss();
				if (list == null || list.size() == 0) {
					classList = new ArrayList<ClassModel>();
					listAdapter.setClassList(classList);
					classListLv.setAdapter(listAdapter);
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					classList = list;
					// Cached under the same id string the gallery derives (for example "8" for
					// junior position 1), so selecting this grade later is a cache hit.
					classMap.put(gradeId, classList);
					listAdapter.setClassList(classList);
					classListLv.setAdapter(listAdapter);
					noDataTv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Gallery position plus the stage offset; index 0 of the table gives offset 0. Example:
	 * schoolType 3, position 1 gives "11".
	 */
	private String getSelectedGradeId() {
		int position = classGallery.getSelectedItemPosition();
		return String.valueOf(position + new int[] { 0, 1, 7, 10 }[schoolType]);
	}

	public void showDialog() {
		// Each call makes a new dialog and overwrites the field. Because it cannot be cancelled,
		// the user waits until a callback dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请稍侯...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPause() {
		// Dismisses whichever progress dialog was created most recently.
		progressDialog.dismiss();
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
