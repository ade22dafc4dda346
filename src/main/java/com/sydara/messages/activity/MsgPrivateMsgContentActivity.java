/*
 * Shows one private-message thread and lets the user reply to it or delete single messages. On
 * creation it reads the thread and partner from the launching intent and takes the user id from
 * LoginInfoModel. It then fetches the thread through GetPrivateMsgDetailTask into a
 * MsgPrivateMsgContentAdapter. Sending and deleting each post a request through
 * GetFriendsRequestCountTask and, when the reply signals success, fetch the whole thread again and
 * swap it into the adapter. Every request shares the values list, and detailList mirrors the list
 * the adapter shows, so long-press positions map to messages.
 */
package com.sydara.messages.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.asynctask.GetPrivateMsgDetailTask;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.messages.adapter.MsgPrivateMsgContentAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.PrivateMsgDetailModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgPrivateMsgContentActivity extends Activity {
	private ListView contentLV;
	private EditText contentEt;
	private Button sendBt, backBt;
	/**
	 * Created by whichever fetch first returns a non-empty list, so it can still be null after
	 * init() returns.
	 */
	private MsgPrivateMsgContentAdapter adapter;
	/**
	 * Last non-empty list fetched; long-press uses it to turn a row position into a message, so it
	 * is replaced together with the adapter's data.
	 */
	private List<PrivateMsgDetailModel> detailList;
	private String userId, toUserId, rootId, titleName;
	private TextView titleTv;
	/**
	 * Request parameters shared by every task this activity starts; each later request path clears
	 * it before adding its own pairs.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Spinner shown by init() and by sending, and dismissed in their result callbacks.
	 */
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, since window features cannot be requested once content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages_private_chat_detail);
		init();
		addListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the resume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Binds views, reads rootId, toUserId and toName from the intent, and starts the first thread
	 * fetch with the spinner up; the list fills in asynchronously.
	 */
	private void init() {
		dialog.showDialog();
		contentLV = (ListView) findViewById(R.id.chat_detail);
		contentEt = (EditText) findViewById(R.id.content);
		sendBt = (Button) findViewById(R.id.send);
		backBt = (Button) findViewById(R.id.backup_bt);
		titleTv = (TextView) findViewById(R.id.title);
		Intent getIntent = getIntent();
		rootId = getIntent.getStringExtra("rootId");
		toUserId = getIntent.getStringExtra("toUserId");
		userId = LoginInfoModel.userId;
		
		titleName = getIntent.getStringExtra("toName");
		// Without a toName extra the title keeps the layout's text.
		if(titleName != null)
			titleTv.setText(titleName);
		
		values.add(new BasicNameValuePair("userid", userId));
		values.add(new BasicNameValuePair("rootid", rootId));
		
		// The callback dismisses the spinner even when the list is null or empty, leaving the list
		// view without an adapter.
		new GetPrivateMsgDetailTask("/mcenter/frd_t-vlsms.qxa", values)
				.execute(new GetMsgDetailCallback() {
					@Override
					public void onGetDetailDone(List<PrivateMsgDetailModel> list) {
						dialog.dissmissDialog();
						if (list != null && list.size() != 0) {
							detailList = list;
							adapter = new MsgPrivateMsgContentAdapter(
									getApplicationContext(), list);
							contentLV.setAdapter(adapter);
							// Scrolls to the last row, e.g. index 9 for ten messages.
							contentLV.smoothScrollToPosition(list.size() - 1);
						}
					}
				});
	}

	/**
	 * Wires the send button, the back button and long-press delete on message rows.
	 */
	private void addListener() {
		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString();
				// An empty input shows a prompt toast and sends nothing; text of only spaces still
				// goes through.
				if (content == null || content.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.showDialog();
				// The input is cleared as soon as the request starts, not when it succeeds.
				contentEt.setText("");
				// Rebuilt from scratch because the shared list still holds the previous request's
				// pairs.
				values.clear();
				values.add(new BasicNameValuePair("userid", userId));
				values.add(new BasicNameValuePair("touser", toUserId));
				values.add(new BasicNameValuePair("rootid", rootId));
				values.add(new BasicNameValuePair("msgtxt", content));
				new GetFriendsRequestCountTask(
						"/mcenter/frd_t-rsms.qxa", values)
						.execute(new FriendsHomePageActivity.FriendsRequestCount() {

							@Override
							public void getRequestCount(String message) {
								// Only the exact reply "1" counts as success; null or any other
								// text dismisses the spinner and shows a failure toast.
								if (message == null || !message.equals("1")) {
									dialog.dissmissDialog();
									Toast.makeText(getApplicationContext(),
											"请求发送失败", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								// On success the full thread is fetched again rather than
								// appending the sent text locally.
								values.clear();
								values.add(new BasicNameValuePair("userid",
										userId));
								values.add(new BasicNameValuePair("rootid",
										rootId));
								new GetPrivateMsgDetailTask(
										"/mcenter/frd_t-vlsms.qxa",
										values)
										.execute(new GetMsgDetailCallback() {
											@Override
											public void onGetDetailDone(
													List<PrivateMsgDetailModel> list) {
												if (list != null
														&& list.size() != 0) {
													detailList = list;
													// the first load may have failed, leaving no adapter yet
													if (adapter == null) {
														adapter = new MsgPrivateMsgContentAdapter(
																getApplicationContext(), list);
														contentLV.setAdapter(adapter);
													} else {
														// detailList and the adapter receive the same list,
														// keeping long-press positions in step with the
														// rows.
														adapter.setDetailList(list);
													}
													adapter.notifyDataSetChanged();
													contentLV
															.smoothScrollToPosition(list
																	.size() - 1);
													dialog.dissmissDialog();
												} else {
													dialog.dissmissDialog();
													Toast.makeText(
															getApplicationContext(),
															"数据获取失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
							}
						});
			}

		});
		
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Long-press opens a one-item dialog titled with the other party's name; choosing the item
		// deletes that message.
		contentLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes detailList, which holds the same list the adapter was given.
				PrivateMsgDetailModel detailModel = detailList.get(position);
				
				// Final locals for the dialog callback; this rootId shadows the field with the
				// message's own thread id.
				final String rootId = detailModel.getRootId();
				final String msgId = detailModel.getId();
				String fromId = detailModel.getFromId();
				detailModel.getToId();
				
				String name;
				// For a message from someone else the title shows the sender; for the user's own
				// message it shows the recipient.
				if(!userId.equals(fromId))
					name = detailModel.getFromName();
				else
					name = detailModel.getToName();
				
				new AlertDialog.Builder(MsgPrivateMsgContentActivity.this)
					.setTitle(name)
					.setItems(new String[]{"删除信息"},
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								values.clear();
								values.add(new BasicNameValuePair("userid", userId));
								values.add(new BasicNameValuePair("rootid", rootId));
								values.add(new BasicNameValuePair("msgid", msgId));
								new GetFriendsRequestCountTask(
										"/mcenter/frd_t-dsms.qxa",
										values)
										.execute(new FriendsHomePageActivity.FriendsRequestCount() {

											@Override
											public void getRequestCount(String message) {
												if (message != null) {
													// A non-numeric reply counts as a failure; a
													// positive count means the delete succeeded.
													int i;
													try {
														i = Integer.parseInt(message);
													} catch (NumberFormatException e) {
														i = 0;
													}
													// On success the thread is refetched; the success
													// toast below shows at once, before that fetch
													// returns.
													if (i > 0) {
														values.clear();
														values.add(new BasicNameValuePair(
																"userid", userId));
														values.add(new BasicNameValuePair(
																"rootid", rootId));
														new GetPrivateMsgDetailTask(
																"/mcenter/frd_t-vlsms.qxa",
																values)
																.execute(new GetMsgDetailCallback() {
																	@Override
																	public void onGetDetailDone(
																			List<PrivateMsgDetailModel> list) {
																		if (list != null
																				&& list.size() != 0) {
																			detailList = list;
																			adapter.setDetailList(list);
																			adapter.notifyDataSetChanged();
																			contentLV
																					.smoothScrollToPosition(list
																							.size() - 1);
																		} else {
																			// A null or empty refetch closes the screen, since
																			// no thread is left to show.
																			finish();
																		}
																	}
																});

														Toast.makeText(
																getApplicationContext(),
																"删除成功",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																getApplicationContext(),
																"删除失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													Toast.makeText(
															getApplicationContext(),
															"删除失败",
															Toast.LENGTH_SHORT).show();
												}
											}

										});
							}
						}).show();
				// Returning true consumes the long press so no ordinary item click follows.
				return true;
			}
			
		});
	}

	/**
	 * Callback through which GetPrivateMsgDetailTask hands back the thread; the list may be null
	 * or empty, which each caller here checks.
	 */
	public interface GetMsgDetailCallback {
		public void onGetDetailDone(List<PrivateMsgDetailModel> list);
	}

}
