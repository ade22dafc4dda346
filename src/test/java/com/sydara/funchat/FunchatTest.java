/*
 * Drives the fun chat screens through Robolectric and checks their effects in Store. These cover
 * the whole, followed and topic feeds with paging, writing posts with a face, topic and picture,
 * forwarding, deleting, comments and replies, and the picture viewers. Helpers are layered: open
 * logs in and enters fun chat; tab and shown wait for the embedded screen's list or its empty
 * note; list, adapter and row reach a post's bound view; find scrolls for more pages until a post
 * id appears. send and press return the toast a send produces. tearDown removes the picture copies
 * a picked picture leaves behind.
 */
package com.sydara.funchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.funchat.activity.FunChatCommentsActivity;
import com.sydara.funchat.activity.FunChatDetailActivity;
import com.sydara.funchat.activity.FunChatHomeActivity;
import com.sydara.funchat.activity.FunChatWholeChatActivity;
import com.sydara.funchat.activity.SendFunchatActivity;
import com.sydara.funchat.activity.ShowPicViewActivity;
import com.sydara.funchat.adapter.FunChatListAdapter;
import com.sydara.host.Host;
import com.sydara.model.FunchatModel;
import com.sydara.server.Store;
import com.sydara.util.GetpicManager;
import com.sydara.util.ShowPicActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunchatTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** Removes the copies of picked pictures that GetpicManager keeps under the working directory. */
    @After
    public void tearDown() {
        // Both attachment directories are cleared, whichever one the picked picture went to.
        for (String dir : new String[] {GetpicManager.NO_SD_ATTACHMENT_DIR, GetpicManager.ATTACHMENT_DIR}) {
            deleteTree(new File(dir));
            // File.delete fails on a directory that still has entries, so walking up removes only
            // the parents that are now empty and leaves the rest in place.
            for (File parent = new File(dir).getParentFile(); parent != null; parent = parent.getParentFile()) {
                parent.delete();
            }
        }
    }

    /** Logs in and opens fun chat from the hub's grid. */
    private static FunChatHomeActivity open(String account) {
        Activity hub = Host.login(account, "123456");
        ((GridView) hub.findViewById(R.id.function_gv)).performItemClick(null, 1, 1);
        return Host.follow(hub);
    }

    /** Clicks the footer tab and returns the screen it shows, once its list has loaded. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T tab(FunChatHomeActivity home, int position) {
        ((GridView) home.findViewById(R.id.footer_bar)).performItemClick(null, position, position);
        // The cast is unchecked, so asking for the wrong screen type fails with a
        // ClassCastException at the caller.
        return (T) shown(home);
    }

    private static Activity shown(FunChatHomeActivity home) {
        // Passes once the embedded tab exists and either its list has an adapter or its no-data
        // note shows, so an empty feed also ends the wait.
        Host.waitFor(() -> {
            Activity tab = home.getLocalActivityManager().getCurrentActivity();
            return tab != null && (((ListView) tab.findViewById(R.id.funchat_list)).getAdapter() != null
                    || tab.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        });
        // The current tab is read again after the wait, because the one seen inside the lambda
        // cannot be returned from it.
        return home.getLocalActivityManager().getCurrentActivity();
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.funchat_list);
    }

    /** The list's own adapter, without the loading footer. */
    private static ListAdapter adapter(Activity screen) {
        ListAdapter adapter = list(screen).getAdapter();
        // A list with a footer wraps its adapter in a HeaderViewListAdapter, which is unwrapped so
        // that counts leave the footer out. For example, 10 posts plus the footer count 11 on the
        // list but 10 here.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The row at the position, as its adapter binds it. */
    private static View row(Activity screen, int position) {
        // Builds a detached view for the position, so rows can be read without laying the list
        // out.
        return adapter(screen).getView(position, null, list(screen));
    }

    private static List<String> texts(Activity screen, int position) {
        return Host.texts(row(screen, position));
    }

    /** Scrolls the feed down to its loading footer and lets it come to rest there. */
    private static void toFooter(Activity feed) {
        ListView list = list(feed);
        // The footer's position equals the own count: with 10 rows at 0 to 9, the footer is at 10.
        int footer = adapter(feed).getCount();
        list.setSelection(footer);
        // Once the footer is really visible, an idle scroll event asks for the next page, as the
        // feed's own scroll listener would.
        Host.waitFor(() -> list.getLastVisiblePosition() == footer);
        ((FunChatWholeChatActivity) feed).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The post's position in the feed, scrolling down for more pages as a user does. */
    private static int find(Activity feed, String postId) {
        FunChatListAdapter adapter = (FunChatListAdapter) adapter(feed);
        // The loop has no bound: it returns only when the post is found. Each time the index
        // reaches the loaded count, one more page is requested and awaited before the index is
        // read.
        for (int i = 0; ; i++) {
            if (i == adapter.getCount()) {
                // The count is copied into an effectively final local for the lambda below.
                int loaded = i;
                toFooter(feed);
                Host.waitFor(() -> adapter.getCount() > loaded);
            }
            if (postId.equals(adapter.getFunchatList().get(i).getId())) {
                return i;
            }
        }
    }

    /** The ids of the posts the feed has loaded. */
    private static List<String> ids(Activity feed) {
        List<String> ids = new ArrayList<String>();
        for (FunchatModel post : ((FunChatListAdapter) adapter(feed)).getFunchatList()) {
            ids.add(post.getId());
        }
        return ids;
    }

    /** Opens the post's detail by a click on its row in the feed. */
    private static FunChatDetailActivity detail(FunChatHomeActivity home, Activity feed, String postId) {
        row(feed, find(feed, postId)).performClick();
        return Host.follow(home);
    }

    /** Types the text into the send screen and sends it; returns the toast. */
    private static String send(SendFunchatActivity send, String text) {
        ((EditText) send.findViewById(R.id.msg)).setText(text);
        return press(send);
    }

    /** Presses the send screen's send button; returns the toast. */
    private static String press(SendFunchatActivity send) {
        // Resetting first keeps a toast from an earlier send from being taken as this one.
        ShadowToast.reset();
        send.findViewById(R.id.send_bt).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Store.Rec newest(String table) {
        List<Store.Rec> all = Store.table(table);
        // The newest record is taken as the table's last one, so this relies on Store keeping
        // insertion order.
        return all.get(all.size() - 1);
    }

    @Test
    public void footerShowsTheWholeFeedWithFacesTheFollowedFeedAndTheTopics() {
        FunChatHomeActivity home = open("zhaolei");
        Activity whole = shown(home);
        // The forward, with the original it quotes.
        List<String> forward = texts(whole, find(whole, "1104"));
        // A forward's row shows the forward's own text first and the original it quotes second.
        assertEquals("赵磊：好啊[OK]", forward.get(0));
        assertEquals("孙悦：周末一起去图书馆吧[微笑]", forward.get(1));
        TextView content = (TextView) row(whole, find(whole, "1101")).findViewById(R.id.content);
        // The face code in post 1101 is drawn as exactly one ImageSpan in its row text.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);

        List<String> followed = ids(tab(home, 1));
        // The followed feed holds posts 1104 and 1101 but not 1102.
        assertTrue(followed.containsAll(Arrays.asList("1104", "1101")));
        assertFalse(followed.contains("1102"));
        // A post written from the followed feed reloads that feed.
        home.findViewById(R.id.write_funchat).performClick();
        // The write screen is started for a result, so its intent is taken and launched by hand.
        Intent request = Host.nextStarted(home);
        assertEquals("发送成功", send(Host.launch(request), "关注页发的"));
        String id = newest("funchats").id();
        // Handing RESULT_OK back to home makes the followed tab load again.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        Activity reloaded = shown(home);
        // The new post must come first in the reloaded feed.
        Host.waitFor(() -> ids(reloaded).get(0).equals(id));
        List<String> after = ids(reloaded);
        // The rest is the old feed shifted down by one. For example, old [a, b, c] becomes [n, a,
        // b], so the old list's first after.size() - 1 entries match.
        assertEquals(followed.subList(0, after.size() - 1), after.subList(1, after.size()));

        Activity topics = tab(home, 2);
        assertTrue(texts(topics, 0).get(0).startsWith("读书分享"));
        // Clicking topic 0 replaces the topics tab with that topic's feed.
        list(topics).performItemClick(null, 0, 0);
        Activity topicFeed = shown(home);
        // Topic 0's feed holds only post 1102.
        assertEquals(Arrays.asList("1102"), ids(topicFeed));
        assertEquals("李明：#读书分享#推荐《草房子》", texts(topicFeed, 0).get(0));
    }

    @Test
    public void topicFeedPagesTenAtATimeAndAnEmptyTopicSaysSo() {
        // Tops topic 1103 up to at least 13 posts, so its feed needs more than one page of 10.
        while (Store.all("funchats", "tid", "1103").size() < 13) {
            Store.add("funchats", new Store.Rec().with("userid", "100002").with("content", "跑步")
                    .with("time", "2013-05-07 08:00").with("tid", "1103"));
        }
        int total = Store.all("funchats", "tid", "1103").size();
        FunChatHomeActivity home = open("liming");
        // Topic position 2 is the topic with id 1103.
        list(tab(home, 2)).performItemClick(null, 2, 2);
        FunChatWholeChatActivity topic = (FunChatWholeChatActivity) shown(home);
        assertEquals(10, adapter(topic).getCount());
        toFooter(topic);
        Host.waitFor(() -> adapter(topic).getCount() > 10);
        // The second page adds at most ten more rows: with 13 posts, min(13, 20) = 13 are loaded.
        assertEquals(Math.min(total, 20), adapter(topic).getCount());

        // The topic at position 1 has no posts, so its feed shows the no-data note.
        list(tab(home, 2)).performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, shown(home).findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void writtenPostWithFaceTopicAndPictureShowsOnTopForItsFollower() throws Exception {
        FunChatHomeActivity home = open("sunyue");
        shown(home);
        home.findViewById(R.id.write_funchat).performClick();
        Intent request = Host.nextStarted(home);
        SendFunchatActivity send = Host.launch(request);
        EditText msg = (EditText) send.findViewById(R.id.msg);
        msg.setText("操场见");
        // The cursor sits after the 3 typed characters, so the face below is inserted at the end.
        msg.setSelection(3);
        send.findViewById(R.id.face).performClick();
        ((GridView) send.findViewById(R.id.face_icon)).performItemClick(null, 13, 13);
        send.findViewById(R.id.topic).performClick();
        ListView topics = (ListView) send.findViewById(R.id.topic_list);
        Host.waitFor(() -> topics.getAdapter() != null);
        // Topic position 2 appends its #...# tag and sets tid 1103 on the post.
        topics.performItemClick(null, 2, 2);
        // A picture from the gallery.
        File png = File.createTempFile("photo", ".png");
        // A real 20 by 20 PNG is written, so the picked picture can be read and attached.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        send.findViewById(R.id.pic).performClick();
        // Dialog item 1 is the gallery choice, which starts a picker activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(send).getNextStartedActivity();
        // Returns the temp file's Uri as the gallery's result; the upload preview then becomes
        // visible.
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Host.waitFor(() -> send.findViewById(R.id.upload_img).getVisibility() == View.VISIBLE);

        assertEquals("发送成功", press(send));
        Store.Rec post = newest("funchats");
        assertEquals("操场见[微笑]#运动达人#", post.s("content"));
        assertEquals("1103", post.s("tid"));
        // A non-empty type_data shows that the picture was attached to the post.
        assertFalse(post.s("type_data").isEmpty());
        Store.Rec dynamic = newest("dynamics");
        // The newest dynamics row belongs to user 101102 and repeats the post's text.
        assertEquals("101102", dynamic.s("userid"));
        assertEquals(post.s("content"), dynamic.s("opcontent"));

        assertTrue(send.isFinishing());
        // The send screen's own result code is passed back, so home reloads the whole feed.
        shadowOf(home).receiveResult(request, shadowOf(send).getResultCode(), null);
        Activity whole = shown(home);
        Host.waitFor(() -> texts(whole, 0).get(0).equals("孙悦：操场见[微笑]#运动达人#"));
        assertEquals(View.VISIBLE, row(whole, 0).findViewById(R.id.img).getVisibility());
        // The follower sees it on top of the followed feed.
        Activity followed = tab(open("zhaolei"), 1);
        assertEquals("孙悦：操场见[微笑]#运动达人#", texts(followed, 0).get(0));
    }

    @Test
    public void sendRefusesEmptyAndOverlongTextAndPostsFromTheTopicsTab() {
        FunChatHomeActivity home = open("liming");
        tab(home, 2);
        home.findViewById(R.id.write_funchat).performClick();
        Intent request = Host.nextStarted(home);
        SendFunchatActivity send = Host.launch(request);
        int posts = Store.table("funchats").size();
        // Empty text is refused with a toast.
        assertEquals("消息内容不能为空", send(send, ""));
        StringBuilder longText = new StringBuilder();
        // Appends the 6-character phrase until the text passes 140: 23 appends give 138
        // characters, and the 24th gives 144.
        while (longText.length() <= 140) {
            longText.append("长长的一句话");
        }
        assertEquals("字数超过限制", send(send, longText.toString()));
        // Neither refused send added a row.
        assertEquals(posts, Store.table("funchats").size());
        // Written from the topics tab, which has no feed to reload.
        assertEquals("发送成功", send(send, "话题页发的"));
        // Handing the result back while the topics tab shows must not break anything, since that
        // tab has no feed to reload.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("话题页发的", newest("funchats").s("content"));
    }

    @Test
    public void detailShowsTheQuotedOriginalAndForwardsIt() {
        FunChatHomeActivity home = open("liming");
        FunChatDetailActivity detail = detail(home, shown(home), "1104");
        List<String> texts = Host.texts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("赵磊：好啊[OK]"));
        assertTrue(texts.contains("孙悦：周末一起去图书馆吧[微笑]"));
        // The delete button stays hidden for a reader who is not the author.
        assertEquals(View.GONE, detail.findViewById(R.id.del).getVisibility());

        detail.findViewById(R.id.trasmit).performClick();
        SendFunchatActivity send = Host.follow(detail);
        EditText msg = (EditText) send.findViewById(R.id.msg);
        // Forwarding prefills the text with ||@ followed by the author and the text being
        // forwarded.
        assertEquals("||@赵磊:好啊[OK]", msg.getText().toString());
        assertEquals("发送成功", send(send, "同去" + msg.getText()));
        Store.Rec forward = newest("funchats");
        assertEquals("同去||@赵磊:好啊[OK]", forward.s("content"));
        // fid records the forwarded post 1104, and kid records 1101, the original that 1104
        // quotes.
        assertEquals("1104", forward.s("fid"));
        assertEquals("1101", forward.s("kid"));
    }

    @Test
    public void authorDeletesOwnPostOnceAndItTakesNoMoreComments() {
        FunChatHomeActivity home = open("wangfang");
        Activity whole = shown(home);
        // The comment screen and a second detail screen are opened before the delete, so that each
        // can act on the post after it is gone.
        FunChatDetailActivity first = detail(home, whole, "1105");
        first.findViewById(R.id.comment).performClick();
        FunChatCommentsActivity comments = Host.follow(first);
        comments.findViewById(R.id.comment).performClick();
        SendFunchatActivity comment = Host.follow(comments);
        FunChatDetailActivity second = detail(home, whole, "1105");

        assertEquals(View.VISIBLE, first.findViewById(R.id.del).getVisibility());
        first.findViewById(R.id.del).performClick();
        Host.waitFor(first::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete removes the post from the store.
        assertNull(Store.get("funchats", "1105"));
        second.findViewById(R.id.del).performClick();
        // A second delete of the same post fails, and that screen stays open.
        Host.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        // A comment on the deleted post fails to send.
        assertEquals("发送失败", send(comment, "真好看"));
    }

    @Test
    public void commentsListAReplyToACommentAndANewComment() {
        FunChatHomeActivity home = open("zhaolei");
        FunChatDetailActivity detail = detail(home, tab(home, 1), "1101");
        detail.findViewById(R.id.comment).performClick();
        FunChatCommentsActivity comments = Host.follow(detail);
        ListView list = (ListView) comments.findViewById(R.id.comments_list);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals("李明：我也去[大笑]", Host.texts(list.getAdapter().getView(0, null, list)).get(0));

        // Clicking a comment opens a dialog whose item 0 starts a reply to it.
        list.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("发送成功", send(Host.follow(comments), "几点出发"));
        Store.Rec reply = newest("funchat_comments");
        // The reply records replyid 1101 and replyuid 100001.
        assertEquals("1101", reply.s("replyid"));
        assertEquals("100001", reply.s("replyuid"));

        comments.findViewById(R.id.comment).performClick();
        assertEquals("发送成功", send(Host.follow(comments), "我带零食[蛋糕]"));
        FunChatDetailActivity detailAgain = detail(home, tab(home, 1), "1101");
        detailAgain.findViewById(R.id.comment).performClick();
        FunChatCommentsActivity again = Host.follow(detailAgain);
        Host.waitFor(() -> ((ListView) again.findViewById(R.id.comments_list)).getAdapter() != null);
        // The reloaded comments list counts three, including the reply and the new comment.
        assertEquals(3, ((ListView) again.findViewById(R.id.comments_list)).getAdapter().getCount());
    }

    @Test
    public void picturesOpenPanZoomAndClose() {
        FunChatHomeActivity home = open("liming");
        Activity whole = shown(home);
        // The row picture opens a dialog, and its show_pic view opens the full-screen viewer.
        row(whole, find(whole, "1103")).findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_pic).performClick();
        ShowPicViewActivity view = Host.follow(home);
        ImageView pic = (ImageView) view.findViewById(R.id.show_pic);
        Host.waitFor(() -> pic.getVisibility() == View.VISIBLE);
        assertNotNull(pic.getDrawable());
        Matrix before = new Matrix(pic.getImageMatrix());
        touch(pic, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pic, MotionEvent.ACTION_MOVE, 30, 50);
        touch(pic, MotionEvent.ACTION_UP, 30, 50);
        // A drag from (10, 10) to (30, 50) moves the image down by 50 - 10 = 40.
        assertEquals(value(before, Matrix.MTRANS_Y) + 40, value(pic.getImageMatrix(), Matrix.MTRANS_Y), 0.01);
        float scale = value(pic.getImageMatrix(), Matrix.MSCALE_X);
        // A second pointer goes down 100 to the right of the first; the pointer index is shifted
        // into the action as Android encodes it.
        pinch(pic, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        pinch(pic, MotionEvent.ACTION_MOVE, 200);
        // Widening the pinch from 100 to 200 doubles the scale.
        assertEquals(scale * 2, value(pic.getImageMatrix(), Matrix.MSCALE_X), 0.01);

        FunChatDetailActivity detail = detail(home, whole, "1103");
        detail.findViewById(R.id.img).performClick();
        ShowPicActivity shown = Host.follow(detail);
        ImageView img = (ImageView) shown.findViewById(R.id.img);
        // The picture has loaded once the progress bar is gone.
        Host.waitFor(() -> shown.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertNotNull(img.getDrawable());
        img.performClick();
        // A tap on the picture closes the screen.
        assertTrue(shown.isFinishing());
    }

    private static float value(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        // getValues fills the matrix's 9 entries, which Matrix's index constants name.
        return values[index];
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event at (x, y), with both times set to 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Two fingers the distance apart on a level line from (0, 0). */
    private static void pinch(View view, int action, float distance) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at x = 0 and pointer 1 sits at x = distance, both at y = 0.
            coords[i].x = i * distance;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, and then only the delete
        // below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
