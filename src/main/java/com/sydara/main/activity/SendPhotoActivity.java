/*
 * Shows a photo bitmap passed in the launching intent, lets the user rotate it in 90-degree steps,
 * and forwards the current bitmap either to SendFunchatActivity or, after a question type is
 * picked in a SelectQuestionTypeView popup, to FaqSendQuestionActivity. The popup reports its
 * choice through mHandler, and onKeyDown lets Back close the popup before it closes the screen.
 * Each forward finishes this activity.
 */
package com.sydara.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.sydara.R;
import com.sydara.faq.activity.FaqSendQuestionActivity;
import com.sydara.faq.view.SelectQuestionTypeView;
import com.sydara.funchat.activity.SendFunchatActivity;
import com.umeng.analytics.MobclickAgent;

public class SendPhotoActivity extends Activity {

	private ImageView photoIv;

	private Button sendToChatBt;

	private Button sendToAnswerBt;

	private Button sendToHelperBt;

	private Bitmap bitmap;

	private Button rotateBt;

	private String filePath;

	private SelectQuestionTypeView typeView;

	// 选择问题类型后跳转到提问页面，msg.what 为问题类型
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The bitmap passed on includes any rotations made here, while filePath is passed as
			// received.
			Intent intent = new Intent(SendPhotoActivity.this,
					FaqSendQuestionActivity.class);
			intent.putExtra("bitmap", bitmap);
			intent.putExtra("qtype", String.valueOf(msg.what));
			intent.putExtra("filepath", filePath);
			startActivity(intent);
			// Finishing here means Back from the question screen does not return to this photo
			// screen.
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_photo);
		init();
		addListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so MobclickAgent sees each pause and resume of this
		// activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		photoIv = (ImageView) findViewById(R.id.photo_show);
		sendToChatBt = (Button) findViewById(R.id.send_to_chat);
		sendToAnswerBt = (Button) findViewById(R.id.send_to_answer);
		sendToHelperBt = (Button) findViewById(R.id.send_to_helper);
		rotateBt = (Button) findViewById(R.id.rotate);
		Intent getIntent = getIntent();
		filePath = getIntent.getStringExtra("filepath");
		// May be null when no bitmap extra was sent; the image view is then left empty, rotate
		// does nothing, but send still uses the field.
		bitmap = getIntent
				.getParcelableExtra("bitmap");
		if (bitmap != null) {
			photoIv.setImageBitmap(bitmap);
		}
	}

	private void addListener() {
		rotateBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bitmap == null) {
					return;
				}
				// Width and height are read from the bitmap before rotating. For example, a
				// 400x300 bitmap becomes 300x400, and four taps bring back the starting
				// orientation.
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				Matrix matrix = new Matrix();
				matrix.postRotate(90);

				// The field is replaced, so later sends carry the rotated image.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h,
						matrix, true);
				photoIv.setImageBitmap(bitmap);
			}
		});
		sendToChatBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendPhotoActivity.this,
						SendFunchatActivity.class);
				// The sendType extra marks the target screen's mode, and the bitmap goes along
				// with it.
				intent.putExtra("sendType", "funchat");
				intent.putExtra("bitmap", bitmap);
				startActivity(intent);
				finish();
			}
		});
		sendToAnswerBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and kept in typeView so onKeyDown can check and
				// dismiss it; the type the user picks reaches mHandler as msg.what.
				typeView = new SelectQuestionTypeView(
						SendPhotoActivity.this, mHandler, SelectQuestionTypeView.STYLE_TYPE_ONE);
				typeView.show(v);
			}
		});
		sendToHelperBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back while the popup is open only dismisses the popup and consumes the key; any other
		// key, or Back with no popup showing, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && typeView != null
				&& typeView.isShowing()) {
			typeView.dismiss();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
