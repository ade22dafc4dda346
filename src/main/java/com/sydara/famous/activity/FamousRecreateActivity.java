/*
 * Lists re-creations of one saying, chosen by the wordsId extra, ten items per page. It loads the
 * next page when scrolling stops with the loading footer as the last visible row. Two buttons open
 * voice or text re-creation screens under request code 0. Whenever any started activity returns,
 * onActivityResult resets the paging state and reloads from page 1. A single MediaPlayer is
 * created here and shared with the list adapter; it is released by the back handlers while
 * playing, and in onDestroy.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetFamousRecreateList;
import com.sydara.famous.adapter.FamousRecreateListAdapter;
import com.sydara.model.DynamicModel;
import com.sydara.model.FamousRecreateModel;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FamousRecreateActivity extends Activity implements OnScrollListener {
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ListView contentList;
	private Button backBt;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView noData;
	private LinearLayout voiceLL;
	private LinearLayout wordLL;
	/**
	 * True only when the most recent page held exactly ten items.
	 */
	private boolean hasNextPage = false;
	/**
	 * Lets loadNextPage run only one request at a time; the request's callback clears it.
	 */
	private boolean isLoading = false;
	private int currentPage = 1;
	/**
	 * Index of the last visible row, footer included, kept current by onScroll.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Number of loaded items, without the footer row.
	 */
	private int recreateCount;
	private String wordsId;
	private FamousRecreateListAdapter adapter;
	private List<FamousRecreateModel> recreateList;
	private List<DynamicModel> dynamicList;
	private MediaPlayer mp;

	public interface GetRecreateCallback {
		void onGetDone(List<FamousRecreateModel> recreate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_recreate_list);
		initView();

		addListener();
	}

	private void initView() {
		backBt = (Button) findViewById(R.id.backup_bt);
		contentList = (ListView) findViewById(R.id.recreate_list);
		voiceLL = (LinearLayout) findViewById(R.id.voice);
		wordLL = (LinearLayout) findViewById(R.id.words);
		noData = (TextView) findViewById(R.id.no_data);

		LinearLayout searchLayout = new LinearLayout(this.getApplicationContext());
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this.getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this.getApplicationContext());
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this.getApplicationContext());
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		// The footer is added before the adapter is set, as older ListView versions require for
		// footers.
		contentList.addFooterView(loadingLayout);
		this.registerForContextMenu(contentList);

		contentList.setOnScrollListener(this);

		wordsId = getIntent().getStringExtra("wordsId");

		// The first page is requested once the footer, the scroll listener and wordsId are in
		// place.
		loadNextPage(currentPage);

		mp = new MediaPlayer();
	}

	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// release here only runs while playing; onDestroy releases the player in every
				// case.
				if (mp.isPlaying()) {
					mp.stop();
					mp.release();
				}
				finish();
			}
		});

		voiceLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamousRecreateActivity.this, FamousVoiceRecreateActivity.class);
				intent.putExtra("wordsId", wordsId);
				startActivityForResult(intent, 0);
			}
		});

		wordLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamousRecreateActivity.this, FamousWordsRecreateActivity.class);
				intent.putExtra("wordsId", wordsId);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void loadNextPage(int currentPage) {
		if (!isLoading) {
			values.clear();
			// cp carries the page number and id the saying; clearing the list first means each
			// request sends only these two pairs.
			values.add(new BasicNameValuePair("cp", String.valueOf(currentPage)));
			values.add(new BasicNameValuePair("id", wordsId));
			isLoading = true;
			new GetFamousRecreateList("/mcenter/sentence_t-fwlist.qxa", values).execute(new GetRecreateCallback() {

				@Override
				public void onGetDone(List<FamousRecreateModel> recreate) {
					isLoading = false;
					if (recreate != null && recreate.size() != 0) {
						// A null adapter marks the first page, either since creation or since
						// onActivityResult reset it. The list becomes visible and a new adapter is
						// built around this page and the shared player.
						if (adapter == null) {
							noData.setVisibility(View.GONE);
							contentList.setVisibility(View.VISIBLE);

							recreateCount = recreate.size();

							adapter = new FamousRecreateListAdapter(getApplicationContext(), mp, recreate);

							contentList.setAdapter(adapter);

							recreateList = recreate;

							// A full page of ten means more may follow. Fewer items mark the end,
							// so the footer is removed at once.
							if (recreate.size() == 10) {
								hasNextPage = true;
							} else {
								hasNextPage = false;
								contentList.removeFooterView(loadingLayout);
							}
						} else {
							adapter.addRecreateList(recreate);

							recreateCount = adapter.getCount();
							recreateList = adapter.getRecreateList();

							// For later pages the footer stays here; onScroll removes it once
							// hasNextPage is false and the list holds every item plus the footer.
							if (recreate.size() == 10) {
								hasNextPage = true;
							} else {
								hasNextPage = false;
							}
						}
					} else {
						// A null or empty first page shows the no-data text; an empty later page
						// only removes the footer.
						hasNextPage = false;
						if (adapter == null) {
							noData.setVisibility(View.VISIBLE);
							contentList.setVisibility(View.GONE);
						} else {
							contentList.removeFooterView(loadingLayout);
						}
					}
				}
			});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

		// While the footer is attached, the total is the item count plus one: 15 items and the
		// footer give 16.
		if (totalItemCount == recreateCount + 1 && !hasNextPage) {
			contentList.removeFooterView(loadingLayout);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null && adapter.getCount() != 0) {
			// The footer sits right after the last item. With 10 items, lastIndex is 10, so page 2
			// loads only when the footer is the last visible row and scrolling has stopped.
			int itemLastIndex = adapter.getCount() - 1;
			int lastIndex = itemLastIndex + 1;

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && hasNextPage
					&& !isLoading) {
				// currentPage goes up only when no load is running, so no page is passed over.
				loadNextPage(++currentPage);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This repeats the back button's stop and release; returning true marks the key as
			// handled.
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the activity ends, whether or not it was playing.
		mp.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning child triggers a full reload, whatever its codes. With the adapter and
		// page reset, the next callback takes the first-page branch.
		adapter = null;
		currentPage = 1;
		visibleLastIndex = 0;
		contentList.setAdapter(null);
		// Removing and then re-adding the footer leaves exactly one footer, even when a short page
		// had already removed it.
		contentList.removeFooterView(loadingLayout);
		contentList.addFooterView(loadingLayout);
		this.registerForContextMenu(contentList);
		contentList.setOnScrollListener(this);
		loadNextPage(currentPage);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
