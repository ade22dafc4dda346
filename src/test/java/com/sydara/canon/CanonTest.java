/*
 * Robolectric tests that drive the classic-texts screens end to end, with Host.startServer run
 * before each test and the Store tables read or changed directly to check what the screens saved.
 * Each test logs in through canon(), which opens the texts from the hub and waits for the week
 * list. The helpers then open a text's page with open(), carry the page's result back with back(),
 * and read lists through their adapters with rows() and items(). The pages' HTML is read as the
 * WebView last loaded it, through loaded(). Lists and pages are filled by requests that finish
 * later, so every check on them goes through Host.waitFor or settle().
 */
package com.sydara.canon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.server.Store;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The classic texts: the week's texts, a text's page, favourites by subject, sharing, exercises. */
@RunWith(RobolectricTestRunner.class)
public class CanonTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** Lets the screens' requests still under way end within the test that made them. */
    @After
    public void settle() {
        // A one-element array is used because the lambda may only capture effectively final
        // locals, and it still needs to set the flag.
        boolean[] done = new boolean[1];
        // SERIAL_EXECUTOR runs its tasks in order, so this task runs only after every request task
        // queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        Host.waitFor(() -> done[0]);
        // One more frame lets the finished tasks' results reach the screens before the next step.
        Host.frame();
    }

    @Test
    public void theWeeksTextsAndATextsPage() {
        CanonMianActivity main = canon("liming");
        assertEquals("一周宝典", text(main, R.id.title));
        // the latest week's issue only
        assertEquals(Arrays.asList("论语·学而", "勾股定理", "Greetings"), rows(main, R.id.content_txt));
        // Index 1 is the second row, the one for 勾股定理.
        assertEquals("2013-05-07", rows(main, R.id.time_txt).get(1));

        CanonInfoActivity info = Host.launch(open(main, 1));
        // The page shows its three buttons only once it has loaded, so waiting on them also waits
        // for the WebView content.
        Host.waitFor(() -> buttons(info).size() == 3);
        assertTrue(page(info).contains("直角三角形两条直角边的平方和"));
        assertEquals(Arrays.asList("收藏", "分享", "刷新"), buttons(info));
    }

    @Test
    public void aFavouriteShowsInMyFavouritesUntilRemoved() {
        CanonMianActivity main = canon("wangfang");
        Intent opened = open(main, 0);
        CanonInfoActivity info = Host.launch(opened);
        Host.waitFor(() -> buttons(info).size() == 3);
        // Button 0 is the favourite toggle, and its label flips to 取消收藏 once the server has stored
        // the favourite.
        button(info, 0).performClick();
        Host.waitFor(() -> buttons(info).get(0).equals("取消收藏"));
        // The favourite is stored under userid 100002, and a second tap must remove that row
        // again.
        assertEquals(1, Store.all("canonfavs", "userid", "100002").size());
        // The page's result has to reach the list; without it, the reopened text would not show as
        // a favourite.
        back(main, opened, info);
        // the week list keeps the new state: the text opens as a favourite
        CanonInfoActivity again = Host.launch(open(main, 0));
        Host.waitFor(() -> buttons(again).size() == 3);
        assertEquals("取消收藏", buttons(again).get(0));

        // canon_me swaps the list to my favourites without leaving the screen.
        main.findViewById(R.id.canon_me).performClick();
        Host.waitFor(() -> rows(main, R.id.content_txt).equals(Arrays.asList("论语·学而")));
        assertTrue(text(main, R.id.title).startsWith("我的收藏"));
        opened = open(main, 0);
        CanonInfoActivity fav = Host.launch(opened);
        Host.waitFor(() -> buttons(fav).size() == 3);
        button(fav, 0).performClick();
        Host.waitFor(() -> buttons(fav).get(0).equals("收藏"));
        back(main, opened, fav);
        // my favourites load again, and are empty now
        Host.waitFor(() -> main.findViewById(R.id.canon_is_null_txt).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.canon_list).getVisibility());
        assertEquals(0, Store.all("canonfavs", "userid", "100002").size());
    }

    @Test
    public void myFavouritesBySubject() {
        CanonMianActivity main = canon("anran");
        main.findViewById(R.id.canon_me).performClick();
        // the latest favourite first, of every week
        Host.waitFor(() -> rows(main, R.id.content_txt).equals(
                Arrays.asList("论语·学而", "勾股定理", "静夜思")));

        ListView subjects = subjects(main);
        // A subject's label carries its favourite count in brackets, and a subject with none, such
        // as 英语 here, has no brackets.
        assertEquals(Arrays.asList("语文(2)", "数学(1)", "英语"), items(subjects));
        // Position 0 is 语文, so the list narrows to that subject's two favourites.
        subjects.performItemClick(null, 0, 0);
        Host.waitFor(() -> rows(main, R.id.content_txt).equals(Arrays.asList("论语·学而", "静夜思")));

        // Position 2 is 英语, which has no favourites, so the empty notice must show.
        subjects(main).performItemClick(null, 2, 2);
        Host.waitFor(() -> main.findViewById(R.id.canon_is_null_txt).getVisibility() == View.VISIBLE);
        // the refresh button keeps to the chosen subject
        main.findViewById(R.id.fresh).performClick();
        // The notice is already visible, so a wait would pass at once. settle() instead makes sure
        // the refresh request has finished before the check.
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.canon_is_null_txt).getVisibility());

        // back to the week's texts
        main.findViewById(R.id.canon_week).performClick();
        assertEquals("一周宝典", text(main, R.id.title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.canon_list).getVisibility());
        assertEquals(3, rows(main, R.id.content_txt).size());
    }

    @Test
    public void shareATextToAFriendAndTheTimeline() {
        CanonMianActivity main = canon("chenjing");
        CanonInfoActivity info = Host.launch(open(main, 1));
        Host.waitFor(() -> buttons(info).size() == 3);

        // Button 1 opens the share window, and share() then taps one of its targets.
        button(info, 1).performClick();
        share(R.id.share_wx_friend);
        // getLastReq gives the last request the sharing SDK was sent, so each tap is checked
        // through its scene, link and title.
        SendMessageToWX.Req req = WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://www.learnapp.example/eapp/headpic/oper_t-sharebible.qx?id=2&bid=19",
                req.message.mediaObject.webpageUrl);
        assertEquals("分享趣学宝典", req.message.title);

        button(info, 1).performClick();
        share(R.id.share_wx_cycle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastReq().scene);
    }

    @Test
    public void exerciseAnsweredRightThenWrong() throws Exception {
        CanonMianActivity main = canon("hexin");
        CanonInfoActivity info = Host.launch(open(main, 0));
        Host.waitFor(() -> buttons(info).size() == 3);
        info.findViewById(R.id.write_msg).performClick();
        // Host.follow is given the page that started the exercise screen, and the test gets that
        // screen back.
        CanonQuestionActivity exercise = Host.follow(info);
        WebView web = (WebView) exercise.findViewById(R.id.webview);
        Host.waitFor(() -> loaded(web).contains("第1题（共2题）"));
        assertTrue(loaded(web).contains("“学而时习之”中的“习”是什么意思？"));

        // B is the right answer to question 1, so the dialog reports it right and offers 下一题.
        answer(web, "B");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("&pic&答对了", "正确答案:B", "下一题"), Host.texts(view(dialog)));
        view(dialog).findViewById(R.id.next_btn).performClick();
        Host.waitFor(() -> loaded(web).contains("第2题（共2题）"));
        assertFalse(dialog.isShowing());

        // B is wrong for question 2, whose answer is A, so the dialog offers only 确定.
        answer(web, "B");
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("&pic&答错了", "正确答案:A", "确定"), Host.texts(view(wrong)));
        view(wrong).findViewById(R.id.next_btn).performClick();
        settle();
        assertFalse(wrong.isShowing());
        // The 确定 button closes the dialog but leaves the page on question 2, the last of the two.
        assertTrue(loaded(web).contains("第2题（共2题）"));
    }

    @Test
    public void noExercisesNoFavouritesAndATextGoneFromTheServer() {
        CanonMianActivity main = canon("gaofei");
        // a text without exercises
        CanonInfoActivity info = Host.launch(open(main, 2));
        Host.waitFor(() -> buttons(info).size() == 3);
        info.findViewById(R.id.write_msg).performClick();
        assertEquals("无扩展练习", ShadowToast.getTextOfLatestToast());
        // With no exercises there is only the toast, and no screen is started.
        assertNull(shadowOf(info).getNextStartedActivity());

        // a text removed from the server after it opened: it can't be kept, and shows no more
        List<Store.Rec> canons = Store.table("canons");
        // Record "3" is the third row's text, which is already open on the page.
        Store.Rec removed = Store.get("canons", "3");
        int at = canons.indexOf(removed);
        // Taking the record out of the table stands for its removal on the server while the page
        // is open.
        canons.remove(at);
        try {
            button(info, 0).performClick();
            settle();
            // The favourite fails, so the label stays 收藏 and no row is stored.
            assertEquals("收藏", buttons(info).get(0));
            assertEquals(0, Store.all("canonfavs", "userid", "100903").size());
            button(info, 2).performClick();
            Host.waitFor(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()));
            // Resetting the toasts makes the next wait need a new 暂无内容 toast, not the one the
            // refresh just showed.
            ShadowToast.reset();
            CanonInfoActivity gone = Host.launch(open(main, 2));
            Host.waitFor(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(buttons(gone).isEmpty());
        } finally {
            // The record goes back at its old index even if an assertion above fails, so the table
            // is as it was before.
            canons.add(at, removed);
        }

        // no favourites, though others have some
        main.findViewById(R.id.canon_me).performClick();
        Host.waitFor(() -> main.findViewById(R.id.canon_is_null_txt).getVisibility() == View.VISIBLE);
        // With no favourites at all, every subject is listed without a count.
        assertEquals(Arrays.asList("语文", "数学", "英语"), items(subjects(main)));
    }

    /** Logs in and opens the classic texts from the hub, once the week's texts have come. */
    private static CanonMianActivity canon(String username) {
        FunctionActivity hub = Host.login(username, "123456");
        GridView grid = (GridView) hub.findViewById(R.id.function_gv);
        // Item 8 of the hub's function grid is the entry for the classic texts.
        grid.performItemClick(grid.getChildAt(8), 8, 8);
        CanonMianActivity main = Host.follow(hub);
        Host.waitFor(() -> ((ListView) main.findViewById(R.id.canon_list)).getChildCount() > 0);
        return main;
    }

    /** Taps the text at the position, and returns the intent of the page it opens. */
    private static Intent open(CanonMianActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.canon_list);
        // Rows are laid out only after the data has come, so the tap waits for the row to exist.
        Host.waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        return Host.nextStarted(main);
    }

    /** Goes back from the page, and hands its result to the list, as Android would. */
    private static void back(CanonMianActivity main, Intent opened, CanonInfoActivity info) {
        info.findViewById(R.id.backup_bt).performClick();
        assertTrue(info.isFinishing());
        // receiveResult hands the page's result code and intent to the list screen, which the test
        // runner does not do by itself.
        shadowOf(main).receiveResult(opened, shadowOf(info).getResultCode(),
                shadowOf(info).getResultIntent());
    }

    /** Opens the subjects of my favourites from the title, and waits for them. */
    private static ListView subjects(CanonMianActivity main) {
        main.findViewById(R.id.title).performClick();
        ListView list = (ListView) view(ShadowDialog.getLatestDialog()).findViewById(R.id.select_list);
        // The dialog's list is shown and given an adapter only when the subjects have loaded.
        Host.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return list;
    }

    /** Taps a button of the share window. */
    private static void share(int id) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(id).performClick();
        // A tapped share target must close the window.
        assertFalse(window.isShowing());
    }

    /** Taps an option of the question's page: its link hands the screen's script interface the
     * right answer and the option, as the page's script does in a browser. */
    private static void answer(WebView web, String option) throws Exception {
        // For option "B", this matches a link of the form clickOnAndroid('X','B') in the HTML, and
        // group 1 captures X, which the page gives as the right answer.
        Matcher link = Pattern.compile("clickOnAndroid\\('(\\w+)','" + option + "'\\)")
                .matcher(loaded(web));
        assertTrue(link.find());
        Object demo = shadowOf(web).getJavascriptInterface("demo");
        // The interface object is reached by reflection, and setAccessible lets its method be
        // called even if its class is not public.
        Method click = demo.getClass().getMethod("clickOnAndroid", String.class, String.class);
        click.setAccessible(true);
        click.invoke(demo, link.group(1), option);
        // The answer is handled after a delay, so the test waits until a dialog is showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String loaded(WebView web) {
        // Before anything has loaded this gives the empty string, so contains() checks are false
        // rather than failing on null.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String page(CanonInfoActivity info) {
        return loaded((WebView) info.findViewById(R.id.webview));
    }

    /** The page's buttons, by their titles (after the icon's placeholder). */
    private static List<String> buttons(CanonInfoActivity info) {
        LinearLayout lay = (LinearLayout) info.findViewById(R.id.faq_button_lay);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lay.getChildCount(); i++) {
            // Each title starts with the icon's &pic& placeholder, which is stripped so only the
            // words are compared.
            out.add(((TextView) lay.getChildAt(i)).getText().toString().replace("&pic&", ""));
        }
        return out;
    }

    private static View button(CanonInfoActivity info, int index) {
        return ((LinearLayout) info.findViewById(R.id.faq_button_lay)).getChildAt(index);
    }

    /** The text of the view in each row of the list, in order. */
    private static List<String> rows(CanonMianActivity main, int textId) {
        ListView list = (ListView) main.findViewById(R.id.canon_list);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // Rows are built from the adapter rather than the laid-out children, so rows off screen
        // count too; with no adapter the list is empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText()
                    .toString());
        }
        return out;
    }

    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view of the subject list must itself be a TextView.
            out.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return out;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View view(Dialog dialog) {
        // A missing dialog fails here as an assertion, not as a NullPointerException.
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }
}
