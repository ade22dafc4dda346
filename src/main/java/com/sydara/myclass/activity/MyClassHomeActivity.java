/*
 * Hosts the class home screen as an ActivityGroup: a three-column footer grid selects which child
 * activity (feed, members or info) is embedded in the container view, and a header button opens
 * the whole-class screen. init fetches the class title first and shows the first tab only from the
 * title callback, so no child appears until that request returns. userId and classId come from the
 * launching intent and are passed on to each screen that needs them.
 */
package com.sydara.myclass.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetClassTitleTask;
import com.sydara.myclass.adapter.MyClassHomeFooterAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyClassHomeActivity extends ActivityGroup {

	private GridView footerBar;
	private MyClassHomeFooterAdapter footerAdapter;
	private Button backBt;
	private Button classBt;
	private TextView classTitleTv;
	private LinearLayout container;
	private Intent intent;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private String userId;
	private String classId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_home_page);
		init();
		addListener();
	}

	private void init() {
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		classId = intent.getStringExtra("classId");
		
		footerBar = (GridView)findViewById(R.id.footer_bar);
		container = (LinearLayout)findViewById(R.id.container);
		backBt = (Button)findViewById(R.id.backup_bt);
		classBt = (Button)findViewById(R.id.class_bt);
		classTitleTv = (TextView)findViewById(R.id.title);
		
		footerBar.setNumColumns(3);
		footerBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		footerBar.setGravity(Gravity.CENTER);
		footerBar.setVerticalSpacing(0);
		WindowManager windowManager = this.getWindowManager();
		Display displays = windowManager.getDefaultDisplay();
		// Each of the three footer cells gets a third of the screen width; 70 is passed alongside
		// it to the adapter.
		int width = displays.getWidth() / 3;
		footerAdapter = new MyClassHomeFooterAdapter(getApplicationContext(), width, 70);
		footerBar.setAdapter(footerAdapter);
		
		values.add(new BasicNameValuePair("cid", classId));
		// switchActivity(0) runs inside the callback whether or not a name came back; a null name
		// leaves the layout's title text in place.
		new GetClassTitleTask("/mcenter/cls_t-hd1.qxa", values).execute(new GetClassTitleCallback() {
			
			@Override
			public void onGetTitleDone(String name) {
				if(name != null) {
					classTitleTv.setText(name);
				}
				switchActivity(0);
			}
		});
	}

	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		footerBar.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchActivity(position);
			}
		});
		
		classBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// intent is a field shared with switchActivity; here it launches a separate full
				// activity rather than an embedded child.
				intent = new Intent(MyClassHomeActivity.this, MyClassWholeClassActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("classId", classId);
				startActivity(intent);
			}
		});
	}
	
	private void switchActivity(int position) {
		// Highlights the chosen footer cell, then clears the previous child's view before
		// embedding the new one.
		footerAdapter.setFocus(position);
		container.removeAllViews();
		// Positions follow the footer order: 0 feed, 1 members, 2 info; only the info screen also
		// receives userId.
		switch (position) {
			case 0:
				intent = new Intent(this, MyClassDynamicActivity.class);
				intent.putExtra("classId", classId);
				break;
			case 1:
				intent = new Intent(this, MyClassMenberActivity.class);
				intent.putExtra("classId", classId);
				break;
			case 2:
				intent = new Intent(this, MyClassInfoActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("classId", classId);
				break;
		}
		// Every tab is started under the one id "subActivity", so each switch replaces the child
		// registered under that id, and its window's decor view is what gets placed in the
		// container.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity(
			        "subActivity", intent);
		container.addView(subActivity.getDecorView(),
			        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	/**
	 * Callback handed to GetClassTitleTask; init's implementation receives the class name, treats
	 * null as no title, and then shows the first tab.
	 */
	public interface GetClassTitleCallback{
		public void onGetTitleDone(String title);
	}
	
}
