/*
 * Sends a suggestion from the hub footer's position 1, which opens SuggestReportActivity. A send
 * with no type, then one with no text, each only shows a toast and leaves the feedback table
 * unchanged. Once the suggestion type is chosen and text is entered, the screen finishes and the
 * stored row carries the sender and opid "1".
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.GridView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.SuggestReportActivity;
import com.sydara.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestReportTest {

    /** From the hub's footer: the type and a text are needed; then the suggestion is kept. */
    @Test
    public void sendSuggestion() {
        FunctionActivity hub = Pages.login("liming");
        Pages.clickItem((GridView) hub.findViewById(R.id.footer_bar), 1);
        SuggestReportActivity report = Host.follow(hub);
        // The row count is taken before any send so that the refused sends can be shown to store
        // nothing.
        int kept = Store.table("feedback").size();

        report.findViewById(R.id.send_bt).performClick();
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        // The suggestion layout selects the type, which is stored as opid "1".
        report.findViewById(R.id.send_suggest_layout).performClick();
        report.findViewById(R.id.send_bt).performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, Store.table("feedback").size());
        assertFalse(report.isFinishing());

        ((EditText) report.findViewById(R.id.msg)).setText("希望能按科目查看问答");
        report.findViewById(R.id.send_bt).performClick();
        Host.waitFor(() -> report.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Store.Rec sent = Store.find("feedback", "content", "希望能按科目查看问答");
        // 100001 is liming, the logged-in sender.
        assertEquals("100001", sent.s("userid"));
        assertEquals("1", sent.s("opid"));
    }
}
