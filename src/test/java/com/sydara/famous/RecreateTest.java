/*
 * Tests writing and recording a recreation of the saying that the sayings screen shows for liming.
 * Setup opens that screen, notes which saying it shows and opens its recreations list. Each test
 * clicks a list button, launches the started screen itself and sends. It then hands that screen's
 * result back to the list and waits for the new entry to head the list.
 */
package com.sydara.famous;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.famous.activity.FamousRecreateActivity;
import com.sydara.famous.activity.FamousVoiceRecreateActivity;
import com.sydara.famous.activity.FamousWordsActivity;
import com.sydara.famous.activity.FamousWordsRecreateActivity;
import com.sydara.host.Host;
import com.sydara.server.Store;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecreateTest {

    private FamousRecreateActivity list;
    /**
     * The saying shown when the list was opened; the stored recording is expected to refer to its
     * id.
     */
    private Store.Rec saying;

    @Before
    public void setUp() {
        Host.startServer();
        FamousWordsActivity words = Famous.open(Famous.home("liming"), R.id.words);
        saying = Famous.saying(words);
        words.findViewById(R.id.recreate).performClick();
        list = Host.follow(words);
    }

    /** An empty recreation is refused; a written one is stored and tops the list, with a photo. */
    @Test
    public void writtenRecreationShowsInTheList() {
        // A photo is set before writing so the new row can be checked for it at the end.
        Host.setPhoto();
        Intent started = open(R.id.words);
        FamousWordsRecreateActivity write = Host.launch(started);
        Famous.settle();
        assertTrue(Famous.page(write).contains(saying.s("title")));
        // Row count before the empty send, to prove the refusal stores nothing.
        int stored = Store.table("sentence_recreates").size();
        write.findViewById(R.id.send).performClick();
        Famous.toast("请输入内容");
        assertEquals(stored, Store.table("sentence_recreates").size());

        ((TextView) write.findViewById(R.id.content)).setText("学而时习之，不亦说乎。");
        write.findViewById(R.id.send).performClick();
        Famous.toast("发送成功");
        // The list reloads only once the writing screen's result is handed back, and then the new
        // text heads it.
        Famous.returnTo(list, started, write);
        View top = top("学而时习之，不亦说乎。");
        // A written recreation has no sound, so its voice bar is hidden; the row's first text is
        // the author's name.
        assertEquals(View.GONE, top.findViewById(R.id.voice_layout).getVisibility());
        assertEquals("李明", Host.texts(top).get(0));
        Host.showsPhoto(top);
    }

    /** Sending before recording is refused; a recording is uploaded and tops the list. */
    @Test
    public void recordedRecreationShowsInTheList() throws Exception {
        Intent started = open(R.id.voice);
        FamousVoiceRecreateActivity voice = Host.launch(started);
        Famous.settle();
        voice.findViewById(R.id.send).performClick();
        Famous.toast("请先录音");

        // Any bytes serve as the recording, since they are only compared with what is uploaded.
        byte[] sound = "#!AMR\n recording".getBytes("UTF-8");
        // The first click starts recording and the second stops it; the file is written between
        // them under the name the screen sends.
        voice.findViewById(R.id.voice_bt).performClick();
        Files.write(voice.getFileStreamPath("recreate.amr").toPath(), sound);
        voice.findViewById(R.id.voice_bt).performClick();
        voice.findViewById(R.id.send).performClick();
        Famous.toast("发送成功");
        List<Store.Rec> all = Store.table("sentence_recreates");
        // The newest stored row is the recording just sent; its sound field is a path on the
        // resource host, read back to check the upload byte for byte.
        Store.Rec rec = all.get(all.size() - 1);
        assertEquals(saying.id(), rec.s("sid"));
        URL uploaded = new URL("http://res.learnsite.example" + rec.s("sound"));
        try (InputStream in = uploaded.openStream()) {
            assertArrayEquals(sound, in.readAllBytes());
        }

        Famous.returnTo(list, started, voice);
        View top = top("1");
        assertEquals(View.VISIBLE, top.findViewById(R.id.voice_layout).getVisibility());
        assertEquals("李明", Host.texts(top).get(0));
    }

    /**
     * Waits for any loading dialog to close, clicks the list's button and returns the intent it
     * started, which the caller launches itself.
     */
    private Intent open(int button) {
        Famous.settle();
        list.findViewById(button).performClick();
        return Host.nextStarted(list);
    }

    /** Waits for the list's first row to show the text, and returns the row. */
    private View top(String text) {
        ListView rows = (ListView) list.findViewById(R.id.recreate_list);
        // Polls because the list reloads after the result arrives; the first child is the top row
        // while the list is unscrolled.
        Host.waitFor(() -> rows.getChildCount() > 0
                && Host.texts(rows.getChildAt(0)).contains(text));
        return rows.getChildAt(0);
    }
}
