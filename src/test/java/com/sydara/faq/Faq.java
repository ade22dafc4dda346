package com.sydara.faq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.faq.activity.FaqHomeActivity;
import com.sydara.faq.activity.FaqMyQuestionActivity;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

/** The steps the question-and-answer tests share. */
final class Faq {

    /**
     * Only static helpers; never instantiated.
     */
    private Faq() {
    }

    /** A new set-up student's account (password 123456), with no money, password or packages. */
    static Store.Rec newUser(String username) {
        // The password must stay 123456, the one open() logs in with. The added record is returned
        // so tests can hang questions on it.
        return Store.add("users", new Store.Rec().with("username", username).with("password", "123456")
                .with("truename", username).with("sex", "0").with("status", "1").with("usertype", "0")
                .with("classid", "1"));
    }

    /** Logs in and opens the questions from the hub; the first tab, the user's own, shows. */
    static FaqHomeActivity open(String username) {
        // Only accounts with the password 123456 can be opened this way.
        FunctionActivity hub = Host.login(username, "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // The questions are the hub's first tile.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Host.follow(hub);
    }

    /** Clicks the footer's tab and returns its list once loaded. */
    static FaqMyQuestionActivity tab(FaqHomeActivity home, int position) {
        GridView footer = (GridView) home.findViewById(R.id.footer_bar);
        footer.performItemClick(footer.getChildAt(position), position, position);
        return loaded(home);
    }

    /** The list that the home shows, once its first page has come. */
    static FaqMyQuestionActivity loaded(FaqHomeActivity home) {
        // The home holds its tabs as child activities; the current one is the tab on show.
        FaqMyQuestionActivity list = (FaqMyQuestionActivity) home.getLocalActivityManager().getCurrentActivity();
        ListView lv = (ListView) list.findViewById(R.id.question_list);
        // An empty list sets no adapter and shows no_data instead, so either one means the first
        // page has come.
        Host.waitFor(() -> lv.getAdapter() != null
                || list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The titles of the list's questions ("&statu&[subject]title…"), in order. */
    static List<String> titles(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.question_list);
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<String>();
        // A hidden list or one without an adapter gives no titles, so an empty result also covers
        // "no data".
        if (lv.getVisibility() != View.VISIBLE || adapter == null) {
            return out;
        }
        // Footer views are not questions. With 11 adapter entries and one footer, 10 titles are
        // read.
        for (int i = 0; i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, lv);
            TextView title = (TextView) row.findViewById(R.id.title_tv);
            // Rows use either title_tv or title for the title.
            if (title == null) {
                title = (TextView) row.findViewById(R.id.title);
            }
            out.add(title.getText().toString());
        }
        return out;
    }

    /** The position of the first title that holds the text, or -1. */
    static int find(List<String> titles, String text) {
        for (int i = 0; i < titles.size(); i++) {
            // A part match is enough, and the first match wins.
            if (titles.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Hands what the finished screen set to the screen that started it for a result. */
    static void back(Activity parent, Intent started, Activity finished) {
        ShadowActivity child = shadowOf(finished);
        // Robolectric does not hand a finished screen's result to its starter by itself, so the
        // code and the intent are passed on here.
        shadowOf(parent).receiveResult(started, child.getResultCode(), child.getResultIntent());
    }
}
