package com.sydara.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetFriendsRequestCountTask;
import com.sydara.friends.activity.FriendsHomePageActivity;
import com.sydara.friends.activity.FriendsSetRequestActivity;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowActivity;

/** The friends tests' common steps: from the hub to the friends section and its screens. */
final class FriendsFlow {

    private FriendsFlow() {
    }

    /** Logs in (password 123456) and opens the friends section from the hub's grid. */
    static FriendsHomePageActivity open(String username) {
        FunctionActivity hub = Host.login(username, "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // Grid item 3 opens the friends section.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        FriendsHomePageActivity home = Host.follow(hub);
        LinearLayout container = (LinearLayout) home.findViewById(R.id.container);
        // The section adds its first tab to the container asynchronously.
        Host.waitFor(() -> container.getChildCount() > 0);
        return home;
    }

    /** The tab on show in the section. */
    static Activity tab(FriendsHomePageActivity home) {
        return home.getLocalActivityManager().getCurrentActivity();
    }

    /** Opens the requests tab and waits for its list, or its note that there is none. */
    static Activity requests(FriendsHomePageActivity home) {
        home.findViewById(R.id.request_friends).performClick();
        Activity tab = tab(home);
        ListView list = (ListView) tab.findViewById(R.id.request_list);
        // The list's footer wraps its adapter in a HeaderViewListAdapter whose wrapped adapter
        // stays null until data arrives. && binds tighter than ||, so either a filled list or the
        // no-data view ends the wait.
        Host.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null
                || tab.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return tab;
    }

    /** Clicks the request at the position and opens the screen that answers it. */
    static FriendsSetRequestActivity answer(FriendsHomePageActivity home, Activity requests, int position) {
        ListView list = (ListView) requests.findViewById(R.id.request_list);
        // Only laid-out rows are children, so the list is laid out before getChildAt.
        texts(list);
        list.performItemClick(list.getChildAt(position), position, position);
        // The answer screen is started for a result from the section, which receives it, not from
        // the tab.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        FriendsSetRequestActivity answer = Host.launch(next.intent);
        TextView title = (TextView) answer.findViewById(R.id.title_name);
        // The title fills once the request's details are shown.
        Host.waitFor(() -> title.length() > 0);
        return answer;
    }

    /** Once the screen that the activity started for a result closes, hands it the result. */
    static void back(Activity activity, Activity started) {
        // The result is only final once the screen has finished.
        Host.waitFor(started::isFinishing);
        // Robolectric doesn't deliver results by itself, so it is handed over here.
        shadowOf(activity).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /**
     * Sends a friend request with a note, as the add-friend dialog of another user's page does.
     * Returns the server's answer ("1" sent).
     */
    static String send(String fromId, String toId, String note) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("userid", fromId));
        values.add(new BasicNameValuePair("touser", toId));
        values.add(new BasicNameValuePair("content", note));
        // A one-element array, since the lambda can't assign a local.
        final String[] status = new String[1];
        new GetFriendsRequestCountTask("/mcenter/frd_t-ifm.qxa", values).execute(s -> status[0] = s);
        Host.waitFor(() -> status[0] != null);
        return status[0];
    }

    /** The texts shown under the view, once laid out. */
    static List<String> texts(View view) {
        View root = view.getRootView();
        // A fixed 480 by 1600 size, since Robolectric lays nothing out; it gives a list room for a
        // page of rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return Host.texts(view);
    }
}
