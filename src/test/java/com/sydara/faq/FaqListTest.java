/*
 * Tests the question lists shown under the home's footer tabs: the first tab with the logged-in
 * account's own questions, filtered by subject and by state through choice dialogs, the second
 * with others' questions, and loading in pages of fifteen with a footer row. Titles are read with
 * Faq.titles, whose entries carry a state marker and a bracketed subject before the title, and
 * matched by substring with Faq.find. choose() opens a filter dialog by its label and taps the row
 * whose text matches, whether that row holds a subject or a plain string.
 */
package com.sydara.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.faq.activity.FaqHomeActivity;
import com.sydara.faq.activity.FaqMyQuestionActivity;
import com.sydara.host.Host;
import com.sydara.model.SubjectModel;
import com.sydara.server.FaqRoutes;
import com.sydara.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lists of questions: one's own and others', by subject and state, page by page. */
@RunWith(RobolectricTestRunner.class)
public class FaqListTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void ownAndOthersQuestionsBySubjectAndState() {
        Store.Rec asker = Faq.newUser("faqshown");
        // Logs in as the new account before Host.setPhoto; this pairs with showsPhoto on that
        // account's row in the second tab below.
        Host.login("faqshown", "123456");
        Host.setPhoto();
        FaqRoutes.question(asker, "3", "被动语态怎么变", "主动句怎么改成被动句？");
        FaqHomeActivity home = Faq.open("liming");
        FaqMyQuestionActivity mine = Faq.loaded(home);
        List<String> titles = Faq.titles(mine);
        assertTrue(Faq.find(titles, "[数学]二次函数的顶点怎么求") >= 0);
        assertTrue(Faq.find(titles, "[语文]《背影》的中心思想是什么") >= 0);
        assertEquals(-1, Faq.find(titles, "现在完成时"));

        choose(mine, R.id.subject, "数学");
        // Filtering reloads the list; the wait ends when no [语文] row is left.
        Host.waitFor(() -> Faq.find(Faq.titles(mine), "[语文]") < 0);
        assertTrue(Faq.find(Faq.titles(mine), "[数学]二次函数") >= 0);
        // The label then reads 科目: 数学 (subject: mathematics).
        assertEquals("科目: 数学", ((TextView) mine.findViewById(R.id.subject)).getText().toString());
        // Liming's mathematics question is solved: none is left unsolved.
        choose(mine, R.id.question, "未解决");
        // An empty result shows the no_data view instead of rows.
        Host.waitFor(() -> mine.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        FaqMyQuestionActivity others = Faq.tab(home, 1);
        // The home's title follows the tab and reads 他人的提问 (others' questions).
        assertEquals("他人的提问", ((TextView) home.findViewById(R.id.title)).getText().toString());
        titles = Faq.titles(others);
        ListView lv = (ListView) others.findViewById(R.id.question_list);
        Host.showsPhoto(lv.getAdapter().getView(Faq.find(titles, "[英语]被动语态怎么变"), null, lv));
        assertEquals(-1, Faq.find(titles, "二次函数"));
    }

    @Test
    public void pagesOfFifteen() {
        Store.Rec asker = Faq.newUser("faqpages");
        // The 16 questions are made one after another, so the newest, 第16题, comes first and the
        // first page holds 16 down to 2.
        for (int i = 1; i <= 16; i++) {
            FaqRoutes.question(asker, "4", "第" + i + "题", "力的单位是什么");
        }
        FaqMyQuestionActivity list = Faq.loaded(Faq.open("faqpages"));
        ListView lv = (ListView) list.findViewById(R.id.question_list);
        assertEquals(15, Faq.titles(list).size());
        assertTrue(Faq.titles(list).get(0).endsWith("[物理]第16题"));
        // The one footer view marks that more pages remain to load.
        assertEquals(1, lv.getFooterViewsCount());

        // The list stops on the footer: the last page follows and the footer goes.
        lv.setSelection(15);
        // Position 15 is the footer, after rows 0 to 14.
        Host.waitFor(() -> lv.getLastVisiblePosition() == 15);
        // A tap on the footer itself opens nothing.
        lv.performItemClick(lv.getChildAt(15 - lv.getFirstVisiblePosition()), 15, 15);
        assertNull(shadowOf(list).getNextStartedActivity());
        // The test calls the scroll listener itself with the idle state, which makes the list load
        // the next page while the footer is in view.
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the one remaining question, 第1题, at position 15.
        Host.waitFor(() -> Faq.titles(list).size() == 16);
        assertTrue(Faq.titles(list).get(15).endsWith("[物理]第1题"));
        lv.setSelection(15);
        // With all 16 loaded, the footer is removed.
        Host.waitFor(() -> lv.getFooterViewsCount() == 0);
    }

    /** Opens the list's choice dialog by its label and picks the row that reads the text. */
    static void choose(FaqMyQuestionActivity list, int label, String text) {
        list.findViewById(label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.select_list);
        Host.waitFor(() -> choices.getAdapter() != null);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            Object item = choices.getAdapter().getItem(i);
            // The subject dialog's rows are SubjectModel objects and the state dialog's rows are
            // plain strings, so both are read as names.
            String name = item instanceof SubjectModel ? ((SubjectModel) item).getSubjectName() : (String) item;
            if (name.equals(text)) {
                choices.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }
}
