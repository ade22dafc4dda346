/*
 * Lists the user's friends so one can be chosen for a private message. init shows a progress
 * dialog and posts the user id to GetAllFriendTask. Its callback either shows a no-data text or
 * sorts the friends and attaches a ChooseFriendAdapter. Touching the side index image maps the
 * finger's height to a tag, shows a floating tip through Handler-posted AddWindow and RemoveWindow
 * runnables, and scrolls to the first friend with that tag. Confirm reads the checked position
 * from the adapter and opens SendMessageActivity for that friend.
 */
package com.sydara.messages.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetAllFriendTask;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.messages.adapter.ChooseFriendAdapter;
import com.sydara.model.FriendModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 私信好友列表
 */

public class ChooseFriendActivity extends Activity{

	private RelativeLayout listLayout, tipLayout;
	private TextView noData, mTipText;
	private Button backBt, confirmBt;;
	private ListView friendLV;
	private ImageView fastControlIV;
	/**
	 * AddWindow sets it true and removeWindow sets it false, so removeView is called only while
	 * the tip is attached.
	 */
	private boolean isShowing;
	/**
	 * The touch handler indexes this array with values from 0 to 25.
	 */
	private String[] tagList;
	private ChooseFriendAdapter adapter;
	/**
	 * Created on the main thread, so posted runnables run there in the order posted.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	/**
	 * Last index shown for down and move; a popup is reposted only when the index changes, so they
	 * start at -1 and are reset to -1 when the finger lifts.
	 */
	private int downIndex = -1, moveIndex = -1;
	/**
	 * init adds the userid pair once as the only request parameter.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private WindowManager mWindowManager;
	/**
	 * Reused for every popup; setYpos must be called before posting it.
	 */
	private AddWindow addWindow = new AddWindow();
	private RemoveWindow removeWindow = new RemoveWindow();
	private String userId;
	/**
	 * Stays null until the request returns a non-empty list; it is the same sorted list the
	 * adapter shows.
	 */
	private List<FriendModel> friendList;
	private int selectPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_friend_list);
		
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
	
	/**
	 * 初始化函数
	 */
	
	public void init(){
		// Shown before the request starts; the callback dismisses it on both outcomes.
		dialog.showDialog();
		
		
		listLayout = (RelativeLayout) findViewById(R.id.list_layout);
		noData = (TextView) findViewById(R.id.no_data);
		friendLV = (ListView) findViewById(R.id.menber_list);
		backBt = (Button) findViewById(R.id.backup_bt);
		confirmBt = (Button) findViewById(R.id.confirm);
		fastControlIV = (ImageView) findViewById(R.id.iv_fast_control);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because it is attached directly to the window manager as a
		// floating tip.
		tipLayout = (RelativeLayout) inflater.inflate(R.layout.list_position, null);
		mTipText = (TextView) tipLayout.findViewById(R.id.tip_c);
		
		tagList = getResources().getStringArray(R.array.tag_list);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		userId = LoginInfoModel.userId;
		values.add(new BasicNameValuePair("userid", userId));
		
		GetAllFriendTask mGetAllFriendTask = 
				new GetAllFriendTask(getApplicationContext(), "/mcenter/frd_t-vaf.qxa", values);
		
		mGetAllFriendTask.execute(new GetAllFriendCallback() {
			
			@Override
			public void onGetFriendsDone(List<FriendModel> listItemList) {
				dialog.dissmissDialog();
				
				if (listItemList == null || listItemList.size() == 0) {
					noData.setVisibility(TextView.VISIBLE);
					listLayout.setVisibility(RelativeLayout.GONE);
				} else {
					noData.setVisibility(TextView.GONE);
					listLayout.setVisibility(RelativeLayout.VISIBLE);
					friendList = listItemList;
					// Uses FriendModel's natural ordering; the adapter and the confirm lookup both
					// index this sorted list.
					Collections.sort(friendList);
					
					adapter = new ChooseFriendAdapter(getApplicationContext(), friendList);
					friendLV.setAdapter(adapter);
				}
			}
		});
	}
	
	/**
	 * 添加监听事件
	 */
	
	private void addListener(){
		fastControlIV.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int currentIndex;
				
				fastControlIV.setImageResource(R.drawable.province_scroll_pressed);
				int action = event.getAction();
				
				// 索引栏按高度分为 28 格，前两格对应第一个标签
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// With height 560 each cell is 20; y 250 gives cell 12, tag index 10 and popup
					// y 20*10+121 = 321. Cells past 27 clamp to 25.
					currentIndex = (int) (event.getY() / (fastControlIV.getHeight() / 28));
					if (currentIndex > 27) {
						currentIndex = 25;
					} else if (currentIndex < 2) {
						currentIndex = 0;
					} else {
						currentIndex -= 2;
					}
					int y = (fastControlIV.getHeight() / 28) * currentIndex + 121;
					
					// The popup is reposted only when the tag index changes.
					if (downIndex != currentIndex) {
						downIndex = currentIndex;
						addWindow.setYpos(y);
						
						mTipText.setText(tagList[currentIndex]);
						
						// Remove is posted before add so the tip is detached first, since adding a
						// view already attached to the window manager throws.
						mHandler.post(removeWindow);
						mHandler.post(addWindow);
						
						// Scrolls only if some friend's tag starts with the chosen letter.
						int index = getTagIndex(tagList[currentIndex]);
						if (index != -1) {
							friendLV.smoothScrollToPosition(index);
						}
					}
					
					return true;
				case MotionEvent.ACTION_MOVE:
					// Adding half a cell before dividing moves the switch point to cell midpoints:
					// with cell 20, y 250 gives (250+10)/20 = 13, so index 11.
					currentIndex = (int) ((event.getY() + (fastControlIV.getHeight() / 28 / 2)) 
							/ (fastControlIV.getHeight() / 28));
					if (currentIndex > 27) {
						currentIndex = 25;
					} else if (currentIndex < 2) {
						currentIndex = 0;
					} else {
						currentIndex -= 2;
					}
					int moveY = (fastControlIV.getHeight() / 28) * currentIndex + 121;
					
					if (moveIndex != currentIndex) {
						moveIndex = currentIndex;
						addWindow.setYpos(moveY);
						
						mTipText.setText(tagList[currentIndex]);
						
						mHandler.post(removeWindow);
						mHandler.post(addWindow);
						
						int index = getTagIndex(tagList[currentIndex]);
						if (index != -1) {
							friendLV.smoothScrollToPosition(index);
						}
					}
					
					return true;
				case MotionEvent.ACTION_UP:
					// Lifting the finger restores the normal image, resets both indexes so the
					// next touch reposts, and removes the tip.
					fastControlIV.setImageResource(R.drawable.province_scroll_normal);
					downIndex = -1;
					moveIndex = -1;
					
					mHandler.post(removeWindow);
					
					return true;
				}
				
				// Other actions are consumed as well.
				return true;
			}
		});
		
		confirmBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter is null while nothing is loaded or the list came back empty, and
				// then confirm just closes the screen.
				if (adapter == null) {
					finish();
				} else {
					// -1 means no row is checked, which leads to the prompt toast.
					selectPosition = adapter.getCheckPosition();
					
					if (selectPosition != -1) {
						FriendModel tempFriend = friendList.get(selectPosition);
						String FriendId = tempFriend.getId();
						String FriendName = tempFriend.getName();
						
						Intent intent = new Intent(ChooseFriendActivity.this, 
								SendMessageActivity.class);
						intent.putExtra("toId", FriendId);
						intent.putExtra("toName", FriendName);
						intent.putExtra("isPrivate", true);
						// This screen stays on the back stack after starting the message screen.
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), 
								"请选择好友", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		backBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 移除窗口
	 */
	
	private void removeWindow() {
		if (isShowing) {
			mWindowManager.removeView(tipLayout);
			isShowing = false;
		}
	}
	
	/**
	 * Scans the sorted list and skips empty tags. It returns the first index whose tag starts with
	 * c, or -1 when none matches or the list is not loaded.
	 */
	private int getTagIndex(String c) {
		int index = -1;
		
		if (friendList != null && friendList.size() != 0) {
			for (int i = 0; i < friendList.size(); i++) {
				FriendModel tempFriend = friendList.get(i);
				if (tempFriend.getTag().length() == 0) {
					continue;
				}
				
				if (tempFriend.getTag().startsWith(c)) {
					index = i;
					return index;
				}
			}
		}
		
		return index;
	}
	
	private final class AddWindow implements Runnable {
		private int ypos;
		
		public void setYpos(int ypos) {
			this.ypos = ypos;
		}
		
		@Override
		public void run() {
			isShowing = true;
			
			// The arguments are width 74, height 63, x 50 and the posted y. Not focusable and not
			// touchable, so touches still reach the index image beneath.
			LayoutParams params = new LayoutParams(74, 63, 50, ypos, 
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 
					LayoutParams.FLAG_NOT_FOCUSABLE | 
					LayoutParams.FLAG_NOT_TOUCHABLE, 
					PixelFormat.TRANSLUCENT);
			
			// With right and top gravity, x counts from the right edge and y from the top.
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			// A panel window needs the token of an attached window, so the index image must
			// already be on screen.
			params.token = fastControlIV.getWindowToken();
			
			mWindowManager.addView(tipLayout, params);
		}
	}
	
	private final class RemoveWindow implements Runnable{

		@Override
		public void run() {
			removeWindow();
		}
	}
	
	/**
	 * GetAllFriendTask invokes it with its result, which the handler accepts as null or empty.
	 */
	public interface GetAllFriendCallback {
		
		public void onGetFriendsDone(List<FriendModel> listItemList);
	}
}
