/*
 * Lets the user pick a province from a list loaded in the background, filter it with a search
 * typed and converted to pinyin, or jump through it with a letter index strip, then passes the
 * chosen province's city JSON to the next screen. init shows a non-cancelable spinner and starts
 * GetProvinceTask, whose callback stores the sorted list and the whole JSON object, installs the
 * adapter and dismisses the spinner. tempList holds whatever list the adapter currently shows, so
 * clicks and letter jumps resolve positions against it. Touches on the index strip post Runnables
 * that remove and re-add a floating letter tip window, with isShowing tracking whether it is
 * attached.
 */
package com.sydara.register.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.GetProvinceTask;
import com.sydara.base.BaseActivity;
import com.sydara.m_interface.RegisterCallbackInterface;
import com.sydara.model.ProvinceModel;
import com.sydara.register.adapter.ChooseProvinceAdapter;
import com.sydara.util.PinyinConvertUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseProvinceActivity extends BaseActivity {
	private ListView provinceView;
	private List<ProvinceModel> provinceList;
	/**
	 * The list currently handed to the adapter, either provinceList itself or a filtered copy;
	 * click positions and getTagIndex index into it.
	 */
	private List<ProvinceModel> tempList;
	private TextView mTipText;
	private ImageView iv_control;
	private WindowManager mWindowManager;
	private RelativeLayout tipLayout;
	/**
	 * True while tipLayout is attached to the window manager; it guards removeView so a second
	 * removal does nothing.
	 */
	private boolean isShowing;
	private AddWindow addWindow = new AddWindow();
	private RemoveWindow removeWindow = new RemoveWindow();
	private Handler mHandler = new Handler();
	private Button backupBt;
	private JSONObject allObj;
	private JSONObject areaObj;
	private ChooseProvinceAdapter provinceAdapter;
	private ProgressDialog dialog;
	private EditText et_search;
	private String searchKey;
	private int identity, schoolType;
	private String selectProvince;
	private String cityValue;
	private String gradeId, gradeType, gradeName;
	private boolean notSchoolTeacher;
	private String[] tagList;
	/**
	 * Last slot index shown during the current down or move gesture, or -1 when none, so repeated
	 * events on the same slot skip re-showing the tip and re-scrolling.
	 */
	private int downIndex = -1, moveIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_choose_province);
		init();
		addListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent so its session timing follows the
		// activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void init() {
		showDialog();
		backupBt = (Button) this.findViewById(R.id.backup_bt);
		iv_control = (ImageView) this.findViewById(R.id.iv_fast_control);
		provinceView = (ListView) this.findViewById(R.id.province_lv);
		// Inflated without a parent because it is added straight to the WindowManager, not into
		// this activity's layout.
		tipLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mTipText = (TextView) tipLayout.findViewById(R.id.tip_c);
		et_search = (EditText) this.findViewById(R.id.et_search_key);

		// Supplies the letter for each index-strip slot; the touch mapping below produces indices
		// 0 to 25 into this array.
		tagList = getResources().getStringArray(R.array.tag_list);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Intent getIntent = getIntent();
		identity = getIntent.getIntExtra("identity", 1);
		schoolType = getIntent.getIntExtra("schoolType",
				1);
		gradeId = getIntent.getStringExtra("gradeId");
		gradeType = getIntent.getStringExtra("gradeType");
		gradeName = getIntent.getStringExtra("gradeName");
		// notSchoolTeacher is read, and later forwarded, only for identity 2.
		if (identity == 2) {
			notSchoolTeacher = getIntent.getBooleanExtra("notSchoolTeacher",
					false);
		}
		// The callback runs once parsing finishes; provinceList, allObj and the adapter stay null
		// until then, while the spinner covers the screen.
		new GetProvinceTask(this)
				.execute(new RegisterCallbackInterface() {
					@Override
					public void onParseJsonDone(
							List<ProvinceModel> provinceList, String objString) {
						ChooseProvinceActivity.this.provinceList = provinceList;
						try {
							allObj = new JSONObject(objString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sorts by ProvinceModel's natural order; tempList then aliases this same
						// sorted list rather than a copy.
						Collections.sort(ChooseProvinceActivity.this.provinceList);
						provinceAdapter = new ChooseProvinceAdapter(
								getApplicationContext());
						tempList = ChooseProvinceActivity.this.provinceList;
						provinceAdapter.setProvinceList(tempList);
						provinceView.setAdapter(provinceAdapter);
						dialog.dismiss();
					}
				});
	}

	public void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("\u8bf7\u7a0d\u5019...");
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void addListener() {
		backupBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setFocusable(true);
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				searchKey = et_search.getText().toString()
						.trim();
				// An empty query after trimming restores the full list.
				if (searchKey == null || searchKey.length() == 0) {
					tempList = provinceList;
					provinceAdapter.setProvinceList(tempList);
					provinceAdapter.notifyDataSetChanged();
				} else {
					String searchPinyin = PinyinConvertUtil
							.getWholeWord(getApplicationContext(), searchKey);
					Log.e("searchPinyin=", searchPinyin);
					// If the query converts to an empty pinyin string, the displayed list is left
					// as it was.
					if (searchPinyin.length() != 0) {
						List<ProvinceModel> searchList = new ArrayList<ProvinceModel>();
						for (ProvinceModel province : provinceList) {
							String proPinyin = province.getTag();
							Log.e("proPinyin=", proPinyin);
							// Keeps provinces whose tag starts with the query's pinyin, e.g. a
							// query converting to "he" keeps tags beginning with "he".
							if (proPinyin.startsWith(searchPinyin)) {
								ProvinceModel searchProvince = new ProvinceModel(
										getApplicationContext(),
										province.getProvinceName());
								searchList.add(searchProvince);
							}
						}
						tempList = searchList;
						provinceAdapter.setProvinceList(tempList);
						provinceAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		provinceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexing tempList makes a click on a filtered result pick the right province.
				selectProvince = tempList.get(position)
						.getProvinceName();
				// getCity fills cityValue and areaObj for this province before they are put into
				// the intent.
				getCity(selectProvince);
				Intent intent = new Intent(ChooseProvinceActivity.this,
						ChooseAreaActivity.class);
				intent.putExtra("provinceName", selectProvince);
				intent.putExtra("provinceValue", cityValue);
				intent.putExtra("areaString", areaObj.toString());
				intent.putExtra("identity", identity);
				intent.putExtra("schoolType", schoolType);
				intent.putExtra("gradeId", gradeId);
				intent.putExtra("gradeName", gradeName);
				intent.putExtra("gradeType", gradeType);
				if (identity == 2) {
					intent.putExtra("notSchoolTeacher", notSchoolTeacher);
				}
				startActivity(intent);
			}
		});

		iv_control.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				iv_control
						.setImageResource(R.drawable.province_scroll_pressed);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// The strip is split into 28 equal slots; slots 0 and 1 map to letter 0,
						// later slots shift down by 2, and anything past 27 clamps to 25. Example:
						// height 560 gives 20 px slots, a touch at y=100 lands in slot 5, letter
						// index 3, and the tip goes to y=181+3*20=241.
						int down_index = (int) (event.getY() / (iv_control
								.getHeight() / 28));
						if (down_index > 27) {
							down_index = 25;
						} else if (down_index < 2) {
							down_index = 0;
						} else {
							down_index = down_index - 2;
						}
						int y = 181 + down_index
								* (iv_control.getHeight() / 28);
						if (downIndex != down_index) {
							downIndex = down_index;
							addWindow.setYpos(y);
							mTipText.setText(tagList[down_index]);
							// Removal is posted before adding so the old tip is detached first;
							// adding a view that is still attached to the window manager throws.
							mHandler.post(removeWindow);
							mHandler.post(addWindow);

							// getTagIndex returns -1 when no shown province starts with this
							// letter, and then the list is not scrolled.
							int down_tag_index = getTagIndex(tagList[down_index]);
							if (down_tag_index != -1) {
								provinceView.setSelection(down_tag_index);
							}
						}
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						// Same mapping as ACTION_DOWN, but half a slot is added before dividing so
						// the slot rounds to the nearest one; with 20 px slots y=95 becomes
						// 105/20=5, letter index 3.
						int move_index = (int) ((event.getY() + iv_control
								.getHeight() / 28 / 2) / (iv_control.getHeight() / 28));
						if (move_index > 27) {
							move_index = 25;
						} else if (move_index < 2) {
							move_index = 0;
						} else {
							move_index = move_index - 2;
						}
						int y = 181 + move_index
								* (iv_control.getHeight() / 28);
						if (moveIndex != move_index) {
							moveIndex = move_index;
							addWindow.setYpos(y);
							mTipText.setText(tagList[move_index]);
							mHandler.post(removeWindow);
							mHandler.post(addWindow);

							int move_tag_index = getTagIndex(tagList[move_index]);
							if (move_tag_index != -1) {
								provinceView.setSelection(move_tag_index);
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP:
						iv_control
								.setImageResource(R.drawable.province_scroll_normal);
						// Resetting both indices makes the next gesture show the tip again even on
						// the same letter.
						downIndex = -1;
						moveIndex = -1;
						mHandler.post(removeWindow);
						break;
					default:
						break;
				}

				// Consuming the event keeps the MOVE and UP events of the gesture coming to this
				// listener.
				return true;
			}
		});
	}

	/**
	 * Looks up the province in allObj; its "val" becomes cityValue and its "items" object becomes
	 * areaObj. On a JSONException the error is printed, areaObj stays the fresh empty object and
	 * cityValue may keep its previous value.
	 */
	public void getCity(String province) {
		JSONObject cityObj = new JSONObject();
		areaObj = new JSONObject();
		try {
			cityObj = allObj.getJSONObject(province);
			cityValue = cityObj.getString("val");
			areaObj = cityObj.getJSONObject("items");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void removeWindow() {
		if (isShowing) {
			mWindowManager.removeView(tipLayout);
			isShowing = false;
		}
	}

	/**
	 * Adds tipLayout as a 74 by 63 panel at x 50 and the stored y, anchored top-right and tied to
	 * the index strip's window token; it takes no touches or focus.
	 */
	private final class AddWindow implements Runnable {
		private int ypos;

		public void setYpos(int ypos) {
			this.ypos = ypos;
		}

		@Override
		public void run() {
			// Set before addView so that removeWindow will later detach this view.
			isShowing = true;
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					74, 63, 50, ypos, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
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
	 * Scans tempList in order and returns the first position whose tag's first character equals
	 * tag, or -1 if none matches.
	 */
	private int getTagIndex(String tag) {
		int index = -1;
		for (int i = 0; i < tempList.size(); i++) {
			if (String.valueOf(tempList.get(i).getTag().charAt(0))
					.equals(tag)) {
				index = i;
				break;
			}
		}
		return index;
	}
}
