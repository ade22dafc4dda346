/*
 * Shows the comment list for one picture, whose id arrives as the "picId" intent extra, and lets
 * the user post a new comment on it. onCreate binds the views in init, which ends by calling
 * getData; addListener then wires the buttons. getData fetches the comments through
 * GetDrawPicCommentTask and either fills or refreshes the list adapter or shows the empty-state
 * text. Posting goes through SendRequestTask, and a successful post calls getData again. Both
 * requests share one values list and one loading dialog, which is shown before each request and
 * dismissed in its callback.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetDrawPicCommentTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.draw.adapter.DrawCommentAdapter;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.DrawCommentModel;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrawPicCommentActivity extends Activity {
	private Button backBt;
	private Button drawBt;
	private ListView commentLv;
	private Button commentBt;
	private TextView noDataTv;
	private EditText commentEt;

	private DrawCommentAdapter adapter;

	private String picId;

	/**
	 * Parameter list shared by the load and post requests; it is cleared and refilled before each
	 * send, so no request can rely on what an earlier one left in it.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil loadingDialog;

	public DrawPicCommentActivity() {
		// The dialog helper is built from the activity itself in the constructor, before onCreate
		// runs.
		loadingDialog = new ProgressDialogUtil(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_pic_comment);

		// init has to run before addListener, because the listeners are attached to the buttons
		// that init looks up; init also starts the first comment fetch.
		init();
		addListener();
	}

	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		drawBt = (Button) findViewById(R.id.draw_bt);
		commentEt = (EditText) findViewById(R.id.msg);
		commentLv = (ListView) findViewById(R.id.comments_list);
		commentBt = (Button) findViewById(R.id.send_comment);
		noDataTv = (TextView) findViewById(R.id.no_data);
		getData();
	}

	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		drawBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		commentBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = commentEt.getText().toString();
				// The input is cleared before the length check, so an empty input simply stays
				// empty and nothing is sent.
				commentEt.setText("");
				if (content != null && content.length() != 0) {
					values.clear();
					// picId was set by the getData call made during init.
					values.add(new BasicNameValuePair("picid", picId));
					values.add(new BasicNameValuePair("content", content));
					loadingDialog.showDialog();
					new SendRequestTask("/mcenter/headpic_t-addrp.qxa", values).execute(new ServerRespondInterface() {

						@Override
						public void onRequstRespond(String result) {
							loadingDialog.dissmissDialog();
							// A null or empty response shows a generic failure, "0" shows a
							// comment failure, and any other response counts as success and
							// reloads the list.
							if (result == null || result.length() == 0) {
								Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
							} else if (result.equals("0")) {
								Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
								getData();
							}
						}
					});
				}
			}
		});
	}

	private void getData() {
		Intent getIntent = getIntent();
		// The id is read again from the same launch intent on every reload, so it stays the same
		// for the life of the activity.
		picId = getIntent.getStringExtra("picId");
		Log.e("picId", picId);
		values.clear();
		values.add(new BasicNameValuePair("picid", picId));

		loadingDialog.showDialog();
		new GetDrawPicCommentTask("/mcenter/headpic_t-lrp.qxa", values).execute(new GetCommentCallback() {

			@Override
			public void onGetDone(List<DrawCommentModel> dataList) {
				loadingDialog.dissmissDialog();
				// A null or empty result hides the ListView and shows the no-data text.
				if (dataList == null || dataList.size() == 0) {
					Log.e("noData", "noData");
					commentLv.setVisibility(View.GONE);
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					Log.e("DataSize", String.valueOf(dataList.size()));
					// The adapter is created once, on the first non-empty result, and is handed
					// the input field. Later results swap its list and notify it. After an empty
					// result the adapter keeps its old rows, but the list stays hidden.
					if (adapter == null) {
						adapter = new DrawCommentAdapter(DrawPicCommentActivity.this, dataList, commentEt);
						commentLv.setAdapter(adapter);
					} else {
						adapter.setCommentList(dataList);
						adapter.notifyDataSetChanged();
					}
					commentLv.setVisibility(View.VISIBLE);
					noDataTv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Callback through which GetDrawPicCommentTask hands back the parsed comments; getData
	 * supplies the only implementation.
	 */
	public interface GetCommentCallback {
		void onGetDone(List<DrawCommentModel> dataList);
	}

}
