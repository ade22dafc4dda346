/*
 * Takes the grade picked on the previous screen and offers three ways to go on: by school, by
 * class or by area. init reads the grade extras from the launching Intent into fields, and the
 * listeners forward them to the next activity.
 */
package com.sydara.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sydara.R;
import com.sydara.base.BaseActivity;

public class SetNewSchoolActivity extends BaseActivity {

	private LinearLayout searchBySchool, searchByClass, searchByArea;
	private Button backBt;

	/**
	 * These are read once in init; each is null when the launching Intent lacks that extra.
	 */
	private String gradeId, gradeName, gradeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_school_type);

		init();
		addListener();
	}

	private void init() {
		searchBySchool = (LinearLayout) findViewById(R.id.search_by_school);
		searchByClass = (LinearLayout) findViewById(R.id.search_by_class);
		searchByArea = (LinearLayout) findViewById(R.id.search_by_area);
		backBt = (Button) findViewById(R.id.backup_bt);

		// Reads the keys SetNewGradeActivity writes, so both classes must keep the same key
		// strings.
		Intent getIntent = getIntent();
		gradeId = getIntent.getStringExtra("gradeId");
		gradeName = getIntent.getStringExtra("gradeName");
		gradeType = getIntent.getStringExtra("gradeType");

	}

	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchBySchool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetNewSchoolActivity.this,
						SearchSchoolActivity.class);
				intent.putExtra("gradeId", gradeId);
				intent.putExtra("gradeName", gradeName);
				intent.putExtra("gradeType", gradeType);
				startActivity(intent);
			}
		});

		// Unlike the other two routes, this one forwards no grade extras.
		searchByClass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetNewSchoolActivity.this,
						SearchClassActivity.class);
				startActivity(intent);
			}
		});

		searchByArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetNewSchoolActivity.this,
						ChooseProvinceActivity.class);
				intent.putExtra("identity", 1);
				// gradeType must hold a decimal integer, such as "2" for grades 7–9, because
				// parseInt throws on null or non-numeric text. It is sent twice: once as an int
				// under schoolType and once as the raw string.
				intent.putExtra("schoolType", Integer.parseInt(gradeType));
				intent.putExtra("gradeId", gradeId);
				intent.putExtra("gradeName", gradeName);
				intent.putExtra("gradeType", gradeType);
				startActivity(intent);
			}
		});
	}

}
