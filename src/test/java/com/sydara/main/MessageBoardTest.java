/*
 * Drives the message board of a user's home page. In one test a visitor writes a message with a
 * face icon, the owner reads it and replies, and the visitor then sees the reply on top. The other
 * tests check that empty and over-long messages are refused without storing a row, that the board
 * loads ten rows a page until an empty page removes the loading footer, and that only the viewer's
 * own message can be deleted. Each step logs in as the acting user and reopens the page, so the
 * checks read what the server returns.
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.LeaveMessageActivity;
import com.sydara.main.activity.MyHomePageActivity;
import com.sydara.main.activity.SendMessageActivity;
import com.sydara.server.Store;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

    /** A visitor leaves a message with a face; the owner sees it and replies; the reply shows. */
    @Test
    public void leaveAndReply() {
        Pages.login("wangfang");
        LeaveMessageActivity board = board(Pages.page("100001", "1"));
        board.findViewById(R.id.send_new_msg).performClick();
        SendMessageActivity send = Host.follow(board);
        // The send screen's title names the board's owner, taken from the page that was opened,
        // not the user who is logged in.
        assertEquals("给李明留言", Pages.text(send, R.id.send_title));
        EditText msg = (EditText) send.findViewById(R.id.msg);
        msg.setText("你好");
        // The cursor goes after both characters, so the face inserted next lands at the end of the
        // text.
        msg.setSelection(2);
        send.findViewById(R.id.face).performClick();
        assertEquals(View.VISIBLE, send.findViewById(R.id.face_layout).getVisibility());
        // Face item 13 is put into the text; the board later shows it as a bracketed code drawn by
        // one ImageSpan.
        Pages.clickItem((GridView) send.findViewById(R.id.face_icon), 13);
        send(send);

        Pages.login("liming");
        MyHomePageActivity page = Pages.page("100001", null);
        ListView list = rows(board(page), 1);
        View row = list.getChildAt(0);
        assertEquals("王芳", Pages.text(row, R.id.friend_name));
        CharSequence text = ((TextView) row.findViewById(R.id.msg_info)).getText();
        // The text keeps the face as its bracket code, and the single ImageSpan shows that the
        // code is drawn as an image.
        assertEquals("你好[微笑]", text.toString());
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);

        // func_bt must be pressed to show function_layout before reply_layout is clicked.
        row.findViewById(R.id.func_bt).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.function_layout).getVisibility());
        row.findViewById(R.id.reply_layout).performClick();
        SendMessageActivity reply = Host.follow(page);
        // The reply is addressed to the message's writer, 100002, not to the page owner, 100001.
        assertEquals("100002", reply.getIntent().getStringExtra("toId"));
        ((EditText) reply.findViewById(R.id.msg)).setText("谢谢你");
        send(reply);

        Pages.login("wangfang");
        // Back as the visitor, the top row is the owner's reply, with a reply prefix naming the
        // visitor.
        List<String> top = Host.texts(rows(board(Pages.page("100001", "1")), 1).getChildAt(0));
        assertEquals("李明", top.get(0));
        assertEquals("回复王芳：谢谢你", top.get(1));
    }

    /** An empty or too long message is refused and nothing is sent. */
    @Test
    public void emptyOrLongMessageRefused() {
        Pages.login("wangfang");
        LeaveMessageActivity board = board(Pages.page("100003", "0"));
        board.findViewById(R.id.send_new_msg).performClick();
        SendMessageActivity send = Host.follow(board);
        // The row count is taken before either send attempt, so the test can show that neither
        // refusal stored anything.
        int stored = Store.table("boardmessages").size();
        send.findViewById(R.id.send_bt).performClick();
        assertEquals("消息内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.msg)).setText(new String(new char[141]).replace('\0', '好'));
        // At 141 characters the counter shows -1, one past the 140 that would bring it to 0.
        assertEquals("-1", Pages.text(send, R.id.character_info));
        send.findViewById(R.id.send_bt).performClick();
        assertEquals("字数超过限制", ShadowToast.getTextOfLatestToast());
        // A refused message leaves the screen open, whereas a successful send waits for it to
        // finish.
        assertTrue(!send.isFinishing());
        assertEquals(stored, Store.table("boardmessages").size());
    }

    /**
     * Ten a page, the next page on scrolling to the end, and an empty one ends paging; only one's
     * own message can be deleted.
     */
    @Test
    public void pagesAndDeletes() {
        // Twenty messages written by the owner on the owner's own board, all with the same ctime.
        for (int i = 1; i <= 20; i++) {
            Store.add("boardmessages", new Store.Rec().with("owner", "100003").with("uid", "100003")
                    .with("puid", "100001").with("content", "第" + i + "条")
                    .with("ctime", "2013-05-01 08:00").with("status", "0").with("spid", "0"));
        }
        Pages.login("wangfang");
        LeaveMessageActivity board = board(Pages.page("100003", "0"));
        ListView list = rows(board, 1);
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The last message added shows first, even though all twenty share one ctime.
        assertEquals("第20条", Pages.text(list.getChildAt(0), R.id.msg_info));
        // The logged-in visitor did not write these rows, so their delete action stays GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete_layout).getVisibility());
        // Counts every stored message on this board, including any that were there before the
        // twenty; this is the row count expected after the second page.
        int total = Store.all("boardmessages", "owner", "100003").size();
        // Selecting the last adapter position, which is the loading footer, and then reporting
        // idle is what requests the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.waitFor(() -> true);
        board.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits until every stored message for the board is listed; the footer is not counted.
        Host.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == total);
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.waitFor(() -> true);
        // A further request returns nothing, and that empty page removes the footer, which ends
        // paging.
        board.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor(() -> list.getFooterViewsCount() == 0);

        board.findViewById(R.id.send_new_msg).performClick();
        SendMessageActivity send = Host.follow(board);
        ((EditText) send.findViewById(R.id.msg)).setText("老师好");
        send(send);
        // Reopening the page reloads the board, so the new message comes back from the store at
        // the top.
        ListView again = rows(board(Pages.page("100003", "0")), 1);
        View mine = again.getChildAt(0);
        assertEquals("老师好", Pages.text(mine, R.id.msg_info));
        mine.findViewById(R.id.func_bt).performClick();
        // The visitor's own row offers delete; on success the list reloads and the earlier top row
        // returns.
        mine.findViewById(R.id.delete_layout).performClick();
        Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor(() -> "第20条".equals(Pages.text(again.getChildAt(0), R.id.msg_info)));
        // The message is gone from the store as well, not just hidden from the list.
        assertNull(Store.find("boardmessages", "content", "老师好"));
    }

    /** Opens the page's message board tab. */
    private static LeaveMessageActivity board(MyHomePageActivity page) {
        Pages.clickItem((GridView) page.findViewById(R.id.footer_grid), 1);
        return (LeaveMessageActivity) Pages.tab(page);
    }

    /** The board's list once it shows at least the rows. */
    private static ListView rows(LeaveMessageActivity board, int rows) {
        ListView list = (ListView) board.findViewById(R.id.message_list);
        // Waits for an adapter and for enough laid-out child views, because callers read rows
        // through getChildAt.
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() >= rows);
        return list;
    }

    /** Sends the message and waits for the screen to close on success. */
    private static void send(SendMessageActivity send) {
        send.findViewById(R.id.send_bt).performClick();
        // Success is recognised by the screen finishing; the toast is checked only after that.
        Host.waitFor(() -> send.isFinishing());
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
    }
}
