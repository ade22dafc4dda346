/*
 * Startup screen that decides on launch where the user goes next. With a network connection and
 * both saved credentials in the "account" preferences file, login() posts them through LoginTask.
 * On result code "10" it fetches update info through UpdateTask, may offer an update dialog, and
 * then routes by the server status in loginNextStep. Without saved credentials, checkUpdate()
 * fetches update info and either shows the update dialog from initDialog or opens LoginActivity.
 * The update callbacks write versionCode, downloadUrl, versionName and versionContent, and the
 * dialog builders and button listeners read those fields afterwards.
 */
package com.sydara;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.asynctask.LoginTask;
import com.sydara.asynctask.UpdateTask;
import com.sydara.login.activity.LoginActivity;
import com.sydara.m_interface.LoginCallbackInterface;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.UpdateInfoModel;
import com.sydara.register.activity.ChooseIdentityActivity;
import com.sydara.register.activity.SetNewGradeActivity;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SydaraAppActivity extends Activity {

    /**
     * Copied from the static LoginInfoModel.status inside the login callback, then parsed as a
     * decimal integer by loginNextStep once the user passes the update check.
     */
    private String                status;          // 登陆相应的状态值     1：消息盒子 0：设定年级  10：设定身份  11：圈子校内   12：圈子校外
    private String                versionName;
    private String                downloadUrl;
    private String                versionContent;
    private UpdateInfoModel       updateInfo;

    /**
     * -1 is the sentinel for "installed version unknown". Both login and checkUpdate skip the
     * update request when getVersionCode returns it and open LoginActivity instead.
     */
    private int                   versionCode         = -1;

    private View                  layout;

    /**
     * Request parameters for LoginTask. The list is cleared and reused if login runs again, so old
     * username and password pairs are not sent twice.
     */
    private List<NameValuePair>   values;

    private String                lastAccount;
    private String                lastPassword;
    /**
     * Name of the private preferences file holding lastAccount and lastPassword. isAutoLogin and
     * login both read it under this name.
     */
    private final String          SHARED_NAME         = "account";

    /**
     * Shared by every navigation branch. Each branch assigns it just before calling startActivity.
     */
    private Intent                intent;

    private ProgressDialogUtil    loadingDlg;
    private ProgressDialogUtil    loginDlg;

    private Button                updateBt;
    private Button                cancelBt;
    private TextView              updateInfoTv;
    private TextView              updateContentTv;

    /**
     * Assigned only after the button listeners are attached. The listeners read this field when
     * clicked, which is after show(), so it is set by then.
     */
    private Dialog                updateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // Two progress dialogs: loadingDlg covers the plain version check, and loginDlg (with its
        // own message) covers the auto-login request.
        loadingDlg = new ProgressDialogUtil(this);
        loginDlg = new ProgressDialogUtil(this, "登录中，请稍候...");
        // Decision order: no network shows the retry prompt; network plus saved credentials logs
        // in; network alone checks for updates.
        if (isConnectInternet()) {
            if (isAutoLogin()) {
                login();
            } else {
                checkUpdate();
            }
        } else {
            Toast.makeText(getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
            // The retry button in showInfo calls checkUpdate, not login, so a retry after a
            // network error does not auto-login even when credentials are saved.
            showInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session tracking; onPause here must stay paired with onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key unchanged to the default handling, so Back behaves normally on this
        // screen.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Description: 生成toast
     * 
     * @param message
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Description: 获取版本号
     * 
     * @param context
     * @return int
     */
    private int getVersionCode(Context context) {
        // Looks the package up by the literal name "com.sydara". It also writes the result into
        // the versionCode field, and callers assign it again.
        try {
            versionCode = context.getPackageManager().getPackageInfo("com.sydara", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Package not found yields -1, which callers treat as "skip the update check".
            versionCode = -1;
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Description: 自动登录
     */
    private void login() {
        // Re-reads the preferences rather than relying on isAutoLogin, so this method gives the
        // same result when called on its own.
        SharedPreferences shared = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        lastAccount = shared.getString("lastAccount", null);
        lastPassword = shared.getString("lastPassword", null);
        if (lastAccount != null && lastPassword != null) {
            if (values == null) {
                values = new ArrayList<NameValuePair>();
            } else {
                values.clear();
            }

            // Shown before the request starts. The callback branches dismiss it before showing a
            // toast or the update dialog.
            loginDlg.showDialog();

            values.add(new BasicNameValuePair("username", lastAccount));
            values.add(new BasicNameValuePair("password", lastPassword));

            // Posts username and password to the login path. The single callback is wrapped in an
            // array because execute takes varargs, and it runs when LoginTask reports a response.
            new LoginTask(values, "/mcenter/login.qx").execute(new LoginCallbackInterface[] { new LoginCallbackInterface() {

                @Override
                public void onLoginRequestRespond(LoginInfoModel loginInfo) {

                    // The result is read from static fields of LoginInfoModel rather than from the
                    // loginInfo argument.
                    String resultCode = LoginInfoModel.resultCode;
                    status = LoginInfoModel.status;// 登陆成功后相应的状态
                    // A null or empty result code counts as a failed login and is handled by the
                    // final else branch.
                    if (resultCode != null && resultCode.length() != 0) {
                        if (resultCode.equals("1")) { // 密码不正确
                            loginDlg.dissmissDialog();
                            showToast("密码不正确！");
                            intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (resultCode.equals("0")) { // 账户不存在
                            loginDlg.dissmissDialog();
                            showToast("账户不存在！");
                            intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (resultCode.equals("10")) {
                            versionCode = getVersionCode(getApplicationContext());
                            if (versionCode != -1) {
                                new UpdateTask().execute(new GetUpdateInfoCallback() {
                                    @Override
                                    public void onGetInfoDone(UpdateInfoModel info) {
                                        if (info != null) {
                                            String code = info.getVersionCode();
                                            downloadUrl = info.getDownloadUrl();
                                            versionName = info.getVersionName();
                                            versionContent = info.getContent();
                                            // The server's version code must be a decimal integer
                                            // string. For example, server "12" against installed
                                            // 11 shows the dialog, while server "11" goes straight
                                            // to loginNextStep.
                                            int intCode = Integer.parseInt(code);
                                            loginDlg.dissmissDialog();
                                            if (intCode > versionCode) {
                                                LayoutInflater inflater = LayoutInflater
                                                        .from(getApplicationContext());
                                                // Inflated with a null parent because addContentView
                                                // below supplies the layout params when the view is
                                                // attached to the dialog.
                                                layout = inflater.inflate(R.layout.update_dialog, null);
                                                updateInfoTv = (TextView) layout.findViewById(R.id.update_info);
                                                updateContentTv = (TextView) layout.findViewById(R.id.content);
                                                updateBt = (Button) layout.findViewById(R.id.confirm_bt);
                                                cancelBt = (Button) layout.findViewById(R.id.cancel_bt);

                                                // The update_info string resource is used as a
                                                // format pattern, with versionName as its only
                                                // argument.
                                                String temInfo = String.format(getApplicationContext().getString(
                                                        R.string.update_info), versionName);
                                                updateInfoTv.setText(temInfo);

                                                String tem = "";
                                                if (versionContent != null &&versionContent.length() != 0) {
                                                    // Update notes arrive '#'-separated and become HTML
                                                    // line breaks. For example, "Fix A#Fix B" becomes
                                                    // "Fix A<br/>Fix B<br/>", which Html.fromHtml shows
                                                    // as two lines. Null or empty notes leave the text
                                                    // blank.
                                                    String[] contentStr = versionContent.split("#");
                                                    for (int i = 0; i < contentStr.length; i++) {
                                                        tem += contentStr[i] + "<br/>";
                                                    }
                                                }

                                                updateContentTv.setText(Html.fromHtml(tem.toString()));

                                                // Confirm opens downloadUrl with ACTION_VIEW so
                                                // another app handles the download, then closes this
                                                // screen.
                                                updateBt.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        updateDialog.dismiss();
                                                        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri
                                                                .parse(downloadUrl));
                                                        startActivity(downloadIntent);
                                                        finish();
                                                    }
                                                });

                                                // In the login path, declining the update still
                                                // continues into the app with the saved status. The
                                                // initDialog version of this dialog simply finishes
                                                // instead.
                                                cancelBt.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        updateDialog.dismiss();
                                                        loginNextStep(status);
                                                    }
                                                });
                                                // Created after the listeners are attached. This
                                                // works only because the listeners reach
                                                // updateDialog through the field when clicked.
                                                updateDialog = new Dialog(SydaraAppActivity.this);
                                                updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                    @Override
                                                    public boolean onKey(DialogInterface dialog, int keyCode,
                                                            KeyEvent event) {
                                                        // Back dismisses the dialog, kills this package's
                                                        // background processes and finishes. Returning true
                                                        // consumes the key so the dialog's default Back
                                                        // handling does not also run.
                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                            dialog.dismiss();
                                                            // 强制关闭程序
                                                            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                                                            am.killBackgroundProcesses(getPackageName());
                                                            finish();
                                                            return true; // 不向上传递
                                                        }
                                                        return false;
                                                    }
                                                });
                                                // A Dialog must request window features before
                                                // content is added, so this stays above
                                                // addContentView.
                                                updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                updateDialog.addContentView(layout, new ViewGroup.LayoutParams(
                                                        ViewGroup.LayoutParams.FILL_PARENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                                updateDialog.show();
                                            } else {
                                                    // Server version not newer than the installed one,
                                                    // so no prompt is shown and routing goes straight
                                                    // on.
                                                    loginNextStep(status);
                                            }
                                        } else {
                                            // A null info from UpdateTask is reported as a server
                                            // timeout. The activity closes without opening any
                                            // other screen.
                                            showToast("服务器响应超时！");
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                // Installed version unknown, so no update check or status routing
                                // happens and the user lands on the manual login screen.
                                intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // Empty result code: the user is sent to manual login, as with a wrong
                        // password or unknown account.
                        loginDlg.dissmissDialog();
                        showToast("登录失败，请重试！");
                        intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } });
        } else {
            // Missing account or password: the user goes straight to manual login without a
            // request.
            intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Description: 继续登录
     * 
     * @param status
     */
    private void loginNextStep(String status) {
        // Maps the login status to the next screen. Values 1 and 10 or above go through the
        // switch; every other value, including negatives, takes the else branch to
        // SetNewGradeActivity with identity 1. For example, "11" opens FunctionActivity with
        // identity 2 and notSchoolTeacher false, while "5" opens SetNewGradeActivity.
        int statusInt = Integer.parseInt(status);
        if (statusInt >= 10 || statusInt == 1) {
            switch (statusInt) {
            case 0:
                intent = new Intent(SydaraAppActivity.this, SetNewGradeActivity.class);
                intent.putExtra("identity", 1);
                break;
            case 1:
                // 加载消息列表界面
                intent = new Intent(SydaraAppActivity.this, FunctionActivity.class);
                intent.putExtra("identity", 1);
                break;
            case 10: {
                // 加载修改身份界面
                intent = new Intent(SydaraAppActivity.this, ChooseIdentityActivity.class);
                intent.putExtra("identity", 2);
                break;
            }
            case 11: {
                // 加载圈子列表界面
                intent = new Intent(SydaraAppActivity.this, FunctionActivity.class);
                intent.putExtra("identity", 2);
                intent.putExtra("notSchoolTeacher", false);
                break;
            }
            case 12: {
                // 加载圈子列表界面
                intent = new Intent(SydaraAppActivity.this, FunctionActivity.class);
                intent.putExtra("identity", 2);
                intent.putExtra("notSchoolTeacher", true);
                break;
            }
            default:
                break;
            }
        } else {
            intent = new Intent(SydaraAppActivity.this, SetNewGradeActivity.class);
            intent.putExtra("identity", 1);
        }
        // Finishing removes this startup screen from the back stack, so Back from the next screen
        // does not return here.
        startActivity(intent);
        finish();
    }

    /**
     * Description: 检查版本
     * 
     */
    private void checkUpdate() {
        // Used when no credentials are saved and by the network-error retry button.
        versionCode = getVersionCode(getApplicationContext());
        if (versionCode != -1) {

            // The callback dismisses this dialog first, whatever the result, before deciding what
            // to show.
            loadingDlg.showDialog();
            new UpdateTask().execute(new GetUpdateInfoCallback() {
                @Override
                public void onGetInfoDone(UpdateInfoModel info) {
                    loadingDlg.dissmissDialog();
                    if (info != null) {
                        String code = info.getVersionCode();
                        downloadUrl = info.getDownloadUrl();
                        versionName = info.getVersionName();
                        versionContent = info.getContent();
                        int intCode = Integer.parseInt(code);
                        // A newer server version shows the update prompt; an equal or older one
                        // goes on to manual login.
                        if (intCode > versionCode) {
                            initDialog();
                        } else {
                            intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Unlike the login path, a failed update request still goes on to the
                        // login screen after the toast.
                        showToast("更新失败！");
                        intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            // Installed version unknown: the update check is skipped and the user goes straight to
            // manual login.
            intent = new Intent(SydaraAppActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Description: 查问否要自动登录
     * 
     * @return
     */
    private boolean isAutoLogin() {
        // Credentials count as saved only when both keys are non-null. An empty stored string
        // still counts as present.
        SharedPreferences shared = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        lastAccount = shared.getString("lastAccount", null);
        lastPassword = shared.getString("lastPassword", null);
        if (lastAccount != null && lastPassword != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds and shows the update prompt for the checkUpdate path. It reads versionName,
     * versionContent and downloadUrl, so those must already be set from the update info before it
     * is called.
     */
    private void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        layout = inflater.inflate(R.layout.update_dialog, null);
        updateInfoTv = (TextView) layout.findViewById(R.id.update_info);
        updateContentTv = (TextView) layout.findViewById(R.id.content);
        updateBt = (Button) layout.findViewById(R.id.confirm_bt);
        cancelBt = (Button) layout.findViewById(R.id.cancel_bt);

        String temInfo = String.format(getApplicationContext().getString(R.string.update_info), versionName);
        updateInfoTv.setText(temInfo);

        String tem = "";
        if (versionContent != null &&versionContent.length() != 0) {
            String[] contentStr = versionContent.split("#");
            for (int i = 0; i < contentStr.length; i++) {
                tem += contentStr[i] + "<br/>";
            }
        }
        updateContentTv.setText(Html.fromHtml(tem.toString()));

        updateBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                startActivity(downloadIntent);
                finish();
            }
        });

        // Here, declining the update only closes the activity; it does not open LoginActivity.
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                finish();
            }
        });
        updateDialog = new Dialog(SydaraAppActivity.this);
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Same Back handling as the login-path dialog: dismiss, kill this package's
                // background processes, finish and consume the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    // 强制关闭程序
                    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(getPackageName());
                    finish();
                    return true; // 不向上传递
                }
                return false;
            }
        });
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        updateDialog.show();
    }

    /**
     * Description: 检查是否连接网络
     * 
     * @return
     */
    public boolean isConnectInternet() {
        // With no active network, getActiveNetworkInfo returns null and the result is false;
        // otherwise the result follows isAvailable.
        ConnectivityManager conManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Description: 显示网络错误提示
     */
    public void showInfo() {
        // Retry re-tests the connection. If it is still down, a new copy of this dialog is shown,
        // so the user can retry repeatedly. Cancel closes the activity.
        new AlertDialog.Builder(this).setTitle("网络错误").setMessage("无法连接网络，请检查网络设置！").setPositiveButton("重试",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isConnectInternet()) {
                            checkUpdate();
                        } else {
                            showInfo();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Passed to UpdateTask.execute. Both callers treat a null info in onGetInfoDone as a failed
     * request and read its version code, URL, name and content otherwise.
     */
    public interface GetUpdateInfoCallback {
        public void onGetInfoDone(UpdateInfoModel info);
    }
}
