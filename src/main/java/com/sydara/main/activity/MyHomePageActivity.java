/*
 * Builds the page in onCreate: init reads the extras, binds the views, decides which friend
 * buttons show, lays out a four-tab bar and asks the server for the user's summary; addListener
 * then wires the back button, the tabs and the friend actions. When the summary arrives it fills
 * the header, starts the photo download and opens the first tab. Tabs are child activities started
 * through the LocalActivityManager, whose window view is placed in the container. One parameter
 * list is shared by every request, and a successful break-off flips isFriend and redraws the
 * buttons without reloading.
 */
package com.sydara.main.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.asynctask.GetUserSummaryTask;
import com.sydara.asynctask.LoadImageTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.m_interface.LoadPhotoCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.main.adapter.FriendsBottomBarAdapter;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.UserSummaryModel;
import com.sydara.util.HttpIPAddress;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A user's personal page: the summary the server holds for the user, and the user's dynamics,
 * message board, visitors and information as embedded tabs. Callers pass "userId" and, for
 * another user, "isFriend" ("1" a friend, "0" not yet): a friend can be
 * filed into a group or broken off with, another user asked to be a friend.
 */
@SuppressWarnings("deprecation")
public class MyHomePageActivity extends ActivityGroup {

	private Button backBt;
	private ImageView photoIv;
	private TextView nameTv;
	private TextView schoolTv;
	private TextView signatureTv;
	private LinearLayout friendFuncLayout;
	private Button addFriendBt;
	private Button manageFriendBt;
	private Button delFriendBt;
	private Button privateInfoBt;
	private GridView footerGrid;
	private FriendsBottomBarAdapter footerAdapter;
	private LinearLayout container;
	private Dialog addFriendDialog;
	private Dialog breakFriendDialog;

	/**
	 * Whose page this is; compared with the logged-in id to tell the own page from another user's.
	 */
	private String userId;
	/**
	 * Compared only with "1" and "0", so null or any other value hides all three friend buttons;
	 * set to "0" after a successful break-off.
	 */
	private String isFriend;
	/**
	 * Null until the summary arrives with a name; used by the message-board tab, the private
	 * message and the add-friend text.
	 */
	private String userName;
	/**
	 * Shared by the summary, add and break-off requests; the later two clear it before refilling.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private ProgressDialogUtil loadingDlg = new ProgressDialogUtil(this);

	/**
	 * Its length sets the tab bar's column count and cell width, and its order fixes the positions
	 * switchActivity opens.
	 */
	private String[] tabNames = { "动态", "留言", "访客", "资料" };
	/**
	 * One entry a tab; index 0 is the selected background and index 1 the normal one.
	 */
	private int[] bottomImageArray = { R.drawable.selected_func_press, R.drawable.selected_func,
			R.drawable.selected_func, R.drawable.selected_func };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_my_page);
		init();
		addListener();
	}

	private void init() {
		Intent getIntent = getIntent();
		userId = getIntent.getStringExtra("userId");
		isFriend = getIntent.getStringExtra("isFriend");

		backBt = (Button) findViewById(R.id.backup_bt);
		photoIv = (ImageView) findViewById(R.id.head_icon);
		nameTv = (TextView) findViewById(R.id.friend_name);
		schoolTv = (TextView) findViewById(R.id.friend_school);
		signatureTv = (TextView) findViewById(R.id.friend_signature);
		friendFuncLayout = (LinearLayout) findViewById(R.id.friend_func_layout);
		addFriendBt = (Button) findViewById(R.id.add_friend);
		manageFriendBt = (Button) findViewById(R.id.manage_friend);
		delFriendBt = (Button) findViewById(R.id.del_friend);
		privateInfoBt = (Button) findViewById(R.id.private_info);
		footerGrid = (GridView) findViewById(R.id.footer_grid);
		container = (LinearLayout) findViewById(R.id.container);

		// The friend functions are for another user's page; adding only for a non-friend,
		// grouping and breaking off only for a friend.
		if (userId.equals(LoginInfoModel.userId)) {
			friendFuncLayout.setVisibility(View.GONE);
		} else {
			friendFuncLayout.setVisibility(View.VISIBLE);
			showFriendButtons();
		}

		footerGrid.setNumColumns(tabNames.length);
		// A transparent selector stops the grid drawing its own press highlight over the tab
		// backgrounds.
		footerGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Each tab gets an equal share of the screen width in pixels; on a 720-pixel display that
		// is 720 / 4 = 180.
		int cellWidth = getWindowManager().getDefaultDisplay().getWidth() / tabNames.length;
		footerAdapter = new FriendsBottomBarAdapter(getApplicationContext(), bottomImageArray, cellWidth,
				LayoutParams.WRAP_CONTENT);
		// The adapter hands out the same prebuilt button for a position, so the tab names are set
		// on those buttons.
		for (int i = 0; i < tabNames.length; i++) {
			((Button) footerAdapter.getView(i, null, footerGrid)).setText(tabNames[i]);
		}
		// Set after the names, so the grid shows the buttons already labelled.
		footerGrid.setAdapter(footerAdapter);

		loadingDlg.showDialog();
		// The viewer goes with the page's user, so that the server counts the visit.
		values.add(new BasicNameValuePair("uid", userId));
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		// The loading dialog shown above is hidden in the callback whether or not a summary came
		// back.
		new GetUserSummaryTask("/mcenter/info_t-gif.qxa", values).execute(new GetUserSummaryCallback() {

			@Override
			public void onGetSummaryDone(UserSummaryModel userSummary) {
				loadingDlg.dissmissDialog();
				// A null summary leaves the layout's default texts and photo in place; the first
				// tab still opens.
				if (userSummary != null) {
					userName = userSummary.getUserName();
					// Each field is written only when present, so a missing school or signature
					// keeps the layout's text.
					if (userName != null)
						nameTv.setText(userName);
					if (userSummary.getSchool() != null)
						schoolTv.setText(userSummary.getSchool());
					if (userSummary.getSignature() != null)
						signatureTv.setText(userSummary.getSignature());
					// Both values are turned into strings here; loadPhoto decides from them
					// whether and where to fetch.
					loadPhoto("" + userSummary.getPic(), "" + userSummary.getUserId());
				}
				// The first tab is opened once the name is known, since the message board
				// needs it.
				switchActivity(0);
			}
		});
	}

	private void addListener() {
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		footerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchActivity(position);
			}
		});

		addFriendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddFriendDialog();
			}
		});

		manageFriendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The friend group is chosen on its own screen, keyed by this page's user id.
				Intent intent = new Intent(MyHomePageActivity.this, SetFriendGroup.class);
				intent.putExtra("contactId", userId);
				startActivity(intent);
			}
		});

		delFriendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBreakFriendDialog();
			}
		});

		privateInfoBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHomePageActivity.this, SendMessageActivity.class);
				intent.putExtra("toId", userId);
				intent.putExtra("toName", userName);
				intent.putExtra("isPrivate", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * Positions follow tabNames; every tab runs under the id "subActivity" and replaces the
	 * previous one.
	 */
	private void switchActivity(int position) {
		// Moves the tab bar's highlight to the chosen tab before the new page is shown.
		footerAdapter.setFocus(position);
		// Old tab content is removed first so the container never holds two tab views at once.
		container.removeAllViews();
		Intent intent = null;
		switch (position) {
		case 0:
			intent = new Intent(this, MyDynamicActivity.class);
			break;
		case 1:
			intent = new Intent(this, LeaveMessageActivity.class);
			// The message board also gets the name, which is null when the summary gave none.
			intent.putExtra("userName", userName);
			break;
		case 2:
			intent = new Intent(this, VisitorActivity.class);
			break;
		case 3:
			intent = new Intent(this, MyInformationActivity.class);
			break;
		}
		// Every tab shows the page's user, who is not necessarily the logged-in one.
		intent.putExtra("userId", userId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);
		// The child's window view is put into the container at full width and height, which is how
		// the tab appears inside this page.
		container.addView(subActivity.getDecorView(), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	/**
	 * A picture value "0" or a user id shorter than 6 characters means no photo; a value longer
	 * than 8 characters is a full address whose last segment is swapped for "50".
	 */
	private void loadPhoto(String photoUrl, String uid) {
		// Example: a uid of 5 characters such as 12345 skips the download, and the photo stays as
		// laid out.
		if (photoUrl.equals("0") || uid.length() < 6) {
			return;
		}
		String url;
		if (photoUrl.length() > 8) {
			// Example: ab/cd/180 has 9 characters, so everything after its last slash is cut and
			// 50 put in, giving ab/cd/50.
			url = photoUrl.substring(0, photoUrl.lastIndexOf("/") + 1) + "50";
		} else {
			// Example: picture 123 and uid 654321 give PIC_HOST followed by GET_PHOTO_ADDRESS,
			// then /123/654321.jpg.
			url = HttpIPAddress.PIC_HOST + HttpIPAddress.GET_PHOTO_ADDRESS + "/" + photoUrl + "/" + uid + ".jpg";
		}
		Map<Integer, String> params = new HashMap<Integer, String>();
		// The task takes and returns maps keyed by slot; slot 0 carries the one photo both ways.
		params.put(0, url);
		new LoadImageTask(params).execute(new LoadPhotoCallbackInterface() {

			@Override
			public void onLoadPhotoDone(Map<Integer, Bitmap> photoMap) {
				if (photoMap != null && photoMap.get(0) != null) {
					photoIv.setImageBitmap(photoMap.get(0));
				}
			}
		});
	}

	private void showAddFriendDialog() {
		View layout = getLayoutInflater().inflate(R.layout.add_friend_dialog_item, null);
		TextView verifyTv = (TextView) layout.findViewById(R.id.verify_info);
		final EditText msgEt = (EditText) layout.findViewById(R.id.msg);
		Button confirmBt = (Button) layout.findViewById(R.id.add_friend_bt);
		Button cancelBt = (Button) layout.findViewById(R.id.cancel_bt);
		// The resource's format argument is filled with the user's name.
		verifyTv.setText(String.format(getResources().getString(R.string.add_verify_info), userName));

		confirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				values.clear();
				values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
				values.add(new BasicNameValuePair("touser", userId));
				// The verification text is trimmed and may be empty; it is sent as it is.
				values.add(new BasicNameValuePair("content", msgEt.getText().toString().trim()));
				// The callback receives a status, and only "1" is reported as the request having
				// been sent.
				new GetFriendsRequestCountTask("/mcenter/frd_t-ifm.qxa", values)
						.execute(new FriendsHomePageActivity.FriendsRequestCount() {

							@Override
							public void getRequestCount(String status) {
								if (status != null && status.equals("1")) {
									Toast.makeText(getApplicationContext(), "请求已发送", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), "请求发送失败", Toast.LENGTH_SHORT).show();
								}
								// The dialog closes on both outcomes, after the toast.
								addFriendDialog.dismiss();
							}
						});
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFriendDialog.dismiss();
			}
		});

		// A new dialog is built on each press; the listeners above dismiss whichever one the field
		// holds when clicked.
		addFriendDialog = new Dialog(this);
		addFriendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addFriendDialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addFriendDialog.show();
	}

	private void showFriendButtons() {
		// Example: "0" shows only the add button, "1" only grouping and break-off, and null hides
		// all three; calling equals on the literal avoids a null check.
		addFriendBt.setVisibility("0".equals(isFriend) ? View.VISIBLE : View.GONE);
		manageFriendBt.setVisibility("1".equals(isFriend) ? View.VISIBLE : View.GONE);
		delFriendBt.setVisibility("1".equals(isFriend) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Asks before breaking off the friendship; the server answers "1" when it is ended.
	 */
	private void showBreakFriendDialog() {
		View layout = getLayoutInflater().inflate(R.layout.break_friend_dialog, null);
		Button confirmBt = (Button) layout.findViewById(R.id.del_friend_bt);
		Button cancelBt = (Button) layout.findViewById(R.id.cancel_bt);

		confirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				values.clear();
				values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
				values.add(new BasicNameValuePair("contact_id", userId));
				new SendRequestTask(HttpIPAddress.DEL_FRIEND, values).execute(new ServerRespondInterface() {

					@Override
					public void onRequstRespond(String resultCode) {
						// The dialog closes before the outcome is shown, on success or failure.
						breakFriendDialog.dismiss();
						if (resultCode != null && resultCode.equals("1")) {
							Toast.makeText(getApplicationContext(), "已解除好友关系", Toast.LENGTH_SHORT).show();
							// On success the page switches to the non-friend buttons in place,
							// without reloading the summary.
							isFriend = "0";
							showFriendButtons();
						} else {
							Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				breakFriendDialog.dismiss();
			}
		});

		breakFriendDialog = new Dialog(this);
		breakFriendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		breakFriendDialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		breakFriendDialog.show();
	}

	/**
	 * Receives the summary fetched by GetUserSummaryTask; null when the request or the parse failed.
	 */
	public interface GetUserSummaryCallback {
		public void onGetSummaryDone(UserSummaryModel userSummary);
	}
}
