/*
 * Hosts FaqMyQuestionActivity inside its own layout as an ActivityGroup, with a four-column footer
 * grid acting as tabs. Each tap calls switchActivity, which clears the container, sets the title
 * for that tab, restarts the embedded activity with a "type" extra of position plus one, and
 * inserts that activity's decor view. The write button shows a SelectQuestionTypeView popup that
 * is created on first use; the back key closes that popup before it closes the screen. Results
 * with request code 0 are passed on to the embedded activity.
 */
package com.sydara.faq.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.faq.adapter.FaqFooterAdapter;
import com.sydara.faq.view.SelectQuestionTypeView;
import com.umeng.analytics.MobclickAgent;

/**
 * 问答的首页，通过传递不同的type来切换不同的问题列表
 *
 */

public class FaqHomeActivity extends ActivityGroup {
	
	private Button backBt;
	private Button writeMsgIv;
	private GridView footerBar;
	private LinearLayout container;
	private TextView titleTv;

	private FaqFooterAdapter footerAdapter;
	//用于选择类型界面变量
	private SelectQuestionTypeView typePop;
	/**
	 * Indexed by tab position 0 to 3, so the array resource needs at least four entries.
	 */
	private String[] titleStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed after super.onCreate but still before setContentView, which is the point Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq_home_page);
		init();
	}
	
	private void init(){
		titleStr = getResources().getStringArray(R.array.faq_home_title);
		titleTv = (TextView) findViewById(R.id.title);
		backBt = (Button) findViewById(R.id.backup_bt);
		writeMsgIv = (Button) findViewById(R.id.write_msg);
		
		backBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FaqHomeActivity.this.finish();
			}
		});
		

		writeMsgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built once and reused, so onKeyDown can check whether it is
				// showing.
				if(typePop == null){
					typePop = new SelectQuestionTypeView(FaqHomeActivity.this, SelectQuestionTypeView.STYLE_TYPE_ONE);
				}
				typePop.show(writeMsgIv);
			}
		});
		
		footerBar = (GridView) findViewById(R.id.footer_bar);
		container = (LinearLayout) findViewById(R.id.container);
		footerBar.setNumColumns(4);
		footerBar.setSelector(new ColorDrawable(Color.TRANSPARENT)); //设置GridView选中背景为透明
		footerBar.setGravity(Gravity.CENTER);
		footerBar.setVerticalSpacing(0);
		
		// Each cell gets a quarter of the screen width, e.g. 1080 px gives 270 px per cell; that
		// width and 70 go to the adapter.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		width = width/4;
		
		footerAdapter = new FaqFooterAdapter(getApplicationContext(), width, 70);
		footerBar.setAdapter(footerAdapter);
		
		footerBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switchActivity(position);
			}
		});
		
		// Opens the first tab so the container is never empty after creation.
		switchActivity(0);
	}
	
	/*
	 * 启动相应的activity
	 */
	private void switchActivity(int index){
		footerAdapter.setFocus(index); // 设置选中标记
		// Removing the previous decor view stops tabs from stacking in the container.
		container.removeAllViews();
		Intent intent = null;
		// Only indexes 0 to 3 set an intent, matching the four footer cells; other values leave
		// intent null.
		switch (index) {
		case 0:
			titleTv.setText(titleStr[0]);
			intent = new Intent(FaqHomeActivity.this,FaqMyQuestionActivity.class);
			intent.putExtra("type", 1);
			break;
			
		case 1:
			titleTv.setText(titleStr[1]);
			intent = new Intent(FaqHomeActivity.this,FaqMyQuestionActivity.class);
			intent.putExtra("type", 2);
			break;
			
		case 2:
			titleTv.setText(titleStr[2]);
			intent = new Intent(FaqHomeActivity.this,FaqMyQuestionActivity.class);
			intent.putExtra("type", 3);
			break;
			
		case 3:
			titleTv.setText(titleStr[3]);
			intent = new Intent(FaqHomeActivity.this,FaqMyQuestionActivity.class);
			intent.putExtra("type", 4);
			break;
		}
		
		// The intents differ only in their extra, which Intent.filterEquals ignores; CLEAR_TOP
		// makes the manager restart the activity under the reused "subActivity" id, so the new
		// type takes effect.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);
		container.addView(subActivity.getDecorView(),
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: // 交给当前的子activity处理
			// The cast holds because switchActivity only ever embeds FaqMyQuestionActivity.
			FaqMyQuestionActivity activity = (FaqMyQuestionActivity) getLocalActivityManager().getCurrentActivity();
			activity.handleActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{				
		if(keyCode == KeyEvent.KEYCODE_BACK && typePop != null && typePop.isShowing())	
		{
			typePop.dismiss();
			// Returning false after dismissing stops the back key from also finishing the group.
			return false;
		}else
			return super.onKeyDown(keyCode, event);
	}
}
