/*
 * Shows a ranking board of drawings that the user filters by sex, grade and board type, reloading
 * from the server after each change. The three filters are kept as string fields and sent as
 * request parameters by getData, which runs DrawAllPicTask with the callback type declared in
 * DrawAllPicsActivity. The callback either fills the grid, creating the adapter once and reusing
 * it after that, or hides the grid and shows a no-data message. Grade is chosen from a drop-down
 * popup built in init before the first load.
 */
package com.sydara.draw.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.DrawAllPicTask;
import com.sydara.draw.adapter.DrawPicBoardAdapter;
import com.sydara.model.DrawAllPicModel;
import com.sydara.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: DrawPicBoardActivity
 * @Description: 画作排行榜
 */
public class DrawPicBoardActivity extends Activity {

	private Button handsomeBt;
	private Button beautyBt;
	private RelativeLayout gradeLayout;
	private Button gradeBt;
	private TextView schoolNameTv;
	private Button seeBoardBt;
	private GridView boardGv;
	private DrawPicBoardAdapter boardAdapter;
	private ProgressDialogUtil loadingDialog;
	/**
	 * Labels for the board toggle button and for the three grade choices, indexed 0 to 2 in
	 * initGradeSelectPop.
	 */
	private String[] boardArray;
	private String[] gradeArray;
	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Sent as "g"; the popup sets it to "1", "2" or "3".
	 */
	private String grade = "2";
	/**
	 * Sent as "ranktype" and toggled between "0" and "1" by seeBoardBt; "1" hides grade selection
	 * and shows a school name.
	 */
	private String boardType = "0";
	/**
	 * Sent as "sex": "0" for the handsome button, "1" for the beauty button.
	 */
	private String sex = "0";
	private PopupWindow gradeSelectPop;
	private TextView noDataTv;
	/**
	 * Latest result list, set to null when a load returns no items.
	 */
	private List<DrawAllPicModel> picList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_top_list);
		init();
		addListener();

	}

	/**
	 * 初始化数据
	 */
	private void init() {
		handsomeBt = (Button) findViewById(R.id.handsome_bt);
		beautyBt = (Button) findViewById(R.id.beauty_bt);
		gradeLayout = (RelativeLayout) findViewById(R.id.grade_layout);
		schoolNameTv = (TextView) findViewById(R.id.school_name);
		seeBoardBt = (Button) findViewById(R.id.see_board_bt);
		boardGv = (GridView) findViewById(R.id.board_gv);
		noDataTv = (TextView) findViewById(R.id.no_data);
		gradeBt = (Button) findViewById(R.id.grade_bt);
		loadingDialog = new ProgressDialogUtil(this);

		boardArray = this.getResources().getStringArray(R.array.board_select);
		gradeArray = this.getResources().getStringArray(R.array.grade);

		// Builds the popup before the first load so the grade button and the grade choices can use
		// it.
		initGradeSelectPop();
		getData();
	}

	/**
	 * 添加监听器
	 */
	private void addListener() {

		handsomeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks this button as selected and greys the other, then reloads with the new sex
				// filter.
				handsomeBt.setTextColor(Color.rgb(0, 0, 0));
				handsomeBt.setBackgroundColor(Color.rgb(255, 255, 255));
				beautyBt.setTextColor(Color.rgb(110, 110, 110));
				beautyBt.setBackgroundColor(Color.rgb(210, 206, 205));

				sex = "0";

				getData();
			}
		});

		beautyBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				beautyBt.setTextColor(Color.rgb(0, 0, 0));
				beautyBt.setBackgroundColor(Color.rgb(255, 255, 255));
				handsomeBt.setTextColor(Color.rgb(110, 110, 110));
				handsomeBt.setBackgroundColor(Color.rgb(210, 206, 205));

				sex = "1";

				getData();
			}
		});

		gradeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the grade choices just below the grade button.
				gradeSelectPop.showAsDropDown(v);

			}
		});

		seeBoardBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the board type; the field changes before getData so the request uses the
				// new value. Type 0 goes to 1 and hides grade selection; type 1 goes back to 0,
				// shows grade selection and hides the school name.
				int type = Integer.parseInt(boardType);
				switch (type) {
				case 0:
					boardType = "1";
					getData();
					seeBoardBt.setText(boardArray[0]);
					gradeLayout.setVisibility(View.GONE);
					break;
				case 1:
					boardType = "0";
					getData();
					seeBoardBt.setText(boardArray[1]);
					gradeLayout.setVisibility(View.VISIBLE);
					schoolNameTv.setVisibility(View.GONE);
					break;
				}

			}
		});
	}

	/**
	 * 从服务器端获取排行榜图片信息
	 */
	private void getData() {

		// Shown on every load, unlike the paged grid, which shows it only for the first page.
		loadingDialog.showDialog();

		// The parameter list is a shared field, cleared so each request carries exactly the three
		// current filters.
		values.clear();
		values.add(new BasicNameValuePair("g", grade));
		values.add(new BasicNameValuePair("ranktype", boardType));
		values.add(new BasicNameValuePair("sex", sex));

		// 从网络获取排行榜画作列表
		String picBoardAddress = "/mcenter/headpic_t-rank.qxa";
		DrawAllPicTask picBoardTask = new DrawAllPicTask(picBoardAddress,
				values);
		DrawAllPicsActivity.GetAllPicListCallback callback = new DrawAllPicsActivity.GetAllPicListCallback() {

			@Override
			public void onGetListDone(String count, List<DrawAllPicModel> picList) {

				loadingDialog.dissmissDialog();

				// A null count or "0" hides the grid and shows the no-data text instead.
				if (count != null && !count.equals("0")) {

					Log.e("count", count);

					DrawPicBoardActivity.this.picList = picList;
					// The adapter is built once; later loads replace its list and notify the grid.
					if (boardAdapter == null) {

						// 将画作列表传入adapter
						boardAdapter = new DrawPicBoardAdapter(
								getApplicationContext(), picList);
						boardGv.setAdapter(boardAdapter);
					} else {

						boardAdapter.setPicList(picList);
						boardAdapter.notifyDataSetChanged();
					}

					// For board type 1 the school name is taken from the first entry in the
					// result.
					if (boardType.equals("1")) {
						schoolNameTv.setText(picList.get(0).getSchoolName());
						schoolNameTv.setVisibility(View.VISIBLE);
					}                                     

					boardGv.setVisibility(View.VISIBLE);
					noDataTv.setVisibility(View.GONE);

				} else {

					Log.e("count", "null");

					DrawPicBoardActivity.this.picList = null;

					boardGv.setVisibility(View.GONE);
					noDataTv.setVisibility(View.VISIBLE);

				}

			}

		};

		picBoardTask.execute(new DrawAllPicsActivity.GetAllPicListCallback[] { callback });

	}

	private void initGradeSelectPop() {
		View selectLayout = getLayoutInflater().inflate(
				R.layout.draw_select_grade, null, false);

		Button smallBt = (Button) selectLayout.findViewById(R.id.small);
		Button middleBt = (Button) selectLayout.findViewById(R.id.middle);
		Button highBt = (Button) selectLayout.findViewById(R.id.high);

		smallBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each grade choice sets grade "1", "2" or "3", labels the grade button from
				// gradeArray, reloads and closes the popup.
				grade = "1";
				gradeBt.setText(gradeArray[0]);
				getData();
				gradeSelectPop.dismiss();
			}
		});

		middleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				grade = "2";
				gradeBt.setText(gradeArray[1]);
				getData();
				gradeSelectPop.dismiss();
			}
		});

		highBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				grade = "3";
				gradeBt.setText(gradeArray[2]);
				getData();
				gradeSelectPop.dismiss();
			}
		});

		// Fixed 120 by 180 pixel popup; focusable so it takes input while shown.
		gradeSelectPop = new PopupWindow(selectLayout, 120, 180, true);

	}

}
