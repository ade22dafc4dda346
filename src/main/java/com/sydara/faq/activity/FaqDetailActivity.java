/*
 * Shows one FAQ question, passed in the launching intent as a serialized model, as server-rendered
 * HTML in a WebView, with a row of action buttons whose set depends on who asked and on the
 * question's state. loadView rebuilds that row and fetches the page, while isLoading keeps the
 * user on screen until the fetch answers. Each button's icon resource both draws its image and
 * picks its click handler. Delete, resubmit, rate, report and follow post form pairs to server
 * paths, then update mfaqModel and redraw the row or finish. The rate and report dialogs share the
 * layout and dialog fields, which their callbacks dismiss.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.asynctask.GetWebsiteTask;
import com.sydara.faq.view.SelectQuestionTypeView;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.model.FaqModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.util.ImageUtil;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaqDetailActivity extends Activity {
	private FaqModel mfaqModel;
	private WebView webView;
	private WebSettings webSet;
	private Button backBt;
	private Button refreshBt;
	/**
	 * Placeholder put in front of every button label; an ImageSpan laid over exactly these
	 * characters draws the icon in their place, so the tag text never shows.
	 */
	private final String IMAGE_TAG = "&pic&";
	/**
	 * Read only by the JavaScript dialog hooks: onJsConfirm deletes the question when it is 0, and
	 * onJsPrompt opens the report dialog for 2 or the rating dialog for 3.
	 */
	private int type;
	/**
	 * Request parameters shared by page loading, delete, resubmit, report and rating; each of them
	 * clears and refills it before starting its task.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private LinearLayout buttonLay;
	/**
	 * Kept so the back key can close the resubmit picker before it does anything else.
	 */
	private SelectQuestionTypeView pop;
	private ProgressDialogUtil progressDialog = new ProgressDialogUtil(this);
	private Handler handler = new Handler();
	/**
	 * Report category from the radio group: ad gives "1", wrong gives "2", other gives "3"; while
	 * it is null the report cannot be sent.
	 */
	private String idType;
	private RatingBar ratingBar;
	private EditText commentEt;
	private RadioGroup radioGp;
	private EditText contentEt;
	private RadioButton wrongBt, adBt, otherBt;
	private Button sendBt;
	private Button confirmBt;
	private Button cancelBt;
	/**
	 * The rating or report dialog currently shown; their buttons and request callbacks dismiss
	 * whichever dialog is stored here.
	 */
	private Dialog dialog;
	/**
	 * View last inflated by initReportDialog or initCommentDialog; it must be set before a dialog
	 * is built around it.
	 */
	private View layout;
	private String teacherId;
	private LayoutInflater inflater;
	/**
	 * True from the start of loadView until its callback runs; while true the back button and the
	 * back key do not leave the screen.
	 */
	private boolean isLoading = false;
	private TextView commentInfoTv;
	private TextView contentInfoTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.faq_detail);
		inflater = LayoutInflater.from(this);
		// init must run before addListener because it is where backBt and refreshBt are looked up.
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
	 * Maps a button's icon resource to its click handler, so createBtton needs only the icon to
	 * wire a button; an unknown resource gets a null handler.
	 */
	private OnClickListener getBttonListener(int resId) {
		OnClickListener click = null;
		switch (resId) {
		case R.drawable.faq_again:
			click = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A new picker on each tap; the type the user picks is delivered to
					// mReHandler, which asks for confirmation before resubmitting.
					pop = new SelectQuestionTypeView(FaqDetailActivity.this,
							mReHandler, SelectQuestionTypeView.STYLE_TYPE_AGAIN);
					pop.show(arg0);
				}
			};
			break;
		case R.drawable.faq_collection:
			click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					setIAt((TextView) v);
				}
			};
			break;
		case R.drawable.faq_comment:
			click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view is inflated again on every tap, because a view already added to the
					// previous dialog still has a parent and cannot be added to a new one.
					initCommentDialog();
					dialog = new Dialog(FaqDetailActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.addContentView(layout,
							new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					dialog.show();
				}
			};
			break;
		case R.drawable.faq_comments:
			click = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FaqDetailActivity.this,
							FaqCommentListActivity.class);
					// The comment list gets the question id and the owner id; its result comes
					// back through onActivityResult, which does not check the request code.
					intent.putExtra("qid", mfaqModel.gettId());
					intent.putExtra("uId", mfaqModel.getUserId());
					startActivityForResult(intent, 90898);
				}
			};
			break;
		case R.drawable.faq_delete:
			click = new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FaqDetailActivity.this);
					builder.setTitle("操作提示");
					builder.setMessage("是否删除该问题？");
					// Only OK deletes; the dialog is not cancelable, so the user must pick one of
					// the two buttons.
					builder.setPositiveButton(android.R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delQuestion();
								}
							});
					builder.setNeutralButton(android.R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setCancelable(false);
					builder.create();
					builder.show();
				}
			};
			break;
		case R.drawable.faq_report:
			click = new OnClickListener() {

				@Override
				public void onClick(View v) {
					initReportDialog();
					dialog = new Dialog(FaqDetailActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.addContentView(layout,
							new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					dialog.show();
				}
			};
			break;
		default:
			break;
		}
		return click;
	}

	/**
	 * Builds a right-aligned status note that fills the row's remaining width; it is shown where
	 * an action is no longer offered.
	 */
	private TextView getTextView(String text) {
		TextView view = new TextView(this);
		LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		view.setGravity(Gravity.RIGHT);
		view.setPadding(ImageUtil.dip2px(this, 10),
				0, ImageUtil.dip2px(this, 20), 0);
		view.setTextColor(getResources().getColor(R.color.text_pink));
		view.setText(text);
		return view;
	}

	/**
	 * Clears and refills the button row from mfaqModel; getUserId and getStatus must be non-null,
	 * and the numeric fields are parsed with Integer.parseInt, which throws on text that is not a
	 * number. Example: own question, status "2", score null, aqid "0", type "0" takes the plain
	 * branch and shows rate, discussion, resubmit and report.
	 */
	private void createButtonLay() {
		if (mfaqModel != null) {
			buttonLay.removeAllViews();
			// Splits the owner's view of the question from everyone else's by comparing the
			// question's user id with the logged-in user id.
			if (mfaqModel.getUserId().equals(LoginInfoModel.userId)) {
				// 自己的问题
				if (mfaqModel.getStatus().equals("1")) {
					// 未解决
					buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
							+ ")", R.drawable.faq_comments));
					buttonLay.addView(createBtton("删除", R.drawable.faq_delete));
				} else if (mfaqModel.getStatus().equals("2")) {
					// 老师已经解答
					if (mfaqModel.getScore()!=null && Integer.parseInt(mfaqModel.getScore()) > 0) {
						// 老师已经被评价
						buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
								+ ")", R.drawable.faq_comments));
					} else {
						// 可以评价的情况
						if (mfaqModel.getAqid() != null && Integer.parseInt(mfaqModel.getAqid()) > 0) {
							// 问题已经重新提交
							buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
									+ ")", R.drawable.faq_comments));
							buttonLay.addView(getTextView("此问题已经重新提交"));
						} else if (mfaqModel.getType() != null && Integer.parseInt(mfaqModel.getType()) != 0) {
							// 问题已经被举报了
							if (mfaqModel.getType().equals("1")) {
								// 已经举报了，还在审核中
								buttonLay.addView(createBtton("评价", R.drawable.faq_comment));
								buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
										+ ")", R.drawable.faq_comments));
								buttonLay.addView(createBtton("重新提问",
										R.drawable.faq_again));
								buttonLay.addView(getTextView("举报审核中"));
							} else if (mfaqModel.getType().equals("2")) {
								// 已经确定是回答的有问题
								buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
										+ ")", R.drawable.faq_comments));
								buttonLay.addView(getTextView("举报已核实"));
							}
						} else {
							// 普通状态
							buttonLay.addView(createBtton("评价", R.drawable.faq_comment));
							buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
									+ ")", R.drawable.faq_comments));
							buttonLay.addView(createBtton("重新提问",
									R.drawable.faq_again));
							buttonLay.addView(createBtton("举报", R.drawable.faq_report));
						}
					}
				} else {
					// Any status other than "1" or "2": a resubmitted question offers only
					// discussion plus a note, otherwise delete and resubmit.
					if (mfaqModel.getAqid() != null && Integer.parseInt(mfaqModel.getAqid()) > 0) {
						// 问题已经重新提交
						buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
								+ ")", R.drawable.faq_comments));
						buttonLay.addView(getTextView("此问题已经重新提交"));
					} else {
						// 问题没有老师回答的时候
						buttonLay.addView(createBtton("删除", R.drawable.faq_delete));
						buttonLay.addView(createBtton("重新提问", R.drawable.faq_again));
					}
				}
			} else {
				// 别人的问题
				buttonLay.addView(createBtton("讨论(" + mfaqModel.getCommentCount()
						+ ")", R.drawable.faq_comments));
				String temAt;
				// An isAt of "0" means not yet followed, so the label offers to follow; both
				// labels are filled with the follow count.
				if (mfaqModel.getIsAt().equals("0")) {
					temAt = String.format(getString(R.string.at),
							mfaqModel.getAtCount());
				} else {
					temAt = String.format(getString(R.string.cancel_at),
							mfaqModel.getAtCount());
				}
				buttonLay.addView(createBtton(temAt,
						R.drawable.faq_collection));
			}
		}
	}

	/**
	 * Creates a clickable label whose icon comes from an ImageSpan. Example: text "删除" becomes
	 * "&pic&删除", and the span over characters 0 to 5 replaces the tag with the delete icon.
	 */
	private TextView createBtton(String text, int iconRes) {
		TextView textview = new TextView(this);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		textview.setLayoutParams(params);
		textview.setPadding(ImageUtil.dip2px(this, 8), 0,
				ImageUtil.dip2px(this, 8), 0);
		textview.setTextSize(15f);
		String textt = IMAGE_TAG + text;
		SpannableStringBuilder builder = new SpannableStringBuilder(textt);
		builder.setSpan(new ImageSpan(this, iconRes), 0, IMAGE_TAG.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(builder);
		// The same icon resource also chooses the click handler, so every icon passed here needs a
		// case in getBttonListener.
		textview.setOnClickListener(getBttonListener(iconRes));
		return textview;
	}

	private void init() {
		// The progress dialog stays up until loadView's callback dismisses it.
		progressDialog.showDialog();
		buttonLay = (LinearLayout) findViewById(R.id.faq_button_lay);
		backBt = (Button) findViewById(R.id.backup_bt);
		refreshBt = (Button) findViewById(R.id.write_msg);
		// The header's write button is reused as refresh; addListener wires it to loadView.
		refreshBt.setText("刷新");

		webView = (WebView) findViewById(R.id.webview);
		webSet = webView.getSettings();
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		webSet.setBuiltInZoomControls(true);
		webSet.setDefaultTextEncodingName("utf_8");
		// mfaqModel must come with the intent, since loadView and every action read it without a
		// null check.
		mfaqModel = (FaqModel) getIntent().getSerializableExtra("faq");
		loadView();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView instead of handing off to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FaqDetailActivity.this);
				builder.setTitle("提示对话框");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FaqDetailActivity.this);
				builder.setTitle("操作提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (type) {
								case 0:
									delQuestion();
									break;
								}
								result.confirm();
							}
						});
				builder.setNeutralButton(android.R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				inflater = LayoutInflater.from(FaqDetailActivity.this);
				switch (type) {
				case 2:
					initReportDialog();
					break;
				case 3:
					initCommentDialog();
					break;
				}
				dialog = new Dialog(FaqDetailActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.addContentView(layout,
						new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
				dialog.show();
				result.confirm();
				return true;
			}
		});
	}

	/**
	 * Refreshes the button row from the current model first, then fetches the question page with
	 * the question id and user id. Whether content arrives or not, isLoading is cleared and the
	 * progress dialog dismissed, so the user is never held on the screen after a reply.
	 */
	private void loadView() {
		createButtonLay();
		values.clear();
		values.add(new BasicNameValuePair("qid", mfaqModel.gettId()));
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("apptype", "0"));
		values.add(new BasicNameValuePair("isinstallapp", "0"));
		isLoading = true;
		new GetWebsiteTask("/mcenter/weibo_t-detfaq.qx", values)
				.execute(new GetWebsiteCallback() {

					@Override
					public void onGetWebsiteDone(String content) {
						if (content != null && content.length() != 0) {
							// With a null base URL the page is loaded as if from about:blank, so
							// relative links in the HTML have no site to resolve against.
							webView.loadDataWithBaseURL(null, content,
									"text/html", "utf_8", null);
							isLoading = false;
							progressDialog.dissmissDialog();
						} else {
							// A null or empty reply shows a "no content" toast and leaves the
							// WebView as it was.
							Toast.makeText(getApplicationContext(), "暂无内容",
									Toast.LENGTH_SHORT).show();
							isLoading = false;
							progressDialog.dissmissDialog();
						}
					}
				});
	}

	private void addListener() {
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves the screen only once the page fetch has answered.
				if (!isLoading) {
					finish();
				}
			}
		});
		refreshBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadView();
			}
		});
	}

	/**
	 * Receives the fetched page HTML; null or empty means nothing came back.
	 */
	public interface GetWebsiteCallback {
		public void onGetWebsiteDone(String content);
	}

	/**
	 * Sends the owner's id and the question id to the delete path; a status of "10" shows a
	 * success toast and closes the screen, any other status shows the "teacher is answering"
	 * toast, and null is treated as a timeout.
	 */
	private void delQuestion() {
		values.clear();
		values.add(new BasicNameValuePair("userid", mfaqModel.getUserId()));
		values.add(new BasicNameValuePair("qid", mfaqModel.gettId()));
		new FunchatRequestTask("/mcenter/weibo_t-dfaq.qxa", values)
				.execute(new FunchatRequestCallbackInterface() {

					@Override
					public void onRespond(String status) {
						if (status != null) {
							if (status.equals("10")) {
								Toast.makeText(getApplicationContext(), "删除成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										"老师正在解答,不能删除哦", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "响应超时", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Resubmits with the type from the picker as cp. A numeric status above 0 counts as success
	 * and is stored as the question's aqid before the screen closes; a status that is not a number
	 * makes parseInt throw.
	 */
	private void reSendQuestion(final String cp) {
		values.clear();
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("qid", mfaqModel.gettId()));
		values.add(new BasicNameValuePair("cp", cp));
		new FunchatRequestTask("/mcenter/weibo_t-ctfaq.qxa", values)
				.execute(new FunchatRequestCallbackInterface() {
					@Override
					public void onRespond(String status) {
						if (status != null) {
							Log.e("status",
									status
											+ "fid ="
											+ mfaqModel.gettId() + "cp=="
											+ cp);
							int code = Integer.parseInt(status);
							Log.e("status", status);
							if (code > 0) {
								Toast.makeText(getApplicationContext(), "操作成功",
										Toast.LENGTH_SHORT).show();
								mfaqModel.setAqid(String.valueOf(code));
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										"请求失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "响应超时", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Inflates the report form into layout and wires its counter, category buttons and send
	 * button; the caller then wraps layout in a new dialog.
	 */
	private void initReportDialog() {
		layout = inflater.inflate(R.layout.report_dialog, null);
		radioGp = (RadioGroup) layout.findViewById(R.id.rg);
		wrongBt = (RadioButton) layout.findViewById(R.id.wrong);
		adBt = (RadioButton) layout.findViewById(R.id.ad);
		otherBt = (RadioButton) layout.findViewById(R.id.other);
		contentEt = (EditText) layout.findViewById(R.id.content);
		contentInfoTv = (TextView) layout.findViewById(R.id.info);
		sendBt = (Button) layout.findViewById(R.id.bt_send);
		cancelBt = (Button) layout.findViewById(R.id.bt_cancel);
		String init = String.format(getApplicationContext().getString(
				R.string.report_info), 100);
		contentInfoTv.setText(init);
		contentEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = contentEt.getText().toString();
				int length = text.length();
				// Characters left out of 100; for example 40 typed gives 60, and 103 typed gives
				// -3, which is shown as 0.
				final int last = 100 - length;
				
				// The label update is posted to the main-thread handler, so it runs after the
				// current text callback returns.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						String info;
						if (last >= 0) {
							info = String.format(getApplicationContext()
									.getString(R.string.report_info), last);
						} else {
							info = String.format(getApplicationContext()
									.getString(R.string.report_info), 0);
						}
						contentInfoTv.setText(info);
					}
				});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		radioGp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == adBt.getId()) {
					idType = "1";
				} else if (checkedId == wrongBt.getId()) {
					idType = "2";
				} else if (checkedId == otherBt.getId()) {
					idType = "3";
				}
			}
		});
		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks in order: a category must be chosen and the text must be non-empty, then
				// the text must be at most 100 characters; only then is the report sent.
				if (idType == null
						|| contentEt.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "请填写内容或类型",
							Toast.LENGTH_SHORT).show();
				} else {
					if (contentEt.getText().toString().length() > 100) {
						Toast.makeText(getApplicationContext(), "字数限制100字",
								Toast.LENGTH_SHORT).show();
					} else {
						values.clear();
						values.add(new BasicNameValuePair("userid",
								LoginInfoModel.userId));
						values.add(new BasicNameValuePair("qid", mfaqModel
								.gettId()));
						values.add(new BasicNameValuePair("id", idType));
						values.add(new BasicNameValuePair("content",
								contentEt.getText().toString()));
						new FunchatRequestTask("/mcenter/weibo_t-jbfaq.qxa", values)
								.execute(new FunchatRequestCallbackInterface() {
									@Override
									public void onRespond(String status) {
										// The dialog is closed before the status is checked, so it
										// goes away on failure and timeout as well.
										dialog.dismiss();
										if (status != null) {
											Log.e("status", status);
											if (Integer.parseInt(status) > 0) {
												// Marks the question as reported and under review,
												// so the rebuilt row can take the under-review
												// branch without reloading.
												mfaqModel.setType("1");
												Toast.makeText(
														getApplicationContext(),
														"提交成功",
														Toast.LENGTH_SHORT)
														.show();
												createButtonLay();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"请求失败",
														Toast.LENGTH_LONG)
														.show();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													"响应超时", Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
					}
				}
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Inflates the rating form into layout; the bar moves in whole steps and accepts touch, so the
	 * score sent is a whole number.
	 */
	private void initCommentDialog() {
		layout = inflater.inflate(R.layout.faq_comment_dialog, null);
		ratingBar = (RatingBar) layout.findViewById(R.id.ratingBar);
		commentEt = (EditText) layout.findViewById(R.id.comment);
		confirmBt = (Button) layout.findViewById(R.id.confirm);
		commentInfoTv = (TextView) layout.findViewById(R.id.comment_info);
		String init = String.format(getApplicationContext().getString(
				R.string.comment_info), 100);
		commentInfoTv.setText(init);
		ratingBar.setStepSize((float) 1);
		ratingBar.setIsIndicator(false);
		layout.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						FaqDetailActivity.this.dialog.dismiss();
					}
				});
		
		commentEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = commentEt.getText().toString();
				int length = text.length();
				final int last = 100 - length;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						String info;
						if (last >= 0) {
							info = String.format(getApplicationContext()
									.getString(R.string.comment_info), last);
						} else {
							info = String.format(getApplicationContext()
									.getString(R.string.comment_info), 0);
						}
						commentInfoTv.setText(info);
					}
				});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		confirmBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A rating of 0 or an empty comment is refused before the length check.
				if (ratingBar.getRating() == 0
						|| commentEt.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "请填写评价内容或打分",
							Toast.LENGTH_SHORT).show();
				} else {
					if (commentEt.getText().toString().length() > 100) {
						Toast.makeText(getApplicationContext(), "字数限制100字",
								Toast.LENGTH_SHORT).show();
					} else {
						values.clear();
						values.add(new BasicNameValuePair("userid",
								LoginInfoModel.userId));
						values.add(new BasicNameValuePair("qid", mfaqModel
								.gettId()));
						values.add(new BasicNameValuePair("tuid", mfaqModel
								.gettUid()));
						values.add(new BasicNameValuePair("score",
								String.valueOf((int) ratingBar.getRating())));
						values.add(new BasicNameValuePair("content", commentEt
								.getText().toString()));
						new FunchatRequestTask("/mcenter/weibo_t-pjfaq.qxa", values)
								.execute(new FunchatRequestCallbackInterface() {
									@Override
									public void onRespond(String status) {
										dialog.dismiss();
										if (status != null) {
											int code = Integer.parseInt(status);
											if (code > 0) {
												Toast.makeText(
														getApplicationContext(),
														"提交成功",
														Toast.LENGTH_SHORT)
														.show();
												// Storing a score above 0 makes createButtonLay take
												// the already-rated branch, which leaves only the
												// discussion button.
												mfaqModel.setScore(String
														.valueOf((int) ratingBar
																.getRating()));
												createButtonLay();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"请求失败 ",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													"响应超时", Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			} else if (!isLoading) {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Toggles following on the question with its own parameter list, so the shared values list is
	 * not touched. The g parameter is "1" when isAt is "0" and "0" otherwise.
	 */
	private void setIAt(final TextView txt) {
		String at = mfaqModel.getIsAt();
		String fId = mfaqModel.gettId();
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
		values.add(new BasicNameValuePair("qid", fId));
		if (at.equals("0")) {
			// 加关注
			values.add(new BasicNameValuePair("g", "1"));
		} else {
			// 取消关注
			values.add(new BasicNameValuePair("g", "0"));
		}
		new FunchatRequestTask("/mcenter/weibo_t-gzfaq.qxa", values)
				.execute(new FunchatRequestCallbackInterface() {

					@Override
					public void onRespond(String status) {
						// Any non-null status is taken as success and also used as the new follow
						// count. Example: isAt "0" with status "5" sets isAt to "1" and shows the
						// cancel label with 5.
						if (status != null) {
							String temAt;
							if (Integer.parseInt(mfaqModel.getIsAt()) == 0) {
								// 加关注变成取消关注
								mfaqModel.setIsAt("1");
								temAt = String.format(
										getString(R.string.cancel_at), status);
								Toast.makeText(FaqDetailActivity.this, "收藏成功",Toast.LENGTH_SHORT).show();
							} else {
								// 取消关注变成加关注
								mfaqModel.setIsAt("0");
								temAt = String.format(getString(R.string.at),
										status);
								Toast.makeText(FaqDetailActivity.this, "取消成功",
										Toast.LENGTH_SHORT).show();
							}

							// setText replaces the whole text and its spans, so the icon span is
							// built again in the same way as in createBtton.
							String textt = IMAGE_TAG + temAt;
							SpannableStringBuilder builder = new SpannableStringBuilder(
									textt);
							builder.setSpan(new ImageSpan(
									FaqDetailActivity.this,
									R.drawable.faq_collection), 0,
									IMAGE_TAG.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							txt.setText(builder);
						} else {
							Toast.makeText(FaqDetailActivity.this, "响应超时",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (data.getIntExtra("commentsize", 0) > 0) {
				mfaqModel.setCommentCount(data.getIntExtra("commentsize", 0));
				createButtonLay();
			}
		}
		if (data != null && data.getSerializableExtra("faq") != null) {
			mfaqModel = (FaqModel) data.getSerializableExtra("faq");
			createButtonLay();
		}
	}

	/**
	 * Asks for confirmation before resubmitting. msg.what is sent as the cp parameter; it is read
	 * at once, since the message is recycled when handled.
	 */
	Handler mReHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			final String cp = String.valueOf(msg.what);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FaqDetailActivity.this);
			builder.setTitle("操作提示");
			builder.setMessage("是否重新提交？");
			// Only OK sends the resubmission; cp was copied out of the message earlier, so it
			// keeps its value after this dialog is shown.
			builder.setPositiveButton(android.R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reSendQuestion(cp);
						}
					});
			builder.setNeutralButton(android.R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// Not cancelable, so the user has to choose OK or cancel.
			builder.setCancelable(false);
			builder.create();
			builder.show();
			super.handleMessage(msg);
		}
	};
}
