/*
 * Robolectric tests that drive avatar drawing from start to finish. A test opens the drawing home,
 * chooses a classmate or oneself, picks a picture for each part through the part menu, the type
 * grid and paged popup windows, tunes the features' places, then previews and saves. The private
 * helpers chain together: part opens the part menu, type opens one type's popup, pick taps a
 * picture and waits for the part view to change, and next does both and confirms. A change is
 * detected by sampling one pixel of a part view's bitmap. Results are read from view tags,
 * paddings, toasts and the Store tables that the save writes.
 */
package com.sydara.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.draw.activity.DrawHomePage;
import com.sydara.draw.activity.DrawPicActivity;
import com.sydara.draw.activity.DrawPicPreviewActivity;
import com.sydara.draw.activity.DrawSelectMateActivity;
import com.sydara.host.Host;
import com.sydara.server.Store;
import com.sydara.view.ScrollLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drawing an avatar: the classmate, the parts from their menus and pages, tuning, preview, save. */
@RunWith(RobolectricTestRunner.class)
public class DrawPicTest {

    /**
     * The toast expected when the preview, or a skin, is asked for before every feature has a
     * picture.
     */
    private static final String MISSING = "人可不能缺鼻子少眼噢，把五官都加上吧!";
    /** The part views of the drawing and of its preview, bottom to top. */
    private static final int[] PARTS = {R.id.background, R.id.hair_back, R.id.cloth, R.id.face,
        R.id.brow_left, R.id.brow_right, R.id.eye_left, R.id.eye_right, R.id.nose, R.id.mouth,
        R.id.glass, R.id.hair};

    @Before
    public void setUp() {
        // The screens load their lists and pictures through Host's server, so it must be running
        // before the first screen opens.
        Host.startServer();
    }

    @Test
    public void drawAClassmateAndSaveIt() {
        DrawHomePage home = DrawTest.home("tianyu");
        home.findViewById(R.id.draw_bt).performClick();
        DrawSelectMateActivity mates = Host.follow(home);
        ListView lv = (ListView) mates.findViewById(R.id.menber_list);
        // The list fills in the background, so the test waits until both of the user's classmates
        // have rows before reading them.
        Host.waitFor(() -> lv.getChildCount() == 2);
        assertEquals(DrawTest.list("刘艳", "画她", "陈浩", "画他"), Host.texts(lv));
        // The first row's draw button opens the drawing screen for that classmate, and the chooser
        // finishes itself, as the next lines check.
        lv.getChildAt(0).findViewById(R.id.draw).performClick();
        DrawPicActivity draw = Host.follow(mates);
        assertTrue(mates.isFinishing());
        assertEquals("刘艳", text(draw, R.id.name));

        // hair, a girl's: the first type's ten pictures come in two pages
        part(draw, 0);
        // Part 0 is the hair, and the girl's set offers three hair types.
        assertEquals(DrawTest.list("短发", "长发", "辫子"), Host.texts(draw.findViewById(R.id.grid)));
        // Type 0 opens a popup whose ten pictures sit on a ScrollLayout of two GridView pages.
        PopupWindow window = type(draw, 0);
        ScrollLayout pages = (ScrollLayout) window.getContentView().findViewById(R.id.scr);
        assertEquals(2, pages.getChildCount());
        // On the first page only the right arrow shows; after the swipe to page 1 only the left
        // one does.
        assertArrows(window, View.GONE, View.VISIBLE);
        swipe(pages, 1);
        assertArrows(window, View.VISIBLE, View.GONE);
        // Place 1 on page 1 is tagged with picture 10 of folder 1, so the second page starts at
        // picture 9.
        pick(draw, window, 1, 1, R.id.hair);
        assertEquals("/woman/hair/1/10s1.png", draw.findViewById(R.id.hair).getTag());
        // confirm goes on to the next part, the face; and so on to the mouth
        window.getContentView().findViewById(R.id.confirm).performClick();
        // Confirm closes the window and moves the screen to the face, whose type grid then lists
        // the two face types.
        assertFalse(window.isShowing());
        Host.waitFor(() -> DrawTest.list("圆脸", "瓜子脸").equals(Host.texts(draw.findViewById(R.id.grid))));
        // Each next call picks in the current part and confirms, which moves on to the following
        // part, so these calls must keep this order: face, brows, eyes, nose, mouth.
        next(draw, 1, 2, R.id.face);
        next(draw, 0, 1, R.id.brow_left);
        next(draw, 1, 3, R.id.eye_left);
        next(draw, 0, 0, R.id.nose);
        next(draw, 0, 4, R.id.mouth);
        // the second skin puts its number into the chosen parts' pictures
        int face = colour(draw, R.id.face);
        // After the mouth comes the skin. A partId of -1 makes pick skip its own wait, and the
        // wait on the face's colour follows instead.
        next(draw, 0, 1, -1);
        Host.waitFor(() -> colour(draw, R.id.face) != face);
        // Before the skin the face was type 1, place 2, which is folder 2, picture 3. The skin's
        // number 2 now ends the tag.
        assertEquals("/woman/face/2/3s2.png", draw.findViewById(R.id.face).getTag());
        // The confirm after the skin has moved on to the glasses, so type 0 here is a glasses
        // type.
        pick(draw, type(draw, 0), 0, 2, R.id.glass);
        // a face picked after the skin keeps it
        part(draw, 1);
        next(draw, 1, 1, R.id.face);
        // Picture 2 of folder 2 takes the skin number 2 straight away.
        assertEquals("/woman/face/2/2s2.png", draw.findViewById(R.id.face).getTag());
        // Part 7 is the modify part; its type 1 opens the tuning window.
        part(draw, 7);

        // the modify part's second type tunes the places of the features
        PopupWindow tuning = type(draw, 1);
        View tune = tuning.getContentView();
        tune.findViewById(R.id.eye_lr_add).performClick();
        // The counter shows the new value only after the click's work has run, so the test waits
        // for it before the next tap.
        Host.waitFor(() -> "1".equals(text(tune, R.id.eye_lr)));
        tune.findViewById(R.id.eye_lr_add).performClick();
        tune.findViewById(R.id.mouth_ud_del).performClick();
        Host.waitFor(() -> "2".equals(text(tune, R.id.eye_lr)) && "-1".equals(text(tune, R.id.mouth_ud)));
        // Save closes the window and turns the values into paddings. The eye value 2 becomes the
        // left eye's right padding and the right eye's left padding.
        tune.findViewById(R.id.save).performClick();
        assertFalse(tuning.isShowing());
        assertEquals(2, draw.findViewById(R.id.eye_left).getPaddingRight());
        assertEquals(2, draw.findViewById(R.id.eye_right).getPaddingLeft());

        // the preview shows the big pictures of the same parts, tuned the same; the parts differ
        draw.findViewById(R.id.preview).performClick();
        // Host.follow opens the activity that the drawing screen started.
        DrawPicPreviewActivity preview = Host.follow(draw);
        assertEquals("刘艳", text(preview, R.id.name));
        // The preview loads its big pictures in the background, so the test waits until all twelve
        // part views hold bitmaps.
        Host.waitFor(() -> {
            for (int id : PARTS) {
                if (!(((ImageView) preview.findViewById(id)).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
        Set<Integer> colours = new HashSet<Integer>();
        for (int id : PARTS) {
            // Each part gives a different pixel colour, which shows that every view holds its own
            // picture and not one picture shown many times.
            colours.add(colour(preview, id));
        }
        assertEquals(PARTS.length, colours.size());
        // The preview's tag for the same hair differs from the drawing's only by b in place of s.
        assertEquals("/woman/hair/1/10b1.png", preview.findViewById(R.id.hair).getTag());
        assertEquals(2, preview.findViewById(R.id.eye_left).getPaddingRight());
        // The mouth value -1 from the tuning becomes the mouth's bottom padding.
        assertEquals(-1, preview.findViewById(R.id.mouth).getPaddingBottom());

        // The size is noted before saving so that the entry the save adds can be read at that
        // index.
        int dynamics = Store.table("dynamics").size();
        preview.findViewById(R.id.save).performClick();
        Host.waitFor(preview::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<Store.Rec> pics = Store.table("drawpics");
        Store.Rec saved = pics.get(pics.size() - 1);
        // The creator is the logged-in user and userid is the classmate being drawn; sex "1" goes
        // with the girl's set used above.
        assertEquals(DrawTest.list("101401", "101402", "刘艳", "1"), DrawTest.list(saved.s("creatorid"),
                saved.s("userid"), saved.s("name"), saved.s("sex")));
        // picinfo joins one row per part with <br>. Row "0,1,10,0,0" is part 0, folder 1, picture
        // 10, which matches the hair tag. Row "3,2,4" is the eyes: type 1, place 3. Only the rows
        // up to the start of part 8 are checked.
        assertTrue(saved.s("picinfo"), saved.s("picinfo").startsWith("0,1,10,0,0<br>1,2,2,0,0<br>"
                + "2,1,2,0,0<br>3,2,4,0,0<br>4,1,1,0,0<br>5,1,5,0,0<br>6,1,2,0,0<br>7,1,3,0,0<br>8,1,"));
        // The save also adds an entry to the dynamics table, with optype "1".
        Store.Rec entry = Store.table("dynamics").get(dynamics);
        assertEquals(DrawTest.list("101401", "1", "给刘艳画了一幅头像"),
                DrawTest.list(entry.s("userid"), entry.s("optype"), entry.s("opcontent")));

        // back at home, the new picture comes first in all pictures and in the drawer's own
        draw.findViewById(R.id.backup_bt).performClick();
        // The drawing screen's back button finishes it.
        assertTrue(draw.isFinishing());
        Activity before = DrawTest.current(home);
        // Robolectric does not hand results back by itself, so the test gives home the chooser's
        // canceled result. Home then reloads its current tab, which is seen as a new current
        // activity.
        shadowOf(home).receiveResult(new Intent(home, DrawSelectMateActivity.class),
                Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> DrawTest.current(home) != before);
        assertEquals("刘艳", DrawTest.names(DrawTest.current(home)).get(0));
        // Tab 1 lists the user's own pictures, each labelled with its author.
        assertEquals("作者：田宇", DrawTest.names(DrawTest.tab(home, 1)).get(0));
    }

    @Test
    public void previewWantsEveryFeatureAndSkinTheChosenOnes() {
        DrawHomePage home = DrawTest.home("chenhao");
        home.findViewById(R.id.draw_bt).performClick();
        DrawSelectMateActivity mates = Host.follow(home);
        // drawing oneself: the user's own name and sex (a boy's parts)
        mates.findViewById(R.id.draw_self).performClick();
        DrawPicActivity draw = Host.follow(mates);
        assertEquals("陈浩", text(draw, R.id.name));
        // The boy's set lists other hair types than the girl's.
        assertEquals(DrawTest.list("短发", "中发", "卷发"), Host.texts(draw.findViewById(R.id.grid)));

        draw.findViewById(R.id.preview).performClick();
        // Previewing with no parts is refused with the toast alone.
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts lets the following check see only a toast that comes after this
        // point.
        ShadowToast.reset();
        // a skin before the face and the others is refused
        part(draw, 6);
        // Part 6 is the skin. With no face yet, the pick is refused: the toast comes and the face
        // view stays without a tag.
        pick(draw, type(draw, 0), 0, 1, -1);
        Host.waitFor(() -> MISSING.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(draw.findViewById(R.id.face).getTag());
        part(draw, 0);
        // Type 2, place 3 gives folder 3, picture 4 of the man's hair.
        next(draw, 2, 3, R.id.hair);
        assertEquals("/man/hair/3/4s1.png", draw.findViewById(R.id.hair).getTag());
        next(draw, 0, 0, R.id.face);
        next(draw, 0, 0, R.id.brow_left);
        next(draw, 0, 0, R.id.eye_left);
        next(draw, 0, 0, R.id.nose);
        // no mouth yet
        ShadowToast.reset();
        draw.findViewById(R.id.preview).performClick();
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        // The refused preview starts no activity.
        assertNull(shadowOf(draw).getNextStartedActivity());

        // a tuning stops at 5
        part(draw, 7);
        View tune = type(draw, 1).getContentView();
        // Each tap gets six frames to take effect. Seven taps would reach 7, but the value stops
        // at 5.
        for (int i = 0; i < 7; i++) {
            tune.findViewById(R.id.nose_ud_add).performClick();
            for (int frame = 0; frame < 6; frame++) {
                Host.frame();
            }
        }
        assertEquals("5", text(tune, R.id.nose_ud));
        // The nose's up-down value becomes the nose's bottom padding.
        assertEquals(5, draw.findViewById(R.id.nose).getPaddingBottom());
    }

    /** Picks the part from the part menu, as the select button opens it. */
    private static void part(DrawPicActivity draw, int part) {
        // The menu is read from the latest popup, so it must be fetched right after this click.
        draw.findViewById(R.id.select_bt).performClick();
        GridView parts = (GridView) popup().getContentView().findViewById(R.id.draw_part);
        // The part menu fills in the background and holds eight parts.
        Host.waitFor(() -> parts.getChildCount() == 8);
        parts.performItemClick(parts.getChildAt(part), part, part);
    }

    /** Taps the current part's type button, and returns the window that it opens. */
    private static PopupWindow type(DrawPicActivity draw, int type) {
        GridView types = (GridView) draw.findViewById(R.id.grid);
        // The types arrive in the background, so the test waits until the wanted position exists
        // before tapping it.
        Host.waitFor(() -> types.getChildCount() > type);
        types.performItemClick(types.getChildAt(type), type, type);
        // The window is the application's latest popup, which holds only because nothing else
        // opens a popup between the tap and this call.
        PopupWindow window = popup();
        Host.waitFor(window::isShowing);
        return window;
    }

    /** Picks the type's picture (page, place on it) and confirms, on to the next part. */
    private static void next(DrawPicActivity draw, int type, int index, int partId) {
        PopupWindow window = type(draw, type);
        // next always picks from the first page.
        pick(draw, window, 0, index, partId);
        window.getContentView().findViewById(R.id.confirm).performClick();
    }

    /** Taps a picture of the window's page and waits for the part to show a new one. */
    private static void pick(DrawPicActivity draw, PopupWindow window, int page, int index, int partId) {
        ScrollLayout pages = (ScrollLayout) window.getContentView().findViewById(R.id.scr);
        // Each child of the ScrollLayout is one page's GridView.
        GridView grid = (GridView) pages.getChildAt(page);
        Host.waitFor(() -> grid.getChildCount() > index);
        // The baseline is the part's current colour, or 0 when it shows no bitmap. Without a part
        // id there is nothing to wait on, so the caller waits.
        int before = partId < 0 ? 0 : colour(draw, partId);
        grid.getChildAt(index).performClick();
        if (partId >= 0) {
            Host.waitFor(() -> colour(draw, partId) != before);
        }
    }

    /** Flings the pages a page further, as a finger does. */
    private static void swipe(ScrollLayout pages, int page) {
        // The gesture moves left from x 300 to x 40 at a fixed y: one down, three moves and one
        // up, 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float y = 20;
        float[] xs = {300, 280, 200, 100, 40};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, xs[i], y, 0);
            pages.dispatchTouchEvent(e);
            e.recycle();
        }
        // page sets only the scroll offset to wait for, which is page times the layout's width;
        // the gesture is the same for any page.
        Host.waitFor(() -> pages.getScrollX() == page * pages.getWidth());
    }

    private static void assertArrows(PopupWindow window, int left, int right) {
        // Arrow visibilities are given as View constants such as GONE or VISIBLE.
        assertEquals(left, window.getContentView().findViewById(R.id.left_icon).getVisibility());
        assertEquals(right, window.getContentView().findViewById(R.id.right_icon).getVisibility());
    }

    private static PopupWindow popup() {
        // Robolectric's application shadow keeps the most recent popup that was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The colour that the part view shows. */
    private static int colour(Activity screen, int id) {
        ImageView iv = (ImageView) screen.findViewById(id);
        // Pixel (1, 1) of the bitmap; a view with no BitmapDrawable counts as 0. A new picture
        // whose pixel matched the old one would look unchanged, and pick would wait forever.
        return iv.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // This overload reads text from a popup's content view rather than from an activity.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
