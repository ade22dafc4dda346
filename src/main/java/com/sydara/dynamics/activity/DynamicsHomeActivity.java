/*
 * Hosts three child activities under one footer tab bar: choosing a tab starts that tab's activity
 * and puts its window's view into the container in place of the previous one. Tab 0 shows
 * DynamicsAllListActivity, tab 1 DynamicsRecordActivity and tab 2 DynamicsFriendDynamicActivity.
 * The refresh button restarts the current tab's child, and the back button closes the whole group.
 */
package com.sydara.dynamics.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sydara.R;
import com.sydara.dynamics.adapter.DynamicsFooterAdapter;
import com.sydara.util.ProgressDialogUtil;

public class DynamicsHomeActivity extends ActivityGroup{
	private Button backBt;
	private Button freshBt;	
	private GridView footerBar;
	private DynamicsFooterAdapter footerAdapter;
	private LinearLayout container;
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	/**
	 * Tab last chosen by the user, reused by the refresh button; starts at 0 to match the first
	 * tab shown.
	 */
	private int currentPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamics_home_page);
		init();
	}
	
	private void init(){
		backBt = (Button) findViewById(R.id.backup_bt);
		freshBt = (Button) findViewById(R.id.fresh);
		backBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		freshBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.showDialog();
				// Running switchActivity again for the current tab recreates its child, so that
				// child's list reloads from page 1.
				switchActivity(currentPosition);
				dialog.dissmissDialog();
			}
		});
		
		footerBar = (GridView)findViewById(R.id.footer_bar);
	    container = (LinearLayout) findViewById(R.id.container);
		footerBar.setNumColumns(3);
		// The transparent selector hides the default highlight; the chosen tab is marked through
		// footerAdapter.setFocus instead.
		footerBar.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		footerBar.setGravity(Gravity.CENTER);
		footerBar.setVerticalSpacing(0);
        // Each of the 3 columns gets a third of the screen width; a 720-pixel screen gives 240 per
        // tab.
        int width = getWindowManager().getDefaultDisplay().getWidth()/3;
        // The width and the value 70 go to the adapter as given.
        footerAdapter = new DynamicsFooterAdapter(getApplicationContext(),width,70);
		footerBar.setAdapter(footerAdapter);
		
		footerBar.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentPosition = position;
				switchActivity(position);
			}
		});
		// Opens the group on the first tab, matching currentPosition 0.
		switchActivity(0);
	}
	
	private void switchActivity(int id){
		// Marks the tab as selected in the footer before its content is swapped.
		footerAdapter.setFocus(id);
		// Removes the old child's view so only one tab's content shows; an id other than 0 to 2
		// leaves the container empty.
		container.removeAllViews();
		switch(id){
			case 0:
				Intent allActivity = new Intent(this, DynamicsAllListActivity.class);
				allActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Every tab uses the same id, and FLAG_ACTIVITY_CLEAR_TOP makes the local activity
				// manager destroy and recreate the child under that id instead of resuming it, so
				// each switch starts the child afresh.
				Window allWindow = getLocalActivityManager().startActivity("subActivity", allActivity);
				// The child's decor view is sized to fill the container.
				container.addView(allWindow.getDecorView(), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				break;
			case 1:
				Intent recordActivity = new Intent(this, DynamicsRecordActivity.class);
				recordActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window recordWindow = getLocalActivityManager().startActivity("subActivity", recordActivity);
				container.addView(recordWindow.getDecorView(), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				break;
			case 2:
				Intent friendActivity = new Intent(this, DynamicsFriendDynamicActivity.class);
				friendActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window friendWindow = getLocalActivityManager().startActivity("subActivity", friendActivity);
				container.addView(friendWindow.getDecorView(), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				break;
			default:
				break;
		}
	}
}
