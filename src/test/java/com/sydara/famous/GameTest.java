/*
 * Drives the sayings game through its screens as a logged-in user. A user opens a tier's level
 * screen, then a level's detail screen, whose repeat button starts a recital screen fed by the
 * recognizer's preset heard text. The test launches each started screen itself, so each finished
 * screen's result must be handed back by hand before the screen that started it reacts. For that,
 * openLevel and recite keep the latest started intents and screens in fields. The store is then
 * read to check the user's saved pass and grade.
 */
package com.sydara.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.ui.RecognizerDialog;
import com.sydara.R;
import com.sydara.famous.activity.FamousGameActivity;
import com.sydara.famous.activity.FamousGameDetailActivity;
import com.sydara.famous.activity.FamousGameLevelActivity;
import com.sydara.famous.activity.FamousRepeatActivity;
import com.sydara.host.Host;
import com.sydara.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The tier's level screen; level() reads its pages of rows, so it must be set before openLevel
     * or level is called.
     */
    private FamousGameLevelActivity levels;
    /**
     * Intent that started the detail screen, kept so returnTo can pass the detail screen's result
     * back to levels.
     */
    private Intent detailIntent;
    private FamousGameDetailActivity detail;
    /**
     * Intent and screen of the latest recital, set by recite and reused when a reset must be
     * handed back to the detail screen.
     */
    private Intent repeatIntent;
    private FamousRepeatActivity repeat;

    @Before
    public void setUp() {
        Host.startServer();
    }

    /** A faultless recital of the highest open level shows the next one's article and opens it. */
    @Test
    public void passingALevelOpensTheNext() {
        // Opens the first tier's level screen; for this user the count shows page 1 of 1.
        levels = Famous.open(Famous.open(Famous.home("liming"), R.id.game), R.id.level1);
        assertEquals("1/1", ((TextView) levels.findViewById(R.id.count)).getText().toString());
        // The second row is still locked, so clicking it only toasts instead of starting a screen.
        level(0, 1).performClick();
        Famous.toast("请先过上一关");
        openLevel(0, 0);
        assertTrue(Famous.page(detail).contains("静夜思"));
        assertTrue(Famous.page(detail).contains("床前明月光，……"));
        // The article button loads level 1's full stored text into the same web view, the text a
        // faultless recital must match.
        detail.findViewById(R.id.article).performClick();
        Famous.settle();
        String text = Store.get("famous_levels", "1").s("text");
        assertTrue(Famous.page(detail).contains(text));

        // Reciting exactly the stored text scores 100%; the next button moves the detail screen on
        // to the following level and saves pass 2 for user 100001.
        assertEquals("正确率：100%", recite(text, R.id.next));
        assertTrue(Famous.page(detail).contains("春晓"));
        assertEquals("2", Store.find("famous_game", "userid", "100001").s("pass"));
        // Back finishes the detail screen; only once its result is handed to levels does that
        // screen reload and show the second row's number.
        detail.findViewById(R.id.back).performClick();
        Famous.returnTo(levels, detailIntent, detail);
        Famous.settle();
        TextView second = (TextView) level(0, 1).findViewById(R.id.level_text);
        assertEquals("2", second.getText().toString());
    }

    /** Locked tiers stay shut; a recital with faults fails and opens nothing. */
    @Test
    public void lockedTiersAndFaultyRecitals() {
        FamousGameActivity game = Famous.open(Famous.home("liming"), R.id.game);
        // The second tier is refused until the first is done, so no screen is started.
        game.findViewById(R.id.level2).performClick();
        Famous.toast("请把初级闯完，才能玩哦");
        assertNull(shadowOf(game).getNextStartedActivity());

        levels = Famous.open(game, R.id.level1);
        // Pass as stored before the faulty recital, to prove a failure leaves it unchanged.
        String pass = Store.find("famous_game", "userid", "100001").s("pass");
        openLevel(0, 0);
        // Only the poem's first line is recited, which scores 25% against the whole text.
        assertEquals("正确率：25%", recite("床前明月光", R.id.next));
        Famous.toast("你未过关，请重新来");
        assertTrue(Famous.page(detail).contains("静夜思"));
        assertEquals(pass, Store.find("famous_game", "userid", "100001").s("pass"));
    }

    /** The last level but one of a grade leads on to the last; passing that offers a reset. */
    @Test
    public void endOfTheGradeOffersAReset() {
        // This user's second tier has two pages of levels; a swipe moves the page count from 1/2
        // to 2/2.
        levels = Famous.open(Famous.open(Famous.home("wangfang"), R.id.game), R.id.level2);
        assertEquals("1/2", ((TextView) levels.findViewById(R.id.count)).getText().toString());
        swipeLeft(levels.findViewById(R.id.scr));
        assertEquals("2/2", ((TextView) levels.findViewById(R.id.count)).getText().toString());
        // On the second page row 11 is the last level and still locked, while row 10 is the open
        // one before it.
        level(1, 11).performClick();
        Famous.toast("请先过上一关");
        openLevel(1, 10);
        assertTrue(Famous.page(detail).contains("悯农"));
        // Passing level 23 shows level 24's poem; reciting level 24 then ends the grade and brings
        // up a dialog whose positive button resets.
        assertEquals("正确率：100%", recite(Store.get("famous_levels", "23").s("text"), R.id.next));
        assertTrue(Famous.page(detail).contains("江雪"));
        recite(Store.get("famous_levels", "24").s("text"), R.id.next);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        Famous.toast("重置成功");
        // The reset finishes the repeat screen; once its result reaches the detail screen, that
        // screen finishes too.
        Famous.returnTo(detail, repeatIntent, repeat);
        assertTrue(detail.isFinishing());
        // The reset puts the user back at pass 1 in grade 0.
        Store.Rec state = Store.find("famous_game", "userid", "100002");
        assertEquals("1", state.s("pass"));
        assertEquals("0", state.s("grade"));
    }

    /** A quick drag from right to left across the view. */
    private static void swipeLeft(View view) {
        // All events share the down time t; the moves follow at 30 and 60 ms and the up at 70 ms,
        // taking the drag from 10 px inside the right edge to 10 px from the left.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float[] xs = {view.getWidth() - 10, view.getWidth() / 2f, 10};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, xs[2], y, 0));
        Host.frame();
    }

    /** The level's row on the page (0 the first). */
    private View level(int page, int position) {
        Host.frame();
        // The scroll view's children are the pages, each a grid whose children are the level rows,
        // counted from 0 on that page.
        ViewGroup grid = (ViewGroup) ((ViewGroup) levels.findViewById(R.id.scr)).getChildAt(page);
        return grid.getChildAt(position);
    }

    /**
     * Clicks the row and launches the detail screen it started, keeping that screen's intent for a
     * later returnTo.
     */
    private void openLevel(int page, int position) {
        level(page, position).performClick();
        detailIntent = Host.nextStarted(levels);
        detail = Host.launch(detailIntent);
        Famous.settle();
    }

    /**
     * Recites the text on the level's screen, confirms it, clicks the score dialog's button and
     * hands the result back to the level's screen once the repeat screen has closed; returns the
     * score shown.
     */
    private String recite(String text, int button) {
        // The recognizer reports this text as heard, so the repeat screen shows it as the recital.
        RecognizerDialog.setHeardText(text);
        detail.findViewById(R.id.repeat).performClick();
        repeatIntent = Host.nextStarted(detail);
        repeat = Host.launch(repeatIntent);
        assertEquals(text, ((TextView) repeat.findViewById(R.id.content)).getText().toString());
        repeat.findViewById(R.id.confirm).performClick();
        // Waits until the latest dialog is the score dialog, the one holding the text view.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
        Dialog score = ShadowDialog.getLatestDialog();
        String shown = ((TextView) score.findViewById(R.id.text)).getText().toString();
        score.findViewById(button).performClick();
        // The button may leave the repeat screen open, and returnTo throws for an open screen, so
        // the result is handed back only when it has finished.
        if (repeat.isFinishing()) {
            Famous.returnTo(detail, repeatIntent, repeat);
            Famous.settle();
        }
        return shown;
    }
}
