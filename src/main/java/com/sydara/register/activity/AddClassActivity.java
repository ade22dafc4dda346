/*
 * Lets a user pick an existing class of a school grade, or create a new one, and then join it.
 * Extras from the starting intent (school, grade, grade type and pcd) feed three server calls:
 * init loads the class list through GetClassTask, an item click or a successful create passes a
 * class id to sendInfo, and sendInfo posts the join through SendRequestTask. The calls share the
 * values list, which each later call clears and refills, and the loadingDialog, which each call
 * shows before its task and hides in its callback. Only a join reply of 1 leaves this page,
 * opening SetPhotoActivity.
 */
package com.sydara.register.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.AddClassTask;
import com.sydara.asynctask.GetClassTask;
import com.sydara.asynctask.SendRequestTask;
import com.sydara.base.BaseActivity;
import com.sydara.m_interface.AddClassCallbackInterface;
import com.sydara.m_interface.GetClassCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.model.AddClassInfoModel;
import com.sydara.model.ClassModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.register.adapter.SearchClassAdapter;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 加入班级页面
 * 
 */
public class AddClassActivity extends BaseActivity{
    
    /**班级列表*/
    private ListView classLv;
    /**按钮控件*/
    private Button backBt,createBt;
    /**
     * Views of the create-class dialog; they are looked up again each time initCreateClassDialog
     * inflates a new layout, so they always point at the newest dialog.
     */
    private Button dialogCreateClass,dialogCancelClass;
    /**EditText控件*/
    private EditText dialogClassName;
    /**TextView控件*/
    private TextView schoolNameTv,noDataTv;
    private TextView dialogSchoolName,dialogGradeName;
    /**班级列表数据Model*/
    private List<ClassModel> classList;
    /**
     * Request parameters shared by every server call on this page. getData creates the list, so
     * sendInfo and the create button, which only clear it, rely on init having run first.
     */
    private List<NameValuePair> values;
    /**自定义ProgressDialog*/
    private ProgressDialogUtil loadingDialog=new ProgressDialogUtil(this);
    /**自定义Dialog*/
    private Dialog dialog;
    /**班级列表adapter*/
    private SearchClassAdapter adapter;
    /**页面参数*/
    private String schoolName,schoolId,gradeId,gradeName,gradeType,pcd;
    /**
     * Root view of the most recently inflated create-class dialog.
     */
    private View layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.search_class);
        // The class request is started inside init, before the listeners are attached. List clicks
        // still wait for the data, because the list has no items until the callback sets an
        // adapter.
        init();
        addListener();
    }

    private void init() {
        backBt=(Button)findViewById(R.id.backup_bt);
        schoolNameTv=(TextView)findViewById(R.id.school_name);
        classLv=(ListView)findViewById(R.id.class_lv);
        createBt=(Button)findViewById(R.id.create_bt);
        noDataTv=(TextView)findViewById(R.id.no_data);
        // A missing extra comes back null and is passed on unchanged to the labels and the request
        // parameters.
        Intent intent=getIntent();
        schoolName=intent.getStringExtra("schoolName");
        schoolId=intent.getStringExtra("schoolId");
        gradeId=intent.getStringExtra("gradeId");
        gradeName=intent.getStringExtra("gradeName");
        gradeType=intent.getStringExtra("gradeType");
        pcd=intent.getStringExtra("pcd");
        schoolNameTv.setText(schoolName);
        getData();
    }
    
    private void addListener(){
        backBt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        classLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Guards against a click before classList is set. The position indexes classList
                // directly because the adapter is built from that same list.
                if(classList!=null&&classList.size()!=0){
                    String classId=classList.get(position).getClassId();
                    sendInfo(classId);
                }
            }
        });
        createBt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each click inflates and shows a new dialog and replaces the dialog field.
                initCreateClassDialog();
            }
        });
    }

    /**
     * Requests the classes of this school and grade, sending schoolId as sid and gradeId as gid. A
     * null or empty reply hides the list and shows the no-data text; otherwise the list goes into
     * classList for item clicks and is shown through SearchClassAdapter.
     */
    private void getData() {
        loadingDialog.showDialog();
        // A fresh list is made only here; sendInfo and the create button later reuse it by
        // clearing it.
        values=new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("sid", schoolId));
        values.add(new BasicNameValuePair("gid",gradeId));
        new GetClassTask(values, "/mcenter/rgs_t-qcl.qxa").execute(new GetClassCallbackInterface() {

            @Override
            public void onGetClassDone(List<ClassModel> classList) {
                loadingDialog.dissmissDialog(); 
                if(classList==null||classList.size()==0){
                    classLv.setVisibility(View.GONE);
                    noDataTv.setVisibility(View.VISIBLE);
                }else{
                    // Stored on the activity because the item listener reads this field, not the
                    // callback's parameter.
                    AddClassActivity.this.classList=classList;
                    adapter=new SearchClassAdapter(getApplicationContext(), classList);
                    classLv.setAdapter(adapter); 
                    classLv.setVisibility(View.VISIBLE);
                    noDataTv.setVisibility(View.GONE);
                }
                
            }
        });
    }
    
    /**
     * Submits the user, region code and class id. Once the server confirms the join, it opens
     * SetPhotoActivity and closes this page.
     */
    private void sendInfo(String classId){
        loadingDialog.showDialog();
        values.clear();//由于不再使用前面的Values值，所以将其清空
        values.add(new BasicNameValuePair("userid", LoginInfoModel.userId));
        // isornozx is always sent as the string "-1".
        values.add(new BasicNameValuePair("isornozx", String.valueOf(-1)));
        values.add(new BasicNameValuePair("pcd",pcd));
        values.add(new BasicNameValuePair("classid", classId));
        // Built before the request so the callback can start it once the join succeeds.
        final Intent intent=new Intent(this,SetPhotoActivity.class);
        new SendRequestTask("/mcenter/rgs_t-ssf.qxa", values).execute(new ServerRespondInterface() {
            
            @Override
            public void onRequstRespond(String result) {
                loadingDialog.dissmissDialog();
                // A null result only shows a no-response toast; the page and any open create
                // dialog stay as they are.
                if(result==null){
                    Toast.makeText(AddClassActivity.this, "请求无响应", Toast.LENGTH_SHORT).show();
                }else{
                    // The server is expected to answer with a number: 0 shows a failure toast, 1
                    // shows a success toast, and any other code shows nothing. A non-numeric
                    // reply counts as 0.
                    int code;
                    try {
                        code = Integer.parseInt(result);
                    } catch (NumberFormatException e) {
                        code = 0;
                    }
                    switch(code){
                    case 0:
                        Toast.makeText(AddClassActivity.this, "上传信息失败！", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(AddClassActivity.this, "上传信息成功！", Toast.LENGTH_SHORT).show();
                        // Closes the create-class dialog when the join followed a create, before
                        // this page finishes.
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                    }
                }
            }
        });
    }
    
    /**
     * Builds and shows a titleless dialog with the school and grade names and a class-name field.
     * Create sends gtype, sid, sname, cname, gtail and pcd through AddClassTask, with gradeId sent
     * as gtail. Cancel only dismisses the dialog.
     */
    private void initCreateClassDialog(){  
        layout = getLayoutInflater().inflate(R.layout.add_class_dialog_item, null);
        dialogSchoolName=(TextView)layout.findViewById(R.id.school_name_info);//学校名称
        dialogGradeName=(TextView)layout.findViewById(R.id.grade_name_info);//年级名称
        dialogClassName=(EditText)layout.findViewById(R.id.class_name_info);//班级名称输入栏
        dialogCreateClass=(Button)layout.findViewById(R.id.create_class_bt);//创建班级按钮
        dialogCancelClass=(Button)layout.findViewById(R.id.cancel_class_bt);//取消按钮
        dialogSchoolName.setText(schoolName);
        dialogGradeName.setText(gradeName);
        dialogCreateClass.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Trimming makes a name made only of spaces count as empty, and the trimmed name
                // is the one that gets sent.
                String newClassName=dialogClassName.getText().toString().trim();
                if(newClassName==null||newClassName.length()==0){
                    Toast.makeText(getApplicationContext(), "请输入班级名称！", Toast.LENGTH_SHORT).show();
                }else{
                    // 创建班级
                    loadingDialog.showDialog();
                    // Drops the parameters left by getData or an earlier sendInfo before the
                    // create fields are added.
                    values.clear();
                    values.add(new BasicNameValuePair("gtype",gradeType));
                    values.add(new BasicNameValuePair("sid",schoolId));
                    values.add(new BasicNameValuePair("sname", schoolName));
                    values.add(new BasicNameValuePair("cname",newClassName));
                    values.add(new BasicNameValuePair("gtail",gradeId));
                    values.add(new BasicNameValuePair("pcd",pcd));
                    new AddClassTask("/mcenter/rgs_t-adc.qxa", values).execute(new AddClassCallbackInterface() {
                        
                        @Override
                        public void onAddClassDone(AddClassInfoModel addClassInfo) {
                            loadingDialog.dissmissDialog();
                            // A null model shows a timeout toast and leaves the dialog open, so
                            // the user can press create again.
                            if(addClassInfo==null){
                                Toast.makeText(getApplicationContext(), "请求超时,请重试！", Toast.LENGTH_SHORT).show();
                            }else{
                                // A result code of "1" means the class was created. Its new id is
                                // joined through sendInfo, which leaves this page once the join succeeds.
                                if(addClassInfo.getResultCode().equals("1")){//创建成功
                                    String classId=addClassInfo.getClassId();
                                    sendInfo(classId);
                                }else{//创建失败
                                    Toast.makeText(getApplicationContext(), "创建失败,请重试！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
             }
        });
        dialogCancelClass.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Kept in the field so sendInfo can dismiss it after a successful join. The layout is
        // added at its natural size.
        dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

}
