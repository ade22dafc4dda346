/*
 * Shows a paged list of FAQ questions for the logged-in user: type 1 lists the user's own
 * questions, and any other type lists other people's. init loads the first page with
 * GetFaqListTask, and every later request rebuilds the shared values list before it is sent. The
 * subject and status labels open a picker dialog, and a pick reloads page one with the new
 * filters. Idle scrolling onto the footer appends the next page, and a page of exactly 15 rows
 * means more may follow. Rows open FaqDetailActivity through the parent activity, and
 * handleActivityResult reloads the list.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetFaqListTask;
import com.sydara.asynctask.GetSubjectTask;
import com.sydara.faq.adapter.FaqMyQuestionListAdapter;
import com.sydara.faq.adapter.FaqOtherQuestionListAdapter;
import com.sydara.faq.adapter.FaqSelectDialogListAdapter;
import com.sydara.m_interface.GetFaqListCallbackInterface;
import com.sydara.m_interface.GetSubjectCallbackInteface;
import com.sydara.model.FaqModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.SubjectModel;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own scroll listener, so onScroll and onScrollStateChanged carry the whole
 * paging logic.
 */
public class FaqMyQuestionActivity extends Activity implements OnScrollListener{

	private ListView questionLv;
	private TextView selectSubjectTv;
	private TextView selectQuestionTv;
	/**
	 * Status labels from the solve_type array; a position in the status dialog is both the index
	 * into this array and the qstatus value sent.
	 */
	private String[] solvesType;
	/**
	 * Set by the label click handlers before initDialog runs; the dialog's item listener reads it
	 * to decide which filter changed.
	 */
	private int selectType;
	/**
	 * Shown at the start of init and dismissed by the first-load and filter-change callbacks.
	 */
	private ProgressDialogUtil dialog = new ProgressDialogUtil(this);
	/**
	 * Request parameters shared by every task; all requests after the first clear it and add their
	 * own pairs.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	private Dialog selectDialog;
	private FaqMyQuestionListAdapter myAdapter;//我的提问列表适配器
	private FaqOtherQuestionListAdapter otherAdapter;//其他人提问列表适配器
	private FaqSelectDialogListAdapter dialogAdapter;//弹出框列表适配器
	private String currentSubject = "0";//当前科目，默认为全部
	private String currentQuestion = "0";//当前问题状态，默认为全部
	private TextView dialogTitle;
	private ListView dialogListView;
	private TextView noData;
	/**
	 * Filled only when the subject request returns; the subject dialog indexes into it by row
	 * position.
	 */
	private List<SubjectModel> subjectList;
	/**
	 * Rows from the latest full load; item clicks and onScroll read its size and index into it.
	 */
	private List<FaqModel> modelList;
	private int type;	/**列表类型   1、我的提问Tab，2、其他人提问Tab*/
	private View layout;
	private String userId;

	/**
	 * True only when the last page received held exactly 15 rows.
	 */
	private boolean hasNextPage = false;
	/**
	 * Blocks item clicks and next-page requests while a full reload or page request is in flight.
	 */
	private boolean isLoading = false;
	private LinearLayout loadingLayout;   // 正在加载中...的Layout
	private int currentPage = 1;          // 当前页
	/**
	 * Adapter position of the last visible row, footer included; onScrollStateChanged compares it
	 * with the footer's position.
	 */
	private int visibleLastIndex = 0;     // 最后的可视序号   
	private int visibleItemCount;		  // 当前窗口可见item总数
	private ProgressBar pb;					//弹出框中请求数据是的圈圈
	private ProgressBar progressBar;		 // 正在加载中...的圈圈
	/**
	 * Set when a row opens the detail screen and cleared in onResume; loadNextPage skips while it
	 * is set.
	 */
	private boolean isClicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.faq_list_page);
		// init must run first because addListener attaches handlers to the views init looks up.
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
		isClicked = false;
	}
	
	/**
	 * Finds the views, builds the loading footer and requests page one with both filters at "0".
	 */
	private void init(){
		dialog.showDialog();
		// Falls back to 1 (own questions) when the intent carries no type.
		type = this.getIntent().getIntExtra("type", 1);
		userId = LoginInfoModel.userId;
		noData = (TextView) findViewById(R.id.no_data);
		selectSubjectTv = (TextView) this.findViewById(R.id.subject);
		selectQuestionTv = (TextView) this.findViewById(R.id.question);
		questionLv = (ListView) this.findViewById(R.id.question_list);
		solvesType = getResources().getStringArray(R.array.solve_type);
		
		String subject = "科目: " + "全部";
		selectSubjectTv.setText(subject);
		String questionType = "状态: " + solvesType[0];
		selectQuestionTv.setText(questionType);
		
		/**加载末尾添加"正在加载..."动画*/
		LinearLayout m_LinearLayout = new LinearLayout(getApplicationContext());
		m_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getApplicationContext());
		progressBar.setPadding(0, 0, 15, 0);
		m_LinearLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(getApplicationContext());
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		
		m_LinearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		m_LinearLayout.setGravity(Gravity.CENTER);
		
		// The inner row is wrapped in a second layout so the spinner and text can be centred as
		// one block in the footer.
		loadingLayout = new LinearLayout(getApplicationContext());
		loadingLayout.addView(m_LinearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		
		// The footer is attached before any adapter is set; older ListView versions accept footers
		// only before setAdapter.
		questionLv.addFooterView(loadingLayout); // 设置列表底部视图 

		this.registerForContextMenu(questionLv);
		questionLv.setOnScrollListener(this);
		// Held true until the first page arrives, so row clicks and paging are ignored meanwhile.
		isLoading = true;
		values.add(new BasicNameValuePair("userid", userId));
		values.add(new BasicNameValuePair("qtab", String.valueOf(type)));
		values.add(new BasicNameValuePair("subj", "0"));
		values.add(new BasicNameValuePair("qstatus", "0"));
		values.add(new BasicNameValuePair("cp", "1"));
		new GetFaqListTask("/mcenter/weibo_t-vfaq.qxa",values).execute(new GetFaqListCallbackInterface() {
			
			@Override
			public void onGetListDone(List<FaqModel> modelList) {
				dialog.dissmissDialog();
				isLoading = false;
				// On null or empty the list is hidden behind the no-data text; hasNextPage keeps
				// its initial false.
				if(modelList==null||modelList.size()==0){
					noData.setVisibility(View.VISIBLE);
					questionLv.setVisibility(View.GONE);
					return;
				}
				Log.e("list size", String.valueOf(modelList.size()));
				noData.setVisibility(View.GONE);
				questionLv.setVisibility(View.VISIBLE);
				FaqMyQuestionActivity.this.modelList = modelList;
				// Type 1 builds the own-questions adapter with the application context; other
				// types use the other-questions adapter with this activity.
				if(type==1){
					myAdapter = new FaqMyQuestionListAdapter(getApplicationContext(), FaqMyQuestionActivity.this.modelList);
					questionLv.setAdapter(myAdapter);
				}else{
					otherAdapter = new FaqOtherQuestionListAdapter(FaqMyQuestionActivity.this, FaqMyQuestionActivity.this.modelList);
					questionLv.setAdapter(otherAdapter);
				}
				// 15 is treated as a full page: 15 rows keep the footer for paging, while 9 rows
				// set hasNextPage false and drop the footer.
				if(modelList.size()==15){
					hasNextPage = true;
				}else{
					hasNextPage = false;
					questionLv.removeFooterView(loadingLayout);
				}
					
			}
		});
	}
	
	
	private void addListener(){
		selectSubjectTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// initDialog rebuilds the dialog on every click, so selectDialog is always fresh
				// when shown.
				selectType = 1;//1表示选择科目
				initDialog(selectType);
				if(selectDialog!=null){
					selectDialog.show();
				}
			}
		});
		
		selectQuestionTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectType = 2;//2表示选择状态
				initDialog(selectType);
				
				if(selectDialog!=null){
					selectDialog.show();
				}
				
			}
		});
		
		questionLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to modelList.size() is the footer, so with 15 rows a tap at
				// position 15 is ignored.
				if (!isLoading && position < modelList.size()) {
					isClicked = true;
					final FaqModel faq = modelList.get(position);
					String faqId = faq.gettId();
					String uId = faq.getUserId();
					Intent intent = new Intent(FaqMyQuestionActivity.this,
							FaqDetailActivity.class);
					intent.putExtra("fId", faqId);
					intent.putExtra("uId", uId);
					intent.putExtra("faq", faq);
					// Started through the parent activity, so the result goes to the parent
					// instead of this activity's onActivityResult.
					getParent().startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	/**
	 * Inflates a new dialog layout on each call; the parameter type shadows the field of the same
	 * name.
	 */
	private void initDialog(int type){
		layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.faq_select_dialog, null);
		dialogTitle = (TextView) layout.findViewById(R.id.title);
		dialogListView = (ListView) layout.findViewById(R.id.select_list);
		pb = (ProgressBar) layout.findViewById(R.id.pb);
		switch(type){
			case 1:
				dialogTitle.setText("选择科目");
				
				// The subject request sends only userid; list requests rebuild their own pairs
				// afterwards.
				values.clear();
				values.add(new BasicNameValuePair("userid", userId));
				
				new GetSubjectTask("/mcenter/weibo_t-subfaq.qxa",values).execute(new GetSubjectCallbackInteface() {
					
					@Override
					public void onGetSubjectDone(List<SubjectModel> subjectList) {
						// Until this callback runs the dialog list has no adapter and the spinner
						// stays up, so no subject row can be tapped early.
						FaqMyQuestionActivity.this.subjectList = subjectList;
						dialogAdapter = new FaqSelectDialogListAdapter(getApplicationContext(), "subject");
						dialogAdapter.setSubjectList(FaqMyQuestionActivity.this.subjectList);
						dialogListView.setAdapter(dialogAdapter);
						dialogListView.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						
					}
				});
				break;
			// Status options come from the adapter's "question" mode, so no request is needed and
			// the list shows at once.
			case 2:
				dialogTitle.setText("选择状态");
				dialogAdapter = new FaqSelectDialogListAdapter(getApplicationContext(), "question");
				dialogListView.setAdapter(dialogAdapter);
				dialogListView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				break;
		}
		
		dialogListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(selectType){
				case 1:
					// Dialog rows map one to one onto subjectList, so the row position picks the
					// subject and its id becomes subj.
					SubjectModel sub = subjectList.get(position);
					currentSubject = sub.getSubjectId();
					String subject = "科目: " + sub.getSubjectName();
					selectSubjectTv.setText(subject);
					setSelection();
					break;
				case 2:
					// Tapping the third entry (position 2) sends qstatus "2" and labels the header
					// with solvesType[2].
					currentQuestion = String.valueOf(position);
					String questionType = "状态: " + solvesType[position];
					selectQuestionTv.setText(questionType);
					setSelection();
					break;
				}
				
				selectDialog.dismiss();
			}
		});
		
		
		// The dialog is built on the parent activity, the same host that starts the detail screen.
		selectDialog = new Dialog(getParent());
		selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectDialog.getWindow().setBackgroundDrawableResource(R.color.alfa);
		selectDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Reloads page one with the current subject and status filters, replacing the adapter's rows
	 * instead of appending.
	 */
	private void setSelection(){
		values.clear();
		values.add(new BasicNameValuePair("userid", userId));
		values.add(new BasicNameValuePair("qtab", String.valueOf(type)));
		values.add(new BasicNameValuePair("subj", currentSubject));
		// No "cp" is sent with a filter change; paging starts again from the first page, and
		// hasNextPage and the footer follow the result.
		currentPage = 1;
		values.add(new BasicNameValuePair("qstatus", currentQuestion));
		new GetFaqListTask("/mcenter/weibo_t-vfaq.qxa",values).execute(new GetFaqListCallbackInterface() {
			
			@Override
			public void onGetListDone(List<FaqModel> modelList) {
				dialog.dissmissDialog();
				// Runs before the empty check, so an empty result also clears hasNextPage and
				// removes the footer.
				resetPaging(modelList);
				if(modelList==null||modelList.size()==0){
					noData.setVisibility(View.VISIBLE);
					questionLv.setVisibility(View.GONE);
					return;
				}
				noData.setVisibility(View.GONE);
				questionLv.setVisibility(View.VISIBLE);
				FaqMyQuestionActivity.this.modelList = modelList;
				// An existing adapter is reused and its rows swapped through setFaqList, which
				// keeps the list's scroll and footer wiring.
				if(type==1){
					if(myAdapter==null){
						myAdapter = new FaqMyQuestionListAdapter(getApplicationContext(), modelList);
						questionLv.setAdapter(myAdapter);
					}else{
						myAdapter.setFaqList(modelList);
						myAdapter.notifyDataSetChanged();
					}
				}else{
					if(otherAdapter==null){
						otherAdapter = new FaqOtherQuestionListAdapter(FaqMyQuestionActivity.this, modelList);
						questionLv.setAdapter(otherAdapter);
					}else{
						otherAdapter.setFaqList(modelList);
						otherAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**
	 * A 15-row list sets hasNextPage and re-adds the footer only if none is attached, so it is
	 * never added twice; any other size, null included, removes it.
	 */
	private void resetPaging(List<FaqModel> list){
		hasNextPage = list != null && list.size() == 15;
		if (hasNextPage && questionLv.getFooterViewsCount() == 0) {
			questionLv.addFooterView(loadingLayout);
		} else if (!hasNextPage) {
			questionLv.removeFooterView(loadingLayout);
		}
	}
	
	/**
	 * After returning from the detail screen, the list is reloaded with subject and status reset
	 * to "0" (all). No "cp" is sent; currentPage returns to 1, and the footer and hasNextPage
	 * follow the reloaded page.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one used when a row opens the detail screen.
		if(requestCode==0){
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			values.add(new BasicNameValuePair("qtab", String.valueOf(type)));
			values.add(new BasicNameValuePair("subj", "0"));
			values.add(new BasicNameValuePair("qstatus", "0"));
			// Blocks clicks and paging until the reload callback clears it.
			isLoading = true;
			currentPage = 1;
			new GetFaqListTask("/mcenter/weibo_t-vfaq.qxa",values).execute(new GetFaqListCallbackInterface() {
				
				@Override
				public void onGetListDone(List<FaqModel> modelList) {
					if(modelList==null||modelList.size()==0){
						noData.setVisibility(View.VISIBLE);
						questionLv.setVisibility(View.GONE);
					}else{
						noData.setVisibility(View.GONE);
						questionLv.setVisibility(View.VISIBLE);
						FaqMyQuestionActivity.this.modelList = modelList;
						if(type==1)
						{
							if(myAdapter==null){
								myAdapter = new FaqMyQuestionListAdapter(getApplicationContext(), modelList);
								questionLv.setAdapter(myAdapter);
							}else{
								myAdapter.setFaqList(modelList);
								myAdapter.notifyDataSetChanged();
							}
						}else{
							if(otherAdapter==null){
								otherAdapter = new FaqOtherQuestionListAdapter(FaqMyQuestionActivity.this, modelList);
								questionLv.setAdapter(otherAdapter);
							}else{
								otherAdapter.setFaqList(modelList);
								otherAdapter.notifyDataSetChanged();
							}
						}
					}
					// Runs after the adapter update and also for empty results, then isLoading is
					// released.
					resetPaging(modelList);
					isLoading = false;
				}
			});
		}
		// Also passes the result to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// With row 10 first and 6 rows visible this is 15, the footer's position when 15 rows are
		// loaded.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        
		if (modelList !=null && modelList.size() != 0) {
			// A total of size+1 means the footer is still attached; with 9 rows and no next page
			// the total is 10, so the footer is removed.
			if ((totalItemCount == modelList
					.size() + 1) && !hasNextPage) {
				questionLv.removeFooterView(loadingLayout);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(type==1){
            if(myAdapter == null || myAdapter.getCount()==0){
                    return;
            }
            
            // lastIndex equals getCount(), which is the footer's position because the footer
            // follows the last row.
            int itemLastIndex = myAdapter.getCount()-1;
            int lastIndex = itemLastIndex+1;
			// With 15 rows lastIndex is 15, so stopping with the footer as the last visible item
			// requests page 2.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex&&hasNextPage){
                    // currentPage is raised before loadNextPage checks isLoading and isClicked;
                    // loadNextPage steps it back when it skips the request.
                    currentPage++;
                    loadNextPage(currentPage);           
            }
		}else{
			// Mirrors the type-1 branch with the other-questions adapter.
			if(otherAdapter == null || otherAdapter.getCount()==0){
                    return;
            }
            
            int itemLastIndex = otherAdapter.getCount()-1;
            int lastIndex = itemLastIndex+1;
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex&&hasNextPage){
                    currentPage++;
                    loadNextPage(currentPage);           
            }
		}
        
	}
	
	// 加载下一页
    private void loadNextPage(int pageNo) { 
		// isLoading stops overlapping page requests, and isClicked stops paging after a row has
		// opened the detail screen. onResume clears isClicked again. A skipped request steps
		// currentPage back.
		if (isLoading || isClicked) {
			// Undoes the increment made in onScrollStateChanged, so the same page is asked for on
			// the next attempt.
			currentPage--;
		}
		if (!isLoading && !isClicked) {
			values.clear();
			values.add(new BasicNameValuePair("userid", userId));
			values.add(new BasicNameValuePair("qtab", String.valueOf(type)));
			values.add(new BasicNameValuePair("subj", currentSubject));
			values.add(new BasicNameValuePair("qstatus", currentQuestion));
			// cp carries the already raised currentPage; the pageNo parameter is not read.
			values.add(new BasicNameValuePair("cp", String.valueOf(currentPage)));
			isLoading = true;
			new GetFaqListTask("/mcenter/weibo_t-vfaq.qxa", values)
					.execute(new GetFaqListCallbackInterface() {

						@Override
						public void onGetListDone(List<FaqModel> modelList) {
							// A null page steps the page counter back so it is asked for again;
							// an empty page ends paging. isLoading is cleared below.
							if (modelList != null && modelList.size() != 0) {
								if (type == 1) {
									// addFaqList appends the page to the rows the adapter already
									// holds.
									myAdapter.addFaqList(modelList);
								} else {
									otherAdapter.addFaqList(modelList);
								}

								if (modelList.size() == 15) {
									hasNextPage = true;
								} else {

									// Stops further page requests; this branch leaves the footer
									// for onScroll to remove.
									hasNextPage = false;
								}
							} else {
								// Taken for both null and empty pages, so the counter points back
								// at the last page loaded.
								currentPage--;
								if (modelList != null) {
									hasNextPage = false;
									questionLv.removeFooterView(loadingLayout);
								}
							}
							// Released on every outcome, so a failed or empty page still lets
							// later scrolls try again.
							isLoading = false;
						}
					});
		}
    }  
}
