/*
 * Shows the visitor list for a user profile, one page at a time. init builds a footer holding a
 * spinner and a text, attaches it to the list and starts the first GetVisitorTask for page 1. That
 * task's callback either creates the adapter or shows the no-data view. After that, scrolling
 * drives paging: onScroll records the last visible index, and when scrolling stops on the footer,
 * onScrollStateChanged calls loadNextPage, which appends the results to the adapter. The isLoading
 * and hasNextPage flags are shared by these callbacks, so only one request starts at a time and
 * paging stops after a page shorter than 15.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetVisitorTask;
import com.sydara.main.adapter.VisitorListAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.VisitorModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 加载访客界面
 */
public class VisitorActivity extends Activity implements AbsListView.OnScrollListener {

	private ListView visitorLV;
	/**
	 * Request parameters shared by the first load and every later page; loadNextPage clears and
	 * refills this list before each request, so each request is built from one user, one userid
	 * and one cpg entry.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil dialog = new ProgressDialogUtil(VisitorActivity.this);
	private LinearLayout loadingLayout;
	private TextView noData;
	private ProgressBar progressBar;
	private VisitorListAdapter adapter;
	private List<VisitorModel> visitorList;
	private String userId;
	private String myId;
	private int visitorCount;
	private int visibleItemCount;
	//每次滚动到列表的底部是最后一条可见数据的索引
	private int visibleLastIndex = 0;
	int lastItem = 0;
	int mProgressStatus = 0;
	//判断是否具有下一页
	private boolean hasNextPage = false;
	/**
	 * Set just before each GetVisitorTask starts and cleared in its callback; the scroll handler
	 * and loadNextPage both refuse to start a request while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * Page last requested: it starts at 1 because init asks for page 1, and the scroll handler
	 * increments it before each further request, so the second request asks for page 2.
	 */
	private int currentPage = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_visitor_page);
		init();
	}

	//配合友盟用于页面级别统计功能
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//配合友盟用于页面级别统计功能
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		//数据处理中的进度条
		dialog.showDialog();
		//列表视图
		visitorLV = (ListView) findViewById(R.id.visitor_list);
		//无数据提示
		noData = (TextView) findViewById(R.id.no_data);
		//loading控件
		LinearLayout searchLayout = new LinearLayout(getApplicationContext());
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(getApplicationContext());
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(getApplicationContext());
		loadingLayout.addView(searchLayout,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		// The footer is added before any adapter is set, so it sits below the first page as the
		// last row, one index past the visitor rows; both scroll callbacks rely on that index.
		visitorLV.addFooterView(loadingLayout);

		registerForContextMenu(visitorLV);

		visitorLV.setOnScrollListener(this);

		//判断查看的是访客，则将userId设置为别人的id，否则设置为自己的userId
		userId = getIntent().getStringExtra("userId");
		myId = LoginInfoModel.userId;
		// The user parameter is the viewed profile's id when it differs from the logged-in id,
		// otherwise the logged-in id; userid always carries the logged-in id.
		if (!myId.equals(userId)) {
			values.add(new BasicNameValuePair("user", userId));
		} else {	
			values.add(new BasicNameValuePair("user", myId));
		}
		values.add(new BasicNameValuePair("userid", myId));
		values.add(new BasicNameValuePair("cpg", "1"));	
		/**
		 * 当前是否处于正在读取数据的状态
		 * 如果正在读取，不执行读取数据的操作
		 */
		isLoading = true;
		// A count of exactly 15 is read as a full page; any other non-zero count (say 9) clears
		// hasNextPage and removes the footer at once, since no further rows will be fetched.
		new GetVisitorTask("/mcenter/info_t-fwz.qxa", values).execute(new GetVisitorCallback() {
			public void onGedVisitorDone(String visitorNum, List<VisitorModel> visitors) {
				isLoading = false;
				dialog.dissmissDialog();
				//判断数据是否为空，不为空则加载列表显示，为空，无数据图片可见
				if(visitorNum != null && Integer.parseInt(visitorNum) != 0) {
					visitorLV.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					visitorList = visitors;
					adapter = new VisitorListAdapter(VisitorActivity.this, visitors);
					visitorLV.setAdapter(adapter);
					//每页15条，满一页时认为还有下一页
					if (Integer.parseInt(visitorNum) == 15) {
						hasNextPage = true;
					} else {
						hasNextPage = false;
						visitorLV.removeFooterView(loadingLayout);
					}
				}else {
					visitorLV.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//OnScrollListener监听器接口，用于加载下一页数据的实现
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		//记录最后一个可见的item的index
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.e("visiblelastIndex", String.valueOf(visibleLastIndex));
		if (visitorList != null && visitorList.size() != 0) {
			Log.e("adapter count", String.valueOf(adapter.getCount()));
			// totalItemCount includes the footer, so list size plus one means the footer is still
			// attached; it is dropped once no next page is expected.
			if (totalItemCount == visitorList.size() + 1 && !hasNextPage) {
				visitorLV.removeFooterView(loadingLayout);
			}
		}
	}
	
	//OnScrollListener监听器监听滚动停止事件
	//添加OnScrollListener事件用于加载下一页数据
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is considered only after scrolling stops and the adapter has rows; a null adapter
		// means the first page has not arrived or had no visitors.
		if(scrollState == SCROLL_STATE_IDLE && adapter != null && adapter.getCount() != 0) {
			//index从列表索引0开始
			int itemLastIndex = adapter.getCount() - 1;
			//加上底部的loading控件
			itemLastIndex = itemLastIndex + 1;
			Log.e("last index", String.valueOf(itemLastIndex));
			// Example: with 15 visitor rows the footer is at index 15, so stopping with the footer
			// as the last visible row requests the next page.
			if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == itemLastIndex) {
				if (hasNextPage && !isLoading) {
					// The page number is advanced only when no request is in flight, so
					// loadNextPage always sends the advanced page number.
					loadNextPage(++currentPage); 	
				}
			}
		}
	}
	
	/**
	 * 加载下一页
	 * @param currentPage 需要加载的页码
	 * @return void
	 */
	private void loadNextPage(int currentPage) {
		// Repeats the caller's check, so a call made while a request is pending does nothing.
		if (!isLoading) {	
			// Cleared so that the previous request's cpg entry is replaced rather than sent twice.
			values.clear();		
			if (!myId.equals(userId)) {
				values.add(new BasicNameValuePair("user", userId));
			} else {
				values.add(new BasicNameValuePair("user", myId));
			}		
			values.add(new BasicNameValuePair("userid", myId));
			values.add(new BasicNameValuePair("cpg", String.valueOf(currentPage)));
			/**
			 * 当前是否处于正在读取数据的状态
			 * 如果正在读取，不执行读取数据的操作
			 */
			isLoading = true;
			new GetVisitorTask("/mcenter/info_t-fwz.qxa", values)
				.execute(new GetVisitorCallback() {
						// Unlike the first load, rows are appended to the existing adapter. A zero
						// count ends paging and removes the footer, while a null count changes no
						// flag apart from isLoading.
						public void onGedVisitorDone(String visitorNum, List<VisitorModel> visitors) {
							isLoading = false;
							//判断数据是否为空，不为空则加入列表显示
							if(visitorNum != null && Integer.parseInt(visitorNum) != 0) {
								adapter.addVisitorList(visitors);
								if (Integer.parseInt(visitorNum) == 15) {
									hasNextPage = true;
								} else {
									hasNextPage = false;
								}
							} else if (visitorNum != null) {
								hasNextPage = false;
								visitorLV.removeFooterView(loadingLayout);
							}
						}
			});
		}
	}

	/**
	 * 访客数据加载完成的回调
	 */
	public interface GetVisitorCallback {
		/**
		 * Implemented by the anonymous callbacks passed to GetVisitorTask.execute; both callers
		 * parse count with Integer.parseInt and treat 15 as a full page.
		 */
		void onGedVisitorDone(String count, List<VisitorModel> visitors);
	}
}
