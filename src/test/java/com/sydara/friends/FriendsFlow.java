package com.sydara.friends;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydara.R;
import com.sydara.asynctask.LoginTask;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;

/** The friends tests' common steps: from the hub to the friends section. */
final class FriendsFlow {

    private FriendsFlow() {
    }

    /** Signs in (password 123456) and returns the hub. */
    static FunctionActivity login(String username) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("username", username));
        values.add(new BasicNameValuePair("password", "123456"));
        final boolean[] done = new boolean[1];
        new LoginTask(values, "/mcenter/login.qx").execute(info -> done[0] = true);
        Host.waitFor(() -> done[0]);
        return Robolectric.buildActivity(FunctionActivity.class).setup().get();
    }

    /** Opens the friends section from the hub's grid and waits for its first list. */
    static FriendsHomePageActivity openFriends(FunctionActivity hub) {
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        FriendsHomePageActivity home = Host.follow(hub);
        LinearLayout container = (LinearLayout) home.findViewById(R.id.container);
        Host.waitFor(() -> container.getChildCount() > 0);
        return home;
    }

    /** The texts shown under the view, once laid out. */
    static List<String> texts(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return Host.texts(view);
    }
}
