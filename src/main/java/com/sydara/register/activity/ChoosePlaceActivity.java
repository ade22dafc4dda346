/*
 * Lists the places of the area picked on the previous page and routes the choice by identity.
 * Place names are the keys of the placeObj JSON extra, and each maps to a code string. A click
 * looks up that code with getPlaceValue and appends it to provinceValue. An identity-2 user with
 * notSchoolTeacher set goes to SetGradeActivity with only schoolType and provinceValue; everyone
 * else goes to SetSchoolActivity with the joined place names and the identity and grade extras.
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
 * 用户注册时，选择地点页面
 *
 */
public class ChoosePlaceActivity extends BaseActivity{
    
    /**TextView控件*/
    private TextView place_tv;
    /**ListView控件*/
    private ListView placeList_lv;
    /**按钮控件*/
    private Button backupBt;
    /**页面参数*/
    private boolean notSchoolTeacher;//是否为非学校教师
    /**
     * placeValue is the code of the last clicked place, set by getPlaceValue.
     */
    private String province,provinceValue,area,selectPlace,placeString,placeValue,gradeId,gradeType,gradeName;
    private List<String> placeList;
    private JSONObject placeObj;
    private int identity,schoolType;
    /**
     * Rebuilt on each click; its target and extras depend on the branch taken.
     */
    private Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate here; it only has to come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register_choose_place);
        init();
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
    
    
    public void init() {
        backupBt=(Button)findViewById(R.id.backup_bt);
        place_tv=(TextView)findViewById(R.id.search_area);
        placeList_lv=(ListView)findViewById(R.id.place_list);
        backupBt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ChoosePlaceActivity.this.finish();
            }
        });
        Intent receivedIntent = getIntent();
        identity = receivedIntent.getIntExtra("identity", 0);
        area = receivedIntent.getStringExtra("areaName");
        province=receivedIntent.getStringExtra("provinceName");
        provinceValue=receivedIntent.getStringExtra("provinceValue");
        // A JSON string built by the previous page from the chosen area's items.
        placeString = receivedIntent.getStringExtra("placeObj");
        schoolType=receivedIntent.getIntExtra("schoolType", 0);
        gradeId=receivedIntent.getStringExtra("gradeId");
        gradeType=receivedIntent.getStringExtra("gradeType");
        gradeName=receivedIntent.getStringExtra("gradeName");
        if(identity==2){
            // notSchoolTeacher is read only for identity 2 and stays false otherwise, so the
            // SetGradeActivity branch can only be taken by identity 2.
            notSchoolTeacher=receivedIntent.getBooleanExtra("notSchoolTeacher",false);
        }
        if(area!=null){
            place_tv.setText(area);
        }
        // Without placeString, or with JSON that fails to parse, the list stays empty and gets no
        // click listener.
        if(placeString!=null){
            try {
                placeObj=new JSONObject(placeString);
                Iterator<String> col = placeObj.keys();
                placeList = new ArrayList<String>();
                String placeName;
                List<Map<String,String>> placeInfoList=new ArrayList<Map<String,String>>();
                // placeList and placeInfoList are filled in the same loop, so a list position maps
                // back to its place name.
                while (col.hasNext()) {
                    placeName = col.next();
                    placeList.add(placeName);
                    Map<String,String> placeItem = new HashMap<String,String>();
                    placeItem.put("placeName",placeName);
                    placeInfoList.add(placeItem);
                }
                if(placeInfoList.size()!=0){
                    // 适配器
                    SimpleAdapter placeAdapter = new SimpleAdapter(this, placeInfoList,
                            R.layout.choose_identity_item, new String[] {"placeName"},
                            new int[] {R.id.item_text});
                    placeList_lv.setAdapter(placeAdapter);
                    placeList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            selectPlace=placeList.get(position);
                            // Must run first, because it sets placeValue, which the extras append
                            // to provinceValue.
                            getPlaceValue(selectPlace);
                            if(identity==2&&notSchoolTeacher){
                                intent=new Intent(ChoosePlaceActivity.this,SetGradeActivity.class);
                                intent.putExtra("schoolType",schoolType);
                                // For example, provinceValue "p,a1" and placeValue "x" give
                                // "p,a1,x".
                                intent.putExtra("provinceValue",provinceValue+","+placeValue);
                            }else{
                                intent=new Intent(ChoosePlaceActivity.this,SetSchoolActivity.class);
                                // The three names are joined with no separator, so province "P",
                                // area "A" and place "X" give "PAX".
                                intent.putExtra("choosedPlace",province+area+selectPlace);
                                intent.putExtra("provinceValue",provinceValue+","+placeValue);
                                intent.putExtra("identity",identity);
                                intent.putExtra("schoolType",schoolType);
                                intent.putExtra("gradeId", gradeId);
                                intent.putExtra("gradeName", gradeName);
                                intent.putExtra("gradeType", gradeType);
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
     * Reads the code string stored under the place name. On a JSON error the trace is only printed
     * and placeValue keeps the value it had before.
     */
    public void getPlaceValue(String selectPlace){
        try {
            placeValue=placeObj.getString(selectPlace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
