/*
 * Robolectric tests of the drawing home's pictures: the footer tabs, paging through one's own
 * pictures, a picture's detail with WeChat sharing and star comparison, comments, PK voting and
 * the boards. Data is set up through Store and DrawRoutes.save. Screens are reached through
 * Host.login, follow and launch, and results are read back from adapters, view tags, toasts and
 * Store tables. The package helpers home, current, tab, names and list are shared with the drawing
 * tests. After each test, drain makes the background requests that the test started finish within
 * it.
 */
package com.sydara.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.draw.activity.DrawAllPicsActivity;
import com.sydara.draw.activity.DrawCompareStarActivity;
import com.sydara.draw.activity.DrawHomePage;
import com.sydara.draw.activity.DrawPicBoardActivity;
import com.sydara.draw.activity.DrawPicCommentActivity;
import com.sydara.draw.activity.DrawPicCompareActivity;
import com.sydara.draw.activity.DrawPicDetailActivity;
import com.sydara.draw.adapter.DrawAllPicAdapter;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.model.DrawAllPicModel;
import com.sydara.server.DrawRoutes;
import com.sydara.server.Store;
import com.sydara.view.PullToRefreshGridView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawing section's pictures: the home's tabs, all and one's own pictures, a picture's detail
 * with sharing and the stars, its comments, the votes and the boards.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * The prefix that the pictures' image views carry in their tags before a picture's file name.
     */
    private static final String HOST = "http://res.learnsite.example/uploadfiles/headpic/";

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** Lets the screens' requests still under way end within the test that made them. */
    @After
    public void settle() {
        // If requests still running were left, they would deliver into the next test's screens.
        drain();
    }

    /** Waits for the background work begun so far, and for what it delivers. */
    private static void drain() {
        // A one-element array lets the lambda set the flag.
        boolean[] done = new boolean[1];
        // AsyncTask's serial executor runs its tasks one at a time in order, so this task runs
        // only after every task queued on it earlier.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        Host.waitFor(() -> done[0]);
        // One more frame delivers what those tasks posted to the main thread.
        Host.frame();
    }

    @Test
    public void footerSwitchesTheFourTabs() {
        DrawHomePage home = home("chenhao");
        // Tab 0, all pictures, is the one shown first.
        assertTrue(current(home) instanceof DrawAllPicsActivity);
        List<String> newest = new ArrayList<String>();
        List<Store.Rec> pics = Store.table("drawpics");
        // The newest nine are the table's last nine, read backwards; Math.max keeps the loop in
        // range when there are fewer than nine.
        for (int i = pics.size() - 1; i >= Math.max(0, pics.size() - 9); i--) {
            newest.add(pics.get(i).s("name"));
        }
        assertEquals(newest, names(current(home)));
        // one's own: drawn by one or of one, named by their author
        assertEquals(list("作者：田宇"), names(tab(home, 1)));
        // the comparison opens a screen of its own; the tab shown stays
        Activity mine = current(home);
        // Tab 2 starts its own activity rather than showing it inside the home.
        tab(home, 2);
        assertEquals(DrawPicCompareActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The test compares by identity, because the home keeps the same tab activity.
        assertTrue(current(home) == mine);
        assertTrue(tab(home, 3) instanceof DrawPicBoardActivity);
    }

    @Test
    public void ownPicturesPageByNineAndOneOpensItsDetail() {
        Store.Rec wuqiang = Store.find("users", "username", "wuqiang");
        for (int i = 0; i < 11; i++) {
            // Eleven pictures of the user by the user; with nine to a page, the pull loads the
            // last two.
            DrawRoutes.save(wuqiang, wuqiang, "吴强", "0", "", "/uploadfiles/headpic/w" + i + ".jpg");
        }
        DrawHomePage home = home("wuqiang");
        Activity mine = tab(home, 1);
        assertEquals(9, names(mine).size());
        PullToRefreshGridView pull = (PullToRefreshGridView) mine.findViewById(R.id.pull_refresh_grid);
        Host.pullUp(pull);
        Host.waitFor(() -> names(mine).size() == 11);
        // no more: the same eleven, and the grid can be pulled again
        Host.pullUp(pull);
        // The second pull finds nothing more. The grid is still pulled at that moment and springs
        // back to 0 once the empty load ends.
        assertNotEquals(0, pull.getScrollY());
        Host.waitFor(() -> pull.getScrollY() == 0);
        assertEquals(11, names(mine).size());

        GridView grid = pull.getRefreshableView();
        // Newest first, position 10 of eleven is the first one saved, w0, as the id check
        // confirms.
        grid.performItemClick(null, 10, 10);
        // The detail is started for a result, and Host.launch creates it from that intent.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        DrawPicDetailActivity detail = Host.launch(intent);
        Host.waitFor(() -> text(detail, R.id.create_name).length() > 0);
        // The picture's name is the drawn person with their grade.
        assertEquals("吴强（10年级）", text(detail, R.id.pic_name));
        assertEquals("吴强", text(detail, R.id.create_name));
        assertEquals("0", text(detail, R.id.draw_comment));
        Store.Rec first = Store.find("drawpics", "pic", "/uploadfiles/headpic/w0.jpg");
        assertEquals(first.id(), intent.getStringExtra("picId"));
    }

    @Test
    public void detailSharesToWeChatAndComparesWithTheStars() {
        DrawPicDetailActivity detail = detail("liuyan", "1401");
        assertEquals("田宇（7年级）", text(detail, R.id.pic_name));
        assertEquals("刘艳", text(detail, R.id.create_name));
        ImageView pic = (ImageView) detail.findViewById(R.id.detail_pic);
        // The picture must be loaded, and drained, before sharing, since the share's thumbnail
        // data is checked to be non-empty.
        Host.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
        drain();

        detail.findViewById(R.id.draw_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_wx_friend).performClick();
        SendMessageToWX.Req req = WXAPIFactory.getLastReq();
        // Sharing to a friend uses the session scene; the circle button below uses the timeline
        // scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject.webpageUrl.endsWith("oper_t-share.qx?picid=1401"));
        assertEquals("看看我画的头像", req.message.title);
        assertTrue(req.message.thumbData.length > 0);
        // The second share reuses the window found above.
        detail.findViewById(R.id.draw_share).performClick();
        share.getContentView().findViewById(R.id.share_wx_cycle).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastReq().scene);

        // the stars most like it, by its parts: the likest first, then on and round again
        detail.findViewById(R.id.compare_star).performClick();
        // The stars screen opens on the likest star, with its similarity and the parts that match.
        DrawCompareStarActivity stars = Host.follow(detail);
        assertEquals(list("田宇", "陆星河", "83%", "发型、脸型、眼睛、嘴巴"),
                list(text(stars, R.id.pic_name), text(stars, R.id.star_name),
                        text(stars, R.id.similar_no), text(stars, R.id.similar_part)));
        assertTrue(((ImageView) stars.findViewById(R.id.draw_pic)).getDrawable() != null);
        assertEquals("http://res.pictures.example/images/headpicbg/star/1.jpg",
                stars.findViewById(R.id.star_pic).getTag());
        // Three taps of next go through the other stars and back to the first.
        for (String star : new String[] {"顾北辰", "沈一鸣", "陆星河"}) {
            stars.findViewById(R.id.next).performClick();
            Host.waitFor(() -> star.equals(text(stars, R.id.star_name)));
        }
        // One more tap shows a 25% match with no similar parts.
        stars.findViewById(R.id.next).performClick();
        Host.waitFor(() -> "25%".equals(text(stars, R.id.similar_no)));
        assertEquals("无", text(stars, R.id.similar_part));

        // PK: the picture against another boy's
        detail.findViewById(R.id.compare).performClick();
        DrawPicCompareActivity pk = Host.follow(detail);
        // The PK screen opened from this picture puts picture 1402 on the right.
        Host.waitFor(() -> (HOST + "1402.jpg").equals(pk.findViewById(R.id.right_iv).getTag()));
    }

    @Test
    public void commentsAreWrittenListedAndDeletedByTheirWriter() {
        DrawPicDetailActivity detail = detail("tianyu", "1403");
        detail.findViewById(R.id.draw_comment).performClick();
        DrawPicCommentActivity comments = Host.launch(
                shadowOf(detail).getNextStartedActivityForResult().intent);
        ListView lv = (ListView) comments.findViewById(R.id.comments_list);
        // With no comments, the no-data view shows and the list is hidden.
        Host.waitFor(() -> comments.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());

        // an empty comment is not sent
        int stored = Store.table("drawcomments").size();
        comments.findViewById(R.id.send_comment).performClick();
        // This gives the click's work a turn before the checks that nothing was stored and no
        // toast came.
        Host.waitFor(() -> true);
        assertEquals(stored, Store.table("drawcomments").size());
        assertNull(ShadowToast.getLatestToast());

        // A comment by another user is put straight into Store; the list shows it once the send
        // reloads.
        Store.add("drawcomments", new Store.Rec().with("picid", "1403").with("userid", "101402")
                .with("content", "谢谢你画我").with("time", "2013-05-09 08:00"));
        send(comments, "画得真像");
        // Comments are listed newest first, each as writer and content.
        assertEquals(list("田宇：画得真像", "刘艳：谢谢你画我"), rows(lv, R.id.content));
        Host.waitFor(() -> lv.getChildCount() == 2);
        // only one's own has delete; reply puts the writer's name in the box
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.del).getVisibility());
        // Another writer's row keeps its delete button invisible, not gone, so the row keeps its
        // layout.
        assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.del).getVisibility());
        lv.getChildAt(1).findViewById(R.id.at).performClick();
        // Reply fills the box with @, the writer's name and a space.
        assertEquals("@刘艳 ", text(comments, R.id.msg));

        lv.getChildAt(0).findViewById(R.id.del).performClick();
        Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list("刘艳：谢谢你画我"), rows(lv, R.id.content));
        // The delete removes the record from Store as well as the row from the list.
        assertEquals(1, Store.all("drawcomments", "picid", "1403").size());

        // one deleted elsewhere is refused and stays
        send(comments, "再画一幅");
        Store.Rec mine = Store.all("drawcomments", "userid", "101401").get(0);
        // The comment is removed from Store behind the screen, so the screen's delete is refused
        // and both rows stay.
        Store.remove("drawcomments", mine.id());
        Host.waitFor(() -> lv.getChildCount() == 2);
        lv.getChildAt(0).findViewById(R.id.del).performClick();
        Host.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(lv, R.id.content).size());

        // back at the picture, its count is read again
        comments.findViewById(R.id.backup_bt).performClick();
        // The result is handed to the detail by hand, as with the home. The detail then reads its
        // count again: only the other writer's comment is left.
        shadowOf(detail).receiveResult(new Intent(detail, DrawPicCommentActivity.class),
                Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> "1".equals(text(detail, R.id.draw_comment)));
    }

    @Test
    public void votesLoadTheNextPairAndChangeTheBoard() {
        // two more boys' pictures, of a senior school
        Store.Rec sunmei = Store.find("users", "username", "sunmei");
        Store.Rec gaoyang = Store.find("users", "username", "gaoyang");
        // Two more pictures, saved by one user of another user.
        DrawRoutes.save(sunmei, gaoyang, "高阳", "0", "", "/uploadfiles/headpic/pk1.jpg");
        DrawRoutes.save(sunmei, gaoyang, "高阳", "0", "", "/uploadfiles/headpic/pk2.jpg");
        DrawHomePage home = home("sunmei");
        tab(home, 2);
        DrawPicCompareActivity pk = Host.follow(home);
        // boys first, the pair voted on least: the first two
        pair(pk, HOST + "1401.jpg", HOST + "1402.jpg");
        assertEquals("帅", ((TextView) pk.findViewById(R.id.draw_check_left)).getText().toString());
        // A vote for the right picture raises its score to 2 and brings a new right picture, while
        // the left stays.
        pk.findViewById(R.id.draw_check_right).performClick();
        Host.waitFor(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor(() -> !(HOST + "1402.jpg").equals(pk.findViewById(R.id.right_iv).getTag()));
        assertEquals(HOST + "1401.jpg", pk.findViewById(R.id.left_iv).getTag());
        assertEquals("2", Store.get("drawpics", "1402").s("score"));

        // a picture gone meanwhile: the vote fails, and a pair loads again
        String right = (String) pk.findViewById(R.id.right_iv).getTag();
        // The tag is a full address; the substring from /uploadfiles/ is the path kept in Store.
        Store.remove("drawpics", Store.find("drawpics", "pic",
                right.substring(right.indexOf("/uploadfiles/"))).id());
        pk.findViewById(R.id.draw_check_left).performClick();
        Host.waitFor(() -> "投票失败！".equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor(() -> !right.equals(pk.findViewById(R.id.right_iv).getTag()));
        // girls
        pk.findViewById(R.id.pic_beauty).performClick();
        pair(pk, HOST + "1403.jpg", HOST + "1404.jpg");
        assertEquals("美", ((TextView) pk.findViewById(R.id.draw_check_right)).getText().toString());

        // the boys' board of junior schools: the winner first
        Activity board = tab(home, 3);
        GridView gv = (GridView) board.findViewById(R.id.board_gv);
        Host.waitFor(() -> gv.getAdapter() != null);
        // The winner of the vote above heads the junior boys' board.
        assertEquals(list("陈浩", "田宇"), rows(gv, R.id.name));
        // the board of one's school
        board.findViewById(R.id.see_board_bt).performClick();
        // The school board shows the school's name, hides the grade choice and relabels the
        // button.
        Host.waitFor(() -> board.findViewById(R.id.school_name).getVisibility() == View.VISIBLE);
        assertEquals("实验高中", text(board, R.id.school_name));
        assertEquals("年级排行", text(board, R.id.see_board_bt));
        assertEquals(View.GONE, board.findViewById(R.id.grade_layout).getVisibility());
        List<String> school = rows(gv, R.id.name);
        // The school board lists neither of the junior boys shown above.
        assertTrue(school.size() > 0 && !school.contains("田宇") && !school.contains("陈浩"));
        // primary schools have no boys' pictures
        board.findViewById(R.id.see_board_bt).performClick();
        // The first tap goes back to the grade board; the grade popup then picks primary schools.
        board.findViewById(R.id.grade_bt).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.small).performClick();
        assertEquals("小学", text(board, R.id.grade_bt));
        // With no boys' pictures, the no-data view shows and the grid is hidden.
        Host.waitFor(() -> board.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gv.getVisibility());
    }

    /** Logs in and opens the drawing section from the hub. */
    static DrawHomePage home(String username) {
        FunctionActivity hub = Host.login(username, "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // Position 7 of the hub's function grid opens the drawing section.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        return Host.follow(hub);
    }

    static Activity current(DrawHomePage home) {
        // The home hosts its tabs through a LocalActivityManager, so its current activity is the
        // tab on show.
        return home.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the footer's tab and returns the screen shown in the home. */
    static Activity tab(DrawHomePage home, int position) {
        GridView footer = (GridView) home.findViewById(R.id.footer_bar);
        footer.performItemClick(footer.getChildAt(position), position, position);
        // For tab 2 this is still the tab shown before, since that tab starts a screen of its own.
        return current(home);
    }

    /** The names of a pictures tab's grid, once it has come. */
    static List<String> names(Activity tab) {
        GridView grid = ((PullToRefreshGridView) tab.findViewById(R.id.pull_refresh_grid))
                .getRefreshableView();
        // The names are read from the adapter once it is set, so entries that are not laid out
        // count too.
        Host.waitFor(() -> grid.getAdapter() != null);
        return rows(grid, R.id.name);
    }

    /** Opens the picture's detail from one's own pictures, as a tap on it does. */
    private static DrawPicDetailActivity detail(String username, String picId) {
        DrawHomePage home = home(username);
        Activity mine = tab(home, 1);
        names(mine);
        GridView grid = ((PullToRefreshGridView) mine.findViewById(R.id.pull_refresh_grid))
                .getRefreshableView();
        // The adapter's model list gives each entry's picture id; the loop finds the position of
        // picId and runs out of range if that id is not there.
        List<DrawAllPicModel> pics = ((DrawAllPicAdapter) grid.getAdapter()).getPicList();
        int position = 0;
        while (!pics.get(position).getPicId().equals(picId)) {
            position++;
        }
        grid.performItemClick(null, position, position);
        DrawPicDetailActivity detail = Host.launch(
                shadowOf(home).getNextStartedActivityForResult().intent);
        // The detail counts as loaded once the creator's name appears.
        Host.waitFor(() -> text(detail, R.id.create_name).length() > 0);
        return detail;
    }

    private static void send(DrawPicCommentActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.msg)).setText(text);
        comments.findViewById(R.id.send_comment).performClick();
        // The toast is cleared after success so that later waits see only new toasts.
        Host.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        ListView lv = (ListView) comments.findViewById(R.id.comments_list);
        // The new row is expected under the name of the user that the comment test logs in as.
        Host.waitFor(() -> rows(lv, R.id.content).contains("田宇：" + text));
    }

    /** Waits for the pair of pictures to show, left and right. */
    private static void pair(DrawPicCompareActivity pk, String left, String right) {
        // Both tags must match at once, because the pair loads as a whole.
        Host.waitFor(() -> left.equals(pk.findViewById(R.id.left_iv).getTag())
                && right.equals(pk.findViewById(R.id.right_iv).getTag()));
    }

    /** The text of a view in each entry of the list or grid, in order. */
    private static List<String> rows(android.widget.AbsListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each entry's view is built from the adapter with no view to reuse, so every entry is
            // read and not only the visible children; with no adapter the list is empty.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText()
                    .toString());
        }
        return out;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static List<String> list(String... items) {
        // A plain ArrayList, so the result compares equal to the lists the helpers return.
        List<String> out = new ArrayList<String>();
        for (String s : items) {
            out.add(s);
        }
        return out;
    }
}
