/*
 * Shows the members of one class, fetched by class id, in a sorted list with a letter index strip
 * at the side. init starts the fetch and binds the views, and the fetch callback either fills the
 * list or shows the no-data text. Touches on the strip map the finger's height to a letter, show a
 * floating tip with that letter through the WindowManager, and scroll the list to the first member
 * whose tag starts with it. The tip is attached and detached by two Runnables posted to one
 * Handler, and isShowing records whether it is currently attached.
 */
package com.sydara.myclass.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetClassMenberListTask;
import com.sydara.model.ClassMenberModel;
import com.sydara.myclass.adapter.ClassMenberListAdapter;
import com.sydara.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyClassMenberActivity extends Activity {

    /**
     * Letters for the index strip; the touch handling reads entries 0 to 25, so the array needs at
     * least 26.
     */
    private String[] tagList;
    private String classId;

    /**
     * Created while the activity is built, so posted Runnables run on the main thread, where view
     * and window changes must happen.
     */
    private Handler mHandler = new Handler();
    private WindowManager mWindowManager;

    private ProgressDialogUtil dialog = new ProgressDialogUtil(this);

    private TextView mTipText;
    private ListView menbersView;
    private ImageView iv_control;
    private ClassMenberListAdapter adapter;
    private RelativeLayout listLayout;
    private TextView noData;

    /**
     * Floating letter tip, inflated without a parent and attached only through mWindowManager,
     * never through the content view.
     */
    private RelativeLayout tipLayout;

    /**
     * Last letter index shown during a press or drag; -1 means none yet, so the first event of a
     * new touch always updates the tip.
     */
    private int downIndex = -1;
    private int moveIndex = -1;

    /**
     * True while tipLayout is attached to the window manager; set in AddWindow.run and cleared in
     * removeWindow.
     */
    private boolean isShowing;

    /**
     * Request parameters for the member fetch, filled once in init.
     */
    private List<NameValuePair> values = new ArrayList<NameValuePair>();
    /**
     * Null until the fetch returns a non-empty list; getTagIndex treats null as no match.
     */
    private List<ClassMenberModel> menberList;

    /**
     * One shared instance of each; AddWindow keeps the y position from the last setYpos call.
     */
    private AddWindow addWindow = new AddWindow();
    private RemoveWindow removeWindow = new RemoveWindow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.class_menbers_page);

        init();
        addListener();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * The progress dialog stays up until the fetch callback runs.
     */
    private void init() {
        dialog.showDialog();
        classId = getIntent().getStringExtra("classId");

        listLayout = (RelativeLayout) findViewById(R.id.list_layout);
        noData = (TextView) findViewById(R.id.no_data);
        iv_control = (ImageView) findViewById(R.id.iv_fast_control);
        menbersView = (ListView) findViewById(R.id.menber_list);
        tipLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mTipText = (TextView) tipLayout.findViewById(R.id.tip_c);
        tagList = getResources().getStringArray(R.array.tag_list);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        values.add(new BasicNameValuePair("cid", classId));
        new GetClassMenberListTask(getApplicationContext(), "/mcenter/cls_t-qu.qxa", values)
                .execute(new GetClassMenberCallback() {

                    @Override
                    public void onGetMenberListDone(List<ClassMenberModel> menbers) {
                        dialog.dissmissDialog();
                        // Null and empty results both show the no-data text and hide the list.
                        if (menbers != null && menbers.size() != 0) {
                            noData.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                            menberList = menbers;
                            // Sorted before the adapter gets it, so the first match getTagIndex
                            // finds is the first row for that letter in this order.
                            Collections.sort(menberList);
                            adapter = new ClassMenberListAdapter(MyClassMenberActivity.this, menberList);
                            menbersView.setAdapter(adapter);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                        }
                    }
                });

    }

    // 字母索引条的触摸事件
    private void addListener() {

        iv_control.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Set on every event, including ACTION_UP, which then sets the normal image back.
                iv_control.setImageResource(R.drawable.province_scroll_pressed);

                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // The strip is split into 28 equal slots; slots 0 and 1 give letter 0, later
                    // slots give slot minus 2, and anything past slot 27 gives 25. Example: height
                    // 560 gives 20-pixel slots, so y 100 is slot 5, letter index 3.
                    int down_index = (int) (event.getY() / (iv_control.getHeight() / 28));
                    if (down_index > 27) { // 防止越界
                        down_index = 25;
                    } else if (down_index < 2) {
                        down_index = 0;
                    } else {
                        down_index -= 2;
                    }

                    // Tip top edge is one slot per letter below a 160-pixel offset; for the
                    // example above, 20 * 3 + 160 = 220.
                    int y = (iv_control.getHeight() / 28) * down_index + 160;
                    // The tip and scroll only change when the letter changes.
                    if (downIndex != down_index) {
                        downIndex = down_index;
                        addWindow.setYpos(y);
                        mTipText.setText(tagList[down_index]);
                        // Removal is posted before adding because the same tipLayout view is
                        // re-added at the new position; removeWindow skips the call when nothing
                        // is attached.
                        mHandler.post(removeWindow);
                        mHandler.post(addWindow);

                        // A letter with no matching member leaves the list where it is.
                        int down_tag_index = getTagIndex(tagList[down_index]);
                        if (down_tag_index != -1) {
                            menbersView.smoothScrollToPosition(down_tag_index);
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Adds half a slot before dividing, so the letter switches at the middle of a
                    // slot; with 20-pixel slots, y 95 becomes 105 / 20 = slot 5, letter index 3.
                    int move_index = (int) ((event.getY() + (iv_control.getHeight() / 28) / 2) / (iv_control
                            .getHeight() / 28));
                    if (move_index > 27) { // 防止越界
                        move_index = 25;
                    } else if (move_index < 2) {
                        move_index = 0;
                    } else {
                        move_index -= 2;
                    }

                    int moveY = (iv_control.getHeight() / 28) * move_index + 160;
                    if (moveIndex != move_index) {
                        moveIndex = move_index;
                        addWindow.setYpos(moveY);
                        mTipText.setText(tagList[move_index]);
                        mHandler.post(removeWindow);
                        mHandler.post(addWindow);

                        int move_tag_index = getTagIndex(tagList[move_index]);
                        if (move_tag_index != -1) {
                            menbersView.smoothScrollToPosition(move_tag_index);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    iv_control.setImageResource(R.drawable.province_scroll_normal);
                    // Resetting both indices lets the next press on the same letter show the tip
                    // again.
                    mHandler.post(removeWindow);
                    downIndex = -1;
                    moveIndex = -1;
                    break;
                }

                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }
        });

    }

    /**
     * The flag stops removeView from being called on a view the window manager does not hold,
     * which would throw, as when ACTION_DOWN posts a removal before any tip exists.
     */
    private void removeWindow() {
        if (isShowing) {
            mWindowManager.removeView(tipLayout);
            isShowing = false;
        }
    }

    /**
     * Linear search for the first member whose non-empty tag starts with the letter; returns -1
     * when the list is null, empty or has no match.
     */
    private int getTagIndex(String tag) {
        int j = -1;
        if (menberList == null || menberList.size() == 0) {
            return j;
        }
        for (int i = 0; i < menberList.size(); i++) {
            if (menberList.get(i).getTag().length() != 0 && menberList.get(i).getTag().startsWith(tag)) {
                j = i;
                break;
            }
        }
        return j;
    }

    /**
     * Attaches the tip, 74 by 63 pixels, 50 pixels in from the right edge and ypos down from the
     * top.
     */
    private final class AddWindow implements Runnable {
        private int ypos;

        public void setYpos(int ypos) {
            this.ypos = ypos;
        }

        @Override
        public void run() {
            // Set before addView so a removal posted after this will detach the view.
            isShowing = true;
            // Not focusable and not touchable, so touches go through to the strip under the tip.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(74, 63, 50, ypos,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.RIGHT | Gravity.TOP;

            // A panel window needs the token of the window it belongs to; the strip's token ties
            // the tip to this activity's window.
            lp.token = iv_control.getWindowToken();

            mWindowManager.addView(tipLayout, lp);

        }
    }

    private final class RemoveWindow implements Runnable {
        @Override
        public void run() {
            removeWindow();
        }
    }

    /**
     * Result hook handed to GetClassMenberListTask.execute.
     */
    public interface GetClassMenberCallback {
        public void onGetMenberListDone(List<ClassMenberModel> menbers);
    }
}
