/*
 * Builds a paged level picker: one three-column GridView for each grade up to the current one,
 * held in a ScrollLayout, with a label showing the current page and the page count. Each page's
 * FamousLevelAdapter gets its page index together with the current pass and grade. When an
 * activity started under request code 0 returns, freshData fetches the game state from the server
 * and rebuilds every page from the new grade and pass.
 */
package com.sydara.famous.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.FamousGameStateTask;
import com.sydara.famous.adapter.FamousLevelAdapter;
import com.sydara.model.FamousGameStateModel;
import com.sydara.util.ProgressDialogUtil;
import com.sydara.view.ScrollLayout;

public class FamousGameLevelActivity extends Activity {
	private TextView countTv;
	private ImageView backIv;
	private GridView levelGv;
	private ScrollLayout scrollLayout;
	private int pageCount;
	private int pass;
	private int grade;
	private ProgressDialogUtil loading = new ProgressDialogUtil(this);

	/**
	 * FamousGameStateTask reports the fetched state through this callback; freshData treats a null
	 * state as nothing to update.
	 */
	public interface GetStateCallback {
		void onGetDone(FamousGameStateModel state);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famous_game_level);
		initView();
		initData();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.back_icon);
		countTv = (TextView) findViewById(R.id.count);
		scrollLayout = (ScrollLayout) findViewById(R.id.scr);

		Intent getIntent = getIntent();
		// Missing extras mean pass 1 of grade 0.
		pass = getIntent.getIntExtra("pass", 1);
		grade = getIntent.getIntExtra("grade", 0);
	}

	private void initData() {
		// Grade 0 gives one page and grade 2 gives three.
		pageCount = grade + 1;

		// Old pages are removed first, so a rebuild after freshData does not stack a second set.
		scrollLayout.removeAllViews();

		for (int i = 0; i < pageCount; i++) {
			levelGv = new GridView(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(10, 10, 10, 10);
			params.gravity = Gravity.CENTER;
			levelGv.setLayoutParams(params);
			levelGv.setNumColumns(3);
			levelGv.setHorizontalSpacing(20);
			// Four gaps share the screen height above 600 pixels: a 1280-pixel display gives (1280
			// - 600) / 4 = 170.
			levelGv.setVerticalSpacing((getWindowManager().getDefaultDisplay().getHeight() - 600) / 4);
			levelGv.setAdapter(new FamousLevelAdapter(this, i, pass, grade));

			scrollLayout.addView(levelGv);
		}

		// After every rebuild, both the label and the scroll position return to the first page.
		setCurPage(1);
		scrollLayout.setToScreen(0);
		scrollLayout.setPageListener(new ScrollLayout.PageListener() {

			@Override
			public void page(int page) {
				// The listener reports pages from 0, while the label counts from 1.
				setCurPage(page + 1);
			}
		});

		backIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setCurPage(int page) {
		String ptext = String.format(getString(R.string.famous_game_page), page, pageCount);
		countTv.setText(ptext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			freshData();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void freshData() {
		loading.showDialog();
		new FamousGameStateTask("/mcenter/sentence_t-rsd.qxa", null).execute(new GetStateCallback() {

			@Override
			public void onGetDone(FamousGameStateModel state) {
				loading.dissmissDialog();

				if (state != null) {
					// getPass and getGrade must hold decimal integers, because Integer.parseInt
					// throws NumberFormatException otherwise.
					pass = Integer.parseInt(state.getPass());
					grade = Integer.parseInt(state.getGrade());

					initData();
				}
			}
		});
	}
}
