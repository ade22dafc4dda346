/*
 * Shows twelve grade buttons. A click sends that grade's id, type and name to
 * SetNewSchoolActivity. onCreate sets up the window and layout, then init looks up the buttons and
 * builds one shared Intent, and addListener attaches one listener per button that fills that
 * Intent and starts it. Grades 1–6 carry type "1", 7–9 type "2" and 10–12 type "3".
 */
package com.sydara.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.sydara.R;
import com.sydara.base.BaseActivity;

public class SetNewGradeActivity extends BaseActivity {

	/**
	 * Filled by init from the set_grade_page layout; each one must be non-null before addListener
	 * dereferences it.
	 */
	private Button firstBt, secondBt, thirdBt, forthBt, fifthBt, sixthBt,
			seventhBt, eighthBt, ninthBt, tenthBt, eleventhBt, twelveBt;

	/**
	 * One Intent is shared by all twelve listeners; every click rewrites all three extras, so no
	 * grade value from an earlier click carries over.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, or the
		// framework rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_grade_page);

		// init must come first, because addListener reads both the button fields and the shared
		// intent that init assigns.
		init();
		addListener();
	}

	// Always uses the slide animations, whatever animations are requested
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	private void init() {
		firstBt = (Button) findViewById(R.id.first_bt);
		secondBt = (Button) findViewById(R.id.second_bt);
		thirdBt = (Button) findViewById(R.id.third_bt);
		forthBt = (Button) findViewById(R.id.forth_bt);
		fifthBt = (Button) findViewById(R.id.fifth_bt);
		sixthBt = (Button) findViewById(R.id.sixth_bt);
		seventhBt = (Button) findViewById(R.id.seventh_bt);
		eighthBt = (Button) findViewById(R.id.eighth_bt);
		ninthBt = (Button) findViewById(R.id.ninth_bt);
		tenthBt = (Button) findViewById(R.id.tenth_bt);
		eleventhBt = (Button) findViewById(R.id.eleventh_bt);
		twelveBt = (Button) findViewById(R.id.twelve_bt);

		// Built once with its target fixed; the listeners only change its extras before each
		// launch.
		intent = new Intent(this, SetNewSchoolActivity.class);
	}

	private void addListener() {
		// All ids and types are passed as strings, not ints. For example, this button sends
		// gradeId "1", gradeType "1" and its grade name, and SetNewSchoolActivity later parses
		// gradeType back to an int.
		firstBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "1");
				intent.putExtra("gradeType", "1");
				intent.putExtra("gradeName", "一年级");
				startActivity(intent);
			}
		});

		secondBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "2");
				intent.putExtra("gradeType", "1");
				intent.putExtra("gradeName", "二年级");
				startActivity(intent);
			}
		});

		thirdBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "3");
				intent.putExtra("gradeType", "1");
				intent.putExtra("gradeName", "三年级");
				startActivity(intent);
			}
		});

		forthBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "4");
				intent.putExtra("gradeType", "1");
				intent.putExtra("gradeName", "四年级");
				startActivity(intent);
			}
		});

		fifthBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "5");
				intent.putExtra("gradeType", "1");
				intent.putExtra("gradeName", "五年级");
				startActivity(intent);
			}
		});

		sixthBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "6");
				intent.putExtra("gradeType", "1");
				intent.putExtra("gradeName", "六年级");
				startActivity(intent);
			}
		});

		// The seventh grade is where gradeType moves from "1" to "2", while gradeId keeps counting
		// up to "7".
		seventhBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "7");
				intent.putExtra("gradeType", "2");
				intent.putExtra("gradeName", "初一");
				startActivity(intent);
			}
		});

		eighthBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "8");
				intent.putExtra("gradeType", "2");
				intent.putExtra("gradeName", "初二");
				startActivity(intent);
			}
		});

		ninthBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "9");
				intent.putExtra("gradeType", "2");
				intent.putExtra("gradeName", "初三");
				startActivity(intent);
			}
		});

		// From the tenth grade on, gradeType is "3", so ids "10" to "12" share one type.
		tenthBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "10");
				intent.putExtra("gradeType", "3");
				intent.putExtra("gradeName", "高一");
				startActivity(intent);
			}
		});

		eleventhBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "11");
				intent.putExtra("gradeType", "3");
				intent.putExtra("gradeName", "高二");
				startActivity(intent);
			}
		});

		twelveBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.putExtra("gradeId", "12");
				intent.putExtra("gradeType", "3");
				intent.putExtra("gradeName", "高三");
				startActivity(intent);
			}
		});
	}

}
