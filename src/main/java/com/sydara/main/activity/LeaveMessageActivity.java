/*
 * Shows the message board of the user named by the userId and userName Intent extras as a ListView
 * paged ten messages at a time. init builds a loading footer and runs GetMsgListTask for page 1;
 * its callback either creates the adapter or shows the no-data text. When the list comes to rest
 * on the footer, loadNextPage requests and appends the next page. The fields isLoading,
 * hasNextPage and currentPage are shared by the scroll handlers and both task callbacks. Scrolling
 * or a key press also closes any function layout the adapter has open.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetMsgListTask;
import com.sydara.main.adapter.LeaveMsgListAdapter;
import com.sydara.model.MessageInfoModel;
import com.sydara.model.MessageModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeaveMessageActivity extends Activity implements OnScrollListener {

	private ListView messageLv;
	private Button leaveMsgBt;
	private LinearLayout replyLayout;
	private LinearLayout listLayout;
	private TextView noDataInfoTv;
	private LeaveMsgListAdapter adapter;
	private Animation dissmissFuncAnim;

	private String userId;
	private String userName;

	int lastItem = 0;

	int mProgressStatus = 0;
	private ProgressBar progressBar;

	/**
	 * Request parameters shared by every page request; loadNextPage clears and refills this same
	 * list before each task.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);

	/**
	 * True only when the latest non-empty page held exactly ten messages.
	 */
	private boolean hasNextPage = false;
	private LinearLayout loadingLayout;
	/**
	 * Set just before a task starts and cleared first thing in its callback, so only one page
	 * request runs at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Page number of the latest request, starting at 1; it steps back when a later page comes back
	 * null or empty.
	 */
	private int currentPage = 1;
	/**
	 * Holds the first page's list; onScroll compares its size plus the footer row with the list's
	 * total item count.
	 */
	private List<MessageModel> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_message_board);

		// init has to run first, because addListener uses the button that init looks up.
		init();
		addListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	// 初始化数据
	private void init() {
		dialog.showDialog();
		dissmissFuncAnim = AnimationUtils.loadAnimation(
				this.getApplicationContext(), R.anim.dismiss_func);
		messageLv = (ListView) findViewById(R.id.message_list);
		leaveMsgBt = (Button) findViewById(R.id.send_new_msg);
		replyLayout = (LinearLayout) findViewById(R.id.reply_icon);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		noDataInfoTv = (TextView) findViewById(R.id.no_data);

		/** 添加Listview加载中的布局 **/
		LinearLayout searchLayout = new LinearLayout(
				getApplicationContext());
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
		// The footer is attached before the adapter is set, which older ListView versions require
		// for footer views.
		messageLv.addFooterView(loadingLayout);
		registerForContextMenu(messageLv);
		messageLv.setOnScrollListener(this);

		Intent getIntent = getIntent();
		userId = getIntent.getStringExtra("userId");
		userName = getIntent.getStringExtra("userName");
		values.add(new BasicNameValuePair("userid", userId));
		values.add(new BasicNameValuePair("cpg", "1"));

		isLoading = true;
		GetMsgListTask task = new GetMsgListTask("/mcenter/info_t-vly.qxa",
				values);
		task.execute(new GetMsgListCallback() {

			@Override
			public void onGetMsgDone(List<MessageModel> msgList) {
				isLoading = false;
				dialog.dissmissDialog();
				// A null or empty first page shows only the no-data text and creates no adapter,
				// so the scroll and key handlers do nothing afterwards.
				if (msgList == null || msgList.size() == 0) {
					listLayout.setVisibility(View.GONE);
					noDataInfoTv.setVisibility(View.VISIBLE);
				} else {
					listLayout.setVisibility(View.VISIBLE);
					noDataInfoTv.setVisibility(View.GONE);
					adapter = new LeaveMsgListAdapter(LeaveMessageActivity.this, msgList, userId);
					messageLv.setAdapter(adapter);
					
					messages = msgList;
					
					// A full page of 10 keeps the footer and enables paging; a page of 7 disables
					// paging and removes the footer at once.
					if (msgList.size() == 10) 
						hasNextPage = true;
					 else {
						hasNextPage = false;
						messageLv.removeFooterView(loadingLayout);
					}
				}
			}

		});

	}

	// 设置按钮的监听器
	private void addListener() {
		// 发表留言监听
		leaveMsgBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getParent(),
						SendMessageActivity.class);
				intent.putExtra("toId",
						userId);
				intent.putExtra("toName", userName);
				intent.putExtra("isPrivate", false);
				intent.putExtra("stId", "0");
				startActivity(intent);
			}
		});

	}

	/**
	 * Position of the last visible row, counting the footer; for example, rows 5 to 10 visible
	 * give 5 + 6 - 1 = 10.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;

		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// Any scroll closes an open function layout with the dismiss animation and resets the
		// adapter's selection to -1.
		if (adapter != null && adapter.getCount() != 0) {
			RelativeLayout functionLayout = adapter.getFunctionLayout();
			boolean isShow = adapter.isShow();
			if (isShow && functionLayout != null) {
				functionLayout.startAnimation(dissmissFuncAnim);
				functionLayout.setVisibility(View.GONE);
				adapter.setShow(false);
				adapter.setSelected(-1);
				adapter.setFunctionLayout(null);
			}
		}
		if (messages != null && messages.size() != 0) {
			// totalItemCount includes the footer, so size + 1 means the footer is still attached;
			// it is dropped here once no next page exists.
			if (totalItemCount == messages.size() + 1) {
				if (!hasNextPage)
					messageLv.removeFooterView(loadingLayout);
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& adapter != null && adapter.getCount() != 0) {
			// adapter.getCount() counts messages only, so lastIndex is the footer's position: with
			// 20 messages, the footer sits at 20.
			int itemLastIndex = adapter.getCount() - 1;
			int lastIndex = itemLastIndex + 1;
			// A load starts only when scrolling has stopped with the footer last in view, another
			// page is expected, and no request is pending.
			if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
					&& hasNextPage && !isLoading) {
				// currentPage is incremented only when no request is in flight.
				loadNextPage(++currentPage);
			}
		}
	}

	/**
	 * 根据传入的页码加载下一页
	 * 
	 * @param pageNo
	 *            下一页的页码
	 */
	private void loadNextPage(int pageNo) {
		// A second guard, so a call made while a request is pending changes neither the parameters
		// nor isLoading.
		if (!isLoading) {
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			values.add(new BasicNameValuePair("cpg", String.valueOf(pageNo)));
			isLoading = true;
			GetMsgListTask task = new GetMsgListTask("/mcenter/info_t-vly.qxa",
					values);
			task.execute(new GetMsgListCallback() {

				@Override
				public void onGetMsgDone(List<MessageModel> msgList) {
					isLoading = false;
					// A null page steps the page counter back so it is asked for again; an empty
					// page ends paging.
					if (msgList != null && msgList.size() != 0) {
						// Later pages are appended through the adapter; the messages field is not
						// reassigned here.
						adapter.addMsgList(msgList);
						if (msgList.size() == 10)
							hasNextPage = true;
						else
							hasNextPage = false;
					} else {
						currentPage--;
						// Example: if page 3 returns null, currentPage goes from 3 to 2 and the
						// footer stays, so the next rest on the footer asks for page 3 again. If
						// page 3 is empty instead, the footer is also removed and paging ends.
						if (msgList != null) {
							hasNextPage = false;
							messageLv.removeFooterView(loadingLayout);
						}
					}
				}
			});

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when the key press closed an open function layout; every other key
		// reports unhandled.
		boolean isHandled = false;
		if (adapter != null && adapter.getCount() != 0) {
			RelativeLayout functionLayout = adapter.getFunctionLayout();
			boolean isShow = adapter.isShow();
			if (isShow && functionLayout != null) {
				functionLayout.startAnimation(dissmissFuncAnim);
				functionLayout.setVisibility(View.GONE);
				adapter.setShow(false);
				adapter.setSelected(-1);
				adapter.setFunctionLayout(null);
				isHandled = true;
			}
		}
		return isHandled;
	}

	public interface LeaveMessageInterface {
		public void onGetMsgDone(List<MessageInfoModel> msgList);
	}

	/**
	 * Passed to GetMsgListTask.execute; the callbacks here treat a null list and an empty list as
	 * different outcomes.
	 */
	public interface GetMsgListCallback {
		public void onGetMsgDone(List<MessageModel> msgList);
	}
}
