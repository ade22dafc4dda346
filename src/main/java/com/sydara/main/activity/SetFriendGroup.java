/*
 * Lets the user place a contact in a friend group, either an existing group picked from a list or
 * a new group named in a text field. onCreate loads the user's groups through GetFriendGroupTask,
 * fills the list and works out gId, the next free numeric group id. A list tap or the confirm
 * button then sends one request through GetFriendsRequestCountTask. The request goes to the
 * frd_t-ima.qxa endpoint when the intent's isAddFriend flag is set and to frd_t-isg.qxa otherwise.
 * Every request callback shows a toast and finishes the activity, so the screen closes after the
 * first answer.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendGroupTask;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.friends.activity.FriendsHomePageActivity.FriendsRequestCount;
import com.sydara.main.adapter.FriendGroupAdapter;
import com.sydara.model.FriendGroupModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetFriendGroup extends Activity {
	/**
	 * Set only after a successful load, so list taps index into the same list the adapter shows.
	 */
	private List<FriendGroupModel> groupList;
	private ListView friendGroupLV;
	private FriendGroupAdapter adapter;
	private EditText groupNameET;
	private Button confirmBt;
	private String groupId;
	private String groupName;
	private String userId;
	private String contactId;
	/**
	 * Read from the intent with a default of false; it picks both the endpoint and the parameter
	 * set of every request.
	 */
	private boolean isAddFriend;
	/**
	 * May be null; the add-friend paths always send it as id, while the other paths leave id out
	 * when it is null.
	 */
	private String msgId;
	/**
	 * dialog covers the group-list load and loadingDlg covers each grouping request.
	 */
	private ProgressDialogUtil dialog;
	private ProgressDialogUtil loadingDlg;
	/**
	 * Shared by every request: each path clears and rebuilds it before starting a task, so no
	 * parameter from an earlier request is carried over.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	
	/**
	 * One more than the largest numeric gId among the loaded groups, sent as gid when a new group
	 * is created; it stays 0 until the load finishes.
	 */
	private int gId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_friend_group);
		friendGroupLV = (ListView) findViewById(R.id.group_list);
		groupNameET = (EditText) findViewById(R.id.group_name);
		confirmBt = (Button) findViewById(R.id.confirm_bt);
		dialog = new ProgressDialogUtil(this, "正在加载班级列表，请稍候...");
		loadingDlg = new ProgressDialogUtil(this);
		
		Intent getIntent = getIntent();
		userId = LoginInfoModel.userId;
		contactId = getIntent.getStringExtra("contactId");
		isAddFriend = getIntent.getBooleanExtra("isAddFriend", false);
		msgId  = getIntent.getStringExtra("msgId");
		
		// The load needs only the user id; whichever request runs later clears this entry and
		// rebuilds the list.
		values.add(new BasicNameValuePair("userid", userId));
		dialog.showDialog();
		new GetFriendGroupTask("/mcenter/frd_t-fg.qxa", values).execute(new GetFriendGroupCallback() {
			@Override
			public void onGetGroupDone(List<FriendGroupModel> groups) {
				// A failed or empty load leaves nothing to choose, so the screen closes at once.
				if (groups == null || groups.size() == 0) {
					Toast.makeText(getApplicationContext(), "加载班级列表失败，请重试！",
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				groupList = groups;
				adapter = new FriendGroupAdapter(getApplicationContext(), groups);
				friendGroupLV.setAdapter(adapter);
				// Keeps a running maximum, and parseInt needs each gId to be a decimal integer
				// string; for gIds "1", "4" and "2" the loop ends at 4 and the increment below
				// makes gId 5.
				for (FriendGroupModel itemGroup : groups) {
					gId = gId > Integer.parseInt(itemGroup.getgId()) ? gId : Integer.parseInt(itemGroup.getgId());
				}
				gId++;
				dialog.dissmissDialog();
			}
		});

		friendGroupLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped row and redraws it, so the check shows before the request
				// returns.
				adapter.setChecked(position);
				adapter.notifyDataSetChanged();
				groupId = groupList.get(position).getGroupId();
				groupName = groupList.get(position).getGroupName();
				String g_id = groupList.get(position).getgId();
				// Choosing an existing group sends both its groupId and its gId.
				if (isAddFriend) {
					values.clear();
					values.add(new BasicNameValuePair("userid", userId));
					values.add(new BasicNameValuePair("contact_id", contactId));
					values.add(new BasicNameValuePair("id", msgId));
					values.add(new BasicNameValuePair("group_id", groupId));
					values.add(new BasicNameValuePair("gid", g_id));
					loadingDlg.showDialog();
					new GetFriendsRequestCountTask(
							"/mcenter/frd_t-ima.qxa", values)
							.execute(new FriendsRequestCount() {
								@Override
								public void getRequestCount(String count) {
									loadingDlg.dissmissDialog();
									// A null count counts as a failed request, "1" as success and
									// any other value as a rejected grouping; finish runs in all
									// three cases.
									if (count != null) {
										if (count.equals("1")) {
											Toast.makeText(
													getApplicationContext(),
													"分组成功", Toast.LENGTH_SHORT)
													.show();

										} else {
											Toast.makeText(
													getApplicationContext(),
													"分组失败",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(),
												"请求失败", Toast.LENGTH_SHORT)
												.show();
									}
									finish();
								}
							});
				} else {
					values.clear();
					// Unlike the add-friend branch, id is sent here only when the intent supplied
					// a msgId.
					if (msgId != null) {
						values.add(new BasicNameValuePair("id", msgId));
					}
					values.add(new BasicNameValuePair("userid", userId));
					values.add(new BasicNameValuePair("contact_id", contactId));
					values.add(new BasicNameValuePair("group_id", groupId));
					values.add(new BasicNameValuePair("gid", g_id));
					loadingDlg.showDialog();
					new GetFriendsRequestCountTask(
							"/mcenter/frd_t-isg.qxa", values)
							.execute(new FriendsRequestCount() {
								@Override
								public void getRequestCount(String count) {
									loadingDlg.dissmissDialog();
									if (count != null) {
										if (count.equals("1")) {
											Toast.makeText(
													getApplicationContext(),
													"分组成功", Toast.LENGTH_SHORT)
													.show();

										} else {
											Toast.makeText(
													getApplicationContext(),
													"分组失败",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(),
												"请求失败", Toast.LENGTH_SHORT)
												.show();
									}
									finish();
								}
							});
				}
			}
		});

		confirmBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				groupName = groupNameET.getText().toString();
				// An empty name shows a toast and keeps the screen open, but a name of only spaces
				// passes this test.
				if (groupName != null && groupName.length() != 0) {
					if (isAddFriend) {
						values.clear();
						values.add(new BasicNameValuePair("userid", userId));
						values.add(new BasicNameValuePair("contact_id", contactId));
						values.add(new BasicNameValuePair("id", msgId));
						// A group_id of "0" with a name and the computed gId creates a new group;
						// after the example load above, gid goes out as "5".
						values.add(new BasicNameValuePair("group_id", "0"));
						values.add(new BasicNameValuePair("gid", String.valueOf(gId)));
						values.add(new BasicNameValuePair("name", groupName));
						loadingDlg.showDialog();
						new GetFriendsRequestCountTask(
								"/mcenter/frd_t-ima.qxa", values)
								.execute(new FriendsRequestCount() {
									@Override
									public void getRequestCount(String count) {
										loadingDlg.dissmissDialog();
										if (count != null) {
											if (count.equals("1")) {
												Toast.makeText(
														getApplicationContext(),
														"分组成功",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"分组失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													"请求失败", Toast.LENGTH_SHORT)
													.show();
										}
										finish();
									}
								});
					} else {
						// Same parameters as the add-friend branch above, except that id is
						// optional and the endpoint is frd_t-isg.qxa.
						values.clear();
						if (msgId != null) {
							values.add(new BasicNameValuePair("id", msgId));
						}
						values.add(new BasicNameValuePair("userid", userId));
						values.add(new BasicNameValuePair("contact_id", contactId));
						values.add(new BasicNameValuePair("group_id", "0"));
						values.add(new BasicNameValuePair("gid", String.valueOf(gId)));
						values.add(new BasicNameValuePair("name", groupName));
						loadingDlg.showDialog();
						new GetFriendsRequestCountTask(
								"/mcenter/frd_t-isg.qxa", values)
								.execute(new FriendsRequestCount() {
									@Override
									public void getRequestCount(String count) {
										loadingDlg.dissmissDialog();
										if (count != null) {
											if (count.equals("1")) {
												Toast.makeText(
														getApplicationContext(),
														"分组成功",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"分组失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													"请求失败", Toast.LENGTH_SHORT)
													.show();
										}
										finish();
									}
								});
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"组名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	/**
	 * Type of the callback passed to GetFriendGroupTask.execute; onCreate's implementation treats
	 * a null or empty list as a failed load.
	 */
	public interface GetFriendGroupCallback {
		public void onGetGroupDone(List<FriendGroupModel> groups);
	}
	
	/**
	 * MobclickAgent's pause and resume calls are paired with the activity lifecycle so that each
	 * visible period is reported.
	 */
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
}
