package com.sydara.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sydara.asynctask.LoginTask;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.MyHomePageActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

/** The personal pages' tests' steps. */
final class Pages {

    private Pages() {
    }

    /** Logs in and returns the hub. TODO: Host.login once it lands on main. */
    static FunctionActivity login(String username) {
        Host.startServer();
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("username", username));
        values.add(new BasicNameValuePair("password", "123456"));
        final boolean[] done = new boolean[1];
        new LoginTask(values, "/mcenter/login.qx").execute(model -> done[0] = true);
        Host.waitFor(() -> done[0]);
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class)
                .putExtra("identity", 1));
    }

    /** Opens the user's page as the friend, visitor and member lists do, once it shows a tab. */
    static MyHomePageActivity page(String userId, String isFriend) {
        MyHomePageActivity page = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                MyHomePageActivity.class).putExtra("userId", userId).putExtra("isFriend", isFriend));
        Host.waitFor(() -> tab(page) != null);
        return page;
    }

    /** The screen the page shows above its bottom bar. */
    @SuppressWarnings("deprecation")
    static Activity tab(MyHomePageActivity page) {
        return page.getLocalActivityManager().getCurrentActivity();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the item at the position of the list or grid. */
    static void clickItem(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
