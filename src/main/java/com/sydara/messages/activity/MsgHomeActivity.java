/*
 * Hosts three message screens inside one container and switches between them from a three-column
 * footer grid. init wires the header controls and the footer, then shows screen 0. Each footer tap
 * calls switchActivity, which highlights the cell, sets the title from the msg_footer array and
 * shows the compose icon only on screen 1. It then replaces the container's content with the decor
 * view of the chosen child, started under one shared id. Results for request code 0 arrive in
 * onActivityResult and are passed on to the current child.
 */
package com.sydara.messages.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.messages.adapter.MsgFooterAdapter;

public class MsgHomeActivity extends ActivityGroup{

	
	private Button backBt;
	private ImageView writeMsgIV;
	private TextView titleTV;
	
	private String[] titleStr;
	private MsgFooterAdapter footerAdapter;
	
	private GridView footerBar;
	private LinearLayout container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages_home_page);
		
		init();
	}
	
	private void init(){
		// switchActivity reads this array by footer position 0 to 2, so it must hold at least
		// three entries.
		titleStr = getResources().getStringArray(R.array.msg_footer);
		
		titleTV = (TextView)findViewById(R.id.title);
		backBt = (Button)findViewById(R.id.backup_bt);
		writeMsgIV = (ImageView)findViewById(R.id.write_msg);
		
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		writeMsgIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MsgHomeActivity.this, ChooseFriendActivity.class);
				startActivity(intent);
			}
		});
		
		footerBar = (GridView)findViewById(R.id.footer_bar);
		container = (LinearLayout)findViewById(R.id.container);
		
		footerBar.setNumColumns(3);
		footerBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		footerBar.setGravity(Gravity.CENTER);
		footerBar.setVerticalSpacing(0);
		
		// Each footer cell gets a third of the screen width, matching the three columns. On a
		// 720-pixel display that is 240; the 70 goes to the adapter unchanged.
		int width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		footerAdapter = new MsgFooterAdapter(getApplicationContext(), width, 70);
		footerBar.setAdapter(footerAdapter);
		
		footerBar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switchActivity(position);
			}
		});
		
		// Opens on the first screen so the container holds a child right after creation.
		switchActivity(0);
	}
	
	private void switchActivity(int id){
		
		footerAdapter.setFocus(id);
		
		Intent intent = null;
		// The previous child's view must be removed first, or the new decor view would be added
		// beside it.
		container.removeAllViews();
		
		switch (id) {
		case 0:// 公告
			titleTV.setText(titleStr[0]);
			writeMsgIV.setVisibility(View.GONE);
			intent = new Intent(this, MsgNoticeActivity.class);
			break;
		case 1: // 私信
			titleTV.setText(titleStr[1]);
			writeMsgIV.setVisibility(View.VISIBLE);
			intent = new Intent(this, MsgPrivateMsgActivity.class);
			break;
		case 2: // 生日信息
			titleTV.setText(titleStr[2]);
			writeMsgIV.setVisibility(View.GONE);
			intent = new Intent(this, MsgBirthInfoActivity.class);
			break;

		default:
			break;
			
			
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every child is started under the same id, so the local activity manager keeps one child
		// at a time under that id. With CLEAR_TOP, tapping the current tab again restarts that
		// child rather than reusing it.
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 matches MsgPrivateMsgActivity.CONTENT_DETAIL_PAGE. That child starts its
		// detail screen through getParent(), so the result lands here and not in the child. The
		// cast expects the private-message child to be the current one.
		if(requestCode == 0){
			MsgPrivateMsgActivity activity = (MsgPrivateMsgActivity)getLocalActivityManager().getCurrentActivity();
			activity.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
}
