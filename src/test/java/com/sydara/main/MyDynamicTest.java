/*
 * Drives the dynamics tab of a personal page against the server that Host starts, waiting with
 * Host.waitFor because lists and saves finish asynchronously. One test saves a signature through
 * the summary dialog on the details tab and expects it as the newest dynamic. The other seeds
 * twenty posts and checks that the list shows fifteen, then loads the rest once an idle scroll
 * reaches the end.
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.MyDynamicActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.server.DynamicsRoutes;
import com.sydara.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDynamicTest {

    /** A new signature shows at the top of one's own dynamics. */
    @Test
    public void newSignatureShows() {
        FunctionActivity hub = Pages.login("wangfang");
        Pages.clickItem((GridView) hub.findViewById(R.id.footer_bar), 0);
        MyHomePageActivity page = Host.follow(hub);
        // The page's current tab is null until it has loaded, so the bar is used only after this
        // wait.
        Host.waitFor(() -> Pages.tab(page) != null);
        GridView bar = (GridView) page.findViewById(R.id.footer_grid);
        // Bar positions are 0 dynamics, 1 messages, 2 visitors, 3 details; the details tab's
        // summary row opens the signature dialog.
        Pages.clickItem(bar, 3);
        // Clearing old toasts lets the wait below match only the toast of this save.
        ShadowToast.reset();
        Pages.tab(page).findViewById(R.id.summary_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("明天考试加油");
        dialog.findViewById(R.id.confirm_bt).performClick();
        Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // Back on dynamics, child 0 is the newest entry, so the saved signature must head the
        // list.
        Pages.clickItem(bar, 0);
        ListView list = list((MyDynamicActivity) Pages.tab(page));
        assertEquals("明天考试加油", Pages.text(list.getChildAt(0), R.id.content));
    }

    /** Fifteen a page; scrolling to the end loads the next. */
    @Test
    public void fifteenAPage() {
        Store.Rec user = Pages.student("sunhao", "孙浩");
        for (int i = 1; i <= 20; i++) {
            DynamicsRoutes.record(user, "post", "4", "第" + i + "条");
        }
        // The total is read from the store instead of assumed to be 20, so the last check holds
        // whatever dynamics the user already had.
        int total = Store.all("dynamics", "userid", user.id()).size();
        Pages.login("liming");
        MyDynamicActivity dynamics = (MyDynamicActivity) Pages.tab(Pages.page(user.id(), "0"));
        ListView list = list(dynamics);
        // The adapter also counts the footer row, so it is subtracted: 20 posts give a first page
        // of 15.
        assertEquals(15, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("第20条", Pages.text(list.getChildAt(0), R.id.content));
        // Selecting the last adapter position, the footer, brings the end of the list into view.
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.waitFor(() -> true);
        // No real scroll happens, so the listener is called by hand; idle with the end in view
        // asks for the next page, 5 more here.
        dynamics.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == total);
    }

    /** The list once its first page shows. */
    private static ListView list(MyDynamicActivity dynamics) {
        ListView list = (ListView) dynamics.findViewById(R.id.dynamic_list);
        // An adapter and a laid-out child mean the first page has arrived, which the callers'
        // getChildAt(0) relies on.
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }
}
