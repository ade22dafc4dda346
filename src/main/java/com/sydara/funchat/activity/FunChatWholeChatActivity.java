/*
 * Shows a paged list of chat posts from the weibo_t-vweibo endpoint, ten rows per page, in the
 * mode given by the vtype extra; vtype 3 narrows the list to one topic. init requests page 1 and
 * builds the adapter. onScroll and onScrollStateChanged watch for the loading footer coming into
 * view and then call loadNextPage, which appends rows. handleActivityResult starts over from page
 * 1. All requests share the values list, and isLoading, hasNextPage, currentPage and count carry
 * the paging state between scroll callbacks and task callbacks.
 */
package com.sydara.funchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetFunchatListTask;
import com.sydara.funchat.adapter.FunChatListAdapter;
import com.sydara.model.DynamicModel;
import com.sydara.model.FunchatModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FunChatWholeChatActivity extends Activity implements OnScrollListener {

	/**
	 * Row style handed to FunChatListAdapter, mapped from vtype in init: 1 gives 1, 2 gives 0 and
	 * 3 gives 2. Any other vtype leaves the default 0.
	 */
	private int type;
	private ListView funChatLV;
	private TextView noData;
	private FunChatListAdapter adapter;
	private List<DynamicModel> dynamicList;
	private List<FunchatModel> funchatList;
	private String userId;
	/**
	 * Request parameters shared by every request; each later request clears and refills this list
	 * before its task is created.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	private LinearLayout loadingLayout;
	/**
	 * True only when the latest page came back with exactly 10 rows; it gates loadNextPage and
	 * decides whether the footer stays.
	 */
	private boolean hasNextPage = false;
	/**
	 * True from sending a request until its callback runs, so a scroll stop cannot start a second
	 * load while one is pending.
	 */
	private boolean isLoading = false;
	private int currentPage = 1;
	private String vtype;
	private String topicId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funchat_whole_chat_page);
		init();
		addListener();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void init(){
		dialog.showDialog();
		funChatLV = (ListView) findViewById(R.id.funchat_list);
		noData = (TextView) findViewById(R.id.no_data);
		Intent intent = getIntent();
		userId = LoginInfoModel.userId;
		vtype = intent.getStringExtra("vtype");
		// vtype must be a numeric string; parseInt throws on anything else, including a missing
		// extra.
		switch(Integer.parseInt(vtype)){
		case 1:
			type = 1;
			break;
		case 2:
			type = 0;
			break;
		case 3:
			type = 2;
			break;
		}
		if(vtype.equals("3"))
			topicId = intent.getStringExtra("topicId");
		// footer view shown while the next page is loading
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(getApplicationContext());
		text.setText("加载中...");
		text.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(text, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(getApplicationContext());
		loadingLayout.addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		// The footer is added before any adapter is set, since older ListView versions accept
		// footers only then; it stays as the last row until paging ends.
		funChatLV.addFooterView(loadingLayout);
		registerForContextMenu(funChatLV);
		funChatLV.setOnScrollListener(this);
		values.add(new BasicNameValuePair("userid", userId));
		values.add(new BasicNameValuePair("vtype", vtype));
		values.add(new BasicNameValuePair("cp", "1"));
		if(vtype.equals("3"))
			values.add(new BasicNameValuePair("id", topicId));
		isLoading = true;
		new GetFunchatListTask("/mcenter/weibo_t-vweibo.qxa", values).execute(new GetFunchatListCallback(){
			
			@Override
			public void onGetListDone(List<FunchatModel> funchatModels) {
				dialog.dissmissDialog();
				isLoading = false;
				// A null or empty first page hides the list and shows the no-data text instead.
				if (funchatModels != null && funchatModels.size() != 0) {
					noData.setVisibility(View.GONE);
					funChatLV.setVisibility(View.VISIBLE);
					// count holds data rows only, not the footer; onScroll compares the list total
					// against it.
					count = funchatModels.size();
					adapter = new FunChatListAdapter(FunChatWholeChatActivity.this, funchatModels, type);
					funChatLV.setAdapter(adapter);
					funchatList = funchatModels;
					// A full page of 10 means more may follow. For example, 7 rows mean this was
					// the last page, so paging stops and the footer is removed at once.
					if(funchatModels.size() == 10)
						hasNextPage = true;
					else {
						hasNextPage = false;
						funChatLV.removeFooterView(loadingLayout);
					}
				} else {
					noData.setVisibility(View.VISIBLE);
					funChatLV.setVisibility(View.GONE);
				}
				
			}
			
		});
	}

	private void addListener() {

	}
	
	private int visibleItemCount;
	/**
	 * Adapter position of the lowest visible row, footer included; for example, first visible 5
	 * with 6 rows visible gives 10.
	 */
	private int visibleLastIndex = 0;
	private int count;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount-1;
		// A total of count + 1 means the footer is still attached; for example, with count 10 the
		// total is 11. Once no further page is expected, the footer is removed here, which also
		// covers short pages appended by loadNextPage.
		if(totalItemCount == count + 1) {
			if(!hasNextPage) 
				funChatLV.removeFooterView(loadingLayout);
		}
	}
	/**
	 * When scrolling stops with the last row in view, another page expected and no load
	 * running, the next page is asked for and currentPage advances.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if(adapter != null && adapter.getCount() != 0) {
			// With 10 rows, items sit at positions 0 to 9 and the footer at 10, so lastIndex is
			// the footer's position and a load starts only when the footer itself is in view.
			int itemsLastIndex = adapter.getCount()-1;
			int lastIndex = itemsLastIndex + 1;
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
					&& hasNextPage && !isLoading) {
				loadNextPage(++currentPage);
			}
		}
	}
	
	/**
	 * Rebuilds the shared parameter list, because values was last filled for the previous request.
	 * A null result leaves hasNextPage unchanged and adds nothing; an empty one ends paging.
	 */
	private void loadNextPage(int currentPage) {
		if(!isLoading) {
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			values.add(new BasicNameValuePair("vtype", vtype));
			values.add(new BasicNameValuePair("cp", String.valueOf(currentPage)));
			if(vtype.equals("3"))
				values.add(new BasicNameValuePair("id", topicId));
			isLoading = true;
			new GetFunchatListTask("/mcenter/weibo_t-vweibo.qxa", values).execute(new GetFunchatListCallback(){

				@Override
				public void onGetListDone(List<FunchatModel> funchatModels) {
					isLoading = false;
					if (funchatModels != null && funchatModels.size() != 0) {
						// Rows are appended to the existing adapter; count and funchatList are
						// then read back from it, so they cover all pages loaded so far.
						adapter.addList(funchatModels);
						count = adapter.getCount();
						funchatList = adapter.getFunchatList();
						// A short page ends paging, but the footer is removed only later, when
						// onScroll sees the total equal count + 1.
						if(funchatModels.size() == 10)
							hasNextPage = true;
						else {
							hasNextPage = false;
						}
					} else if (funchatModels != null) {
						hasNextPage = false;
						funChatLV.removeFooterView(loadingLayout);
					}
				}});
		}
		
	}
	private ProgressBar progressBar;
	
	// reloads the first page of the list selected by requestCode
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 reloads the current mode and topic, and code 1 reloads in mode 1 without a topic
		// id. Any other code reloads nothing.
		switch(requestCode){
		case 0:
			currentPage = 1;
			dialog.showDialog();
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			values.add(new BasicNameValuePair("vtype", vtype));
			values.add(new BasicNameValuePair("cp", "1"));
			if(vtype.equals("3"))
				values.add(new BasicNameValuePair("id", topicId));
			isLoading = true;
			new GetFunchatListTask("/mcenter/weibo_t-vweibo.qxa", values).execute(new GetFunchatListCallback(){
				
				@Override
				public void onGetListDone(List<FunchatModel> funchatModels) {
					dialog.dissmissDialog();
					isLoading = false;
					if (funchatModels != null && funchatModels.size() != 0) {
						noData.setVisibility(View.GONE);
						funChatLV.setVisibility(View.VISIBLE);
						count = funchatModels.size();
						// A new adapter replaces the old one, so rows from earlier pages are
						// dropped and count restarts at the first page's size.
						adapter = new FunChatListAdapter(FunChatWholeChatActivity.this, funchatModels, type);
						funChatLV.setAdapter(adapter);
						funchatList = funchatModels;
						if(funchatModels.size() == 10)
							hasNextPage = true;
						else {
							hasNextPage = false;
							funChatLV.removeFooterView(loadingLayout);
						}
					} else {
						noData.setVisibility(View.VISIBLE);
						funChatLV.setVisibility(View.GONE);
					}
					
				}
				
			});
			break;
		case 1:
			currentPage = 1;
			dialog.showDialog();
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			// Forces mode 1 and adapter style 1 for this reload, whatever mode the activity was
			// opened in.
			values.add(new BasicNameValuePair("vtype", "1"));
			values.add(new BasicNameValuePair("cp", "1"));
			isLoading = true;
			new GetFunchatListTask("/mcenter/weibo_t-vweibo.qxa", values).execute(new GetFunchatListCallback(){
				
				@Override
				public void onGetListDone(List<FunchatModel> funchatModels) {
					dialog.dissmissDialog();
					isLoading = false;
					if (funchatModels != null && funchatModels.size() != 0) {
						noData.setVisibility(View.GONE);
						funChatLV.setVisibility(View.VISIBLE);
						count = funchatModels.size();
						adapter = new FunChatListAdapter(FunChatWholeChatActivity.this, funchatModels, 1);
						funChatLV.setAdapter(adapter);
						funchatList = funchatModels;
						if(funchatModels.size() == 10)
							hasNextPage = true;
						else {
							hasNextPage = false;
							funChatLV.removeFooterView(loadingLayout);
						}
					} else {
						noData.setVisibility(View.VISIBLE);
						funChatLV.setVisibility(View.GONE);
					}
					
				}
				
			});
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Receives the parsed rows from GetFunchatListTask; each request in this activity supplies its
	 * own implementation that updates the list and the paging state.
	 */
	public interface GetFunchatListCallback {
		public void onGetListDone(List<FunchatModel> funchatList);
	}
	
}
