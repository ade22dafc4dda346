/*
 * Shows the user's saved sayings in a pull-to-refresh grid, either page by page or as the result
 * of a keyword search. loadNextData builds its request from the shared fields searchType,
 * currentPage and key, then runs FamousCollectListTask. The callback either creates a new adapter
 * or appends to the current one. The search button switches between the two modes, and pulling to
 * refresh fetches the next page or repeats the search. Tapping an item opens FamousWordsActivity
 * on that entry's id.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.FamousCollectListTask;
import com.sydara.famous.adapter.FamousCollectListAdapter;
import com.sydara.model.FamousCollectModel;
import com.sydara.util.ProgressDialogUtil;
import com.sydara.view.PullToRefreshBase;
import com.sydara.view.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 名言收藏
 * 
 */
public class FamousCollectActivity extends Activity {

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	/**
	 * Holds the next page to request in list mode. It starts at 1 and rises by one only after a
	 * non-empty list page arrives.
	 */
	private int currentPage = 1;
	private int searchType = 1; // 1--获取列表， 2--根据关键字获取
	private FamousCollectListAdapter adapter;
	private Button backBt, searchBt;
	private EditText keyEt;
	private TextView noDataTv;
	/**
	 * Keeps the search text between calls, so a refresh in search mode sends it again.
	 */
	private String key;
	private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(this);
	/**
	 * The same list is reused for every request and cleared at the start of loadNextData. It
	 * therefore holds only the parameters of the request being built.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_connect);
		initView();
		addListener();
		loadNextData();
	}

	private void initView() {
		backBt = (Button) findViewById(R.id.backup_bt);
		keyEt = (EditText) findViewById(R.id.et_search_key);
		searchBt = (Button) findViewById(R.id.search_bt);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.connect_list);
		noDataTv = (TextView) findViewById(R.id.no_data);
		mGridView = mPullRefreshGridView.getRefreshableView();
	}

	private void addListener() {
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				key = keyEt.getText().toString().trim();
				// An empty key returns to list mode from page 1. Dropping the adapter makes the
				// next result build a fresh grid instead of appending to the old one.
				if (key == null || key.length() == 0) {
					searchType = 1;
					currentPage = 1;
					// 清除所有数据
					adapter = null;
				} else {
					searchType = 2;
				}

				loadNextData();
			}
		});

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadNextData();
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the adapter's own list. That list matches the grid order,
				// because results are only appended or replaced.
				List<FamousCollectModel> collects = adapter.getCollects();
				String cId = collects.get(position).getId();
				Intent intent = new Intent(FamousCollectActivity.this,
						FamousWordsActivity.class);
				intent.putExtra("isDetail", true);
				intent.putExtra("detailId", cId);
				startActivity(intent);
			}
		});

	}

	private void loadNextData() {
		String url;
		// The dialog shows only for a first page or a search; later pages rely on the
		// pull-to-refresh indicator. The callback tests the same condition before it increments
		// currentPage.
		if (currentPage == 1 || searchType == 2) {
			loadingDialog.showDialog();
		}
		values.clear();
		if (searchType == 1) {
			url = "/mcenter/sentence_t-favlist.qxa";// 获取名言列表
			values.add(new BasicNameValuePair("cp", String.valueOf(currentPage)));
		} else {
			url = "/mcenter/sentence_t-checkfav.qxa";// 获取指定名言
			values.add(new BasicNameValuePair("content", key));
		}
		new FamousCollectListTask(url, values)
				.execute(new GetCollectCallback() {

					@Override
					public void onGetDone(List<FamousCollectModel> collects) {
						if (currentPage == 1 || searchType == 2) {
							loadingDialog.dissmissDialog();
						}
						// An empty first page or search hides the grid; an empty further page
						// leaves the pages already showing.
						if (collects == null || collects.size() == 0) {
							if (currentPage == 1 || searchType == 2) {
								noDataTv.setVisibility(View.VISIBLE);
								mPullRefreshGridView.setVisibility(View.GONE);
							}
							mPullRefreshGridView.onRefreshComplete();
						} else {
							// A search result always replaces the grid and keeps the key, so a
							// refresh runs the search again. A list page appends and moves to the
							// next page.
							if (searchType == 2) {
								adapter = null;
							} else {
								currentPage++;
							}
							// Example: a first list page of 10 items builds the adapter and sets
							// currentPage to 2. The next pull sends cp=2, appends its items and
							// scrolls to the last one.
							if (adapter == null) {
								adapter = new FamousCollectListAdapter(
										getApplicationContext(), collects);
								mGridView.setAdapter(adapter);
								mPullRefreshGridView.onRefreshComplete();
							} else {
								adapter.addCollectList(collects);
								mGridView
										.smoothScrollToPosition(adapter
												.getCount() - 1);
								mPullRefreshGridView.onRefreshComplete();
							}
							noDataTv.setVisibility(View.GONE);
							mPullRefreshGridView.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	/**
	 * FamousCollectListTask receives this callback and hands the fetched list to onGetDone. The
	 * code here treats a null list and an empty list the same way.
	 */
	public interface GetCollectCallback {
		public void onGetDone(List<FamousCollectModel> collects);
	}
}
