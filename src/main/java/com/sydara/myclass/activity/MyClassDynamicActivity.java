/*
 * Shows a class's activity feed as a paged list, fetching fifteen-item pages from the server with
 * GetDynamicTask and appending them through FriendsDynamicsListAdapter. init builds a loading
 * footer, requests page 1 and, in its callback, creates the adapter. The two scroll callbacks
 * detect when scrolling stops with the footer in view and call loadNextPage for the next page.
 * isLoading, hasNextPage, currentPage and dynamicCount are shared between these callbacks:
 * isLoading blocks a second request while one is in flight, and hasNextPage decides whether the
 * footer stays attached.
 */
package com.sydara.myclass.activity;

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
import com.sydara.asynctask.GetDynamicTask;
import com.sydara.dynamics.adapter.FriendsDynamicsListAdapter;
import com.sydara.main.activity.MyDynamicActivity;
import com.sydara.model.DynamicModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 班级动态
 */
public class MyClassDynamicActivity extends Activity implements android.widget.AbsListView.OnScrollListener{

	private ListView dynamicLv;
	private TextView noData;
	
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private int lastItem=0;
	private int mProgressStatus = 0;
	
	private String classId;
	/**
	 * Request parameters for GetDynamicTask; the same list is cleared and refilled by
	 * loadNextPage, with pz carrying the page number.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private FriendsDynamicsListAdapter adapter;
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	private List<DynamicModel> dynamicList;
	private boolean hasNextPage = false;
	private boolean isLoading = false;
	private int currentPage = 1;						//当前页
	private int visibleLastIndex = 0;   				//最后的可视项索引
	private int visibleItemCount;						//当前窗口可见项总数
	private int dynamicCount;							//已加载的动态数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_dynamics_page);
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

	private void init() {
		// The progress dialog is dismissed only in the first-page callback below, not by later
		// page loads.
		dialog.showDialog();
		Intent intent = getIntent();
		classId = intent.getStringExtra("classId");
		dynamicLv = (ListView)findViewById(R.id.dynamic_list);
		noData = (TextView)findViewById(R.id.no_data);

		LinearLayout layout = new LinearLayout(getApplicationContext());  
	    layout.setOrientation(LinearLayout.HORIZONTAL);  
	    android.widget.LinearLayout.LayoutParams params =   
	    					new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
     
	    progressBar = new ProgressBar(getApplicationContext()); 
	    progressBar.setPadding(0, 0, 15, 0);  
	    layout.addView(progressBar, params);  
        
	    TextView textView = new TextView(getApplicationContext()); 
	    textView.setText("加载中...");  
	    textView.setGravity(Gravity.CENTER_VERTICAL);  
	    layout.addView(textView, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));  
	    layout.setGravity(Gravity.CENTER);  
        
	    loadingLayout = new LinearLayout(getApplicationContext());  
	    loadingLayout.addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));  
	    loadingLayout.setGravity(Gravity.CENTER);
	    
	    // The footer occupies the position just after the last feed item, so with 15 items it sits
	    // at index 15, which is what the scroll callbacks compare against.
	    dynamicLv.addFooterView(loadingLayout);
	    
	    registerForContextMenu(dynamicLv);
	    dynamicLv.setOnScrollListener(this);
	    
	    // Same parameters as loadNextPage builds, with pz fixed to page 1.
	    values.add(new BasicNameValuePair("cid", classId));
		values.add(new BasicNameValuePair("vtype", "3"));
		values.add(new BasicNameValuePair("opid", "0"));
		values.add(new BasicNameValuePair("qtype", "0"));
		values.add(new BasicNameValuePair("pz", "1"));
		
		// Set before execute so that a scroll during the first request cannot start loadNextPage.
		isLoading = true;
		new GetDynamicTask("/mcenter/info_t-hydt.qxa", values).execute(new MyDynamicActivity.MyDynamicInterface() {
			
			@Override
			public void onGetDynamicDone(List<DynamicModel> dynamics) {
				dialog.dissmissDialog();
				isLoading = false;
				// A null result and an empty page are handled alike: the list is hidden and the
				// no-data text shown instead.
				if(dynamics == null || dynamics.size() == 0) {
					noData.setVisibility(View.VISIBLE);
					dynamicLv.setVisibility(View.GONE);
				}else{
					noData.setVisibility(View.GONE);
					dynamicLv.setVisibility(View.VISIBLE);
					dynamicCount = dynamics.size();
					adapter = new FriendsDynamicsListAdapter(getApplicationContext(), dynamics);
					dynamicLv.setAdapter(adapter);
					dynamicLv.setItemsCanFocus(false);
					dynamicList = dynamics;
					// A full page of 15 is taken to mean more may follow; a shorter page is the
					// last one, so the loading footer is removed at once.
					if(dynamics.size() == 15) {
						hasNextPage = true;
					}else{
						hasNextPage = false;
						dynamicLv.removeFooterView(loadingLayout);
					}
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row, footer included; for example firstVisibleItem 10 with 6
		// rows visible gives 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount counts the footer too, so dynamicCount + 1 means the footer is still
		// attached; it is dropped once no further page is expected.
		if(totalItemCount == dynamicCount + 1 && !hasNextPage){
			dynamicLv.removeFooterView(loadingLayout);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null &&
				adapter.getCount() != 0) {
			// lastIndex equals adapter.getCount(), the footer's position, so a page is requested
			// only when scrolling stops with the footer as the last visible row.
			int itemLastIndex = adapter.getCount() - 1;
            int lastIndex = itemLastIndex + 1;
            if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && 
            		hasNextPage && !isLoading) {
            	// currentPage is incremented only when no request is in flight, so each page
            	// number is requested.
            	loadNextPage(++currentPage);
            }
		}
	}
	
	private void loadNextPage(int page) {
		if(!isLoading){
			// values is shared with init, so it is cleared before the parameters are rebuilt for
			// this page.
			values.clear();
		    values.add(new BasicNameValuePair("cid", classId));
			values.add(new BasicNameValuePair("vtype", "3"));
			values.add(new BasicNameValuePair("opid", "0"));
			values.add(new BasicNameValuePair("qtype", "0"));
			values.add(new BasicNameValuePair("pz", String.valueOf(page)));
		
			isLoading = true;
			new GetDynamicTask("/mcenter/info_t-hydt.qxa", values).execute(new MyDynamicActivity.MyDynamicInterface() {
			
				@Override
				public void onGetDynamicDone(List<DynamicModel> dynamics) {
					isLoading = false;
					// A null later page steps the page counter back, so a later idle scroll onto
					// the footer asks for the same page again. An empty page ends paging.
					if(dynamics != null && dynamics.size() != 0) {
						// Appends to the adapter's list; dynamicCount is then reread from the
						// adapter so onScroll compares against the full total, not just this page.
						adapter.addDynamicList(dynamics);
						dynamicCount = adapter.getCount();
						dynamicList = adapter.getDynamicList();
						// Same 15-item rule as the first page; when hasNextPage turns false here
						// the footer is left in place for onScroll to remove.
						if(dynamics.size() == 15) {
							hasNextPage = true;
						}else{
							hasNextPage = false;
						}
					}else{
						currentPage--;
						if(dynamics != null) {
							hasNextPage = false;
							dynamicLv.removeFooterView(loadingLayout);
						}
					}
				
				}
			});
		}
	}
}
