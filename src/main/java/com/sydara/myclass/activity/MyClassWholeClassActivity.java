/*
 * Lists classes for a user and class id, the user's own classes first and the others after them,
 * and opens a class's home screen when a row is tapped. init posts both ids to the class-list
 * task, and its callback joins the two returned lists into allList and gives the adapter the count
 * of leading own-class rows. The click listener reads the same allList by position, so it depends
 * on the callback having built it.
 */
package com.sydara.myclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.asynctask.GetClassListTask;
import com.sydara.model.ClassModel;
import com.sydara.model.LoginInfoModel;
import com.sydara.myclass.adapter.MyClassListAdapter;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyClassWholeClassActivity extends Activity {

    private ListView classListLv;
    private Button backBt;

    private MyClassListAdapter adapter;

    private String userId;
    private String classId;

    private ProgressDialogUtil dialog = new ProgressDialogUtil(this);

    /**
     * Own classes followed by other classes, indexed by row position; stays null when the fetch
     * returns no own-class list.
     */
    private List<ClassModel> allList;

    private List<NameValuePair> values = new ArrayList<NameValuePair>();

    /**
     * Number of leading rows in allList that came from myClassList.
     */
    private int myClassCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.class_myclass_page);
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

    private void init() {
        dialog.showDialog();

        Intent getIntent = getIntent();
        userId = getIntent.getStringExtra("userId");
        classId = getIntent.getStringExtra("classId");

        classListLv = (ListView) findViewById(R.id.class_list);

        backBt = (Button) findViewById(R.id.backup_bt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        values.add(new BasicNameValuePair("userid", userId));
        values.add(new BasicNameValuePair("cid", classId));

        new GetClassListTask("/mcenter/cls_t-mcl.qxa", values).execute(new ClassListCallback() {

            @Override
            public void onGetClassListDone(List<ClassModel> myClassList, List<ClassModel> otherClassList) {
                dialog.dissmissDialog();
                // A null own-class list leaves the view without an adapter, so no rows appear and
                // no clicks arrive; an empty one still shows the other classes.
                if (myClassList != null) {

                    myClassCount = myClassList.size();

                    allList = new ArrayList<ClassModel>();
                    allList.addAll(myClassList);
                    if (otherClassList != null && otherClassList.size() != 0) {
                        allList.addAll(otherClassList);
                    }

                    // The count marks where own classes end in allList.
                    adapter = new MyClassListAdapter(MyClassWholeClassActivity.this, allList, myClassCount);

                    classListLv.setAdapter(adapter);
                }
            }
        });

        classListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only once allList is built, so the position indexes it directly.
                String cid = allList.get(position).getClassId();

                Intent intent = new Intent(MyClassWholeClassActivity.this, MyClassHomeActivity.class);
                // Uses the logged-in user id from LoginInfoModel, not the userId passed to this
                // screen.
                intent.putExtra("userId", LoginInfoModel.userId);
                intent.putExtra("classId", cid);
                // With both flags, each tap starts the home screen in a new task, even for a class
                // already open.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * Receives both lists from GetClassListTask; the callback handles either being null.
     */
    public interface ClassListCallback {
        public void onGetClassListDone(List<ClassModel> myClassList, List<ClassModel> otherClassList);
    }
}
