/*
 * Checks the visitors tab, position 2 of a home page's bar. In the first test wangfang, then
 * zhaolei, then wangfang again open liming's page. On liming's own visitor list wangfang must come
 * first, zhaolei second and liming nowhere, and a tap on a face opens that visitor's page. The
 * second test expects a new user's page to show no_data in place of the list.
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.main.activity.VisitorActivity;
import com.sydara.server.Store;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    /** Whoever opens a page shows among its visitors, the latest first; a visitor opens a page. */
    @Test
    public void visitorsNewestFirst() {
        Pages.login("wangfang");
        Pages.page("100001", "1");
        Pages.student("zhaolei", "赵磊");
        Pages.login("zhaolei");
        Pages.page("100001", "0");
        Pages.login("wangfang");
        // wangfang came first but visits again last, so she must head the list, newest first,
        // ahead of zhaolei.
        Pages.page("100001", "1");

        FunctionActivity hub = Pages.login("liming");
        Pages.clickItem((GridView) hub.findViewById(R.id.footer_bar), 0);
        MyHomePageActivity page = Host.follow(hub);
        Host.waitFor(() -> Pages.tab(page) != null);
        Pages.clickItem((GridView) page.findViewById(R.id.footer_grid), 2);
        VisitorActivity visitors = (VisitorActivity) Pages.tab(page);
        ListView list = (ListView) visitors.findViewById(R.id.visitor_list);
        // More than one child means both visitors' rows are laid out.
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        List<String> first = Host.texts(list.getChildAt(0));
        assertEquals("王芳", first.get(0));
        assertEquals("赵磊", Host.texts(list.getChildAt(1)).get(0));
        // The owner's own visits to his page must not show among the rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(Host.texts(list.getChildAt(i)).contains("李明"));
        }

        // Tapping the first row's face starts a home page for that visitor, wangfang's id 100002.
        list.getChildAt(0).findViewById(R.id.head_icon).performClick();
        Intent next = Host.nextStarted(visitors);
        assertEquals(MyHomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100002", next.getStringExtra("userId"));
        MyHomePageActivity hers = Host.launch(next);
        Host.waitFor(() -> Pages.tab(hers) != null);
        assertEquals("王芳", Pages.text(hers, R.id.friend_name));
    }

    /** A page nobody has opened says so. */
    @Test
    public void noVisitors() {
        Store.Rec user = Pages.student("liuyang", "刘洋");
        Pages.login("liuyang");
        MyHomePageActivity page = Pages.page(user.id(), null);
        Pages.clickItem((GridView) page.findViewById(R.id.footer_grid), 2);
        VisitorActivity visitors = (VisitorActivity) Pages.tab(page);
        // With no visits, no_data becomes visible and the list is hidden.
        Host.waitFor(() -> visitors.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visitors.findViewById(R.id.visitor_list).getVisibility());
    }
}
