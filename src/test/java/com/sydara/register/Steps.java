package com.sydara.register;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.host.Host;
import com.sydara.login.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The set-up steps as a new user takes them, for the tests that start further on. */
final class Steps {

    private Steps() {
    }

    /**
     * Registers a new account from the login screen's register button (as a teacher if asked) and
     * returns the screen the registration opens.
     */
    static <T extends Activity> T register(String account, String name, boolean teacher) {
        return register(loginScreen(), account, name, teacher);
    }

    static Activity loginScreen() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Registers from the login screen given, which stays open behind, as on a phone. */
    static <T extends Activity> T register(Activity login, String account, String name, boolean teacher) {
        // logi is clicked before bt_register, the order a new user taps them in; the register
        // button is looked up on the login screen after that click.
        login.findViewById(R.id.logi).performClick();
        login.findViewById(R.id.bt_register).performClick();
        // The register screen is taken from what the register click opened, so the login screen
        // stays open behind it.
        Activity register = Host.follow(login);
        // The teacher choice is made before any field is typed.
        if (teacher) {
            register.findViewById(R.id.bt_teacher).performClick();
        }
        type(register, R.id.et_register_account, account);
        // Every account gets the same password, typed identically in both fields.
        type(register, R.id.et_register_password, "abc123");
        type(register, R.id.et_confirm_password, "abc123");
        type(register, R.id.et_name, name);
        register.findViewById(R.id.regist_bt).performClick();
        return Host.follow(register);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the screen that it opens. */
    static <T extends Activity> T click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return Host.follow(screen);
    }

    /** Clicks the row of the list that shows the text, and returns the screen that it opens. */
    static <T extends Activity> T pick(Activity screen, int listId, String text) {
        clickRow(screen, listId, text);
        return Host.follow(screen);
    }

    /** Clicks the row of the list that shows the text. */
    static void clickRow(Activity screen, int listId, String text) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // Rows are matched by their first text exactly; with duplicate texts the first row wins.
        int position = rows(list).indexOf(text);
        if (position < 0) {
            throw new AssertionError(text + " not in " + rows(list));
        }
        // No row view is passed and the id is the position.
        list.performItemClick(null, position, position);
    }

    /** The first text of each row that the list's adapter shows. */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        // A list with no adapter gives no rows, so clickRow fails on it.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes a new row view on each call.
            View row = adapter.getView(i, null, list);
            List<String> texts = Host.texts(row);
            // A row without text still takes a place, so indexes match adapter positions.
            out.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return out;
    }

    static List<String> rows(Activity screen, int listId) {
        return rows((AdapterView<?>) screen.findViewById(listId));
    }
}
