/*
 * Tests the question page: the WebView showing the question and its answers, and the row of
 * buttons under it, whose set depends on who is looking and on the question's state. Each test
 * stores an account, a question and maybe an answer through FaqRoutes and Store, opens the
 * question from a list with open(), and reads or presses buttons with buttons() and button(),
 * which finds a button by label. Results are checked both on the page, by waiting for the button
 * row to change, and in the store's records. The comment tests reuse open, buttons and button.
 */
package com.sydara.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.sydara.R;
import com.sydara.faq.activity.FaqDetailActivity;
import com.sydara.faq.activity.FaqHomeActivity;
import com.sydara.faq.activity.FaqMyQuestionActivity;
import com.sydara.host.Host;
import com.sydara.server.FaqRoutes;
import com.sydara.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A question's page: its answers, and what its buttons do for the asker and for others. */
@RunWith(RobolectricTestRunner.class)
public class FaqDetailTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void askerSeesTheAnswerReportsAndRatesIt() {
        Store.Rec q = FaqRoutes.question(Faq.newUser("faqrater"), "2", "勾股定理怎么证明", "有几种证法？");
        FaqRoutes.answer(q, Store.find("users", "username", "zhanglaoshi"), "用面积法：四个直角三角形拼成正方形。");
        FaqHomeActivity home = Faq.open("faqrater");
        FaqDetailActivity detail = Host.launch(open(home, Faq.loaded(home), "勾股定理怎么证明"));
        WebView page = (WebView) detail.findViewById(R.id.webview);
        Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The page's HTML holds the title, the answerer's display name and the answer text, so the
        // answer shows together with the question.
        assertTrue(html.contains("勾股定理怎么证明") && html.contains("张老师") && html.contains("用面积法"));
        // For the asker of an answered question the row has four buttons: rate, discussion, ask
        // again and report.
        assertEquals("[&pic&评价, &pic&讨论(0), &pic&重新提问, &pic&举报]", buttons(detail).toString());

        button(detail, "举报").performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.bt_send).performClick();
        // An empty report is refused (请填写内容或类型, fill in content or type) before anything is sent.
        assertEquals("请填写内容或类型", ShadowToast.getTextOfLatestToast());
        ((RadioButton) report.findViewById(R.id.wrong)).setChecked(true);
        ((EditText) report.findViewById(R.id.content)).setText("顶点坐标算错了");
        report.findViewById(R.id.bt_send).performClick();
        // Once the report has been sent, the button's place reads 举报审核中 (report under review), and
        // the stored question's type becomes 1.
        Host.waitFor(() -> buttons(detail).contains("举报审核中"));
        assertEquals("1", q.s("type"));

        button(detail, "评价").performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.comment)).setText("讲得很清楚");
        rate.findViewById(R.id.confirm).performClick();
        // A written comment without a score is refused with the same kind of notice as an empty
        // one.
        assertEquals("请填写评价内容或打分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.confirm).performClick();
        // After rating, only the discussion button is left, and the stored score is the 4 stars
        // given.
        Host.waitFor(() -> buttons(detail).toString().equals("[&pic&讨论(0)]"));
        assertEquals("4", q.s("score"));
    }

    @Test
    public void othersFollowAndTheAskerDeletesAnUnansweredQuestion() {
        Store.Rec q = FaqRoutes.question(Faq.newUser("faqasker"), "5", "催化剂会被消耗吗", "反应前后质量变不变？");
        FaqHomeActivity liming = Faq.open("liming");
        // Another account opens the question from the second tab; for someone who didn't ask it,
        // the row is discussion and 收藏 (follow) with its count.
        FaqDetailActivity detail = Host.launch(open(liming, Faq.tab(liming, 1), "催化剂会被消耗吗"));
        assertEquals("[&pic&讨论(0), &pic&收藏(0)]", buttons(detail).toString());
        button(detail, "收藏(0)").performClick();
        // Following turns the button into 取消收藏 (unfollow) with count 1, and the question then
        // shows in the third tab.
        Host.waitFor(() -> buttons(detail).contains("&pic&取消收藏(1)"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Faq.find(Faq.titles(Faq.tab(liming, 2)), "[化学]催化剂会被消耗吗") >= 0);

        FaqHomeActivity home = Faq.open("faqasker");
        Intent started = open(home, Faq.loaded(home), "催化剂会被消耗吗");
        FaqDetailActivity own = Host.launch(started);
        // The asker of an unanswered question sees delete in place of rate, ask again and report.
        assertEquals("[&pic&讨论(0), &pic&删除]", buttons(own).toString());
        button(own, "删除").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(own::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting removes the record from the store itself, not just from the page.
        assertNull(Store.get("faqs", q.id()));
        Faq.back(home, started, own);
        // Faq.loaded is called on each check so that the list is read again after the home reloads
        // it.
        Host.waitFor(() -> Faq.titles(Faq.loaded(home)).isEmpty());
    }

    @Test
    public void anAnsweredQuestionIsAskedAgainAsItsKindAllows() {
        Store.Rec asker = Faq.newUser("faqagain");
        // The account is given 20 fruits in tianguo, so that asking again as a common question can
        // go through.
        Store.add("tianguo", new Store.Rec().with("userid", asker.id()).with("count", "20"));
        Store.Rec q = FaqRoutes.question(asker, "4", "摩擦力的方向", "静摩擦力一定和运动方向相反吗？");
        FaqRoutes.answer(q, Store.find("users", "username", "zhanglaoshi"), "不一定，和相对运动趋势方向相反。");
        FaqHomeActivity home = Faq.open("faqagain");
        FaqDetailActivity detail = Host.launch(open(home, Faq.loaded(home), "摩擦力的方向"));

        // No emergency question is left: the asker is sent to buy a package.
        button(detail, "重新提问").performClick();
        FaqAskTest.popup().findViewById(R.id.again_emergency_questions_lay).performClick();
        // The started intent carries action 1; getIntExtra's default of 0 would mean that the
        // extra is missing.
        assertEquals(1, Host.nextStarted(detail).getIntExtra("action", 0));

        button(detail, "重新提问").performClick();
        FaqAskTest.popup().findViewById(R.id.again_common_questions_lay).performClick();
        // The fruits are counted first; then the asker confirms.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(detail::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The original question's aqid holds the id of the new record, which keeps the title, has
        // status 1 and is a common question, qtype 0.
        Store.Rec again = Store.get("faqs", q.s("aqid"));
        assertEquals("摩擦力的方向", again.s("title"));
        assertEquals("1", again.s("status"));
        assertEquals("0", again.s("qtype"));
    }

    /** Taps the list's question with the title; the detail screen that the home starts. */
    static Intent open(FaqHomeActivity home, FaqMyQuestionActivity list, String title) {
        // Matching is by substring, since each listed title also carries a state marker and a
        // bracketed subject.
        int position = Faq.find(Faq.titles(list), title);
        ((ListView) list.findViewById(R.id.question_list)).performItemClick(null, position, position);
        // The list runs inside the home's LocalActivityManager, so the test reads the started
        // intent from the home.
        return Host.nextStarted(home);
    }

    /** The texts of the page's buttons ("&pic&" stands where the icon shows) and notes. */
    static List<String> buttons(Activity detail) {
        // Each entry is the text of one child of the button row, so a count change shows up as a
        // different string.
        return Host.texts(detail.findViewById(R.id.faq_button_lay));
    }

    static View button(Activity detail, String label) {
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.faq_button_lay);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // A child matches when any of its texts contains the label, so 讨论(0) finds the
            // &pic&讨论(0) button and the first child holding the label wins.
            if (Host.texts(bar.getChildAt(i)).toString().contains(label)) {
                return bar.getChildAt(i);
            }
        }
        // The message names the label that was looked for, so a changed set of buttons fails
        // clearly.
        throw new AssertionError("no button " + label);
    }
}
