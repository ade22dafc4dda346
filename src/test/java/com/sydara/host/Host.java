package com.sydara.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.login.activity.LoginActivity;
import com.sydara.register.activity.SetPhotoActivity;
import com.sydara.server.StubServer;
import com.sydara.view.PullToRefreshGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part of running the app under Robolectric: starts the server stand-in, lets the
 * app's background work deliver on the main looper, and starts the screens that the app asks
 * for, as Android would. Frames are drawn as the clock moves, a frame at a time, so that the app's
 * endless animations (the login screen's fading pictures) don't keep the looper busy for ever.
 */
public final class Host {

    /** The width of the photos that the tests upload, which no placeholder has. */
    public static final int PHOTO_WIDTH = 100;

    private Host() {
    }

    /**
     * Starts the server stand-in once, and has this test's background work run as it is asked
     * for, so that no request of an earlier test delivers into a later one.
     */
    public static void startServer() {
        // AsyncTask work runs on the thread that executes it and is done before that call returns,
        // so none of it outlives this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            StubServer.start();
        } catch (Exception e) {
            // Rethrown unchecked so that callers such as a @Before method need not declare it.
            throw new IllegalStateException("server stand-in", e);
        }
    }

    /** Moves the main looper's clock by one frame and runs what falls due. */
    public static void frame() {
        // With the choreographer paused, frames follow the looper clock, so a frame is drawn only
        // when the clock moves.
        ShadowChoreographer.setPaused(true);
        // 20 ms, one frame's worth of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper frame by frame until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        // Wall-clock deadline, since the looper clock moves only by frame(): 10000 ms is ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // A frame runs before the first check, so work already due counts.
            frame();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives work on other threads real time between frames: each round is about 20 ms
                // of looper time and 20 ms of wall time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another, and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // An array because the lambda can't assign a local. getNextStartedActivity removes what it
        // returns, so the intent has to be kept from the call that found it.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the screen that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component. T is not checked here: a wrong T fails with
            // ClassCastException at the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Paused before setup, so the screen's first frames already follow the clock.
            ShadowChoreographer.setPaused(true);
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // One frame so that what setup posted runs before the caller looks.
            frame();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen that the activity starts next, and launches it. */
    public static <T extends Activity> T follow(Activity activity) {
        return launch(nextStarted(activity));
    }

    /**
     * Logs in as a user does: opens the login screen, types the account and password into its
     * fields, presses login, and returns the screen that it opens (the hub, for a set-up user).
     */
    public static <T extends Activity> T login(String account, String password) {
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.logi).performClick();
        ((TextView) login.findViewById(R.id.at_account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // Each call removes one intent, so this loop empties the queue and follow() sees only what
        // the login button starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens asked for before the login are not the one that it opens
        }
        login.findViewById(R.id.bt_login).performClick();
        return follow(login);
    }

    /** Pulls the grid up past its last row and lets go. */
    public static void pullUp(PullToRefreshGridView pull) {
        GridView grid = pull.getRefreshableView();
        // Index of the last row; the grid must already hold its rows.
        int last = grid.getCount() - 1;
        grid.setSelection(last);
        // setSelection takes effect on a later layout, so wait until the last row is on screen.
        waitFor(() -> grid.getLastVisiblePosition() == last);
        long t = SystemClock.uptimeMillis();
        // Down at 300, moves to 280 and 100, up at 100: a 200 px drag upward.
        float[] ys = {300, 280, 100, 100};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share downTime t; eventTime goes t, t+10, t+20, t+30; x stays 100.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Gives the user logged in a photo PHOTO_WIDTH wide through the set-up's photo step. */
    public static void setPhoto() {
        Activity photo = launch(new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class));
        photo.findViewById(R.id.select_pic_bt).performClick();
        // The picker intent that the select button started; receiveResult needs it to route the
        // result back.
        Intent pick = shadowOf(photo).getNextStartedActivity();
        // PHOTO_WIDTH square, so that hasPhoto() can tell it from any placeholder.
        Bitmap picked = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_WIDTH, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        photo.findViewById(R.id.save_bt).performClick();
        // The photo screen moving on is taken as the save being done.
        nextStarted(photo);
    }

    /** Waits until an image under the view is the uploaded photo (PHOTO_WIDTH wide). */
    public static void showsPhoto(View view) {
        waitFor(() -> hasPhoto(view));
    }

    private static boolean hasPhoto(View view) {
        // An image with no drawable yet is not counted.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // the uploaded picture, not a placeholder of the server stand-in or the app
            if (((ImageView) view).getDrawable().getIntrinsicWidth() == PHOTO_WIDTH) {
                return true;
            }
        }
        // Depth first; views that are not groups skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasPhoto(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
