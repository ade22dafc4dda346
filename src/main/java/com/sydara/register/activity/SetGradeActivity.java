/*
 * Lets a user of a given stage check one grade in a list and go on to the subject screen with it.
 * init picks the stage label and grade names from schoolType. List clicks move the adapter's
 * checked row, and the next button turns that row into a grade id with offsets 1, 7 and 10, as in
 * SetClassActivity. It then opens the subject screen with notSchoolTeacher true and the province
 * value as placeValue; this screen is not finished, so back returns to it.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.register.adapter.ChooseGradeListAdapter;
import com.umeng.analytics.MobclickAgent;

public class SetGradeActivity extends Activity {
	private String[] grade, lvlName;
	private String provinceValue;
	/**
	 * gradeId is sent as an int extra, while SetClassActivity passes grade ids as strings.
	 */
	private int schoolType, gradeId;
	private Button backupBt, nextBt;
	private TextView choosedGradeTv;
	private ChooseGradeListAdapter adapter;

	private ListView gradeLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_choose_grade);
		super.onCreate(savedInstanceState);
		init();
		addListener();
	}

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

	public void init() {
		backupBt = (Button) findViewById(R.id.backup_bt);
		choosedGradeTv = (TextView) findViewById(R.id.choosed_grade);
		gradeLv = (ListView) findViewById(R.id.grade_list);
		nextBt = (Button) findViewById(R.id.bt_next);
		Intent getIntent = getIntent();
		schoolType = getIntent.getIntExtra("schoolType", 0);
		provinceValue = getIntent.getStringExtra("provinceValue");
		grade = getResources().getStringArray(R.array.grade);
		// The stage label is grade[schoolType - 1]; for any other schoolType no label or names are
		// set.
		switch (schoolType) {
		case 1:
			choosedGradeTv.setText(grade[0]);
			lvlName = getResources().getStringArray(R.array.grade_level);
			break;
		case 2:
			choosedGradeTv.setText(grade[1]);
			lvlName = getResources().getStringArray(R.array.grade_junior);
			break;
		case 3:
			choosedGradeTv.setText(grade[2]);
			lvlName = getResources().getStringArray(R.array.grade_senior);
			break;
		default:
			break;
		}
		adapter = new ChooseGradeListAdapter(this, lvlName);
		gradeLv.setAdapter(adapter);
	}

	public void addListener() {
		backupBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gradeLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the one checked row; notifyDataSetChanged redraws the rows so
				// the check moves.
				adapter.setChecked(position);
				adapter.notifyDataSetChanged();
			}
		});
		nextBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetGradeActivity.this, SetSubjectActivity.class);
				intent.putExtra("notSchoolTeacher", true);
				// The province value is forwarded under the name placeValue.
				intent.putExtra("placeValue", provinceValue);
				switch (schoolType) {
				case 1:
					// Example: schoolType 2 with the third row checked (index 2) gives grade id 9.
					gradeId = adapter.getChecked() + 1;
					break;
				case 2:
					gradeId = adapter.getChecked() + 7;
					break;
				case 3:
					gradeId = adapter.getChecked() + 10;
					break;
				default:
					break;
				}
				intent.putExtra("selectGradeId", gradeId);
				startActivity(intent);
			}
		});
	}
}
