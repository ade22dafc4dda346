/*
 * Drives the question-asking screen end to end under Robolectric, against the test server started
 * before each test. Each test reaches the screen through kind(), which taps the home's write
 * button and then a button in the popup it shows, and launches the intent the home started;
 * choose() picks a subject from the screen's dialog by name. The first test fills in a question
 * with a picked picture, sends it, checks the stored record, hands the result back to the home and
 * finds the question in the asker's list and in another account's second tab. The second test
 * checks each refusal in turn: no subject, empty content, an over-long title, and an account with
 * no fruits. tearDown removes the picture copies the screen leaves in the working folder.
 */
package com.sydara.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.faq.activity.FaqHomeActivity;
import com.sydara.faq.activity.FaqSendQuestionActivity;
import com.sydara.host.Host;
import com.sydara.model.SubjectModel;
import com.sydara.server.Store;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Asking a question: its kind, subject, title, text and picture; it then shows in the lists. */
@RunWith(RobolectricTestRunner.class)
public class FaqAskTest {

    /** Where GetpicManager copies a picked picture: a path relative to the working folder. */
    private static final File COPIES = new File("data/data/com.sydara/file");

    /**
     * Holds the picture file that the test hands to the screen as if it had been picked; JUnit
     * deletes this folder after each test, but not the copies under COPIES, which is why tearDown
     * exists.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    @Before
    public void setUp() {
        Host.startServer();
    }

    @After
    public void tearDown() {
        // listFiles returns null when the folder doesn't exist, as after a test that picked no
        // picture, so the loop checks for null before reading the length.
        File[] copies = COPIES.listFiles();
        for (int i = 0; copies != null && i < copies.length; i++) {
            copies[i].delete();
        }
        // and the folders it made, up to the working folder
        File dir = COPIES;
        // A folder can only be deleted once it is empty, so the walk stops at the first parent
        // that still holds something; for data/data/com.sydara/file it removes at most four
        // folders, and the loop ends when getParentFile of the top name, data, returns null.
        while (dir != null && dir.delete()) {
            dir = dir.getParentFile();
        }
    }

    @Test
    public void commonQuestionWithAPictureShowsInTheLists() throws Exception {
        FaqHomeActivity home = Faq.open("wangfang");
        // The started intent is kept so that the finished question screen's result can later be
        // routed back to the home with Faq.back.
        Intent started = kind(home, R.id.common_questions_btn);
        FaqSendQuestionActivity ask = Host.launch(started);
        assertEquals("普通提问", text(ask, R.id.send_title));

        choose(ask, "英语");
        ((EditText) ask.findViewById(R.id.qt_title)).setText("定语从句用which还是that");
        EditText content = (EditText) ask.findViewById(R.id.msg);
        content.setText("先行词是all的时候用哪个？");
        // Tapping the picture button starts a picking screen; the test never runs it, but answers
        // it directly with RESULT_OK and the file's Uri.
        ask.findViewById(R.id.pic).performClick();
        File photo = gallery.newFile("book.png");
        // A 40 by 30 image is enough for the screen to copy and upload; its pixels are never
        // checked.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Sending before the upload has returned would lose the picture, so the test waits until
        // an img tag with the uploaded address has been appended to the content field.
        Host.waitFor(() -> content.getText().toString().contains("<img src=\"http://res.media.example/uploadfiles/weibo/"));
        ask.findViewById(R.id.send_bt).performClick();
        Host.waitFor(ask::isFinishing);

        // The record is read straight from the server's store: a common question is saved with
        // qtype 0, and the picture tag follows the typed text.
        Store.Rec asked = Store.find("faqs", "title", "定语从句用which还是that");
        assertEquals("0", asked.s("qtype"));
        assertTrue(asked.s("content").startsWith("先行词是all的时候用哪个？<img src="));
        // The home's list shows the new question once the finished screen's result is handed back;
        // the title then carries the subject in brackets, and the test expects the &pic& suffix
        // for a question with a picture.
        Faq.back(home, started, ask);
        Host.waitFor(() -> Faq.find(Faq.titles(Faq.loaded(home)), "[英语]定语从句用which还是that&pic&") >= 0);
        // Another account finds it on the second footer tab, the questions of others.
        assertTrue(Faq.find(Faq.titles(Faq.tab(Faq.open("liming"), 1)), "[英语]定语从句用which还是that") >= 0);
    }

    @Test
    public void emptyQuestionsAndTooFewFruitsAreRefused() {
        FaqSendQuestionActivity ask = Host.launch(kind(Faq.open("liming"), R.id.common_questions_btn));
        ask.findViewById(R.id.send_bt).performClick();
        // With nothing filled in, the subject is checked first (请选择科目, choose a subject).
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
        // Only a question of subject 101 may be asked without the asker's name.
        choose(ask, "心理");
        assertEquals(View.VISIBLE, ask.findViewById(R.id.check).getVisibility());
        choose(ask, "物理");
        // Choosing another subject afterwards hides the check again, so it follows the latest
        // choice instead of staying on.
        assertEquals(View.INVISIBLE, ask.findViewById(R.id.check).getVisibility());
        ask.findViewById(R.id.send_bt).performClick();
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        // A pasted title longer than 40 characters is cut to 40.
        EditText title = (EditText) ask.findViewById(R.id.qt_title);
        // The pasted text is 45 characters, forty numerals plus five more, and only the first 40
        // remain.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出五个字");
        assertEquals(40, title.length());
        title.setText("浮力怎么算");
        ask.findViewById(R.id.send_bt).performClick();
        // A title alone is still refused, because the content is empty, and nothing reaches the
        // store.
        assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Store.find("faqs", "title", "浮力怎么算"));

        // A new account has no fruits: a common question is refused with a notice.
        Faq.newUser("faqnofruit");
        FaqHomeActivity home = Faq.open("faqnofruit");
        home.findViewById(R.id.write_msg).performClick();
        popup().findViewById(R.id.common_questions_btn).performClick();
        // Instead of the question screen, a dialog with a confirm button appears; nothing has been
        // started, so getNextStartedActivity is null.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt) != null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Opens the choice of a question's kind from the home and picks one; the next screen. */
    static Intent kind(FaqHomeActivity home, int button) {
        home.findViewById(R.id.write_msg).performClick();
        popup().findViewById(button).performClick();
        return Host.nextStarted(home);
    }

    static View popup() {
        // Reads the newest popup window through the application's shadow; both the home's choice
        // of kind and the question page's ask-again choice are read this way.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks the subject in the question screen's dialog. */
    static void choose(FaqSendQuestionActivity ask, String subject) {
        ask.findViewById(R.id.select_subject).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.select_list);
        // The subjects come from the server, so the list's adapter may not be set yet when the
        // dialog opens.
        Host.waitFor(() -> choices.getAdapter() != null);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (((SubjectModel) choices.getAdapter().getItem(i)).getSubjectName().equals(subject)) {
                // No row view is needed: a null view is passed, and the position and id alone
                // identify the choice.
                choices.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row's subject name matched exactly; the message names the subject
        // that was looked for.
        throw new AssertionError("no subject " + subject);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
