/*
 * Shows a paged grid of drawings in a pull-to-refresh grid and opens a drawing's detail screen
 * when an item is tapped. picType from the launching intent picks the server path: 0 loads all
 * drawings and any other value loads the user's own. loadNextData sends the page number and page
 * size to DrawAllPicTask, whose callback builds the adapter on the first page and appends to it on
 * later pages. currentPage is shared between the refresh listener, the callback and
 * onActivityResult, which resets it to reload from page 1.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydara.R;
import com.sydara.asynctask.DrawAllPicTask;
import com.sydara.draw.adapter.DrawAllPicAdapter;
import com.sydara.model.DrawAllPicModel;
import com.sydara.util.ProgressDialogUtil;
import com.sydara.view.PullToRefreshBase;
import com.sydara.view.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: DrawAllPicsActivity
 * @Description: 全部画作
 */
public class DrawAllPicsActivity extends Activity {

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	/**
	 * Page size sent as "pz"; each pull asks for 9 more drawings.
	 */
	private static final int itemCount = 9;
	public AdapterView.OnItemClickListener listener;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private DrawAllPicAdapter picAdapter;
	/**
	 * Advanced only after a non-empty response, so a failed or empty load is retried with the same
	 * page on the next pull.
	 */
	private int currentPage = 1;
	private Context context;
	private List<DrawAllPicModel> picList;
	private int picType;
	private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_all_pics);

		context = this;
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);

		// Also handed to the adapter, so the same activity serves both the "all" and "mine" tabs
		// of DrawHomePage.
		picType = getIntent().getIntExtra("picType", 0);

		// 取得PullRefreshGridView中的RefreshableView作为GridView
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setHorizontalSpacing(20);
		mGridView.setVerticalSpacing(10);

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					public void onRefresh() {
						// A pull fetches the next page rather than reloading the current list.
						loadNextData(currentPage, itemCount);
					}

				});
		// 初始化需要显示的画作
		loadNextData(currentPage, itemCount);

		// 点击每个元素事件，链接到具体画作页面
		listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				picList = picAdapter.getPicList();
				String picId = picList.get(position).getPicId();

				Intent intent = new Intent(DrawAllPicsActivity.this,
						DrawPicDetailActivity.class);
				intent.putExtra("picId", picId);
				// Started through the parent activity, so this depends on being embedded in an
				// ActivityGroup such as DrawHomePage; getParent() is null for a stand-alone
				// activity.
				getParent().startActivityForResult(intent, 0);
			}

		};
		mGridView.setOnItemClickListener(listener);
	}

	/**
	 * 根据每次加载个数加载一页列表
	 * 
	 * @param cp 当前页
	 * @param pz 每页个数
	 */
	private void loadNextData(int cp, int pz) {

		// The blocking dialog appears only for the first page; later pages rely on the pull
		// indicator.
		if (currentPage == 1) {
			loadingDialog.showDialog();
		}

		String cps = String.valueOf(cp);
		String pzs = String.valueOf(pz);

		// The parameter list is a shared field reused on every call, so it is cleared to avoid
		// sending old cp and pz values.
		values.clear();
		values.add(new BasicNameValuePair("cp", cps));
		values.add(new BasicNameValuePair("pz", pzs));

		String picGetAddress = null;
		if (picType == 0) {
			picGetAddress = "/mcenter/headpic_t-allpic.qxa";
		} else {
			picGetAddress = "/mcenter/headpic_t-mypic.qxa";
		}

		// 从网络获取画作列表
		DrawAllPicTask picTask = new DrawAllPicTask(picGetAddress, values);
		GetAllPicListCallback callback = new GetAllPicListCallback() {

			@Override
			public void onGetListDone(String count, List<DrawAllPicModel> picList) {

				if (currentPage == 1) {
					loadingDialog.dissmissDialog();
				}

			
				// A null count or "0" means no more data: the page stays put and only the refresh
				// indicator is closed. Example: page 1 returns count "9", so currentPage becomes
				// 2.
				if (count != null && !count.equals("0")) {
					
					currentPage++;
					
					// The first page creates the adapter; later pages append and scroll to the
					// last item, e.g. position 17 after two pages of 9.
					if (picAdapter == null) {

						// 将画作列表传入adapter
						picAdapter = new DrawAllPicAdapter(context, picType, picList);
						mGridView.setAdapter(picAdapter);
						mPullRefreshGridView.onRefreshComplete();
						
					} else {

						picAdapter.addPicList(picList);
						mGridView.smoothScrollToPosition(picAdapter
										.getPicList().size() - 1);

						mPullRefreshGridView.onRefreshComplete();

					}

				} else {
					mPullRefreshGridView.onRefreshComplete();
				}

			}

		};

		picTask.execute(new GetAllPicListCallback[] { callback });

		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		currentPage = 1;
		// Dropping the adapter makes the next callback build a new one, replacing the grid
		// contents instead of appending to them.
		picAdapter = null;
		loadNextData(currentPage, itemCount);
	}

	/*
	 * 自定义回调
	 */
	public static interface GetAllPicListCallback {

		public void onGetListDone(String count, List<DrawAllPicModel> picList);

	}

}
