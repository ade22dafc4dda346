/*
 * Sets up the hub in onCreate: init reads the caller's extras and fills both grids from string
 * arrays, then addListener sends grid taps to openFunction, footer taps to the own page, feedback,
 * the about dialog or logout, and the camera button to the system camera. The camera writes to a
 * name kept in takeFileName, which survives recreation through the saved state so that
 * onActivityResult can find the file and pass it with its bitmap to SendPhotoActivity. Logout
 * sends a server request and ends on the login screen whatever the answer.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.canon.CanonMianActivity;
import com.sydara.draw.activity.DrawHomePage;
import com.sydara.dynamics.activity.DynamicsHomeActivity;
import com.sydara.famous.activity.FamousHomeActivity;
import com.sydara.faq.activity.FaqHomeActivity;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.funchat.activity.FunChatHomeActivity;
import com.sydara.login.activity.LoginActivity;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.main.adapter.FooterGridAdapter;
import com.sydara.messages.activity.MsgHomeActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.myclass.activity.MyClassHomeActivity;
import com.sydara.myclass.activity.MyClassWholeClassActivity;
import com.sydara.util.ByteFileObject;
import com.sydara.util.GetpicManager;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The hub after login: a grid that opens each section's home screen, a footer with the user's own
 * page, feedback, app info and logout, and a button that takes a photo to send on.
 * Callers pass "identity" (1 student, 2 teacher) and, for a teacher, "notSchoolTeacher"; both only
 * decide which class screen the class entry opens.
 */
public class FunctionActivity extends Activity {

	private GridView functionGv;
	private GridView footerBar;
	private FooterGridAdapter footerAdapter;
	private Button takeStatusBt;
	private Dialog appInfoDialog;
	private ProgressDialogUtil loadingDlg;

	private int identity;
	private boolean notSchoolTeacher;
	/** File name of the photo being taken; the camera writes it to external storage. */
	private String takeFileName;
	/**
	 * Name of the private preferences file holding the saved login; logout removes lastPassword
	 * from it.
	 */
	private final String SHARED_NAME = "account";
	/**
	 * Parameters for the logout request; the one list is cleared and refilled before each use, so
	 * no earlier pair is sent again.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored here so that a photo started before the screen was recreated can still be
			// found in onActivityResult.
			takeFileName = savedInstanceState.getString("takeFileName");
		}
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home_page);
		init();
		addListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume, so the analytics agent sees each time this screen is
		// left and entered.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because the camera runs in front of this screen, and Android may destroy and
		// recreate it before the result comes back.
		outState.putString("takeFileName", takeFileName);
	}

	private void init() {
		Intent getIntent = getIntent();
		// DrawHomePage starts this screen without extras; it is only left that way after a
		// student's login, so a missing identity means a student.
		identity = getIntent.getIntExtra("identity", 1);
		notSchoolTeacher = getIntent.getBooleanExtra("notSchoolTeacher", false);
		loadingDlg = new ProgressDialogUtil(this);

		functionGv = (GridView) findViewById(R.id.function_gv);
		footerBar = (GridView) findViewById(R.id.footer_bar);
		takeStatusBt = (Button) findViewById(R.id.take_status);

		functionGv.setAdapter(new ArrayAdapter<String>(this, R.layout.function_item, R.id.txt,
				getResources().getStringArray(R.array.function_names)));
		// The footer entries come from footer_function; the click handler below expects them in
		// the order own page, feedback, about, logout.
		footerAdapter = new FooterGridAdapter(this, getResources().getStringArray(R.array.footer_function));
		footerBar.setAdapter(footerAdapter);
	}

	private void addListener() {
		functionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFunction(position);
			}
		});

		footerBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped entry and redraws the bar before acting, so the highlight
				// follows the tap even when the entry opens another screen.
				footerAdapter.setFocus(position);
				footerAdapter.notifyDataSetChanged();
				switch (position) {
				case 0: // 我的主页
					Intent intent = new Intent(FunctionActivity.this, MyHomePageActivity.class);
					intent.putExtra("userId", LoginInfoModel.userId);
					startActivity(intent);
					break;
				case 1: // 意见反馈
					startActivity(new Intent(FunctionActivity.this, SuggestReportActivity.class));
					break;
				case 2: // 关于
					showAppInfo();
					break;
				case 3: // 注销
					logout();
					break;
				}
			}
		});

		takeStatusBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pattern yyyyMMddHHmmss yields 14 digits, so with the extension the name is
				// 18 characters, made fresh on every press.
				takeFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full picture to this file on external
				// storage instead of only handing back a small one in the result data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), takeFileName)));
				// onActivityResult matches this request code to know the result belongs to this
				// photo.
				startActivityForResult(intent, GetpicManager.CAMERA_WITH_DATA);
			}
		});
	}

	/**
	 * Positions follow the array function_names.
	 */
	private void openFunction(int position) {
		Intent intent = null;
		switch (position) {
		case 0:
			intent = new Intent(this, FaqHomeActivity.class);
			break;
		case 1:
			intent = new Intent(this, FunChatHomeActivity.class);
			break;
		case 2:
			intent = new Intent(this, MsgHomeActivity.class);
			break;
		case 3:
			intent = new Intent(this, FriendsHomePageActivity.class);
			break;
		case 4:
			intent = new Intent(this, DynamicsHomeActivity.class);
			break;
		case 5:
			// A student goes to the own class; a school teacher picks one of the classes; a
			// teacher outside a school has none.
			if (identity == 1) {
				intent = new Intent(this, MyClassHomeActivity.class);
			} else if (notSchoolTeacher) {
				Toast.makeText(getApplicationContext(), "您不是学校老师，没有班级", Toast.LENGTH_SHORT).show();
				return;
			} else {
				intent = new Intent(this, MyClassWholeClassActivity.class);
			}
			// Both class screens get the same two extras, read from the login state held in
			// LoginInfoModel.
			intent.putExtra("userId", LoginInfoModel.userId);
			intent.putExtra("classId", LoginInfoModel.classId);
			break;
		case 6:
			intent = new Intent(this, FamousHomeActivity.class);
			break;
		case 7:
			intent = new Intent(this, DrawHomePage.class);
			break;
		case 8:
			intent = new Intent(this, CanonMianActivity.class);
			break;
		// Any position past 8 opens nothing.
		default:
			return;
		}
		startActivity(intent);
	}

	private void showAppInfo() {
		View layout = getLayoutInflater().inflate(R.layout.app_info_dialog, null);
		TextView versionInfoTv = (TextView) layout.findViewById(R.id.version_info);
		Button confirmBt = (Button) layout.findViewById(R.id.confirm_bt);
		// Stays empty if the package lookup fails, so the dialog then shows the label with no
		// version.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionInfoTv.setText("版本：" + versionName);
		confirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field at click time; the click can only come after the field is set
				// below and the dialog is shown.
				appInfoDialog.dismiss();
			}
		});
		appInfoDialog = new Dialog(this);
		appInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appInfoDialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		appInfoDialog.show();
	}

	/**
	 * Signs out on the server, forgets the saved password so the next start does not sign in again,
	 * and returns to the login screen.
	 */
	private void logout() {
		// Shown until the server answers; the callback hides it first whatever the outcome.
		loadingDlg.showDialog();
		values.clear();
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		new SendRequestTask("/mcenter/lgout.qx", values).execute(new ServerRespondInterface() {

			@Override
			public void onRequstRespond(String resultCode) {
				loadingDlg.dissmissDialog();
				// Only the code "1" counts as success; null or any other code gives the failure
				// toast.
				if (resultCode != null && resultCode.equals("1")) {
					Toast.makeText(getApplicationContext(), "已退出", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "退出失败", Toast.LENGTH_SHORT).show();
				}
				// Runs on both outcomes, so even a failed server logout removes the saved password
				// and moves to the login screen.
				getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().remove("lastPassword").commit();
				startActivity(new Intent(FunctionActivity.this, LoginActivity.class));
				// Finishing takes this hub off the back stack, so Back from the login screen does
				// not return to it.
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture for this screen's request is handled; a cancelled camera
		// leaves nothing to do.
		if (requestCode == GetpicManager.CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			// Without an EditText GetpicManager only saves the photo and returns its path.
			String filePath = new GetpicManager().getPic(getApplicationContext(), requestCode, data, null,
					takeFileName);
			// If the saved file cannot be read into a bitmap, no screen opens and the photo is not
			// sent on.
			Bitmap bitmap = ByteFileObject.getBytesFromFile(filePath);
			if (bitmap != null) {
				Intent intent = new Intent(this, SendPhotoActivity.class);
				intent.putExtra("filepath", filePath);
				intent.putExtra("bitmap", bitmap);
				startActivity(intent);
			}
		}
	}
}
