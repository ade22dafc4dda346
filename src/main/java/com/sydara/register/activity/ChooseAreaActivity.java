/*
 * Lists the area names of a chosen province and passes the picked area's places on. The areas
 * arrive as a JSON string extra whose keys are area names and whose values hold a "val" code and
 * an "items" object. A click calls getCity to extend provinceValue and take the area's items, then
 * forwards them to ChoosePlaceActivity together with the identity, school type and grade extras.
 * notSchoolTeacher is read and forwarded only for identity 2.
 */
package com.sydara.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册时，选择区域页面
 *
 */
public class ChooseAreaActivity extends BaseActivity{
    
    /** TextView控件*/
    private TextView provinceTv;
    /**ListView控件*/
    private ListView areaListLv;
    /**Button控件*/
    private Button backupBt;
    /**参数*/
    private boolean notSchoolTeacher;//是否为非学校教师
    /**
     * provinceValue holds the region codes chosen so far, joined by commas; getCity rewrites it on
     * each click.
     */
    private String province,provinceValue,selectArea,areaString,gradeId,gradeType,gradeName;
    /**
     * Area names in key order, so a list position maps back to its name.
     */
    private List<String> areaList;
    /**
     * areaObj is the parsed area map; placeObj holds the items of the last clicked area.
     */
    private JSONObject areaObj,placeObj;
    private int identity,schoolType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.register_choose_area);
        init();
    }
    
    /**
     * Paired with the MobclickAgent call in onResume so the analytics agent records when this page
     * is shown and left.
     */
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
    
    
    public void init(){
        provinceTv=(TextView)findViewById(R.id.search_province);
        areaListLv=(ListView)findViewById(R.id.area_list);
        backupBt=(Button)findViewById(R.id.backup_bt);
        backupBt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ChooseAreaActivity.this.finish();                
            }
        }); 
        Intent intent=getIntent();
        // Defaults to 0 when missing, which takes none of the identity-2 branches.
        identity=intent.getIntExtra("identity", 0);//获取用户身份
        province=intent.getStringExtra("provinceName");
        provinceValue=intent.getStringExtra("provinceValue");
        areaString=intent.getStringExtra("areaString");
        schoolType=intent.getIntExtra("schoolType", 0);
        gradeId=intent.getStringExtra("gradeId");
        gradeType=intent.getStringExtra("gradeType");
        gradeName=intent.getStringExtra("gradeName");
        if(identity==2){
            notSchoolTeacher=intent.getBooleanExtra("notSchoolTeacher",false);
        }
        if(province!=null){
            provinceTv.setText(province);
        }
        // Without areaString, or with JSON that fails to parse, the list stays empty and gets no
        // click listener; a parse error is only printed.
        if(areaString!=null){
            try {
                areaObj=new JSONObject(areaString);
                // areaList and areaInfoList are filled in the same loop, so both follow the
                // JSONObject's key order and share positions.
                Iterator<String> col=areaObj.keys();
                areaList=new ArrayList<String>();
                String areaName;
                List<Map<String,String>> areaInfoList=new ArrayList<Map<String,String>>();
                while (col.hasNext()) {
                    areaName=col.next();
                    areaList.add(areaName);
                    Map<String,String> areaItem = new HashMap<String,String>();
                    areaItem.put("areaName",areaName);
                    areaInfoList.add(areaItem);
                }
                // An area object with no keys leaves the list without an adapter.
                if(areaInfoList.size()!=0){
                    // 适配器
                    SimpleAdapter areaAdapter = new SimpleAdapter(this, areaInfoList,
                        R.layout.choose_identity_item, new String[] {"areaName"},
                        new int[] {R.id.item_text});
                    areaListLv.setAdapter(areaAdapter);
                    areaListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            selectArea=areaList.get(position);
                            // Must run before the intent is built, because it sets provinceValue
                            // and placeObj, which the extras read.
                            getCity(selectArea);
                            Intent intent=new Intent(ChooseAreaActivity.this,ChoosePlaceActivity.class);
                            intent.putExtra("identity", identity);
                            intent.putExtra("provinceName",province);
                            intent.putExtra("areaName",selectArea);
                            intent.putExtra("provinceValue",provinceValue);
                            // Sent as a JSON string because the next page parses it again from the
                            // placeObj extra.
                            intent.putExtra("placeObj",placeObj.toString());
                            intent.putExtra("schoolType",schoolType);
                            intent.putExtra("gradeId", gradeId);
                            intent.putExtra("gradeName", gradeName);
                            intent.putExtra("gradeType", gradeType);
                            if(identity==2){
                                intent.putExtra("notSchoolTeacher",notSchoolTeacher);
                            }
                            startActivity(intent);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Looks up the selected area, appends ",<val>" to provinceValue and keeps that area's "items"
     * as placeObj. For example, "p" becomes "p,a1". The field is rebuilt from the intent's value
     * each time, so a second click gives "p,a2". On a JSON error, placeObj stays an empty object.
     */
    public void getCity(String selectArea){
        JSONObject areaEntry=new JSONObject();
        placeObj=new JSONObject();
        try {
            areaEntry=areaObj.getJSONObject(selectArea);
            // Starting from the extra rather than the field keeps codes from piling up, which
            // would otherwise give "p,a1,a2".
            provinceValue=getIntent().getStringExtra("provinceValue")+","+areaEntry.getString("val");
            placeObj=areaEntry.getJSONObject("items");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
