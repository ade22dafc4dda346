/*
 * Tests the sayings home and the screen that shows one saying, with the local server and user
 * liming. It covers the tiles, stepping through sayings, reading aloud, speaking back, sharing and
 * collecting. The speech and sharing classes used here keep their last call, so the tests read
 * back the text, voice and request they were given. The shown saying is found by matching stored
 * titles against the page.
 */
package com.sydara.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.ui.RecognizerDialog;
import com.sydara.R;
import com.sydara.famous.activity.FamousCollectActivity;
import com.sydara.famous.activity.FamousGameActivity;
import com.sydara.famous.activity.FamousHomeActivity;
import com.sydara.famous.activity.FamousRepeatActivity;
import com.sydara.famous.activity.FamousSetActivity;
import com.sydara.famous.activity.FamousWordsActivity;
import com.sydara.host.Host;
import com.sydara.server.Store;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SayingTest {

    @Before
    public void setUp() {
        Host.startServer();
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        FamousHomeActivity home = Famous.home("liming");
        // tiles and screens are parallel arrays, and each click's started screen is taken off the
        // queue before the next click.
        int[] tiles = {R.id.words, R.id.collect, R.id.set, R.id.game};
        Class<?>[] screens = {FamousWordsActivity.class, FamousCollectActivity.class,
                FamousSetActivity.class, FamousGameActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The back button finishes the home.
        home.findViewById(R.id.backup_bt).performClick();
        assertTrue(home.isFinishing());
    }

    /** Next goes through today's sayings and back to the first; previous from there wraps. */
    @Test
    public void todaysSayingAndTheNextOnes() {
        FamousWordsActivity words = Famous.open(Famous.home("liming"), R.id.words);
        List<String> seen = new ArrayList<String>();
        int count = Store.table("sentences").size();
        // Reads count+1 ids: the first count must all differ and the last wraps back to the first,
        // so with 5 sayings 6 ids are read and the sixth equals the first.
        for (int i = 0; i <= count; i++) {
            seen.add(Famous.saying(words).id());
            words.findViewById(R.id.next_bt).performClick();
            Famous.settle();
        }
        assertEquals(count, seen.subList(0, count).stream().distinct().count());
        assertEquals(seen.get(0), seen.get(count));
        // After the loop the screen is on the second saying, so two previous steps pass the first
        // and wrap to the last.
        words.findViewById(R.id.pre_bt).performClick();
        Famous.settle();
        words.findViewById(R.id.pre_bt).performClick();
        Famous.settle();
        assertEquals(seen.get(count - 1), Famous.saying(words).id());
    }

    /** Read in the default voice with the explanation; then in the voice and way chosen. */
    @Test
    public void readAloudInTheChosenVoice() {
        FamousHomeActivity home = Famous.home("liming");
        // Voice values in preference order; index 0 is the default, and index 2 goes with the
        // third icon chosen below.
        String[] voices = home.getResources().getStringArray(R.array.preference_values_tts_role);
        FamousWordsActivity words = Famous.open(home, R.id.words);
        Store.Rec saying = Famous.saying(words);
        words.findViewById(R.id.play).performClick();
        // Stop shows while speech plays, and play comes back once it ends.
        assertEquals(View.VISIBLE, words.findViewById(R.id.stop).getVisibility());
        Host.waitFor(() -> words.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        // By default the title and content are read together in the first voice.
        assertEquals(saying.s("title") + saying.s("content"), SynthesizerPlayer.getLastText());
        assertEquals(voices[0], SynthesizerPlayer.getLastVoice());

        FamousSetActivity set = Famous.open(home, R.id.set);
        // Picks the third icon of the settings grid and switches; after that a saying screen reads
        // only the title, in the third voice.
        Famous.click((GridView) set.findViewById(R.id.icon_gv), 2);
        set.findViewById(R.id.switch_icon).performClick();
        // A fresh saying screen is opened so it reads the new settings.
        FamousWordsActivity again = Famous.open(home, R.id.words);
        saying = Famous.saying(again);
        again.findViewById(R.id.play).performClick();
        assertEquals(saying.s("title"), SynthesizerPlayer.getLastText());
        assertEquals(voices[2], SynthesizerPlayer.getLastVoice());
    }

    /** Silence is refused; what is heard is shown back; the saying goes to WeChat. */
    @Test
    public void spokenBackAndShared() {
        FamousWordsActivity words = Famous.open(Famous.home("liming"), R.id.words);
        // With nothing heard, the repeat screen is not started and only a toast shows.
        RecognizerDialog.setHeardText(null);
        words.findViewById(R.id.repeat).performClick();
        Famous.toast("请大声说话");

        RecognizerDialog.setHeardText("学而不思则罔");
        words.findViewById(R.id.repeat).performClick();
        FamousRepeatActivity repeat = Host.follow(words);
        assertEquals("学而不思则罔",
                ((TextView) repeat.findViewById(R.id.content)).getText().toString());

        Store.Rec saying = Famous.saying(words);
        // The chat button sends the title, content and a link ending in the saying's id to a
        // session; the timeline button sends to the timeline scene.
        share(words, R.id.share_wx_friend);
        SendMessageToWX.Req req = WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(saying.s("title"), req.message.title);
        assertEquals(saying.s("content"), req.message.description);
        assertTrue(req.message.mediaObject.webpageUrl.endsWith("?id=" + saying.id()));
        share(words, R.id.share_wx_cycle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastReq().scene);
    }

    /** Collecting counts the user in, and uncollecting out. */
    @Test
    public void collectedAndUncollected() {
        FamousWordsActivity words = Famous.open(Famous.home("liming"), R.id.words);
        Store.Rec saying = Famous.saying(words);
        // Favourite count for this saying over all users, which the collect label shows in
        // brackets.
        int before = Store.all("sentence_favs", "sid", saying.id()).size();
        TextView label = (TextView) words.findViewById(R.id.collect);

        // Each click on this view toggles collecting, and the collect label then shows the new
        // count.
        words.findViewById(R.id.connect).performClick();
        Famous.toast("收藏成功");
        assertEquals("取消收藏(" + (before + 1) + ")", label.getText().toString());
        assertNotNull(fav("100001", saying.id()));

        words.findViewById(R.id.connect).performClick();
        Famous.toast("已取消收藏");
        assertEquals("收藏(" + before + ")", label.getText().toString());
        assertNull(fav("100001", saying.id()));
    }

    /**
     * Finds the user's favourite row for the saying by checking each of the user's rows, or
     * returns null when there is none.
     */
    private static Store.Rec fav(String userId, String sayingId) {
        for (Store.Rec f : Store.all("sentence_favs", "userid", userId)) {
            if (f.s("sid").equals(sayingId)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Opens the share popup, clicks one of its buttons and checks the click closed it.
     */
    private static void share(Activity words, int button) {
        words.findViewById(R.id.share).performClick();
        // The popup is taken from the application's shadow as the latest one shown.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(button).performClick();
        assertFalse(window.isShowing());
    }
}
