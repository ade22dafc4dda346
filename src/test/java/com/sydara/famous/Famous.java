package com.sydara.famous;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.sydara.R;
import com.sydara.famous.activity.FamousHomeActivity;
import com.sydara.host.Host;
import com.sydara.server.Store;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the famous-sayings tests. */
final class Famous {

    private Famous() {
    }

    /** Logs in and opens the sayings' home from the hub's tile. */
    static FamousHomeActivity home(String user) {
        Activity hub = Host.login(user, "123456");
        // Tile 6 of the hub is the one this opens.
        click((AdapterView<?>) hub.findViewById(R.id.function_gv), 6);
        return Host.follow(hub);
    }

    /** Clicks the tile or button and returns the screen it opens, once that has loaded. */
    static <T extends Activity> T open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        // follow comes before settle because the loading dialog belongs to the new screen.
        T next = Host.follow(from);
        settle();
        return next;
    }

    /** Clicks the adapter view's item, as a tap on it does. */
    static void click(AdapterView<?> list, int position) {
        // Lays children out first, because getChildAt only sees laid-out children.
        Host.frame();
        // Children are indexed from the first visible one, not from the adapter's start.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, position);
    }

    /** Waits until the latest loading dialog has gone. */
    static void settle() {
        Host.waitFor(() -> {
            // Only the latest dialog is checked. A null means none has been shown.
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    /** Waits for the toast. */
    static void toast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The page last loaded into the screen's web view. */
    static String page(Activity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // Gives "" when nothing has loaded, so callers' contains checks fail instead of throwing.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The saying whose page the screen shows. */
    static Store.Rec saying(Activity activity) {
        // Returns the first saying, in table order, whose title occurs in the page.
        for (Store.Rec s : Store.table("sentences")) {
            if (page(activity).contains(s.s("title"))) {
                return s;
            }
        }
        throw new AssertionError("no saying shown");
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    static void returnTo(Activity parent, Intent started, Activity child) {
        // A result only exists once the child has finished, so a screen that stayed open fails
        // here.
        if (!child.isFinishing()) {
            throw new AssertionError("still open");
        }
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Lets the parent run the work its result handling queued.
        Host.frame();
    }
}
