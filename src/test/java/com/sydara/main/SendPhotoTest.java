/*
 * Follows a photo from the hub's camera button to the send screen and on to fun chat or a
 * question. The test answers the camera intent itself: it writes a 40×20 JPEG to the output Uri
 * and returns RESULT_OK. It then launches the SendPhotoActivity the hub starts, checks that
 * rotating swaps width and height, and checks the bitmap and extras each target receives. COPIES
 * and existed record which folders were there beforehand, so removeCopies deletes only folders the
 * run created.
 */
package com.sydara.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sydara.R;
import com.sydara.faq.activity.FaqSendQuestionActivity;
import com.sydara.funchat.activity.SendFunchatActivity;
import com.sydara.host.Host;
import com.sydara.main.activity.FunctionActivity;
import com.sydara.main.activity.SendPhotoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendPhotoTest {

    /** The folders, relative to the working directory, where GetpicManager keeps its copy. */
    private static final String[] COPIES = { "sdcard", "data" };
    /**
     * This runs as each test instance is built, before the test body, so it sees the folders as
     * they were before the run.
     */
    private final boolean[] existed = { new File(COPIES[0]).exists(), new File(COPIES[1]).exists() };

    /**
     * A photo taken from the hub shows, turns a quarter on rotate and goes on to fun chat, or to
     * a question.
     */
    @Test
    public void takeRotateAndSend() throws IOException {
        FunctionActivity hub = Pages.login("liming");
        hub.findViewById(R.id.take_status).performClick();
        Intent camera = Host.nextStarted(hub);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is where the camera app would save; the test puts its own image there.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The image is 40 wide and 20 high so that a quarter turn shows as swapped dimensions.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(output.getPath()));
        // Returning the camera result is what makes the hub start the photo screen.
        shadowOf(hub).receiveResult(camera, Activity.RESULT_OK, new Intent());

        Intent taken = Host.nextStarted(hub);
        SendPhotoActivity photo = Host.launch(taken);
        ImageView shown = (ImageView) photo.findViewById(R.id.photo_show);
        assertEquals(40, shownBitmap(shown).getWidth());
        photo.findViewById(R.id.rotate).performClick();
        // After one rotation the 40×20 image is 20 wide and 40 high.
        assertEquals(20, shownBitmap(shown).getWidth());
        assertEquals(40, shownBitmap(shown).getHeight());

        photo.findViewById(R.id.send_to_chat).performClick();
        Intent chat = Host.nextStarted(photo);
        assertEquals(SendFunchatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("funchat", chat.getStringExtra("sendType"));
        // Fun chat gets the rotated bitmap, 20 wide.
        assertEquals(20, ((Bitmap) chat.getParcelableExtra("bitmap")).getWidth());

        // To a question: the common kind, which the user's fruits allow.
        SendPhotoActivity again = Host.launch(taken);
        // This button opens a popup window rather than a screen, so the next button is found
        // through the application's latest popup.
        again.findViewById(R.id.send_to_answer).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.common_questions_btn).performClick();
        Intent question = Host.nextStarted(again);
        assertEquals(FaqSendQuestionActivity.class.getName(), question.getComponent().getClassName());
        // qtype "0" is the common question kind.
        assertEquals("0", question.getStringExtra("qtype"));
        // A new launch from the same intent starts unrotated, so the question gets the 40-wide
        // image and the same file path.
        assertEquals(40, ((Bitmap) question.getParcelableExtra("bitmap")).getWidth());
        assertEquals(taken.getStringExtra("filepath"), question.getStringExtra("filepath"));
    }

    private static Bitmap shownBitmap(ImageView view) {
        // The cast assumes the view shows a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @After
    public void removeCopies() throws IOException {
        for (int i = 0; i < COPIES.length; i++) {
            Path dir = Paths.get(COPIES[i]);
            if (!existed[i] && Files.exists(dir)) {
                try (Stream<Path> paths = Files.walk(dir)) {
                    // In reverse path order children come before their parents, so each folder is
                    // already empty when its turn comes.
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }
}
