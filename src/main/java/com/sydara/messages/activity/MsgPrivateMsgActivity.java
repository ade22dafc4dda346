/*
 * Shows the user's private conversations as a paged list, where a full page holds 15 items, with a
 * loading footer that drives further loading on scroll. init fetches page 1, and scrolling to the
 * footer while idle calls loadNextPage to append the next page. A long press deletes a
 * conversation and reloads page 1, and handleActivityResult, forwarded by the host group after the
 * detail screen returns, reloads page 1 too. Every request clears and refills the shared values
 * list. isLoading is set around each request, and loadNextPage checks it so a second page request
 * is not sent while one runs.
 */
package com.sydara.messages.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.asynctask.GetPrivateMsgListTask;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.messages.adapter.MsgPrivateListAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.PrivateMsgModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgPrivateMsgActivity extends Activity implements OnScrollListener {

	/**
	 * Request code for the detail screen. The host group forwards results with code 0 to
	 * handleActivityResult, which compares them against this value.
	 */
	public static int CONTENT_DETAIL_PAGE = 0;
	
	private TextView noData;
	private ListView msgListView;
	private MsgPrivateListAdapter adapter;
	
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private String userId;
	/**
	 * Holds the rows in list order, so a row's click position indexes it directly. After a next
	 * page it is the adapter's combined list.
	 */
	private List<PrivateMsgModel> msgList;
	
	/**
	 * Row count without the footer. onScroll compares the list total with msgCount + 1 to tell
	 * whether the footer is still counted.
	 */
	private int msgCount;
	private boolean hasNextPage = false; // 是否拥有下一页
    private boolean isLoading = false;  // 标志是否在加载数据
    private int currentPage = 1;	//当前页
    private int visibleItemCount; // 当前窗口可见项总数
    
	private LinearLayout loadingLayout; 
	private ProgressBar progressBar;
	
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	/**
	 * Position of the last visible row, footer included, refreshed on every scroll callback.
	 */
	private int visibleLastIndex = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages_private_chat);
		
		init();
		addListener();
		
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
	
	private void init(){
	    dialog.showDialog();
		noData = (TextView)findViewById(R.id.no_data);
		msgListView = (ListView)findViewById(R.id.chat_list);
		
		userId = LoginInfoModel.userId;
		
		// Builds the footer from a spinner and a label centred in a row. It is added to the list
		// here, before setAdapter runs in the callback, which older ListView versions require.
		LinearLayout searchLayout = new LinearLayout(getApplicationContext());
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView textView = new TextView(getApplicationContext());
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		searchLayout.setGravity(Gravity.CENTER);
		
		loadingLayout = new LinearLayout(getApplicationContext());
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		msgListView.addFooterView(loadingLayout);
		registerForContextMenu(msgListView);
		msgListView.setOnScrollListener(this);
		
		values.add(new BasicNameValuePair("userid", userId));
		values.add(new BasicNameValuePair("cp", "1"));
		
		// Set before the request so that reaching the footer meanwhile does not start a second
		// request through loadNextPage.
		isLoading = true;
		new GetPrivateMsgListTask("/mcenter/frd_t-vsms.qxa", values).execute(new GetPrivateMsgListCallback() {
			
			@Override
			public void onGetMsgListDone(List<PrivateMsgModel> resultList) {
			    
			    dialog.dissmissDialog();
			    isLoading = false;
			    
				if(resultList != null && resultList.size() != 0){
					
					noData.setVisibility(View.GONE);
					msgListView.setVisibility(View.VISIBLE);
					
					msgCount = resultList.size();
					
					adapter = new MsgPrivateListAdapter(getApplicationContext(), resultList);
					msgListView.setAdapter(adapter);
					msgList = resultList;
					
					// Exactly 15 rows means another page may follow; fewer marks the last page and
					// drops the footer. For 32 conversations the pages come back as 15, 15 and 2.
					if(resultList.size() == 15){
	                    hasNextPage = true;
	                }else {
	                    hasNextPage = false;
	                    msgListView.removeFooterView(loadingLayout);
	                }
				}else{
					noData.setVisibility(View.VISIBLE);
					msgListView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void addListener(){
		msgListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击的是底部加载项
				if(msgList == null || position >= msgList.size()){
					return;
				}
				PrivateMsgModel msg = msgList.get(position);
				String rootId = msg.getRootId();
				String fromUserId = msg.getFromUserId();
				String toUserId;
				String toName;
				// The other party is the sender, unless the current user sent the message; then it
				// is the recipient.
				if(!MsgPrivateMsgActivity.this.userId.equals(fromUserId)){
					toName = msg.getFromName();
					toUserId = msg.getFromUserId();
				}else{
					toName = msg.getToName();
					toUserId = msg.getToUserId();
				}
				
				Intent intent = new Intent(MsgPrivateMsgActivity.this, MsgPrivateMsgContentActivity.class);
				intent.putExtra("rootId", rootId);
				intent.putExtra("toName", toName);
				intent.putExtra("toUserId", toUserId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Started through the parent group, so the result reaches
				// MsgHomeActivity.onActivityResult, which forwards it to handleActivityResult.
				getParent().startActivityForResult(intent, CONTENT_DETAIL_PAGE);
			}
		});
		
		msgListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// 长按的是底部加载项
				if(msgList == null || position >= msgList.size()){
					return false;
				}
				PrivateMsgModel msg = msgList.get(position);
				final String rootId = msg.getRootId();
				String fromUserId = msg.getFromUserId();
				String title;
				if(!MsgPrivateMsgActivity.this.userId.equals(fromUserId)){
					title = msg.getFromName();
				}else{
					title = msg.getToName();
				}
				
				// Built on the parent's context, because a child embedded in an ActivityGroup
				// cannot show a dialog on its own window token.
				new AlertDialog.Builder(MsgPrivateMsgActivity.this.getParent()).setTitle(title).setItems(new String[]{"删除该会话"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						
						// The shared values list is cleared and refilled for the delete request
						// with the user id and the conversation's root id.
						values.clear();
						values.add(new BasicNameValuePair("userid", userId));
						values.add(new BasicNameValuePair("rootid", rootId));
						
						// The delete request goes through the friend-request count task, whose
						// callback receives the reply as a string.
						new GetFriendsRequestCountTask("/mcenter/frd_t-dsms.qxa", values).execute(new FriendsHomePageActivity.FriendsRequestCount() {
							
							@Override
							public void getRequestCount(String result) {
								if(result != null){
									// The reply is read as an integer status; a positive value
									// counts as a successful delete and triggers a reload of page
									// 1. A non-numeric reply counts as a failure.
									int status;
									try {
										status = Integer.parseInt(result);
									} catch (NumberFormatException e) {
										status = 0;
									}
									if(status > 0){
									    
										values.clear();
										values.add(new BasicNameValuePair("userid", userId));
										values.add(new BasicNameValuePair("cp", "1"));
										// Resetting to page 1 before the reload means later
										// next-page requests count from the fresh list.
										currentPage = 1;
										
										isLoading = true;
										new GetPrivateMsgListTask("/mcenter/frd_t-vsms.qxa", values).execute(new GetPrivateMsgListCallback() {
											
											@Override
											public void onGetMsgListDone(List<PrivateMsgModel> resultList) {
											    
											    isLoading = false;
											    
												if(resultList != null && resultList.size() != 0){
												    
													msgCount = resultList.size();
													
													// Refills the existing adapter in place instead of
													// creating a new one.
													adapter.setMsgList(resultList);
													adapter.notifyDataSetChanged();
													msgList = resultList;
													
													if(resultList.size() == 15){
									                    hasNextPage = true;
									                    // The footer is added back only when absent, since
									                    // an earlier short page may have removed it.
									                    if(msgListView.getFooterViewsCount() == 0){
									                        msgListView.addFooterView(loadingLayout);
									                    }
									                }else {
									                    hasNextPage = false;
									                    msgListView.removeFooterView(loadingLayout);
									                }
												}else{
													noData.setVisibility(View.VISIBLE);
													msgListView.setVisibility(View.GONE);
												}
											}
										});
										// The success toast shows as soon as the reload is sent,
										// before its result arrives.
										Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
									}
								}else{
									// Shown only for a null reply; a status of zero or less ends
									// without a message.
									Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).show();
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Example: with the first visible row at 10 and 6 rows visible, the last index is 15, the
        // footer's position when 15 rows are loaded.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        
        // Once the list holds every row plus the footer and no page remains, the footer is
        // dropped.
        if(totalItemCount == (msgCount + 1) && !hasNextPage){
            msgListView.removeFooterView(loadingLayout);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter != null){
            if(adapter.getCount() != 0){
                int itemLastIndex = adapter.getCount() - 1;
                // lastIndex is the footer's position. With 30 rows adapter.getCount() is 30, so
                // lastIndex is 30.
                int lastIndex = itemLastIndex + 1;
                
                // A request starts only when the footer is the last visible row and more pages are
                // expected.
                if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && hasNextPage){
                    // The page number advances only once the next page has arrived.
                    
                    loadNextPage(currentPage + 1);
                }
            }
        }
    }
    
    private void loadNextPage(int pageNo){
        // The call is dropped while any request is in flight, so repeated idle states at the
        // footer send only one request.
        if(!isLoading){
            
            values.clear();
            values.add(new BasicNameValuePair("userid", userId));
            values.add(new BasicNameValuePair("cp", String.valueOf(pageNo)));
            
            isLoading = true;
            
            new GetPrivateMsgListTask("/mcenter/frd_t-vsms.qxa", values).execute(new GetPrivateMsgListCallback() {
                
                @Override
                public void onGetMsgListDone(List<PrivateMsgModel> resultList) {
                    
                    dialog.dissmissDialog();
                    isLoading = false;
                    
                    if(resultList != null && resultList.size() != 0){
                        
                        // The page advances only on a non-empty reply, so after a null reply the
                        // next scroll to the footer asks for the same page again.
                        currentPage ++ ;
                        // Rows are appended, then msgCount and msgList are read back from the
                        // adapter so they cover every loaded page, for example 15 + 15 = 30.
                        adapter.addMsgList(resultList);
                        
                        msgCount = adapter.getCount();
                        msgList = adapter.getMsgList();
                        
                        if(resultList.size() == 15){
                            hasNextPage = true;
                        }else {
                            hasNextPage = false;
                        }
                    }else if(resultList != null){
                        hasNextPage = false;
                        msgListView.removeFooterView(loadingLayout);
                    }
                }
            });
        }
    }
    
    /**
     * Called by the host group rather than the framework, since the detail screen was started from
     * the parent. It reloads page 1 into the existing adapter and restores the list or placeholder
     * visibility, as init does.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
    	if(requestCode == CONTENT_DETAIL_PAGE){
    	    
    	    dialog.showDialog();
    		// 重新刷新数据
    		values.clear();
            values.add(new BasicNameValuePair("userid", userId));
            values.add(new BasicNameValuePair("cp", "1"));
            currentPage = 1;
            
            isLoading = true;
            new GetPrivateMsgListTask("/mcenter/frd_t-vsms.qxa", values).execute(new GetPrivateMsgListCallback() {
                
                @Override
                public void onGetMsgListDone(List<PrivateMsgModel> resultList) {
                    
                    dialog.dissmissDialog();
                    isLoading = false;
                    
                    if(resultList != null && resultList.size() != 0){
                        
                        noData.setVisibility(View.GONE);
                        msgListView.setVisibility(View.VISIBLE);
                        
                        msgCount = resultList.size();
                        
                        adapter.setMsgList(resultList);
                        adapter.notifyDataSetChanged();
                        msgList = resultList;
                        
                        if(resultList.size() == 15){
                            hasNextPage = true;
                            if(msgListView.getFooterViewsCount() == 0){
                                msgListView.addFooterView(loadingLayout);
                            }
                        }else {
                            hasNextPage = false;
                            msgListView.removeFooterView(loadingLayout);
                        }
                    }else{
                        noData.setVisibility(View.VISIBLE);
                        msgListView.setVisibility(View.GONE);
                    }
                }
            });
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * 数据回调
	 */
	public interface GetPrivateMsgListCallback{
		/**
		 * Receives one page of conversations. The implementations here show the placeholder for
		 * null or empty, except loadNextPage, which leaves the list unchanged.
		 */
		public void onGetMsgListDone(List<PrivateMsgModel> msgList);
	}
}
