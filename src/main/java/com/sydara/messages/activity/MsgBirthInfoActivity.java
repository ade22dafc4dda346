/*
 * Shows the user's birthday notifications. On creation it shows a progress dialog and posts the
 * user id to GetBirthInfoTask. Its callback hides the progress dialog and shows either a no-data
 * text or a list backed by MsgBirthInfoAdapter. Analytics sessions are paired in onResume and
 * onPause.
 */
package com.sydara.messages.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetBirthInfoTask;
import com.sydara.messages.adapter.MsgBirthInfoAdapter;
import com.sydara.model.BirthInfoModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息-生日通知类
 */

public class MsgBirthInfoActivity extends Activity{

	private TextView noData;
	private ListView birthInfoLV;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private String userId;
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	private MsgBirthInfoAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as Android rejects feature requests after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages_birth_info);
		
		init();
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
	
	/**
	 * 初始化函数
	 */
	
	private void init(){
		// Dismissed in the callback on both branches, including a null result.
		dialog.showDialog();
		
		noData = (TextView) findViewById(R.id.no_data);
		birthInfoLV = (ListView) findViewById(R.id.birth_info_list);
		
		userId = LoginInfoModel.userId;
		// The userid pair is the request's only parameter.
		values.add(new BasicNameValuePair("userid", userId));
		
		GetBirthInfoTask mGetBirthInfoTask = 
				new GetBirthInfoTask("/mcenter/info_t-birth.qxa", values);
		
		mGetBirthInfoTask.execute(new GetBirthInfoCallback() {
		
			@Override
			public void onGetBirthInfoDone(List<BirthInfoModel> birthInfoList) {
				dialog.dissmissDialog();
				
				// A null or empty result hides the list and shows the no-data text.
				if (birthInfoList == null || birthInfoList.size() == 0) {
					noData.setVisibility(TextView.VISIBLE);
					birthInfoLV.setVisibility(ListView.GONE);
				} else {
					noData.setVisibility(TextView.GONE);
					birthInfoLV.setVisibility(ListView.VISIBLE);
					// The activity itself is passed to the adapter as its context.
					adapter = new MsgBirthInfoAdapter(MsgBirthInfoActivity.this, birthInfoList);
					birthInfoLV.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * GetBirthInfoTask calls it with the parsed list, which may be null.
	 */
	public interface GetBirthInfoCallback {
		
		public void onGetBirthInfoDone(List<BirthInfoModel> birthInfoList);
	}
}
