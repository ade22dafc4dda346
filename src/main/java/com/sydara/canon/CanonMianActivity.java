/*
 * Shows two lists of canon entries: a weekly list and the user's favourites, which can be filtered
 * by subject. mAction (0 weekly, 1 favourites) is shared state that decides what the title shows,
 * what refresh reloads, and whether async results may touch the list. Both lists share one
 * CanonListAdapter, whose backing list is swapped on each mode change. Tapping a row opens
 * CanonInfoActivity for result. onActivityResult then patches the weekly entry or reloads the
 * favourites. Tapping the title in favourites mode opens a subject picker dialog that reloads
 * favourites for the chosen subject.
 */
package com.sydara.canon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetCanonListTask;
import com.sydara.asynctask.GetCanonSubjectTask;
import com.sydara.faq.adapter.FaqSelectDialogListAdapter;
import com.sydara.m_interface.GetSubjectCallbackInteface;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.model.CanonModel;
import com.sydara.model.SubjectModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CanonMianActivity extends Activity {

	Button backBtn,reBtn,weekBtn,meBtn;
	TextView tittle;
	ListView listView;
	CanonListAdapter adapter;
	List<CanonModel> canonWeekList;
	Dialog selectDialog;
	ListView dialogListView;
	FaqSelectDialogListAdapter dialogAdapter;
	List<SubjectModel> subjectList;
	ProgressBar pb;
	/**
	 * 0 means the weekly list is shown and 1 means favourites; only the week and me button
	 * handlers change it.
	 */
	int mAction = 0;
	View isNullView;
	/**
	 * Defaults to true when the launching intent has no extra; false makes back navigation open
	 * FunctionActivity before finishing.
	 */
	Boolean isMainRun;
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.canon_mian);
		isMainRun = getIntent().getBooleanExtra("isMainRun", true);
		init();
		getWeekList();
		setTitleText(mAction);
	}

	/**
	 * In favourites mode the "[pic]" marker is replaced by an image span, so the title shows an
	 * icon that hints it can be tapped to pick a subject.
	 */
	private void setTitleText(int action) {
		if(action==0){
			tittle.setText("一周宝典");
		}else{
			String text = "我的收藏[pic]";
			SpannableStringBuilder sb = new SpannableStringBuilder(text);
			ImageSpan sp = new ImageSpan(this,R.drawable.canon_title_bar, ImageSpan.ALIGN_BOTTOM);
			sb.setSpan(sp, text.lastIndexOf("[pic]"), 
			text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tittle.setText(sb);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ifHandle = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When not started from the main flow, FunctionActivity is relaunched with identity 2
			// before finishing. This matches what the back button in init does.
			if(!isMainRun) {
				Intent intent = new Intent(this,FunctionActivity.class);
				intent.putExtra("identity", 2);
				intent.putExtra("notSchoolTeacher", false);
				this.startActivity(intent);
			}
			finish();
			ifHandle = true;
		} else {
			ifHandle = super.onKeyDown(keyCode, event);
		}
		
		return ifHandle;
	}
	
	private void init(){
		backBtn = (Button) this.findViewById(R.id.backup_bt);
		reBtn = (Button) this.findViewById(R.id.fresh);
		tittle = (TextView)this.findViewById(R.id.title);
		listView = (ListView)this.findViewById(R.id.canon_list);
		weekBtn = (Button)this.findViewById(R.id.canon_week);
		meBtn = (Button)this.findViewById(R.id.canon_me);
		isNullView = this.findViewById(R.id.canon_is_null_txt);
		tittle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The subject picker is only offered in favourites mode; in weekly mode the title
				// does nothing.
				if(mAction!=0){
					initDialog();
				}
				
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isMainRun) {
					Intent intent = new Intent(CanonMianActivity.this,FunctionActivity.class);
					intent.putExtra("identity", 2);
					intent.putExtra("notSchoolTeacher", false);
					CanonMianActivity.this.startActivity(intent);
				}
				CanonMianActivity.this.finish();
			}
		});
		
		reBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAction==0){
					getWeekList();
				}else{
					getMeList(meListSubjectId, "1");
				}
				
			}
		});
		
		weekBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both mode buttons act only on an actual switch, so pressing the active tab does
				// not refetch.
				if(mAction==1){
					mAction=0;
					setTitleText(mAction);
					getWeekList();
					weekBtn.setBackgroundResource(R.drawable.selected_func_press);
					meBtn.setBackgroundResource(R.drawable.selected_func);
				}				
			}
		});
		
		meBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAction==0){
					mAction = 1;
					setTitleText(mAction);
					meBtn.setBackgroundResource(R.drawable.selected_func_press);
					weekBtn.setBackgroundResource(R.drawable.selected_func);
					getMeList(meListSubjectId, "1");
				}
			}
		});
	}
	
	
	/**
	 * Request parameters shared by getMeList and initDialog; each clears it before use, so
	 * parameters from one request never leak into the other.
	 */
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	List<CanonModel> canonMeList;
	/**
	 * Subject of the last favourites request that returned; an empty string is sent until a
	 * subject is picked.
	 */
	String meListSubjectId = "";
	/**
	 * Fetches one page of favourites, up to 100 entries, for subjectId. The list and subject are
	 * cached even if the user has since switched tabs.
	 */
	private void getMeList(final String subjectId,String page){
		values.clear();
		values.add(new BasicNameValuePair("subjectid",subjectId));
		values.add(new BasicNameValuePair("cp", page));
		values.add(new BasicNameValuePair("pz", "100"));
		new GetCanonListTask("/mcenter/bible_t-qfavbys.qxa", values).execute(new GetCanonListCallBackInterface() {
			
			@Override
			public void callback(List<CanonModel> list) {
				canonMeList = list;
				meListSubjectId =  subjectId;
				// Ignoring the result outside favourites mode keeps a late response from
				// overwriting the weekly list on screen.
				if(mAction!=1){
					return;
				}
				// A null or empty result shows the empty-state view and hides the list, but keeps
				// its space with INVISIBLE.
				if(list!=null&&list.size()>0){
					isNullView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if(adapter==null){
						adapter = new CanonListAdapter(canonMeList);
						listView.setAdapter(adapter);
					}else{
						adapter.setList(canonMeList);
					}
					
					adapter.notifyDataSetChanged();
				}else{
					isNullView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Reuses the cached weekly list when it is non-empty. adapter is then non-null, because the
	 * cache is only filled in the callback below, which creates it. Otherwise the list is fetched
	 * with no parameters.
	 */
	private void getWeekList(){
		isNullView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if(canonWeekList!=null&&canonWeekList.size()>0){
			adapter.setList(canonWeekList);
			adapter.notifyDataSetChanged();
		}else{
			new GetCanonListTask("/mcenter/bible_t-qlsbd.qxa", null).execute(new GetCanonListCallBackInterface() {
				
				@Override
				public void callback(List<CanonModel> list) {
					canonWeekList = list;				
					if(adapter==null){
						adapter = new CanonListAdapter(canonWeekList);
						listView.setAdapter(adapter);
					}else{
						adapter.setList(canonWeekList);
					}
					
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	boolean ischange = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1289 is the request code used when a row is clicked; a null intent, such as a back press
		// with no result, is ignored.
		if(requestCode==1289&&data!=null){
			// Marks favourites as possibly changed, so the next subject dialog refetches the
			// subject list instead of using the cache.
			ischange = true;
			CanonModel canon = (CanonModel) data.getSerializableExtra("canon");
			if(mAction==0){
				// In weekly mode only the isAt flag of the returned position is copied onto the
				// cached entry, so the list is not refetched. A missing position falls back to 0.
				canonWeekList.get(data.getIntExtra("position", 0)).setIsAt(canon.getIsAt());
				adapter.setList(canonWeekList);
				
				adapter.notifyDataSetChanged();
			}else{
				
				// Favourites are reloaded for the last subject, since the detail screen may have
				// removed an entry from the collection.
				getMeList(meListSubjectId, "1");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismissing first prevents the dialog's window from outliving the activity.
		if(selectDialog!=null&&selectDialog.isShowing()){
			selectDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Builds a fresh dialog and layout on each call. Subjects are loaded from the server when none
	 * are cached or after a detail screen returned; otherwise the cached list is bound immediately
	 * and the progress bar is hidden.
	 */
	private void initDialog(){
		
		View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.faq_select_dialog, null);
		TextView title = (TextView) layout.findViewById(R.id.title);
		dialogListView = (ListView) layout.findViewById(R.id.select_list);
		pb = (ProgressBar) layout.findViewById(R.id.pb);
		if(subjectList==null||ischange){
			dialogListView.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			// Clearing leaves the subject request with no parameters, because the list still holds
			// the last favourites query.
			values.clear();
			new GetCanonSubjectTask("/mcenter/bible_t-qfavbd.qxa",values).execute(new GetSubjectCallbackInteface() {
				
				@Override
				public void onGetSubjectDone(List<SubjectModel> result) {
					subjectList = result;
					dialogAdapter = new FaqSelectDialogListAdapter(getApplicationContext(),"subject");
					dialogAdapter.setSubjectList(subjectList);
					dialogListView.setAdapter(dialogAdapter);
					dialogListView.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
				}
			});
		}else{
			dialogAdapter = new FaqSelectDialogListAdapter(getApplicationContext(),"subject");
			dialogAdapter.setSubjectList(subjectList);
			dialogListView.setAdapter(dialogAdapter);
			dialogListView.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		}
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions index subjectList, which is the same list handed to the dialog
				// adapter.
				SubjectModel sub = subjectList.get(position);
				getMeList(sub.getSubjectId(), "1");
				selectDialog.dismiss();
			}

		});
		selectDialog = new Dialog(this);
		selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectDialog.getWindow().setBackgroundDrawableResource(R.color.alfa);
		selectDialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		selectDialog.show();
	}
	/**
	 * Holds a reference to the list it is given rather than a copy; setList only swaps that
	 * reference, so callers must call notifyDataSetChanged afterwards.
	 */
	class CanonListAdapter extends BaseAdapter{
		
		List<CanonModel> canList;

		public CanonListAdapter(List<CanonModel> list) {
			canList = list;
		}
		
		public void setList(List<CanonModel> list) {
			canList = list;
		}
		@Override
		public int getCount() {
			return canList.size();
		}

		@Override
		public Object getItem(int position) {
			return canList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			ViewHolder holder = null;
			if(rowView==null){
				rowView = LayoutInflater.from(CanonMianActivity.this).inflate(R.layout.canon_main_list_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) rowView.findViewById(R.id.content_txt);
				holder.time = (TextView) rowView.findViewById(R.id.time_txt);
				rowView.setTag(holder);
			}else{
				holder = (ViewHolder) rowView.getTag();
			}
			final CanonModel model = canList.get(position);
			holder.content.setText(model.getCanonTitle());
			holder.time.setText(model.getCanonTime());
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CanonMianActivity.this, CanonInfoActivity.class);
					intent.putExtra("canon", model);
					intent.putExtra("position", position);
					// The position extra is expected back in the result so onActivityResult can
					// find the weekly entry to patch.
					startActivityForResult(intent, 1289);
				}
			});
			return rowView;
		}
		
		class ViewHolder{
			TextView content,time;
		}
	}
	
	/**
	 * Completion contract for GetCanonListTask; the list passed in may be null, which the
	 * favourites callback checks for.
	 */
	public interface GetCanonListCallBackInterface{
		public void callback(List<CanonModel> list);
	}
}
