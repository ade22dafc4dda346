/*
 * Loads the logged-in user's notices once on creation and shows them in a list, or shows a no-data
 * message instead. init shows a progress dialog and sends the user id through GetNoticeTask. The
 * NoticeInterface callback then hides the dialog and switches the visibility of the list and the
 * placeholder.
 */
package com.sydara.messages.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetNoticeTask;
import com.sydara.messages.adapter.MsgNoticeListAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.NoticeModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgNoticeActivity extends Activity {

	private TextView noData;
	private ListView noticeLV;
	private MsgNoticeListAdapter adapter;
	private List<NoticeModel> noticeList;
	
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Built at field initialisation with this activity as its context. init shows it and the task
	 * callback dismisses it.
	 */
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages_notice_list);
		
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
	
	private void init(){
	    dialog.showDialog();
	    
		noData = (TextView)findViewById(R.id.no_data);
		noticeLV = (ListView)findViewById(R.id.notice_list);
		
		// values is filled only here and init runs once per onCreate, so the request carries just
		// the user id.
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		
		new GetNoticeTask("/mcenter/info_t-vtz.qxa", values).execute(new NoticeInterface() {
			
			@Override
			public void onGetNoticeDone(List<NoticeModel> resultList) {
			    dialog.dissmissDialog();
			    
				// A null result and an empty list are treated alike; both hide the list and show
				// noData.
				if(resultList != null && resultList.size() != 0){
					noData.setVisibility(View.GONE);
					noticeLV.setVisibility(View.VISIBLE);
					
					noticeList = resultList;
					adapter = new MsgNoticeListAdapter(MsgNoticeActivity.this, resultList);
					noticeLV.setAdapter(adapter);
				}else{
					noData.setVisibility(View.VISIBLE);
					noticeLV.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 获取数据回调接口
	 */
	public interface NoticeInterface{
		/**
		 * Receives the fetched notices. The implementation in init accepts null as well as an
		 * empty list.
		 */
		public void onGetNoticeDone(List<NoticeModel> resultList);
	}
}
