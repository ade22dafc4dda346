/*
 * Shows incoming friend requests in a paged ListView. init requests page 1 with the userid and cp
 * parameters. Its callback fills a FriendsRequestListAdapter, keeps the list in requests, and sets
 * hasNextPage from the returned count. When scrolling stops with the footer as the last visible
 * row, loadNextPage fetches the next page and appends it to the adapter, and isLoading keeps
 * requests from overlapping. Tapping a row with taskId "0" or "10" starts a screen through the
 * parent activity.
 */
package com.sydara.friends.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetRequestListTask;
import com.sydara.friends.adapter.FriendsRequestListAdapter;
import com.sydara.main.activity.SetFriendGroup;
import com.sydara.model.FriendsRequestModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsRequestActivity extends Activity implements AbsListView.OnScrollListener
{
	private FriendsRequestListAdapter adapter;
	private ListView requestLv;
	private TextView noDataTv;
	
	int lastItem = 0;
	int mProgressStatus = 0;
	
	/**
	 * The same list is reused for every request; loadNextPage clears it before refilling it.
	 */
	private List<NameValuePair>values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil dialog =  new ProgressDialogUtil(this);
	
	/**
	 * Set only when a response count is exactly 15. It decides whether the footer stays and
	 * whether scrolling loads more.
	 */
	private boolean hasNextPage = false;
	private boolean isLoading = false;
	private int currentPage = 1;
	
	/**
	 * Position of the last visible row, counting the footer; onScroll updates it.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;

	private LinearLayout loadingLayout;
	private ProgressBar progressBar;

	/**
	 * Running total of the counts returned across all pages.
	 */
	private int requestCount;
	
	private List<FriendsRequestModel> requests;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_request_list_page);
		init();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void init()
	{
		// The dialog stays up until the first-page callback dismisses it.
		dialog.showDialog();
		noDataTv = (TextView)findViewById(R.id.no_data);
		requestLv = (ListView)findViewById(R.id.request_list);
		// The footer is built in code: a spinner and a loading text centred in one row.
		LinearLayout	searchLayout = new LinearLayout(getApplicationContext());
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(getApplicationContext());
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(getApplicationContext());
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		// The footer is added before the callback calls setAdapter; older ListView versions accept
		// a footer only before an adapter is set.
		requestLv.addFooterView(loadingLayout);

		// 注册上下文菜单
		registerForContextMenu(requestLv);
		requestLv.setOnScrollListener(this);
		
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("cp", "1"));
		// Marks page 1 as in flight so that scrolling cannot start a second request.
		isLoading = true;
		
		new GetRequestListTask("/mcenter/frd_t-nf.qxa", values)
		.execute(new GetFriendsRequestCallback(){

			@Override
			public void onGetRequestDone(String result, List<FriendsRequestModel> requests)
			{
				dialog.dissmissDialog();
				isLoading = false;
				// A null result or "0" hides the list and shows noDataTv. Example: "15" shows the
				// list, keeps the footer and sets hasNextPage. "7" shows the list with
				// requestCount 7 and removes the footer.
				if(result != null && Integer.parseInt(result)!=0)
				{
					requestLv.setVisibility(View.VISIBLE);
					noDataTv.setVisibility(View.GONE);
					requestCount = Integer.parseInt(result);
					adapter = new FriendsRequestListAdapter(getApplicationContext(), requests);
					requestLv.setAdapter(adapter);
					requestLv.setItemsCanFocus(false);
					requestLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					
					FriendsRequestActivity.this.requests = requests;
					
					if(Integer.parseInt(result) == 15)
					{
						hasNextPage = true;
					}
					else
					{
						hasNextPage = false;
						requestLv.removeFooterView(loadingLayout);
					}
				}
				else
				{
					requestLv.setVisibility(View.GONE);
					noDataTv.setVisibility(View.VISIBLE);
				}
			}
		});
		
		requestLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// A tap on the footer is ignored; otherwise position indexes into requests.
				if(view == loadingLayout)
				{
					return;
				}
				FriendsRequestModel request = requests.get(position);
				String taskId = request.getTaskId();
				String msgId = request.getRequestId();
				String contactId = request.getContactId();
				// Any other taskId does nothing. Starting through getParent sends the result, with
				// request code 0, to the hosting group's onActivityResult.
				if(taskId.equals("0"))
				{
					Intent intent = new Intent(FriendsRequestActivity.this.getParent(), FriendsSetRequestActivity.class);
					intent.putExtra("contactId", contactId);
					intent.putExtra("msgId", msgId);
					FriendsRequestActivity.this.getParent().startActivityForResult(intent, 0);
				}
				else if(taskId.equals("10"))
				{
					Intent intent = new Intent(FriendsRequestActivity.this.getParent(), SetFriendGroup.class);
					intent.putExtra("contactId", contactId);
					intent.putExtra("msgId", msgId);
					FriendsRequestActivity.this.getParent().startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		this.visibleItemCount = visibleItemCount;
		// Example: when rows 4 to 9 are visible, this gives 4 + 6 - 1 = 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// A totalItemCount equal to the list size plus one means the footer is still attached. It
		// is removed once no further page is expected.
		if (requests != null && requests.size() != 0 && totalItemCount == requests.size() + 1
				&& !hasNextPage)
		{
			requestLv.removeFooterView(loadingLayout);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null && adapter.getCount() != 0)
		{
			// lastIndex is the footer's position, one past the last adapter row. With 15 rows,
			// itemLastIndex is 14 and lastIndex is 15, so the next page loads only when the footer
			// is the last visible row.
			int itemLastIndex = adapter.getCount()-1;
			int lastIndex = itemLastIndex + 1;
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && hasNextPage && !isLoading)
			{
				// currentPage is incremented only when no load is running.
				loadNextPage(++currentPage);
			}
		}
	}
	
	private void loadNextPage(int currentPage)
	{
		// A second guard, for a call made while a request is running.
		if(!isLoading)
		{
			values.clear();
			values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
			values.add(new BasicNameValuePair("cp", String.valueOf(currentPage)));
			isLoading = true;
			new GetRequestListTask("/mcenter/frd_t-nf.qxa", values)
			.execute(new GetFriendsRequestCallback()
			{
				@Override
				public void onGetRequestDone(String result, List<FriendsRequestModel> requests)
				{
					isLoading = false;
					if (result != null && Integer.parseInt(result) != 0)
					{
						// New rows are appended through the adapter, and their count is added to
						// requestCount.
						adapter.addRequestList(requests);
						requestCount += Integer.parseInt(result);
					}
					// A null result also ends paging; onScroll then removes the footer on the next
					// scroll event.
					if (result != null && Integer.parseInt(result) == 15)
					{
						hasNextPage = true;
					}
					else
					{
						hasNextPage = false;
					}
				}
			});
		}
	}
	
	/**
	 * Implemented by both page callbacks above. result is the count as a numeric string, and
	 * requests holds the rows for that page.
	 */
	public interface GetFriendsRequestCallback
	{
		public void onGetRequestDone(String result, List<FriendsRequestModel> requests);
	}
}
