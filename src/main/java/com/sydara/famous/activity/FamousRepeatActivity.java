/*
 * Lets the user edit a sentence handed in by the caller and, in test mode, sends it with the grade
 * and level number to the server for scoring. The server's reply is kept in result and shown in a
 * dialog. Only an exact "100%" reply advances the level, and any other reply ends the screen. Past
 * the grade's last level, a confirm dialog can send a reset request instead. The caller learns the
 * outcome from the activity result: 1 after a passed level, 2 after any reset attempt, and no code
 * set after retry, failure, cancel or back.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.RequestTask;
import com.sydara.m_interface.RequestInterface;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FamousRepeatActivity extends Activity {
    private Intent getIntent;
    private EditText contentEt;
    private Button backBt;
    /**
     * Server reply to the latest scoring request; the result dialog displays it and compares it
     * exactly against "100%" to decide a pass.
     */
    private String result;
    private LinearLayout confirmLL;
    /**
     * When false, confirming just closes the screen and no scoring request is sent.
     */
    private boolean isTest;
    private Dialog resultDialog;
    private AlertDialog resetDialog;
    private int grade;
    /**
     * Level number from the caller, defaulting to 1; it is sent with each scoring request and
     * incremented locally only on a pass.
     */
    private int pass;
    private String repeat;
    /**
     * The parameter list is reused, so getResult clears it before each request to keep repeated
     * confirms from piling up duplicate pairs.
     */
    private List<NameValuePair> values = new ArrayList<NameValuePair>();
    private ProgressDialogUtil loading = new ProgressDialogUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.famous_compare_repeat);
        backBt = (Button) findViewById(R.id.backup_bt);
        contentEt = (EditText) findViewById(R.id.content);
        confirmLL = (LinearLayout) findViewById(R.id.confirm);
        getIntent = getIntent();
        String content = getIntent.getStringExtra("content");
        isTest = getIntent.getBooleanExtra("isTest", false);
        grade = getIntent.getIntExtra("grade", 0);
        pass = getIntent.getIntExtra("pass", 1);
        contentEt.setText(content);
        // Puts the cursor after the passed-in text so editing continues at its end.
        contentEt.setSelection(content.length());
        confirmLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTest) {
                    getResult();
                } else {
                    finish();
                }
            }
        });
        backBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDialog() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.famous_game_dialog, null);
        TextView resultTv = (TextView) view.findViewById(R.id.text);
        Button retryBt = (Button) view.findViewById(R.id.retry);
        Button nextBt = (Button) view.findViewById(R.id.next);
        // Prefixes the server's reply with an accuracy label.
        resultTv.setText("正确率：" + result);
        retryBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry closes the screen without setting a result code.
                resultDialog.dismiss();
                finish();
            }
        });
        nextBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // Only the exact string "100%" counts as a pass; a reply such as "99%" or "100 %"
                // goes to the failure toast.
                if (result.equals("100%")) {
                    pass++;
                    // The grade's last level is (grade + 1) * 12, so grade 0 ends at pass 12 and
                    // grade 1 at pass 24; passing it offers a reset instead of advancing.
                    if (pass > (grade + 1) * 12) {
                        initResetDialog();
                    } else {
                        // Code 1 tells the caller the level was passed; the incremented pass value
                        // is not sent back with it.
                        setResult(1);
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "你未过关，请重新来", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        resultDialog = new Dialog(this);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.addContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        resultDialog.show();
    }

    private void getResult() {
        loading.showDialog();
        // The edited text is read at confirm time, so whatever the user typed last is what gets
        // scored.
        repeat = contentEt.getText().toString();
        values.clear();
        values.add(new BasicNameValuePair("content", repeat));
        values.add(new BasicNameValuePair("grade", String.valueOf(grade)));
        values.add(new BasicNameValuePair("pass", String.valueOf(pass)));
        // The callback parameter shadows the field, so the reply has to be stored through
        // FamousRepeatActivity.this.
        new RequestTask("/mcenter/sentence_t-ccompare.qxa", "R_MSENT", values).execute(new RequestInterface() {

            @Override
            public void onResponse(String result) {
                loading.dissmissDialog();
                // A null or empty reply counts as no server response and leaves the screen open
                // for another confirm.
                if (result != null && result.length() != 0) {
                    FamousRepeatActivity.this.result = result;
                    initDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Shown once the grade's levels are used up; the positive button starts the reset, and
     * cancelling finishes with no result code.
     */
    private void initResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您全部题目都已答完，是否重置关卡?").setTitle("提示")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetDialog.dismiss();
                        resetGame();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetDialog.dismiss();
                        finish();
                    }
                });
        resetDialog = builder.create();
        resetDialog.show();
    }

    private void resetGame() {
        loading.showDialog();
        // The reset request is sent with no parameters.
        new RequestTask("/mcenter/sentence_t-rsboss.qxa", "R_MSENT", null)
                .execute(new RequestInterface() {

                    @Override
                    public void onResponse(String result) {
                        loading.dissmissDialog();
                        // Only a reply of exactly "1" counts as a successful reset.
                        if (result != null && result.length() != 0 && result.equals("1")) {
                            Toast.makeText(getApplicationContext(), "重置成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "重置失败", Toast.LENGTH_SHORT).show();
                        }
                        // Code 2 is returned whether the reset succeeded or failed, so the code
                        // alone does not tell the caller which happened.
                        setResult(2);
                        finish();
                    }
                });
    }
}
