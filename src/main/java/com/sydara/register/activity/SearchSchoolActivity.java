/*
 * Android screen that searches schools by name for the grade passed in its launching Intent, lists
 * the matches and opens AddClassActivity with the chosen school. init binds the views and reads
 * the grade extras, then addListener wires the back, clear, search and item clicks to them, so
 * init must run first. A search click with non-empty text calls getData, which shows a loading
 * dialog, rebuilds the shared parameter list and runs SearchSchoolTask. The task's callback hides
 * the dialog and either shows the no-data text or stores the results in schoolList and hands them
 * to the adapter.
 */
package com.sydara.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.SearchSchoolTask;
import com.sydara.base.BaseActivity;
import com.sydara.model.SearchSchoolModel;
import com.sydara.register.adapter.SearchSchoolAdapter;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchSchoolActivity extends BaseActivity {
    private Button backBt ;
    private EditText inputEt ;
    private ImageView delIv ;   
    private Button searchBt ;
    private ListView schoolLv ;    
    private Button createBt;
    private TextView noDataTv;
 
    private String gradeId ;
    private String gradeName ;
    private String gradeType; 
    
    private List<SearchSchoolModel> schoolList; 
    private SearchSchoolAdapter adapter ;
    
    private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(this);
    /**
     * Shared by every search; getData clears it first so parameters from an earlier query do not
     * pile up.
     */
    private List<NameValuePair> values = new ArrayList<NameValuePair>() ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_school_by_name);
        
        init();
        addListener();
    }
    
    private void init(){   
        backBt = (Button)  findViewById(R.id.backup_bt);
    	inputEt = (EditText)  findViewById(R.id.et_search_key);
    	delIv = (ImageView) this.findViewById(R.id.del);
    	searchBt = (Button)  findViewById(R.id.search_bt);
    	
    	schoolLv = (ListView) findViewById(R.id.school_lv);
    	
    	createBt = (Button)  findViewById(R.id.create_bt);
    	noDataTv = (TextView)  findViewById(R.id.no_data);
    	
    	Intent intent = this.getIntent() ;
    	// getStringExtra returns null for a missing extra, and these values are passed on
    	// unchanged to the request and to AddClassActivity.
    	gradeId = intent.getStringExtra("gradeId") ;
    	gradeName = intent.getStringExtra("gradeName") ;
    	gradeType = intent.getStringExtra("gradeType") ;
    }
    private void addListener() {
    	
    	backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchSchoolActivity.this.finish() ;
			}
		});
    	
    	
    	inputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String text = inputEt.getText().toString() ;
				// The clear icon appears only while the field has text; INVISIBLE keeps its layout
				// space so the row does not shift.
				if(text == null || text.length() == 0){
					delIv.setVisibility(View.INVISIBLE);
				}else{
					delIv.setVisibility(View.VISIBLE);	
				}
			}
		});
    	
    	delIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which then hides the clear icon
				// itself.
				inputEt.setText("");
			}
		});
    	
       	searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputEt.getText().toString() ;
				// An empty query sends no request and changes nothing on screen.
				if(text == null || text.length() == 0){
					 
				}else{
					getData(text) ;
				}
			}
		});
    	
    	schoolLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// schoolList is assigned only from a non-empty result, so taps before the first
				// successful search are ignored; position indexes the same list the adapter
				// displays.
				if(schoolList == null || schoolList.size() == 0){
				}else{
					
					Intent intent = new Intent(SearchSchoolActivity.this, AddClassActivity.class) ;
					SearchSchoolModel model = schoolList.get(position) ;
					String schoolName = model.getSchoolName() ;
					String schoolId = model.getSchoolId() ;
					String pcd = model.getPcd() ;
					
					intent.putExtra("schoolName", schoolName) ;
					intent.putExtra("schoolId", schoolId) ;
					intent.putExtra("gradeId", gradeId) ;
					intent.putExtra("gradeName", gradeName) ;
					intent.putExtra("gradeType", gradeType) ;
					intent.putExtra("pcd", pcd) ;
					SearchSchoolActivity.this.startActivity(intent) ; 
				}
			}
		});
    	
    	
    }
    
    private void getData(String schoolName){
    	loadingDialog.showDialog() ;
    	values.clear() ;
    	// The request carries a fixed query type, the typed name and the grade type from the
    	// Intent.
    	values.add(new BasicNameValuePair("qtype", "1")) ;
    	values.add(new BasicNameValuePair("shname", schoolName)) ;
    	values.add(new BasicNameValuePair("gradetype", gradeType)) ;
    	
    	new SearchSchoolTask("/mcenter/rgs_t-qxx.qxa", values).execute(new SearchSchoolCallback() {
			@Override
			public void onGetDone(List<SearchSchoolModel> schoolList) {
				loadingDialog.dissmissDialog() ;
				// A null or empty result hides the list and shows the no-data text instead of
				// clearing the adapter.
				if(schoolList == null || schoolList.size() == 0){
					schoolLv.setVisibility(View.GONE) ;
					noDataTv.setVisibility(View.VISIBLE) ;
				}else{
					SearchSchoolActivity.this.schoolList = schoolList ;
					
					// The adapter is built once on the first non-empty result; later results
					// replace its data through setSchoolList.
					if(adapter == null){
						adapter = new SearchSchoolAdapter(getApplicationContext(), schoolList) ;
						schoolLv.setAdapter(adapter) ;
					}else{
						adapter.setSchoolList(schoolList) ;
					}
					
					schoolLv.setVisibility(View.VISIBLE) ;
					noDataTv.setVisibility(View.GONE) ;
				}
			}
		});
    	
    }
    

	/**
	 * Passes the parsed school list from SearchSchoolTask back to the screen; the list may be null
	 * or empty.
	 */
	public interface SearchSchoolCallback{
		public void onGetDone(List<SearchSchoolModel> schoolList) ;
	}
}
