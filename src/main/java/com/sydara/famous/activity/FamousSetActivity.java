/*
 * Settings screen that shows and saves two preferences in the app's private shared preferences
 * named after the package: an on/off switch under "switch_on", default on, and a chosen voice
 * index under "check_voice", default 0. initView must run before addListener, because the
 * listeners use the views, preferences and adapter it sets up. Each change is written at once with
 * commit, so there is no separate save step.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydara.R;
import com.sydara.famous.adapter.FamousSetAdapter;

public class FamousSetActivity extends Activity {
    private Button backBt;
    private ImageView switchIv;
    private GridView voiceGv;
    private boolean switchOn;
    /**
     * Grid position of the selected voice; it is stored as is, so it only makes sense against the
     * grid's item order.
     */
    private int checked;
    private FamousSetAdapter adapter;
    private String[] iconValue;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.famous_play_set);
        initView();
        addListener();
    }

    private void initView() {
        backBt = (Button) findViewById(R.id.backup_bt);
        switchIv = (ImageView) findViewById(R.id.switch_icon);
        voiceGv = (GridView) findViewById(R.id.icon_gv);
        mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        switchOn = mSharedPreferences.getBoolean("switch_on", true);
        checked = mSharedPreferences.getInt("check_voice", 0);
        // The switch image reflects the saved state when the screen opens.
        if (switchOn) {
            switchIv.setImageResource(R.drawable.on);
        } else {
            switchIv.setImageResource(R.drawable.off);
        }
        iconValue = getResources().getStringArray(R.array.preference_values_tts_role);
        adapter = new FamousSetAdapter(getApplicationContext(), checked);
        voiceGv.setAdapter(adapter);
    }

    private void addListener() {
        backBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchOn) {
                    switchOn = false;
                    switchIv.setImageResource(R.drawable.off);
                } else {
                    switchOn = true;
                    switchIv.setImageResource(R.drawable.on);
                }
                // commit writes synchronously on the UI thread, and the write happens on every
                // tap.
                mSharedPreferences.edit().putBoolean("switch_on", switchOn).commit();
            }
        });
        voiceGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position becomes the stored index and is also handed to the adapter,
                // which was built with the saved index in initView.
                checked = position;
                mSharedPreferences.edit().putInt("check_voice", checked).commit();
                adapter.setChecked(checked);
            }
        });
    }
}
