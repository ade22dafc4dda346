/*
 * Builds a preview of the composed avatar and uploads it. onCreate drops the title bar before
 * setContentView. init then binds the views, reads the member and picture details from the
 * launching intent, starts one image load per part, sets the tuning offsets as padding, and turns
 * on the drawing cache of the frame. Saving reads that cache as one bitmap, writes it as a JPEG
 * into the app's files directory, and posts it with the member id, name, sex and part values. The
 * preview closes after a reply of "1", or when back is pressed.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.R;
import com.sydara.asynctask.LoadSingleImageSaveLocalTask;
import com.sydara.asynctask.UploadFileTask;
import com.sydara.m_interface.LoadSingleImageCallbackInterface;
import com.sydara.m_interface.ServerRespondInterface;
import com.sydara.util.ByteFileObject;
import com.sydara.util.ProgressDialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 画作预览界面
 * 
 * Shows the picture drawn in DrawPicActivity built from the big part images it passes, with the
 * same offsets; back returns to the drawing, save uploads the picture with its part values.
 */
public class DrawPicPreviewActivity extends Activity {
	private Button backBt;
	private Button saveBt;
	private TextView menberNameTv;
	private FrameLayout photoLayout;
	private ImageView backgroundIv;
	private ImageView clothIv;
	private ImageView faceIv;
	private ImageView browLeftIv;
	private ImageView browRightIv;
	private ImageView eyeLeftIv;
	private ImageView eyeRightIv;
	private ImageView glassIv;
	private ImageView noseIv;
	private ImageView mouthIv;
	private ImageView hairIv;
	private ImageView hairBackIv;
	/** Offset in pixels of one tuning step, as in DrawPicActivity. */
	private int move = 1;
	private String picInfo;
	private String menberId;
	private String menberName;
	private String sex;
	private ProgressDialogUtil loadingDialog = new ProgressDialogUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_pic_preview);
		init();
		addListener();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		backBt = (Button) findViewById(R.id.backup_bt);
		saveBt = (Button) findViewById(R.id.save);
		menberNameTv = (TextView) findViewById(R.id.name);
		photoLayout = (FrameLayout) findViewById(R.id.draw_photo_layout);
		backgroundIv = (ImageView) findViewById(R.id.background);
		clothIv = (ImageView) findViewById(R.id.cloth);
		faceIv = (ImageView) findViewById(R.id.face);
		browLeftIv = (ImageView) findViewById(R.id.brow_left);
		browRightIv = (ImageView) findViewById(R.id.brow_right);
		eyeLeftIv = (ImageView) findViewById(R.id.eye_left);
		eyeRightIv = (ImageView) findViewById(R.id.eye_right);
		glassIv = (ImageView) findViewById(R.id.glass);
		noseIv = (ImageView) findViewById(R.id.nose);
		mouthIv = (ImageView) findViewById(R.id.mouth);
		hairIv = (ImageView) findViewById(R.id.hair);
		hairBackIv = (ImageView) findViewById(R.id.hair_back);

		Intent getIntent = getIntent();
		// picInfo, menberId, menberName and sex are kept only to go into the upload in savePic; a
		// missing extra leaves them null.
		picInfo = getIntent.getStringExtra("picInfo");
		menberId = getIntent.getStringExtra("menberId");
		menberName = getIntent.getStringExtra("menberName");
		sex = getIntent.getStringExtra("sex");
		menberNameTv.setText(menberName);

		// Each part loads on its own task, so parts may appear in any order and a failed one stays
		// blank.
		loadPart(backgroundIv, getIntent.getStringExtra("backgroundUrl"));
		loadPart(clothIv, getIntent.getStringExtra("clothUrl"));
		loadPart(faceIv, getIntent.getStringExtra("faceUrl"));
		loadPart(browLeftIv, getIntent.getStringExtra("browLeftUrl"));
		loadPart(browRightIv, getIntent.getStringExtra("browRightUrl"));
		loadPart(eyeLeftIv, getIntent.getStringExtra("eyeLeftUrl"));
		loadPart(eyeRightIv, getIntent.getStringExtra("eyeRightUrl"));
		loadPart(glassIv, getIntent.getStringExtra("glassUrl"));
		loadPart(noseIv, getIntent.getStringExtra("noseUrl"));
		loadPart(mouthIv, getIntent.getStringExtra("mouthUrl"));
		loadPart(hairIv, getIntent.getStringExtra("hairUrl"));
		loadPart(hairBackIv, getIntent.getStringExtra("hairBackUrl"));

		// The offsets are applied as padding the way DrawPicActivity's tuning window does.
		int browLrTune = getIntent.getIntExtra("browLrTune", 0);
		int browUdTune = getIntent.getIntExtra("browUdTune", 0);
		int eyeLrTune = getIntent.getIntExtra("eyeLrTune", 0);
		int eyeUdTune = getIntent.getIntExtra("eyeUdTune", 0);
		int noseUdTune = getIntent.getIntExtra("noseUdTune", 0);
		int mouthUdTune = getIntent.getIntExtra("mouthUdTune", 0);
		// Left parts get right padding and right parts get left padding, so one value shifts the
		// pair in mirror image. For example, eyeLrTune 3 with move 1 gives the left eye 3 px of
		// right padding and the right eye 3 px of left padding. A missing extra defaults to 0,
		// which means no offset.
		browLeftIv.setPadding(0, 0, browLrTune * move, browUdTune * move);
		browRightIv.setPadding(browLrTune * move, 0, 0, browUdTune * move);
		eyeLeftIv.setPadding(0, 0, eyeLrTune * move, eyeUdTune * move);
		eyeRightIv.setPadding(eyeLrTune * move, 0, 0, eyeUdTune * move);
		// Nose and mouth are tuned only vertically, through bottom padding.
		noseIv.setPadding(0, 0, 0, noseUdTune * move);
		mouthIv.setPadding(0, 0, 0, mouthUdTune * move);

		// The saved picture is taken from the drawing cache of the composed layout.
		photoLayout.setDrawingCacheEnabled(true);
	}

	/**
	 * Loads one part image into its view; an empty path (no glasses) leaves the view empty. The
	 * tag is the same String instance the task compares with.
	 */
	private void loadPart(ImageView iv, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		iv.setTag(url);
		new LoadSingleImageSaveLocalTask(getApplicationContext(), url, iv)
				.execute(new LoadSingleImageCallbackInterface() {

					@Override
					public void onLoadImageDone(String bUrl,
							SoftReference<Bitmap> bitmapCache) {
						// A failed load is only logged; the view keeps no image and saving still
						// goes ahead.
						if (bitmapCache == null) {
							Log.e("don't get pic", bUrl);
						}
					}
				});
	}

	/**
	 * 控件监听
	 */
	private void addListener() {
		// 返回继续画
		backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePic();
			}
		});
	}

	/**
	 * 保存画作：上传合成的图片和各部件的值
	 */
	private void savePic() {
		// The cache holds what the frame last drew, the parts with their padding; it is null when
		// the frame could not be drawn into a cache, for example while it has no size.
		Bitmap picBitmap = photoLayout.getDrawingCache();
		if (picBitmap == null) {
			Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality, so the upload keeps as much of the drawing as
		// JPEG allows.
		picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		// The same file name in the app's private files directory is used on every save.
		File picFile = ByteFileObject.getFileFromBytes(bos.toByteArray(),
				getFileStreamPath("drawPic.jpg").getPath());

		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("pic", new FileBody(picFile));
		try {
			// UTF-8 keeps Chinese names and part values intact in the text parts; the StringBody
			// constructor declares UnsupportedEncodingException.
			Charset utf8 = Charset.forName("UTF-8");
			mpEntity.addPart("touser", new StringBody(menberId, utf8));
			mpEntity.addPart("name", new StringBody(menberName, utf8));
			mpEntity.addPart("sex", new StringBody(sex, utf8));
			mpEntity.addPart("picinfo", new StringBody(picInfo, utf8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The dialog stays up until the task's callback dismisses it.
		loadingDialog.showDialog();
		new UploadFileTask("/mcenter/headpic_t-uppic.qxa", mpEntity)
				.execute(new ServerRespondInterface() {

					@Override
					public void onRequstRespond(String result) {
						// Dismissed first so the dialog closes whatever the reply, including null
						// from a failed upload.
						loadingDialog.dissmissDialog();
						// The server answers "1" when the picture was saved.
						if (result != null && result.equals("1")) {
							Toast.makeText(getApplicationContext(), "保存成功",
									Toast.LENGTH_SHORT).show();
							// The preview closes only on success; on failure it stays open so the
							// user can save again.
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "保存失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
