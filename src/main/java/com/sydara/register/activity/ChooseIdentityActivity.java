/*
 * Shows the option list for the given identity and starts ChooseProvinceActivity with the
 * identity, the checked option as schoolType and, for identity 2, the checkbox state as
 * notSchoolTeacher. Identity 1 loads the students_identity array and 2 the teacher_identity array,
 * which also shows the checkbox. It extends Activity directly and finishes itself after moving on.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.register.adapter.ChooseIdentityAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户注册时，选择用户身份页面
 * 
 */
public class ChooseIdentityActivity extends Activity {

    /** ListView控件 */
    private ListView identityList;
    /** 按钮控件 */
    private Button nextButton, backupButton;
    /** CheckBox控件 */
    private CheckBox not_school_teacher_cb;
    /** 标识用户身份 */
    private int identity, school_type;
    /** 标识用户是否为非学校教师*/
    private boolean not_school_teacher, is_school_teacher;
    /** 自定义选择框适配器 */
    private ChooseIdentityAdapter adapter;
    /** 身份选项 */
    private String[] identity_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.register_choose_identity);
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
        // Defaults to 1, the students_identity list, when the extra is missing.
        identity = this.getIntent().getIntExtra("identity", 1);
        switch (identity) {
        case 1:
            identity_array = getResources().getStringArray(
                    R.array.students_identity);
            break;
        case 2:
            identity_array = getResources().getStringArray(
                    R.array.teacher_identity);
            // The checkbox is looked up only for identity 2, and the next button reads it only on
            // that same branch.
            not_school_teacher_cb = (CheckBox) findViewById(R.id.cb_is_school_teacher);
            not_school_teacher_cb.setVisibility(View.VISIBLE);
            break;
        }
        identityList = (ListView) findViewById(R.id.identity_list);
        backupButton = (Button) findViewById(R.id.backup_bt);
        backupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChooseIdentityActivity.this.finish();
            }
        });
        adapter = new ChooseIdentityAdapter(this, identity_array);
        identityList.setAdapter(adapter);
        nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseIdentityActivity.this,
                        ChooseProvinceActivity.class);
                intent.putExtra("identity", identity);
                // Adds 1 to the adapter's getChecked value; for example, 0 gives schoolType 1 and
                // 2 gives schoolType 3.
                school_type = adapter.getChecked() + 1;
                intent.putExtra("schoolType", school_type);
                if (identity == 2) {
                    not_school_teacher = not_school_teacher_cb.isChecked();
                    intent.putExtra("notSchoolTeacher", not_school_teacher);
                }
                startActivity(intent);
                // Finishing here takes this page off the back stack, so Back from the next page
                // does not return to it.
                ChooseIdentityActivity.this.finish();
            }
        });
    }

}
