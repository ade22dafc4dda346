/*
 * Shows the home menu of the famous-sayings section. Tapping a panel opens its screen: the sayings
 * list, the collection, settings or the memory game. The back button closes the menu.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sydara.R;

public class FamousHomeActivity extends Activity implements OnClickListener {
	private Button backBt;// 返回
	private RelativeLayout famousWordsRl;// 名人名言
	private RelativeLayout collectionRl;// 我的收藏
	private RelativeLayout setRl;// 设置
	private RelativeLayout memoryGameRl;// 记忆游戏
	/**
	 * Overwritten by each tap and reused for whichever screen was chosen last; none of these
	 * launches waits for a result.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
		setContentView(R.layout.famous_home_page);
		init();
	}

	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		famousWordsRl = (RelativeLayout) findViewById(R.id.words);
		collectionRl = (RelativeLayout) findViewById(R.id.collect);
		setRl = (RelativeLayout) findViewById(R.id.set);
		memoryGameRl = (RelativeLayout) findViewById(R.id.game);

		backBt.setOnClickListener(this);
		famousWordsRl.setOnClickListener(this);
		collectionRl.setOnClickListener(this);
		setRl.setOnClickListener(this);
		memoryGameRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every screen opened here stacks above this menu, because the menu is not finished, so
		// pressing back returns to it.
		switch (v.getId()) {
		case R.id.backup_bt:
			finish();
			break;
		case R.id.words:// 名人名言
			intent = new Intent(this, FamousWordsActivity.class);
			startActivity(intent);
			break;
		case R.id.collect:// 我的收藏
			intent = new Intent(this, FamousCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.set:// 设置
			intent = new Intent(this, FamousSetActivity.class);
			startActivity(intent);
			break;
		case R.id.game:// 记忆游戏
			intent = new Intent(this, FamousGameActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
