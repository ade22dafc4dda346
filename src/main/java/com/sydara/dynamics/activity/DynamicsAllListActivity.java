/*
 * Shows friends' dynamics in a paged list. init requests page 1 behind a progress dialog, and each
 * later page is requested when scrolling stops with the loading footer as the last visible row.
 * The scroll callbacks and the task callbacks share paging state. isLoading blocks overlapping
 * requests, hasNextPage is set only when a page returns exactly 15 items, and currentPage is
 * raised before a request and rolled back if the request fails. The footer is removed once paging
 * ends, and an empty first page shows the no-data view instead of the list.
 */
package com.sydara.dynamics.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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

public class DynamicsAllListActivity extends Activity implements OnScrollListener {

    private ListView dynamicLv;
    private TextView noData;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;

    private FriendsDynamicsListAdapter adapter;
    private List<NameValuePair> values = new ArrayList<NameValuePair>();
    private List<DynamicModel> dynamicList;
    /**
     * Created with the activity at field initialisation; shown in init and dismissed in the first
     * page's callback.
     */
    private ProgressDialogUtil dialog = new ProgressDialogUtil(this);

    private boolean hasNextPage = false;
    private boolean isLoading = false;
    /**
     * Page number last requested; starts at 1 for the request made in init.
     */
    private int currentPage = 1;

    private int visibleLastIndex = 0;
    private int visibleItemCount;
    /**
     * Number of data rows in the adapter. onScroll compares the list's total with this plus one to
     * tell whether the footer is still attached.
     */
    private int dynamicCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dynamics_all_list);
        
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
        
        dialog.showDialog();
        
        dynamicLv = (ListView) findViewById(R.id.dynamic_list);
        noData = (TextView) findViewById(R.id.no_data);
        
        // Builds the footer row by hand: a progress spinner beside a loading text, centred inside
        // an outer layout.
        LinearLayout searchLayout = new LinearLayout(getApplicationContext());
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(getApplicationContext());
        progressBar.setPadding(0, 0, 15, 0);
        searchLayout.addView(progressBar, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(getApplicationContext());
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        searchLayout.addView(textView, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        searchLayout.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(getApplicationContext());

        loadingLayout.addView(searchLayout, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingLayout.setGravity(Gravity.CENTER);
        
        // The footer is added here, before the adapter is set in the callback, which ListView
        // requires for footers before API level 19.
        dynamicLv.addFooterView(loadingLayout);
        registerForContextMenu(dynamicLv);
        
        dynamicLv.setOnScrollListener(this);
        // Parameters for the first page; loadNextPage rebuilds the same list with only cp changed
        // to the page number.
        values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
        values.add(new BasicNameValuePair("vtype", "1"));
        values.add(new BasicNameValuePair("opid", "0"));
        values.add(new BasicNameValuePair("qtype", "0"));
        values.add(new BasicNameValuePair("cp", "1"));
        // isLoading stays true until the callback runs, so no page request can overlap this one.
        isLoading = true;
        new GetDynamicTask("/mcenter/info_t-hydts.qxa", values)
                .execute(new MyDynamicInterface() {

                    @Override
                    public void onGetDynamicDone(List<DynamicModel> dynamics) {

                        dialog.dissmissDialog();
                        isLoading = false;
                        if (dynamics == null || dynamics.size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            dynamicLv.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.GONE);
                            dynamicLv.setVisibility(View.VISIBLE);
                            dynamicCount = dynamics.size();
                            adapter = new FriendsDynamicsListAdapter(getApplicationContext(),
                                    dynamics);
                            dynamicLv.setAdapter(adapter);
                            dynamicLv.setItemsCanFocus(false);
                            dynamicList = dynamics;
                            // Exactly 15 items is taken to mean more pages may follow. Any other
                            // count ends paging and drops the footer at once.
                            if (dynamics.size() == 15) {
                                hasNextPage = true;
                            } else {
                                hasNextPage = false;
                                dynamicLv.removeFooterView(loadingLayout);
                            }
                        }
                    }
                });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        DynamicsAllListActivity.this.visibleItemCount = visibleItemCount;
        // Index of the last visible row, footer included; for example, 7 rows visible from row 10
        // gives 10 + 7 - 1 = 16.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        // The total includes the footer, so dynamicCount + 1 means the footer is still attached.
        // Once paging has ended it is removed here if the callback has not already done so.
        if (totalItemCount == dynamicCount + 1 && !hasNextPage) {
            dynamicLv.removeFooterView(loadingLayout);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null
                && adapter.getCount() != 0) {
            // With 15 data rows, itemLastIndex is 14 and lastIndex is 15, which is the footer's
            // position. A load therefore starts only when scrolling stops with the footer as the
            // last visible row.
            int itemLastIndex = adapter.getCount() - 1;
            int lastIndex = itemLastIndex + 1;

            // the page counter only advances when a new page request can start
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && visibleLastIndex == lastIndex && hasNextPage && !isLoading) {
                // currentPage is pre-incremented, so the second page is requested with cp set to
                // 2; a failed request decrements it again in the callback.
                loadNextPage(++currentPage);
            }
        }

    }

    private void loadNextPage(int pageNo) {
        if (!isLoading) {
            // values is cleared and rebuilt rather than appended to, so each request carries a
            // single cp parameter.
            values.clear();
            values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
            values.add(new BasicNameValuePair("vtype", "1"));
            values.add(new BasicNameValuePair("opid", "0"));
            values.add(new BasicNameValuePair("qtype", "0"));
            values.add(new BasicNameValuePair("cp", String.valueOf(pageNo)));
            isLoading = true;
            new GetDynamicTask("/mcenter/info_t-hydts.qxa", values)
                    .execute(new MyDynamicInterface() {

                        @Override
                        public void onGetDynamicDone(List<DynamicModel> dynamics) {
                            // A failed page rolls the page counter back so a later scroll stop
                            // retries it; an empty page ends paging and removes the footer.
                            isLoading = false;
                            if (dynamics != null && dynamics.size() != 0) {
                                // New items are appended to the adapter, then dynamicCount is
                                // re-read from it so the footer check in onScroll uses the new
                                // total.
                                adapter.addDynamicList(dynamics);
                                dynamicCount = adapter.getCount();
                                Log.e("dynamicCount", String.valueOf(dynamicCount));
                                dynamicList = adapter.getDynamicList();
                                if (dynamics.size() == 15) {
                                    hasNextPage = true;
                                } else {
                                    hasNextPage = false;
                                }
                            } else {
                                currentPage--;
                                // A null result, unlike an empty list, keeps hasNextPage and the
                                // footer as they were, so a later scroll stop can request the page
                                // again.
                                if (dynamics != null) {
                                    hasNextPage = false;
                                    dynamicLv.removeFooterView(loadingLayout);
                                }
                            }
                        }
                    });
        }
    }

}
