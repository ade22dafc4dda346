/*
 * Loads the topic list from the weibo_t-vht endpoint with no parameters and shows it, or shows a
 * no-data text if nothing comes back. Tapping a topic replaces the content of the parent
 * ActivityGroup's container with a FunChatWholeChatActivity in topic mode (vtype 3) for that
 * topic. This activity therefore has to run inside an ActivityGroup whose window holds the
 * container and fresh views.
 */
package com.sydara.funchat.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetTopicListTask;
import com.sydara.funchat.adapter.TopicListAdapter;
import com.sydara.model.TopicModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FunchatTopicActivity extends Activity {

	private ListView topicLV;
	private TextView noData;
	private TopicListAdapter adapter;
	/**
	 * The same list given to the adapter, so a click position indexes it directly; it stays null
	 * until a non-empty load arrives.
	 */
	private List<TopicModel> topicList;
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funchat_whole_chat_page);
		init();
		addListener();
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void init(){
		dialog.showDialog();
		topicLV = (ListView) findViewById(R.id.funchat_list);
		noData = (TextView) findViewById(R.id.no_data);
		// The callback type is the interface declared in SendFunchatActivity; a null or empty
		// result shows the no-data text.
		new GetTopicListTask("/mcenter/weibo_t-vht.qxa", null).execute(new SendFunchatActivity.GetTopicListCallback(){

			@Override
			public void onGetListDone(List<TopicModel> topicModels) {
				dialog.dissmissDialog();
				if (topicModels != null && topicModels.size() != 0) {
					noData.setVisibility(View.GONE);
					topicLV.setVisibility(View.VISIBLE);
					topicList = topicModels;
					adapter = new TopicListAdapter(getApplicationContext(), topicModels);
					topicLV.setAdapter(adapter);
				} else {
					noData.setVisibility(View.VISIBLE);
					topicLV.setVisibility(View.GONE);
				}
			}});
	}

	private void addListener() {
		topicLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicModel topicModel = topicList.get(position);
				String topicId = topicModel.getTopicId();
				// Both views are looked up in the parent's window, not this activity's; the fresh
				// button is hidden while a topic's posts are shown.
				LinearLayout layout = (LinearLayout) getParent().getWindow()
						.findViewById(R.id.container);
				((Button) getParent().getWindow().findViewById(R.id.fresh))
						.setVisibility(View.INVISIBLE);
				layout.removeAllViews();
				Intent intent = new Intent(FunchatTopicActivity.this, FunChatWholeChatActivity.class);
				intent.putExtra("vtype", "3");
				intent.putExtra("topicId", topicId);
				// All hosted activities are removed before the topic list starts under the id
				// subActivity, so the group holds only that one; its decor view then fills the
				// emptied container.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) getParent()).getLocalActivityManager()
						.removeAllActivities();
				Window window = ((ActivityGroup) getParent())
						.getLocalActivityManager().startActivity("subActivity",
								intent);
				layout.addView(window.getDecorView(),
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				
			}
		});
	}
}
