/*
 * Lists the dynamic entries of the user named by the userId Intent extra, fifteen per page. init
 * runs GetDynamicTask for page 1; its callback shows the no-data text or creates the adapter,
 * adding the loading footer only when a full page came back. onScroll tracks the last visible
 * position, and onScrollStateChanged calls loadNextPage once the list comes to rest on the footer.
 * The fields isLoading, hasNextPage, currentPage and dynamicList are shared between these handlers
 * and the task callbacks.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetDynamicTask;
import com.sydara.main.adapter.DynamicListAdapter;
import com.sydara.model.DynamicModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyDynamicActivity extends Activity implements OnScrollListener {

	private ListView dynamicListLV;	// 显示动态列表的Listview
	private DynamicListAdapter adapter;	// 动态列表的适配器
	
	private String userId;	// 用户的uid
	
	private int lastItem = 0;

	private int mProgressStatus = 0;
	private ProgressBar progressBar;
	
	/**
	 * Request parameters for every page; loadNextPage clears and refills this shared list.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	
	/**
	 * True only when the latest non-empty page held exactly 15 entries.
	 */
	private boolean hasNextPage = false;	// 是否有下一页
	private LinearLayout loadingLayout;		// 加载中的layout
	private boolean isLoading = false;		// 判断是否正要加载中
	
	private int currentPage = 1;	// 当前的页码，通过上拉刷新控制
	
	/**
	 * Starts as the first page's list and becomes the adapter's full list after each appended
	 * page, so onScroll compares against everything loaded.
	 */
	private List<DynamicModel> dynamicList;	// 存放动态的列表
	
	private int dynamicCount;
	
	private TextView noData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 隐藏标题栏
		setContentView(R.layout.main_dynamic_page);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	// 统计时长
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	// 统计时长
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Dismissed in the first page's callback whether or not data arrived.
		dialog.showDialog();
		dynamicListLV = (ListView) findViewById(R.id.dynamic_list);
		noData = (TextView) findViewById(R.id.no_data);
	
		/**添加Listview加载中的布局**/
		LinearLayout searchLayout = new LinearLayout(getApplicationContext());
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView loadingText = new TextView(getApplicationContext());
		loadingText.setText("加载中...");
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(loadingText, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		searchLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(getApplicationContext());
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);

		
		registerForContextMenu(dynamicListLV);
		dynamicListLV.setOnScrollListener(this);
	
		Intent getIntent = getIntent();
		this.userId = getIntent.getStringExtra("userId");
		
		values.add(new BasicNameValuePair("userid", this.userId));
		values.add(new BasicNameValuePair("cpg", "1"));
		
		isLoading = true;
		
		GetDynamicTask task = new GetDynamicTask("/mcenter/info_t-vdt.qxa", values);
		task.execute(new MyDynamicInterface() {

			@Override
			public void onGetDynamicDone(List<DynamicModel> dynamicList) {
				dialog.dissmissDialog();
				isLoading = false;
				
				// A null or empty first page shows the no-data text, hides the list and creates no
				// adapter, so paging never starts.
				if (dynamicList == null || dynamicList.size() == 0 ) {
					noData.setVisibility(View.VISIBLE);
					dynamicListLV.setVisibility(View.GONE);
				}
				else {
					noData.setVisibility(View.GONE);
					dynamicListLV.setVisibility(View.VISIBLE);
					dynamicCount = dynamicList.size();
					
					adapter = new DynamicListAdapter(getApplicationContext(), dynamicList);
					dynamicListLV.setAdapter(adapter);
					dynamicListLV.setItemsCanFocus(false);
					
					MyDynamicActivity.this.dynamicList = dynamicList;
					
					// The footer is added only for a full page: 15 entries add it and enable
					// paging, while 12 leave it off and paging disabled.
					if (dynamicList.size() == 15) {
						hasNextPage = true;
						dynamicListLV.addFooterView(loadingLayout);
					}
						
					else
						hasNextPage = false;
					
				}

				
			}
		});
	}


	private int visibleLastIndex = 0;
	private int visibleItemCount;
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// The count includes the footer row; for example, rows 20 to 27 visible give 20 + 8 - 1 =
		// 27.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		
		if(dynamicList != null && dynamicList.size() != 0) {
			// totalItemCount includes the footer, so size + 1 means it is attached; it is removed
			// once no next page remains.
			if(totalItemCount == dynamicList.size() + 1) {
				if(!hasNextPage)
					dynamicListLV.removeFooterView(loadingLayout);
			}
		}
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null &&adapter.getCount() != 0)) {
			int itemLastIndex = adapter.getCount() - 1;
			int lastIndex = itemLastIndex + 1; // 列表尾部加载中布局的索引
			// With 30 entries loaded the footer sits at position 30, so a load starts only when
			// scrolling stops with it as the last visible row.
			if (scrollState == SCROLL_STATE_IDLE
					&& visibleLastIndex == lastIndex
					&& hasNextPage)
			{
				
				// currentPage advances only when no load is pending, so no page is skipped.
				if (!isLoading)
					loadNextPage(++currentPage);
			}	
		}
		
	}

	/**
	 * 加载下一页的调用
	 */
	private void loadNextPage(int pageNo) {
		// Rechecked here, so a pending request keeps its parameters and isLoading unchanged.
		if(!isLoading) {
			values.clear();
			values.add(new BasicNameValuePair("userid", this.userId));
			values.add(new BasicNameValuePair("cpg", String.valueOf(pageNo)));
			isLoading = true;
			GetDynamicTask task = new GetDynamicTask("/mcenter/info_t-vdt.qxa", values);
			task.execute(new MyDynamicInterface() {

				@Override
				public void onGetDynamicDone(List<DynamicModel> dynamicList) {
					isLoading = false;
					if (dynamicList != null && dynamicList.size() != 0) {
			        	// Appends the page, then refreshes the count and the cached list from the
			        	// adapter.
			        	adapter.addDynamicList(dynamicList);
			        	dynamicCount = adapter.getCount();
						MyDynamicActivity.this.dynamicList = adapter.getDynamicList();
						
							if(dynamicList.size() == 15)
								hasNextPage = true;
							else
								hasNextPage = false;
			        } else {
			        	// A failed page is asked for again; an empty one ends paging.
			        	currentPage--;
			        	// Example: a null page 4 moves currentPage back to 3 and keeps the footer,
			        	// so the next rest on the footer asks for page 4 again. An empty page 4
			        	// also ends paging and drops the footer.
			        	if (dynamicList != null) {
			        		hasNextPage = false;
			        		dynamicListLV.removeFooterView(loadingLayout);
			        	}
			        }
				}
			});
		}
	}
	

	/**
	 * Callback passed to GetDynamicTask.execute; the handlers here treat a null list and an empty
	 * list as different outcomes.
	 */
	public interface MyDynamicInterface {
		public void onGetDynamicDone(List<DynamicModel> dynamicList);
	}

}
