/*
 * Shows one FAQ comment as HTML in a WebView and lets the user vote it up or down or, if they
 * posted it, delete it. The comment model arrives as the serializable intent extra "comment". init
 * builds the button row from it and fetches the comment page. All three server calls share the
 * values list, clearing and refilling it before each request, and show the progress dialog until
 * their callback dismisses it. The back button, the back key and a successful delete each set
 * result RECODE before finishing, so the opening list reloads.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.faq.activity.FaqDetailActivity.GetWebsiteCallback;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.model.FaqCommentModle;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ImageUtil;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaqCommentDetailActivity extends Activity implements
		OnClickListener {
	private FaqCommentModle mComment;
	private WebSettings webSet;
	private WebView webView;
	private LinearLayout buttonLay;
	/**
	 * Placeholder put at the start of each button label; an ImageSpan over its 5 characters draws
	 * the button's icon in their place.
	 */
	private final String IMAGE_TAG = "&pic&";
	private Button backBt, refreshBt;
	/**
	 * Request parameters shared by every call in this activity; each caller clears and refills it
	 * before starting a task.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Result code that FaqCommentListActivity checks in onActivityResult to reload its list.
	 */
	public final static int RECODE = 10086;
	/**
	 * Built with the activity while the instance is constructed, before onCreate runs.
	 */
	private ProgressDialogUtil progressDialog = new ProgressDialogUtil(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since the platform rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_detail);
		init();
	}

	private void init() {
		// Every request reads the tid from this model; createButtonLay adds no buttons when it is
		// null.
		mComment = (FaqCommentModle) getIntent().getSerializableExtra("comment");
		buttonLay = (LinearLayout) findViewById(R.id.faq_button_lay);
		backBt = (Button) findViewById(R.id.backup_bt);
		backBt.setOnClickListener(this);
		refreshBt = (Button) findViewById(R.id.write_msg);
		// Reuses the layout's write_msg button as a refresh button; onClick maps its id to
		// getCommentInfo.
		refreshBt.setText("刷新");
		refreshBt.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("评论详情");
		webView = (WebView) findViewById(R.id.webview);
		// Runs after buttonLay is found, since the vote and delete views are added to it.
		createButtonLay();
		webSet = webView.getSettings();
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		webSet.setBuiltInZoomControls(true);
		webSet.setDefaultTextEncodingName("utf_8");
		// 请求服务器获取评论内容
		values.clear();
		values.add(new BasicNameValuePair("tid", mComment.gettId()));
		// Dismissed inside the getCommentInfo callback, whatever the content.
		progressDialog.showDialog();
		getCommentInfo();

	}

	/**
	 * The drawable id that draws a button's icon also selects its action. Unknown ids get null, so
	 * that view has no click action.
	 */
	private OnClickListener getBttonListener(int resId) {
		switch (resId) {
		case R.drawable.comment_zan:
			return new OnClickListener() {

				@Override
				public void onClick(View view) {
					// 请求服务器顶
					comment("0", (TextView) view);
				}
			};
		case R.drawable.comment_sun:
			return new OnClickListener() {

				@Override
				public void onClick(View view) {
					// 请求服务器踩
					comment("1", (TextView) view);
				}
			};
		case R.drawable.faq_delete:
			return new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Deletion happens only from the OK button; cancel just dismisses.
					Builder builder = new Builder(FaqCommentDetailActivity.this);
					builder.setTitle("操作提示");
					builder.setMessage("是否删除该评论？");
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteComment();
								}
							});
					builder.setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					// Not cancelable, so the dialog closes only through one of its two buttons.
					builder.setCancelable(false);
					builder.create();
					builder.show();
				}
			};
		}
		return null;
	}

	/**
	 * op "0" votes up and "1" votes down; txt is the tapped button, relabeled with the new count
	 * on success.
	 */
	private void comment(final String op, final TextView txt) {
		values.clear();
		values.add(new BasicNameValuePair("tid", mComment.gettId()));
		values.add(new BasicNameValuePair("op", op));
		progressDialog.showDialog();
		new FunchatRequestTask("/mcenter/weibo_t-zangfaq.qxa", values)
				.execute(new FunchatRequestCallbackInterface() {
					@Override
					public void onRespond(String status) {
						progressDialog.dissmissDialog();
						// A null status is reported as a timeout; any non-null status is then
						// sorted by its value.
						if (status != null) {
							int iconRes = 0;
							String textt;
							// The label is rebuilt from the model count plus one; for getYesCount
							// "4" it becomes "&pic&赞(5)". parseInt throws if the count is not
							// numeric.
							if ("0".equals(op)) {
								textt = IMAGE_TAG
										+ "赞("
										+ Math.abs(Integer
												.parseInt(mComment
														.getYesCount()) + 1)
										+ ")";
								iconRes = R.drawable.comment_zan;
							} else {
								textt = IMAGE_TAG
										+ "损("
										+ Math.abs(Integer
												.parseInt(mComment
														.getNoCount()) + 1)
										+ ")";
								iconRes = R.drawable.comment_sun;
							}

							// "10" means accepted, "1" means this vote was already submitted,
							// anything else is a failure.
							if (status.equals("10")) {
								SpannableStringBuilder builder = new SpannableStringBuilder(
										textt);
								ImageSpan image = new ImageSpan(
										FaqCommentDetailActivity.this, iconRes);
								// Covers indices 0 to 5, exactly the placeholder, so the icon
								// replaces it and the count text stays visible.
								builder.setSpan(image, 0, IMAGE_TAG.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								txt.setText(builder);
								Toast.makeText(getApplicationContext(), "提交成功",
										Toast.LENGTH_SHORT).show();
							} else if (status.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"已经提交过，不能再提交", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "请求失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "响应超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void deleteComment() {
		values.clear();
		values.add(new BasicNameValuePair("tid", mComment.gettId()));
		progressDialog.showDialog();
		new FunchatRequestTask("/mcenter/weibo_t-drpfaq.qxa", values)
				.execute(new FunchatRequestCallbackInterface() {
					@Override
					public void onRespond(String status) {
						progressDialog.dissmissDialog();
						if (status != null) {
							// Unlike comment(), this endpoint signals success with "1".
							if (status.equals("1")) {
								Toast.makeText(getApplicationContext(), "删除成功",
										Toast.LENGTH_SHORT).show();
								// RECODE makes the list reload so the deleted comment disappears.
								setResult(RECODE);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "请求失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "响应超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void createButtonLay() {
		if (mComment != null) {
			buttonLay.addView(createBtton("赞(" + mComment.getYesCount() + ")",
					R.drawable.comment_zan));
			buttonLay.addView(createBtton("损(" + mComment.getNoCount() + ")",
					R.drawable.comment_sun));
			// The delete button is added only when the logged-in user id equals the poster's id.
			if (LoginInfoModel.userId.equals(mComment.getPostUserId())) {
				buttonLay.addView(createBtton("删除", R.drawable.faq_delete));
			}
		}

	}

	/**
	 * Sends values as they stand: init fills only tid, and the refresh button resends whatever the
	 * last request left in the list.
	 */
	private void getCommentInfo() {
		new GetWebsiteTask("/mcenter/weibo_t-vlpfaq.qx", values)
				.execute(new GetWebsiteCallback() {

					@Override
					public void onGetWebsiteDone(String content) {
						progressDialog.dissmissDialog();
						// On null or empty content only a toast is shown, and the WebView keeps
						// what it showed before.
						if (content != null && content.length() != 0) {
							// Loads the returned HTML string with a null base URL, decoded with
							// the given encoding name.
							webView.loadDataWithBaseURL(null, content,
									"text/html", "utf_8", null);
						} else {
							Toast.makeText(getApplicationContext(), "暂无内容",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Builds a full-height text button with 10dp side padding. The drawable iconRes is drawn as an
	 * inline icon in front of the text and also chooses the click action.
	 */
	private TextView createBtton(String text, int iconRes) {
		TextView textview = new TextView(this);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		textview.setLayoutParams(p);
		textview.setPadding(ImageUtil.dip2px(this, 10), 0,
				ImageUtil.dip2px(this, 10), 0);
		// Prefixing the placeholder keeps the icon span at index 0; "删除" becomes "&pic&删除".
		text = IMAGE_TAG + text;
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		ImageSpan image = new ImageSpan(this, iconRes);
		builder.setSpan(image, 0, IMAGE_TAG.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(builder);
		// iconRes doubles as the key for the click action.
		textview.setOnClickListener(getBttonListener(iconRes));
		return textview;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backup_bt:
			// Same RECODE result as the back key and a delete, so every exit through this button
			// reloads the list.
			setResult(RECODE);
			finish();
			break;
		case R.id.write_msg:
			getCommentInfo();
			break;
		}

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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RECODE and finishes, and the event is still handed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RECODE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
