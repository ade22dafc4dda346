/*
 * Shows the logged-in user's classmates, fetched from the server by user id, or a no-data text
 * when none come back, plus a button to draw oneself. onCreate inflates the layout, init finds the
 * views and starts the fetch, and addListener wires the back and draw-self buttons. The fetch
 * callback decides which of the list and the no-data text is visible.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.DrawAllPicTask;
import com.sydara.draw.adapter.DrawSelectMateAdapter;
import com.sydara.model.DrawAllPicModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: DrawSelectMateActivity
 * @Description: 选择要画的人：班里的同学列表，或者画自己。选中后打开 DrawPicActivity，本页面随之关闭
 */
public class DrawSelectMateActivity extends Activity {

	private Button backBt; //返回Button
	private Button drawSelfBt; //画自己Button
	private ListView mateLv; //同学列表
	private TextView noDataTv;
	private DrawSelectMateAdapter adapter;
	/**
	 * Request parameters for getData, cleared before each fill so a repeated call does not send
	 * two "userid" pairs.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Shown while the classmate request runs and dismissed first thing in its callback, whatever
	 * the result.
	 */
	private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_select_menber);
		init();
		addListener();
	}

	/**
	 * 初始化
	 */
	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		drawSelfBt = (Button) findViewById(R.id.draw_self);
		mateLv = (ListView) findViewById(R.id.menber_list);
		noDataTv = (TextView) findViewById(R.id.no_data);
		getData();
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		drawSelfBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a "name" extra DrawPicActivity draws the logged-in user. This screen
				// closes as it does after a classmate is picked in DrawSelectMateAdapter.
				Intent intent = new Intent(DrawSelectMateActivity.this,
						DrawPicActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 获取班级同学列表
	 */
	private void getData() {
		values.clear();
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		loadingDialog.showDialog();
		new DrawAllPicTask("/mcenter/headpic_t-drawtx.qxa", values)
				.execute(new DrawAllPicsActivity.GetAllPicListCallback() {

					@Override
					public void onGetListDone(String count,
							List<DrawAllPicModel> picList) {
						loadingDialog.dissmissDialog();
						// A null list (failed request) and an empty one both end here and show the
						// no-data text; the count argument is not used on this screen.
						if (picList == null || picList.size() == 0) {
							mateLv.setVisibility(View.GONE);
							noDataTv.setVisibility(View.VISIBLE);
						} else {
							// The adapter keeps the server's order of picList; picking a classmate
							// is handled inside the adapter.
							adapter = new DrawSelectMateAdapter(
									DrawSelectMateActivity.this, picList);
							mateLv.setAdapter(adapter);
							mateLv.setVisibility(View.VISIBLE);
							noDataTv.setVisibility(View.GONE);
						}
					}
				});
	}

}
