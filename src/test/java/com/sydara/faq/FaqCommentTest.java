/*
 * Tests a question's discussion: the comment list reached from the question page, writing a
 * comment, voting on one and deleting one's own. Questions and comments are put into the server's
 * store directly through FaqRoutes; the test then logs in, opens the question with
 * FaqDetailTest.open and follows the 讨论 (discussion) button to the list. Each screen is launched
 * from the intent its parent started, and when it finishes its result is handed back with
 * Faq.back; the count in the list's title and on the question's button then show whether the
 * parent reloaded. tap and row read the list's rows through its adapter.
 */
package com.sydara.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.faq.activity.FaqCommentActivity;
import com.sydara.faq.activity.FaqCommentDetailActivity;
import com.sydara.faq.activity.FaqCommentListActivity;
import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.faq.activity.FaqHomeActivity;
import com.sydara.host.Host;
import com.sydara.server.FaqRoutes;
import com.sydara.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The discussion of a question: its comments, written, liked or disliked, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FaqCommentTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void aCommentIsWrittenAndTheCountGoesBackToTheQuestion() {
        // The question is stored before login, so the home's first page already holds it with no
        // comments, hence 讨论(0).
        FaqRoutes.question(Faq.newUser("faqtalker"), "3", "be动词怎么用", "is和are怎么选？");
        FaqHomeActivity home = Faq.open("faqtalker");
        // Pairs with Host.showsPhoto, which is checked on the new comment's row below.
        Host.setPhoto();
        FaqDetailActivity detail = Host.launch(FaqDetailTest.open(home, Faq.loaded(home), "be动词怎么用"));
        FaqDetailTest.button(detail, "讨论(0)").performClick();
        // Kept so that the list's result can later go back to the question page, whose button
        // count then changes.
        Intent toList = Host.nextStarted(detail);
        FaqCommentListActivity list = Host.launch(toList);
        // Waiting for the title to read (0) makes sure the first load has finished before the
        // write screen opens.
        Host.waitFor(() -> "评论列表(0)".equals(text(list, R.id.title_txt)));

        list.findViewById(R.id.send_comment_txt).performClick();
        Intent toWrite = Host.nextStarted(list);
        FaqCommentActivity write = Host.launch(toWrite);
        write.findViewById(R.id.send_bt).performClick();
        // An empty comment is refused with a toast (消息内容不能为空, content can't be empty), and the
        // screen stays open.
        assertEquals("消息内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.msg)).setText("主语是复数就用are");
        write.findViewById(R.id.send_bt).performClick();
        Host.waitFor(write::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The list's title moves to (1) only after the write screen's result has been handed back
        // to it.
        Faq.back(list, toWrite, write);
        Host.waitFor(() -> "评论列表(1)".equals(text(list, R.id.title_txt)));
        // row returns the row's texts in order, name, time and comment, so index 2 is the comment.
        List<String> row = row(list, 0);
        assertEquals("faqtalker", row.get(0));
        assertEquals("主语是复数就用are", row.get(2));
        ListView lv = (ListView) list.findViewById(R.id.faq_comment_list);
        Host.showsPhoto(lv.getAdapter().getView(0, null, lv));

        list.findViewById(R.id.back_btn).performClick();
        // Pressing back finishes the list; its result then goes to the question page, whose
        // discussion button now reads (1).
        Faq.back(detail, toList, list);
        assertTrue(FaqDetailTest.buttons(detail).contains("&pic&讨论(1)"));
    }

    @Test
    public void oneVoteEachAndOnlyOwnCommentsAreDeleted() {
        Store.Rec asker = Faq.newUser("faqvoter");
        Store.Rec q = FaqRoutes.question(asker, "1", "文言文怎么翻译", "“之”有几种意思？");
        // The other account comments first and the asker second, so the asker's comment is the
        // newer one.
        FaqRoutes.comment(q, Store.find("users", "username", "liming"), "先看课本注释");
        FaqRoutes.comment(q, asker, "谢谢");
        FaqHomeActivity home = Faq.open("faqvoter");
        FaqDetailActivity detail = Host.launch(FaqDetailTest.open(home, Faq.loaded(home), "文言文怎么翻译"));
        FaqDetailTest.button(detail, "讨论(2)").performClick();
        FaqCommentListActivity list = Host.launch(Host.nextStarted(detail));
        Host.waitFor(() -> "评论列表(2)".equals(text(list, R.id.title_txt)));

        // Newest first: the asker's own, then liming's, which has no delete button.
        FaqCommentDetailActivity others = Host.launch(tap(list, 1));
        WebView page = (WebView) others.findViewById(R.id.webview);
        // The comment's page is rendered into the WebView as data, so the test reads the last
        // loaded HTML rather than views.
        Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("李明"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("先看课本注释"));
        assertEquals("[&pic&赞(0), &pic&损(0)]", FaqDetailTest.buttons(others).toString());
        FaqDetailTest.button(others, "赞(0)").performClick();
        Host.waitFor(() -> FaqDetailTest.buttons(others).contains("&pic&赞(1)"));
        FaqDetailTest.button(others, "损(0)").performClick();
        // A second vote on the same comment, even of the other kind, is refused with 已经提交过，不能再提交
        // (already submitted).
        Host.waitFor(() -> "已经提交过，不能再提交".equals(ShadowToast.getTextOfLatestToast()));
        // The store confirms that only the first vote counted: yes is 1.
        assertEquals("1", Store.find("faqcomments", "content", "先看课本注释").s("yes"));

        Intent toOwn = tap(list, 0);
        FaqCommentDetailActivity own = Host.launch(toOwn);
        FaqDetailTest.button(own, "删除").performClick();
        // Delete asks first; the alert's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(own::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        Faq.back(list, toOwn, own);
        // Once the result is back, the list reloads to one comment, and its first row is the other
        // account's.
        Host.waitFor(() -> "评论列表(1)".equals(text(list, R.id.title_txt)));
        assertEquals("先看课本注释", row(list, 0).get(2));
    }

    /** Taps the list's comment at the position; the detail screen that it starts. */
    static Intent tap(FaqCommentListActivity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.faq_comment_list);
        // Clicks the row view that the adapter builds, not the list item, so the test relies on
        // the row itself carrying the click handler that starts the comment's page.
        lv.getAdapter().getView(position, null, lv).performClick();
        return Host.nextStarted(list);
    }

    /** The texts of the list's comment at the position: name, time, comment. */
    static List<String> row(FaqCommentListActivity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.faq_comment_list);
        // getView with no recycled view builds a fresh row for the position, and Host.texts
        // collects its texts.
        return Host.texts(lv.getAdapter().getView(position, null, lv));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
