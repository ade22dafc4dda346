/*
 * Hosts the drawing section as an ActivityGroup with a four-tab footer: all drawings, my drawings,
 * drawing comparison and the ranking board. Tabs 0, 1 and 3 embed a child activity's window in the
 * container through the local activity manager. Tab 2 instead starts DrawPicCompareActivity as a
 * separate screen. The draw button opens DrawSelectMateActivity, and its result switches back to
 * tab 0. The back button and the back key both finish, first opening FunctionActivity when the
 * intent says this screen was not started from the main flow.
 */
package com.sydara.draw.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydara.R;
import com.sydara.draw.adapter.DrawFootBarAdapter;
import com.sydara.main.activity.FunctionActivity;

/**
 * @ClassName: DrawHomePage
 * @Description: 作画主界面：四个板块，全部画作，我的画作，画作比对和作画排行榜
 */
public class DrawHomePage extends ActivityGroup {

	private Button backBt; //返回Button
	private Button drawPicBt; //画作Button
	private GridView footerBar;//作画下方tab栏
	private LinearLayout container;//子界面容器
	private DrawFootBarAdapter footAdapter;
	private int currentPosition = 0;
	/**
	 * Read from the intent with a default of true; when false, leaving this screen opens
	 * FunctionActivity first.
	 */
	private boolean isMainRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_home_page);
		init();
		addListener();

	}

	/**
	 * 初始化
	 */
	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		drawPicBt = (Button) findViewById(R.id.draw_bt);
		footerBar = (GridView) findViewById(R.id.footer_bar);
		container = (LinearLayout) findViewById(R.id.container);

		isMainRun = getIntent().getBooleanExtra("isMainRun", true);

		footerBar.setNumColumns(4);
		footerBar.setSelector(new ColorDrawable(Color.TRANSPARENT));

		footerBar.setGravity(Gravity.CENTER);
		footerBar.setVerticalSpacing(0);
		int screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		// Four equal columns: a 720-pixel-wide screen gives 180-pixel cells.
		int cellWidth = screenW / 4; // 计算每个GridView Item的宽度
		footAdapter = new DrawFootBarAdapter(getApplicationContext(), cellWidth,
				LayoutParams.WRAP_CONTENT);
		footerBar.setAdapter(footAdapter);

		// Starts on the all-drawings tab.
		switchActivity(0);
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same handling as the back key in onKeyDown.
				if (!isMainRun) {
					Intent intent = new Intent(DrawHomePage.this,
							FunctionActivity.class);
					startActivity(intent);
				}

				DrawHomePage.this.finish();

			}
		});

		drawPicBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrawHomePage.this,
						DrawSelectMateActivity.class);
				// Request code 0 is checked in onActivityResult to reload the all-drawings tab.
				startActivityForResult(intent, 0);
			}
		});

		footerBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				currentPosition = position;
				switchActivity(position);
			}
		});
	}

	/**
	 * 切换子界面，并设置对应背景色
	 * 
	 * @param position
	 */
	private void switchActivity(int position) {

		// Tab 2 starts its own screen, so the footer focus and the embedded child stay as they
		// were; other tabs are highlighted and the container is cleared before a new child is
		// added.
		if (position != 2) {
			footAdapter.setFocus(position);
			container.removeAllViews();
		} 
		

		switch (position) {
		case 0:
			Intent intent1 = new Intent(DrawHomePage.this,
					DrawAllPicsActivity.class);
			intent1.putExtra("picType", 0);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Every tab reuses the id "subActivity", so only one embedded child exists at a time;
			// CLEAR_TOP makes the manager restart it with the new intent, so the picType change
			// takes effect.
			Window window1 = getLocalActivityManager().startActivity(
					"subActivity", intent1);
			// The child's decor view fills the container as the visible tab content.
			container.addView(window1.getDecorView(), LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		case 1:
			Intent intent2 = new Intent(DrawHomePage.this,
					DrawAllPicsActivity.class);
			intent2.putExtra("picType", 1);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window2 = getLocalActivityManager().startActivity(
					"subActivity", intent2);
			container.addView(window2.getDecorView(), LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		case 2:
			Intent intent3 = new Intent(DrawHomePage.this,
					DrawPicCompareActivity.class);
			startActivity(intent3);
			break;
		case 3:
			Intent intent4 = new Intent(DrawHomePage.this,
					DrawPicBoardActivity.class);
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window3 = getLocalActivityManager().startActivity(
					"subActivity", intent4);
			container.addView(window3.getDecorView(), LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the draw screen shows the all-drawings tab, recreating it so the new
		// drawing can appear.
		if (requestCode == 0) {
			switchActivity(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed here; returning false for other keys marks them as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获back键

			if (!isMainRun) {
				Intent intent = new Intent(DrawHomePage.this,
						FunctionActivity.class);
				startActivity(intent);
			}

			DrawHomePage.this.finish();

			return true;

		} else {
			return false;
		}

	}

}
