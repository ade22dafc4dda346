/*
 * Shows four game levels and lets the user open a level only when the grade from the server allows
 * it. initData fetches pass and grade with FamousGameStateTask, and setState dims the levels still
 * locked. Each allowed tap starts FamousGameLevelActivity with both values. When that activity
 * returns, onActivityResult fetches the state again, so the unlocked levels follow the latest
 * progress.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FamousGameStateTask;
import com.sydara.model.FamousGameStateModel;
import com.sydara.util.ProgressDialogUtil;

/**
 * 名言闯关主页
 * 
 */
public class FamousGameActivity extends Activity implements View.OnClickListener {

	private Button backBt;
	private LinearLayout lvl1LL, lvl2LL, lvl3LL, lvl4LL;
	private ImageView lvl2Iv, lvl3Iv, lvl4Iv;
	private ProgressDialogUtil loading = new ProgressDialogUtil(this);
	/**
	 * Both values stay 0 until a state request succeeds. Before that, or after a request that
	 * returns null, only level 1 opens.
	 */
	private int pass, grade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_game_home);
		initView();
	}

	private void initView() {
		backBt = (Button) findViewById(R.id.backup_bt);
		lvl1LL = (LinearLayout) findViewById(R.id.level1);
		lvl2LL = (LinearLayout) findViewById(R.id.level2);
		lvl3LL = (LinearLayout) findViewById(R.id.level3);
		lvl4LL = (LinearLayout) findViewById(R.id.level4);
		
		lvl2Iv = (ImageView) findViewById(R.id.f2_icon);
		lvl3Iv = (ImageView) findViewById(R.id.f3_icon);
		lvl4Iv = (ImageView) findViewById(R.id.f4_icon);
		
		lvl1LL.setOnClickListener(this);
		lvl2LL.setOnClickListener(this);
		lvl3LL.setOnClickListener(this);
		lvl4LL.setOnClickListener(this);
		backBt.setOnClickListener(this);

		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_bt:
			finish();
			break;
		// Level 1 is always open. Every open tile starts the same screen with the same grade, pass
		// and request code 0, so which tile was tapped is not passed on.
		case R.id.level1: {
				Intent intent = new Intent(FamousGameActivity.this,
						FamousGameLevelActivity.class);
				intent.putExtra("grade", grade);
				intent.putExtra("pass", pass);
				startActivityForResult(intent, 0);
			break;
		}
		case R.id.level2:
			// Level N + 1 needs a grade of at least N. For example, grade 1 opens levels 1 and 2,
			// and grade 3 opens all four. Otherwise a toast says the previous tier must be
			// finished first.
			if (grade >= 1) {
					Intent intent = new Intent(FamousGameActivity.this,
							FamousGameLevelActivity.class);
					intent.putExtra("grade", grade);
					intent.putExtra("pass", pass);
					startActivityForResult(intent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "请把初级闯完，才能玩哦",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.level3:
			if (grade >= 2) {
					Intent intent = new Intent(FamousGameActivity.this,
							FamousGameLevelActivity.class);
					intent.putExtra("grade", grade);
					intent.putExtra("pass", pass);
					startActivityForResult(intent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "请把中级闯完，才能玩哦",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.level4:
			if (grade >= 3) {
					Intent intent = new Intent(FamousGameActivity.this,
							FamousGameLevelActivity.class);
					intent.putExtra("grade", grade);
					intent.putExtra("pass", pass);
					startActivityForResult(intent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "请把高级闯完，才能玩哦",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 初始化用户闯关情况
	 */
	private void initData() {
		loading.showDialog();

		new FamousGameStateTask("/mcenter/sentence_t-rsd.qxa", null)
				.execute(new FamousGameLevelActivity.GetStateCallback() {

					@Override
					public void onGetDone(FamousGameStateModel stateModel) {
						loading.dissmissDialog();
						if (stateModel != null) {
							// parseInt throws NumberFormatException if the server sends a
							// non-numeric pass or grade.
							pass = Integer.parseInt(stateModel.getPass());
							grade = Integer.parseInt(stateModel.getGrade());
							setState();
						}
					}
				});
	}

	private void setState() {
		// Grade 0 dims levels 2 to 4, grade 1 dims levels 3 and 4, and grade 2 dims only level 4.
		// Grade 3 or higher leaves every level as laid out.
		switch (grade) {
		case 0:
			lvl2LL.setBackgroundResource(R.drawable.f_lever_bg_off);
			lvl2Iv.setImageResource(R.drawable.f2_off);
			lvl3LL.setBackgroundResource(R.drawable.f_lever_bg_off);
			lvl3Iv.setImageResource(R.drawable.f3_off);
			lvl4LL.setBackgroundResource(R.drawable.f_lever_bg_off);
			lvl4Iv.setImageResource(R.drawable.f4_off);
			break;
		case 1:
			lvl3LL.setBackgroundResource(R.drawable.f_lever_bg_off);
			lvl3Iv.setImageResource(R.drawable.f3_off);
			lvl4LL.setBackgroundResource(R.drawable.f_lever_bg_off);
			lvl4Iv.setImageResource(R.drawable.f4_off);
			break;
		case 2:
			lvl4LL.setBackgroundResource(R.drawable.f_lever_bg_off);
			lvl4Iv.setImageResource(R.drawable.f4_off);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the state on every return from request 0, whatever the resultCode, including a
		// back press.
		if (requestCode == 0) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
