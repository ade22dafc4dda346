/*
 * Shows a paged list of dynamics requested from the server with vtype 2, fifteen items per page.
 * init adds a loading footer, sends the page 1 request and, when it returns, either builds the
 * adapter or shows the empty-data view. The scroll callbacks track the last visible row; when
 * scrolling stops on the footer and another page is expected, loadNextPage fetches the next page
 * and appends it to the same adapter. hasNextPage, isLoading and currentPage are shared by these
 * callbacks and decide when a request may start, and every request reuses the values list.
 */
package com.sydara.dynamics.activity;

import android.app.Activity;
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
import com.sydara.main.activity.MyDynamicActivity.MyDynamicInterface;
import com.sydara.model.DynamicModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DynamicsFriendDynamicActivity extends Activity implements
		OnScrollListener {
	
	private ListView dynamicLv;
	private TextView noData;
	private ProgressBar progressBar;
	private int lastItem = 0;
	private int mProgressStatus = 0;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	private FriendsDynamicsListAdapter adapter;
	/**
	 * Set true only after a page of exactly 15 items, which the code takes to mean more may
	 * follow.
	 */
	private boolean hasNextPage =  false;
	/**
	 * Set just before each request is sent and cleared in its callback, so at most one page
	 * request runs at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Page number of the latest request; raised before a next-page request and lowered again when
	 * that request returns nothing.
	 */
	private int currentPage = 1;
	/**
	 * Adapter position of the last visible row, which can be the footer's position.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Number of items loaded so far; onScroll compares it with the list's total, which also counts
	 * the footer.
	 */
	private int dynamicCount;
	private List<DynamicModel> dynamicList;
	private LinearLayout loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.dynamics_all_list);
		init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the Umeng analytics agent can time this activity's session.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void init(){
		// Dismissed in the first request's callback, whatever that request returns.
		dialog.showDialog();
		dynamicLv = (ListView) findViewById(R.id.dynamic_list);
		noData = (TextView) findViewById(R.id.no_data);
		// Footer row: a spinner and loading text centred in a horizontal layout, shown under the
		// list while more pages may come.
		LinearLayout searchLayout = new LinearLayout(getApplicationContext());
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(getApplicationContext());
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);
		loadingLayout=new LinearLayout(getApplicationContext());
		loadingLayout.addView(searchLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		// Added before setAdapter, since older ListView versions accept footers only before an
		// adapter is set.
		dynamicLv.addFooterView(loadingLayout);
		registerForContextMenu(dynamicLv);
		dynamicLv.setOnScrollListener(this);
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("vtype","2"));
		values.add(new BasicNameValuePair("opid","0"));
		values.add(new BasicNameValuePair("qtype","0"));
		// cp carries the page number; the first request always asks for page 1.
		values.add(new BasicNameValuePair("cp","1"));
		// Stops onScrollStateChanged from starting a second request before this one returns.
		isLoading = true;
		new GetDynamicTask("/mcenter/info_t-hydts.qxa",values).execute(new MyDynamicInterface(){
			@Override
			public void onGetDynamicDone(List<DynamicModel> dynamics) {
				dialog.dissmissDialog();
				isLoading = false;
				// A null or empty first page leaves adapter null, so onScrollStateChanged then
				// ignores every scroll.
				if(dynamics!=null && dynamics.size()!=0){
					noData.setVisibility(View.GONE);
					dynamicLv.setVisibility(View.VISIBLE);
					dynamicCount = dynamics.size();
					adapter = new FriendsDynamicsListAdapter(
							getApplicationContext(),dynamics);
					dynamicLv.setAdapter(adapter);
					dynamicLv.setItemsCanFocus(false);
					dynamicList = dynamics;
					// A full page of 15 keeps the footer for more; a first page of 9 items ends
					// paging at once and drops the footer.
					if(dynamics.size()==15){
						hasNextPage = true;
					}else{
						hasNextPage = false;
						dynamicLv.removeFooterView(loadingLayout);
					}
				}else{
					noData.setVisibility(View.VISIBLE);
					dynamicLv.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: first visible row 8 with 8 rows shown gives 8 + 8 - 1 = 15, the footer's
		// position after 15 items.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;	
		// The total includes the footer, so this matches when every loaded item plus the footer is
		// in the list; after a short later page it removes the footer that loadNextPage left in
		// place.
		if(totalItemCount==dynamicCount+1){
			if(!hasNextPage){
				dynamicLv.removeFooterView(loadingLayout);
			}
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter == null||adapter.getCount()==0) {
			 return;
		 }
		 int itemLastIndex = adapter.getCount()-1;
		 // One past the last item, which is where the footer sits; with 15 items it is 15.
		 int lastIndex = itemLastIndex+1;
	    // A load starts only once scrolling has stopped with the footer as the last visible row.
	    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
			&& visibleLastIndex == lastIndex) {
		if (hasNextPage && !isLoading) {
			// currentPage is raised before the call, so the request asks for the page after the
			// last one loaded.
			loadNextPage(++currentPage);// 加载下面一页
		}
	}
	}
	
	private void loadNextPage(final int pageNo){
		// Re-checks isLoading so a call made while a request is running does nothing.
		if (!isLoading) {
			// The shared list is cleared and rebuilt so that only the cp value differs from the
			// first request.
			values.clear();
			values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
			values.add(new BasicNameValuePair("vtype","2"));
			values.add(new BasicNameValuePair("opid","0"));
			values.add(new BasicNameValuePair("qtype","0"));
			values.add(new BasicNameValuePair("cp",String.valueOf(pageNo)));
			isLoading = true;
			new GetDynamicTask("/mcenter/info_t-hydts.qxa",values).execute(new MyDynamicInterface(){
				@Override
				public void onGetDynamicDone(List<DynamicModel> dynamics) {
					isLoading = false;
					// A null page steps the page counter back, so the same page is retried on the
					// next idle scroll and the footer stays. An empty page ends paging.
					if(dynamics!=null && dynamics.size()!=0){
						// Appends to the existing adapter, whose new count becomes the loaded
						// total.
						adapter.addDynamicList(dynamics);
						dynamicCount = adapter.getCount();
						dynamicList = adapter.getDynamicList();
						if(dynamics.size()==15){
							hasNextPage = true;
						}else{
							// The footer is not removed here; onScroll removes it once the list
							// total equals the loaded count plus one.
							hasNextPage = false;
						}
					}else{
						currentPage--;
						if(dynamics!=null){
							hasNextPage = false;
							dynamicLv.removeFooterView(loadingLayout);
						}
					}
				}
			});
		}
	}
}
