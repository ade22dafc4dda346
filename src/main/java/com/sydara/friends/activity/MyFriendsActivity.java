/*
 * Displays the logged-in user's friends as an expandable grouped list and filters them as the user
 * types. init shows a loading dialog and, while friendsList is null, fetches the groups in the
 * background with GetFriendsListTask. When they arrive, it sets the adapter and attaches a text
 * watcher. The watcher converts the typed text with PinyinConvertUtil and lists entries from the
 * first group whose tag starts with the result, swapping the grouped list for a flat search list;
 * clearing the field swaps them back. onDestroy frees the adapter's bitmap cache.
 */
package com.sydara.friends.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsListTask;
import com.sydara.friends.adapter.FriendsListAdapter;
import com.sydara.friends.adapter.SearchFriendListAdapter;
import com.sydara.model.FriendsDetail;
import com.sydara.model.FriendsListModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.PinyinConvertUtil;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFriendsActivity extends Activity {
	
	/**
	 * Friend groups from the server; search looks only at the group at index 0.
	 */
	private List<FriendsListModel> friendsList;
	/**
	 * Latest search matches, rebuilt as a new list on each text change.
	 */
	private List<FriendsDetail> detailList;

	private ExpandableListView friendsListView;
	private EditText searchKeyEt;
	private ListView searchListLv;
	private FriendsListAdapter adapter;
	private SearchFriendListAdapter searchAdapter;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil dialog = new ProgressDialogUtil(MyFriendsActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_list_page);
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
	
	/** 初始化 **/
	private void init(){
		dialog.showDialog();
		friendsListView = (ExpandableListView)findViewById(R.id.friends_list);
		// A null indicator removes the default expand arrow from group headers.
		friendsListView.setGroupIndicator(null);
		searchKeyEt = (EditText)findViewById(R.id.et_search_key);
		searchListLv = (ListView)findViewById(R.id.search_list);
		
		friendsListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Scrolls so the header of the group just expanded sits at the top.
				friendsListView.setSelectedGroup(groupPosition);
			}
		});
		if(friendsList == null){
			values.add(new BasicNameValuePair("userid",LoginInfoModel.userId));
			try{
				(new GetFriendsListTask(getApplicationContext(),"/mcenter/frd_t-vf.qxa", values)).
					execute(new GetFriendsListCallback(){

						@Override
						public void onGetFriendsListDone(
								final List<FriendsListModel> friendsList) {
							// Dismissed before the null check, so a failed fetch still hides the
							// dialog.
							dialog.dissmissDialog();
							if(friendsList != null){
								// The callback parameter shadows the field, so the field has to be
								// assigned explicitly.
								MyFriendsActivity.this.friendsList = friendsList;
								adapter = new FriendsListAdapter(MyFriendsActivity.this, friendsList);
								friendsListView.setAdapter(adapter);
								// The watcher is attached only after data arrives, so typing
								// earlier filters nothing.
								searchKeyEt.addTextChangedListener(new TextWatcher() {
									
									@Override
									public void onTextChanged(CharSequence s, int start, int before,
											int count) {
										// Trimming makes spaces-only input count as empty, which
										// restores the grouped list.
										String searchKey = searchKeyEt.getText().toString().trim();
										if(searchKey != null && searchKey.length() != 0){
											String searchPinyin = PinyinConvertUtil.getWholeWord
												(MyFriendsActivity.this.getApplicationContext(), searchKey);
											// When conversion yields nothing, neither view is
											// switched, so the current one stays visible.
											if(searchPinyin.length() != 0){
												detailList = new ArrayList<FriendsDetail>();
												// Prefix match on each entry's tag; for example, a
												// converted key "zh" keeps the tag "zhang" and drops
												// "wang".
												List<FriendsDetail> defaultList = friendsList.get(0).getFriendsDetailList();
												for(FriendsDetail detail : defaultList){
													String namePinyin = detail.getTag();
													if(namePinyin.startsWith(searchPinyin))
														detailList.add(detail);
												}
												// The search adapter is created on the first match
												// and reused afterwards with the new list.
												if(searchListLv.getAdapter() == null){
													searchAdapter = new SearchFriendListAdapter(MyFriendsActivity.this, detailList);
													searchListLv.setAdapter(searchAdapter);
												}
												else{
													searchAdapter.setFriendsList(detailList);
													searchAdapter.notifyDataSetChanged();
												}
												friendsListView.setVisibility(View.GONE);
												searchListLv.setVisibility(View.VISIBLE);
												return;
											}
										}
										else{
											searchListLv.setVisibility(View.GONE);
											friendsListView.setVisibility(View.VISIBLE);
										}
									}
									
									@Override
									public void beforeTextChanged(CharSequence s, int start, int count,
											int after) {
									}
									
									@Override
									public void afterTextChanged(Editable s) {
									}
								});
							}
						}});
			}catch(RejectedExecutionException e){
				// Thrown when the task executor refuses the job; it is only logged.
				Log.e("Exception","localRejectedExecutionException");
			}
		}
		else{
			// Same wiring as the fetch callback, using the list already held.
			adapter = new FriendsListAdapter(MyFriendsActivity.this, friendsList);
			friendsListView.setAdapter(adapter);
			searchKeyEt.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					String searchKey = searchKeyEt.getText().toString().trim();
					if(searchKey != null && searchKey.length() != 0){
						String searchPinyin = PinyinConvertUtil.getWholeWord
							(MyFriendsActivity.this.getApplicationContext(), searchKey);
						if(searchPinyin.length() != 0){
							detailList = new ArrayList<FriendsDetail>();
							List<FriendsDetail> defaultList = friendsList.get(0).getFriendsDetailList();
							for(FriendsDetail detail : defaultList){
								String namePinyin = detail.getTag();
								if(namePinyin.startsWith(searchPinyin))
									detailList.add(detail);
							}
							if(searchListLv.getAdapter() == null){
								searchAdapter = new SearchFriendListAdapter(MyFriendsActivity.this, detailList);
								searchListLv.setAdapter(searchAdapter);
							}
							else{
								searchAdapter.setFriendsList(detailList);
								searchAdapter.notifyDataSetChanged();
							}
							friendsListView.setVisibility(View.GONE);
							searchListLv.setVisibility(View.VISIBLE);
							return;
						}
					}
					else{
						searchListLv.setVisibility(View.GONE);
						friendsListView.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}
	
	/**
	 * Implemented inline in init and passed to GetFriendsListTask.execute; a null list is handled
	 * as no data.
	 */
	public interface GetFriendsListCallback{
		public void onGetFriendsListDone(List<FriendsListModel> friendsList);
	}
	
	@Override
	protected void onDestroy() {
		// The adapter stays null when the fetch never completed or returned null.
		if(adapter != null)
			adapter.releaseBitmapCache();
		super.onDestroy();
		
	}
}
