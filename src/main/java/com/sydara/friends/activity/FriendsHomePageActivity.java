/*
 * Hosts one of two child activities, a full friend list and a friend-request list, inside a
 * LinearLayout through the LocalActivityManager, with two tab buttons, a refresh button and a back
 * button. On create it asks the server for the pending request count. Its callback loads the first
 * child and shows the count on the tips badge unless the count is "0". currentPosition records
 * which child is showing, so a refresh or a result with request code 0 rebuilds that same child.
 */
package com.sydara.friends.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class FriendsHomePageActivity extends ActivityGroup
{
	
	private Button freshBt;
	
	private Button allFriendsBt;
	
	private Button requestFriendsBt;

	private Button backBt;
	
	private LinearLayout container;
	
	/**
	 * 0 means MyFriendsActivity and 1 means FriendsRequestActivity; the refresh button and
	 * onActivityResult read it.
	 */
	private int currentPosition = 0;
	
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	
	private Button tips;
	
	/**
	 * Index 0 is the background for the selected tab and index 1 the background for the unselected
	 * tab.
	 */
	int[] bottom_image_array = {
	        R.drawable.selected_func_press,
	        R.drawable.selected_func
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_home_page);
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init()
	{
		freshBt = (Button)findViewById(R.id.fresh);
		container = (LinearLayout)findViewById(R.id.container);
		allFriendsBt = (Button)findViewById(R.id.all_friends);
		requestFriendsBt = (Button)findViewById(R.id.request_friends);
		backBt = (Button)findViewById(R.id.backup_bt);
		tips = (Button)findViewById(R.id.tips);
		// The badge is made non-focusable and non-clickable so that it only displays the count.
		tips.setFocusable(false);
		tips.setFocusableInTouchMode(false);
		tips.setClickable(false);
		addListener();
		
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		new GetFriendsRequestCountTask("/mcenter/frd_t-qqs.qxa", values)
		.execute(new FriendsRequestCount()
		{
			
			@Override
			public void getRequestCount(String result)
			{
				//默认进入全部好友界面
				switchActivity(0);
				
				if(result != null)
				{
					if(!result.equals("0"))
					{
						tips.setText(result);
						tips.setVisibility(View.VISIBLE);
					}
					else
					{
						tips.setVisibility(View.GONE);
					}
				}
			}
		});
		
	}
	
	public interface FriendsRequestCount
	{
		public void getRequestCount(String result);
	}
	
	private void addListener()
	{
		allFriendsBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				allFriendsBt.setBackgroundResource(bottom_image_array[0]);
				requestFriendsBt.setBackgroundResource(bottom_image_array[1]);
				currentPosition = 0;
				switchActivity(0);
			}
		});
		
		requestFriendsBt.setOnClickListener((new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				allFriendsBt.setBackgroundResource(bottom_image_array[1]);
				requestFriendsBt.setBackgroundResource(bottom_image_array[0]);
				// Opening the request tab hides the badge.
				tips.setVisibility(View.GONE);
				currentPosition = 1;
				switchActivity(1);
			}
		}));
		
		backBt.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		freshBt.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.showDialog();
				switch(currentPosition)
				{
					case 0:
						switchActivity(0);
						break;
					case 1:
						switchActivity(1);
						break;
					default:
						break;
				}
				dialog.dissmissDialog();
			}
		});
	}
	
	private void switchActivity(int id)
	{
		// The old child's view is removed first. Reusing the id "subActivity" lets the manager
		// deal with the child it already holds under that id, and FLAG_ACTIVITY_CLEAR_TOP makes it
		// restart a child of the same class, which is how refresh reloads the list.
		container.removeAllViews();
		Intent intent = null;
		switch(id)
		{
			case 0:
				intent = new Intent(this, MyFriendsActivity.class);
				break;
				
			case 1:
				intent = new Intent(this, FriendsRequestActivity.class);
				break;
				
			default:
				break;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity", intent);
		// The child's decor view becomes the only content of container and fills it.
		container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//处理完请求 更新列表 
		if(requestCode == 0)
		{
			dialog.showDialog();
			switch(currentPosition)
			{
				case 0:
					switchActivity(0);
					break;
				case 1:
					switchActivity(1);
					break;
				default:
					break;
			}
			dialog.dissmissDialog();
		}
		// Called on all results, including those with other request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
