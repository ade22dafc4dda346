/*
 * Shows a fixed article taken from a string resource, rendered as HTML, with a back button that
 * closes the screen and pause and resume hooks for the analytics agent.
 */
package com.sydara.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sydara.R;
import com.umeng.analytics.MobclickAgent;

public class SydaRaArticleActivity extends Activity {
	private TextView articleContentTv;
	private Button backupBt;
	String content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quxuearticle);
		articleContentTv = (TextView) findViewById(R.id.article_content);
		backupBt = (Button) findViewById(R.id.backup_bt);
		content = getResources().getString(R.string.article_content);
		// Html.fromHtml turns the resource's markup into styled text before it is shown.
		articleContentTv.setText(Html.fromHtml(content));
		backupBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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

}
