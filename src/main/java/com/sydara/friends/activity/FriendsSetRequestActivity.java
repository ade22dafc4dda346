/*
 * Shows one pending friend request from the contact named in the launching intent and lets the
 * user answer it. init reads contactId and msgId, fetches that contact's summary in the
 * background, fills in the name, school, signature and photo, then hides the loading dialog. The
 * four choice buttons only store a code in checked and highlight it through setItemBg. The confirm
 * button then acts on that code: accepting opens SetFriendGroup for a result, while ignore, refuse
 * and refuse-forever each post to their own endpoint, toast the status and close the screen.
 */
package com.sydara.friends.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.asynctask.GetUserSummaryTask;
import com.sydara.asynctask.LoadImageTask;
import com.sydara.m_interface.LoadPhotoCallbackInterface;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.main.activity.SetFriendGroup;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.UserSummaryModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsSetRequestActivity extends Activity {
	
	private ImageView photoIv;
	
	private TextView friendNameTv;
	private TextView schoolTv;
	private TextView signature;
	private Button backBt;
	private Button agreeBt;				//同意好友请求
	private Button ignoreBt;			//忽略好友请求
	private Button refuseBt;			//拒绝好友请求
	private Button refuseForeverBt;		//永远拒绝此人请求
	private Button confirmBt;
	private TextView titleNameTv;
	private ProgressDialogUtil loadingDlg;
	
	private String contactId;
	private String msgId;			//消息id
	private String userId;
	private String userName;
	private String userSchool;
	private String userSignature;
	/**
	 * Avatar address built in the summary callback; it stays empty when the contact has no usable
	 * photo.
	 */
	private String url = "";
	/**
	 * Shared parameter list: it holds only uid for the summary lookup, and confirm later replaces
	 * it with userid, contact_id and id.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Read only by the confirm button; it stays 0 until a choice button is pressed.
	 */
	private int checked = 0;		//0:未选中，1：通过，2:忽略 3：拒绝 4：永远拒绝
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_add_friend_request);
		// init must run before addListener, because the listeners are attached to buttons that
		// init looks up; reversing the calls would dereference null fields.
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
		Intent getIntent = getIntent();
		contactId = getIntent.getStringExtra("contactId");
		msgId = getIntent.getStringExtra("msgId");
		
		// Taken from the static login model once, at creation, and later sent as userid on
		// confirm.
		userId = LoginInfoModel.userId;
		
		loadingDlg = new ProgressDialogUtil(FriendsSetRequestActivity.this);
		
		photoIv = (ImageView)findViewById(R.id.head_icon);
		friendNameTv = (TextView)findViewById(R.id.friend_name);
		schoolTv = (TextView)findViewById(R.id.friend_school);
		signature = (TextView)findViewById(R.id.friend_signature);
		backBt = (Button)findViewById(R.id.back);
		titleNameTv = (TextView)findViewById(R.id.title_name);
		agreeBt = (Button)findViewById(R.id.agree);
		ignoreBt = (Button)findViewById(R.id.ignore);
		refuseBt = (Button)findViewById(R.id.refuse);
		refuseForeverBt = (Button)findViewById(R.id.refuse_forever);
		confirmBt = (Button)findViewById(R.id.confirm);
		
		// Shown before the request starts and dismissed at the end of the callback, whether or not
		// a summary arrived.
		loadingDlg.showDialog();
		
		// uid is the requesting contact, so the summary describes the sender rather than the
		// logged-in user.
		values.add(new BasicNameValuePair("uid",contactId));
		
		/** 获取用户信息 **/
		(new GetUserSummaryTask("/mcenter/info_t-gif.qxa", values)).
			execute(new MyHomePageActivity.GetUserSummaryCallback(){

			@Override
			public void onGetSummaryDone(UserSummaryModel userSummary) {
				// A null summary leaves every label at its layout default and skips the photo, but
				// the dialog is still dismissed below.
				if(userSummary != null){
					userName = userSummary.getUserName();
					userSchool = userSummary.getSchool();
					userSignature = userSummary.getSignature();
					// Each label is written only when its value is non-null, so a missing field
					// keeps the layout text.
					if(userSummary.getUserName() != null){
						friendNameTv.setText(userName);
						titleNameTv.setText(userName);
					}
					if(userSummary.getSchool() != null)
						schoolTv.setText(userSchool);
					if(userSummary.getSignature() != null)
						signature.setText(userSignature);
					
					/*--------------------下载头像------------------*/
					String photoUrl = "" + userSummary.getPic();
					String friendId = "" + userSummary.getUserId();
					url = "";
					// A photo is loaded only when pic is not "0" and the user id has at least six
					// characters; for example, an id of "12345" skips loading.
					if(!(photoUrl.equals("0") || (!(friendId.length() >= 6)))){
						// A pic longer than eight characters is treated as a full address:
						// everything up to the last slash is kept and "50" is appended, so
						// "a/b/c/big.jpg" becomes "a/b/c/50".
						if(photoUrl.length() > 8){
							url = photoUrl.substring(0, photoUrl.lastIndexOf("/") + 1) + "50";
						}
						else
							url = "http://res.photo-cdn.example/uploadfiles/face/" + photoUrl + "/" + friendId + ".jpg";
						if(url.length() > 0){
							// The task maps keys to addresses and answers with keys mapped to
							// bitmaps; key 0 pairs this single request with its result.
							Map<Integer, String> params = new HashMap<Integer, String>();
							params.put(0, url);
							(new LoadImageTask(params)).
								execute(new LoadPhotoCallbackInterface(){

									@Override
									public void onLoadPhotoDone(
											Map<Integer, Bitmap> photoMap) {
										// A null or empty result keeps the default head image.
										if(photoMap == null || photoMap.size() == 0)
											return;
										Bitmap photo = photoMap.get(0);
										if(photo != null){
											photoIv.setImageBitmap(photo);
										}
									}});
						}
					}
				}
				loadingDlg.dissmissDialog();
			}});
	}
	
	/** 添加监听 **/
	private void addListener(){
		backBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back sends nothing to the server, and the request stays unanswered.
				FriendsSetRequestActivity.this.finish();
			}
		});
		agreeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choice buttons only record and highlight the choice; nothing is sent until
				// confirm.
				checked = 1;
				setItemBg(checked);
			}
		});
		ignoreBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checked = 2;
				setItemBg(checked);
			}
		});
		refuseBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checked = 3;
				setItemBg(checked);
			}
		});
		refuseForeverBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checked = 4;
				setItemBg(checked);
			}
		});
		confirmBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing drops the uid entry left from the summary lookup, so only the three
				// fields below are posted.
				values.clear();
				values.add(new BasicNameValuePair("userid",userId));
				values.add(new BasicNameValuePair("contact_id",contactId));
				values.add(new BasicNameValuePair("id",msgId));
				switch(checked){
				// No choice has been made yet, so the toast asks the user to pick one and the
				// screen stays open.
				case 0:
					Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
							"请选择组", Toast.LENGTH_SHORT).show();
					break;
				// Accepting does not call the server here; SetFriendGroup receives the ids plus
				// isAddFriend=true, and request code 0 is matched in onActivityResult.
				case 1:		//分组
					Intent intent = new Intent(FriendsSetRequestActivity.this, SetFriendGroup.class);
					intent.putExtra("contactId", contactId);
					intent.putExtra("msgId", msgId);
					intent.putExtra("isAddFriend",true);
					startActivityForResult(intent, 0);
					break;
				// Status "1" means success, any other non-null value means failure, and null means
				// no response; the screen closes in all three cases.
				case 2:		//忽略
					(new GetFriendsRequestCountTask("/mcenter/frd_t-imi.qxa", values)).
					execute(new FriendsHomePageActivity.FriendsRequestCount(){

						@Override
						public void getRequestCount(String status) {
							if(status != null){
								if(status.equals("1"))
									Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
											"操作成功", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
											"操作失败", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
										"操作无响应", Toast.LENGTH_SHORT).show();
							}
							FriendsSetRequestActivity.this.finish();
						}});
					break;
				// Same handling as ignore; only the endpoint path differs.
				case 3:		//拒绝
					(new GetFriendsRequestCountTask("/mcenter/frd_t-imr.qxa", values)).
					execute(new FriendsHomePageActivity.FriendsRequestCount(){

						@Override
						public void getRequestCount(String status) {
							if(status != null){
								if(status.equals("1"))
									Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
											"操作成功", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
											"操作失败", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
										"操作无响应", Toast.LENGTH_SHORT).show();
							}
							FriendsSetRequestActivity.this.finish();
						}});
					break;
				// Same handling again, with the endpoint for refusing this contact permanently.
				case 4:		//永远拒绝
					(new GetFriendsRequestCountTask("/mcenter/frd_t-imf.qxa", values)).
					execute(new FriendsHomePageActivity.FriendsRequestCount(){

						@Override
						public void getRequestCount(String status) {
							if(status != null){
								if(status.equals("1"))
									Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
											"操作成功", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
											"操作失败", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(FriendsSetRequestActivity.this.getApplicationContext(),
										"操作无响应", Toast.LENGTH_SHORT).show();
							}
							FriendsSetRequestActivity.this.finish();
						}});
					break;
				}
			}
		});
	}
	
	/** 设置选中背景 **/
	private void setItemBg(int checked){
		// Every button is reset to the normal background first, so only the current choice is
		// highlighted; for example, 3 highlights only refuse, and any value outside 1–4 leaves all
		// four normal.
		agreeBt.setBackgroundResource(R.drawable.set_friend_request_bg);
		ignoreBt.setBackgroundResource(R.drawable.set_friend_request_bg);
		refuseBt.setBackgroundResource(R.drawable.set_friend_request_bg);
		refuseForeverBt.setBackgroundResource(R.drawable.set_friend_request_bg);
		switch(checked){
		case 1:
			agreeBt.setBackgroundResource(R.drawable.set_add_friend_request_pressed_bg);
			break;
		case 2:
			ignoreBt.setBackgroundResource(R.drawable.set_add_friend_request_pressed_bg);
			break;
		case 3:
			refuseBt.setBackgroundResource(R.drawable.set_add_friend_request_pressed_bg);
			break;
		case 4:
			refuseForeverBt.setBackgroundResource(R.drawable.set_add_friend_request_pressed_bg);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 comes only from the accept path; this screen closes whatever resultCode the group
		// screen returns.
		if(requestCode == 0){	//通过，添加用户进入的分组
			FriendsSetRequestActivity.this.finish();
		}
	}
}
