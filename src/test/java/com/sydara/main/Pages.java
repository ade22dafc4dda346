package com.sydara.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.server.Store;

import org.robolectric.RuntimeEnvironment;

/** The personal pages' tests' steps. */
final class Pages {

    private Pages() {
    }

    /** Logs in through the login screen and returns the hub it opens. */
    static FunctionActivity login(String username) {
        Host.startServer();
        // Every account used in these tests has the password "123456", as student() sets it.
        return Host.login(username, "123456");
    }

    /** The student account with the username, added to the server stand-in when it has none. */
    static Store.Rec student(String username, String name) {
        // Found by username first, so calling this again does not add a second account.
        Store.Rec user = Store.find("users", "username", username);
        if (user == null) {
            user = Store.add("users", new Store.Rec().with("username", username)
                    .with("password", "123456").with("truename", name).with("sex", "0")
                    .with("status", "1").with("usertype", "0"));
        }
        return user;
    }

    /** Opens the user's page as the friend, visitor and member lists do, once it shows a tab. */
    static MyHomePageActivity page(String userId, String isFriend) {
        // isFriend goes as a string ("1", "0") or null for one's own page, the way the list
        // screens pass it.
        MyHomePageActivity page = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                MyHomePageActivity.class).putExtra("userId", userId).putExtra("isFriend", isFriend));
        Host.waitFor(() -> tab(page) != null);
        return page;
    }

    /** The screen the page shows above its bottom bar. */
    @SuppressWarnings("deprecation")
    static Activity tab(MyHomePageActivity page) {
        // This returns null until the page has started a tab; the waits in these tests rely on
        // that.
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
        // getChildAt counts only visible rows: position 13 with row 10 first on screen is child 3.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            // For an item scrolled out of view, a row is built from the adapter so the click still
            // reaches the listener.
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
