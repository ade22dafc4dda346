/*
 * Loads the purchasable packages from the server and lists them, one radio button per row, so the
 * user can pick one. The response callback fills payList, which the adapter then reads; getList
 * replaces that list on each call. Tapping a row checks its radio and opens FaqPayTypeActivity for
 * the chosen PayTypeModel. When that screen returns result code 100, this screen closes too.
 */
package com.sydara.faq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydara.R;
import com.sydara.asynctask.FunchatRequestTask;
import com.sydara.m_interface.FunchatRequestCallbackInterface;
import com.sydara.model.PayTypeModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FaqPayActivity extends Activity implements OnClickListener {

	private List<NameValuePair> values = new ArrayList<NameValuePair>();
	/**
	 * Set in onCreate and used by the adapter to inflate each row, so it must exist before any row
	 * is built.
	 */
	private LayoutInflater inflater;

	private ListView mListView;
	private Button mBackBtn;
	private FaqPayAdapter adapter;

	/**
	 * Filled only inside the response callback in getList; the adapter's count and rows come
	 * straight from this list.
	 */
	private List<PayTypeModel> payList;

	private TextView mPayTypeTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content, so this line
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_pay_lay);

		inflater = LayoutInflater.from(this);
		init();

		payList = new ArrayList<PayTypeModel>();
		getList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the lifecycle so sessions are timed
		// correctly.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Sends the package-list request with no parameters; the callback given to execute receives
	 * the raw response string and builds the list and adapter from it.
	 */
	private void getList() {

		payList = new ArrayList<PayTypeModel>();

		values.clear();

		FunchatRequestTask task = new FunchatRequestTask("/mcenter/weibo_t-buytype.qxa", null);
		@SuppressWarnings("unchecked")
		FunchatRequestCallbackInterface[] callBacks = new FunchatRequestCallbackInterface[1];

		callBacks[0] = new FunchatRequestCallbackInterface() {

			@Override
			public void onRespond(String response) {

				if (response != null) {

					// The response is split on the "<QX>" separator and each piece is handed whole
					// to setValue; for example "a<QX>b" yields two models.
					String[] payArray = response.split("<QX>");
					PayTypeModel m;
					for (String pay : payArray) {

						m = new PayTypeModel();
						m.setValue(pay);
						payList.add(m);
					}

					// String.split always returns at least one element, so index 0 exists here;
					// the header shows the validity period of the first package.
					if (payList.get(0) != null) {
						String str = payList.get(0).getPayStage();
						mPayTypeTxt.setText("有效期：" + str);
					}

					// A new adapter is attached for each response, so the list view always
					// reflects the payList just built.
					adapter = new FaqPayAdapter();
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			}
		};

		task.execute(callBacks);
	}

	private void init() {

		mListView = (ListView) findViewById(R.id.pay_listview);
		mBackBtn = (Button) findViewById(R.id.backup_bt);
		mPayTypeTxt = (TextView) findViewById(R.id.pay_type_txt);

		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// FaqPayTypeActivity sets result 100 after a successful purchase, so this list closes
		// along with it; the request code is not checked.
		if (resultCode == 100) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_bt:
			finish();
			break;
		}
	}

	private class FaqPayAdapter extends BaseAdapter {

		/**
		 * Id of the radio button checked last, or -1 before any row has been chosen.
		 */
		int temp = -1;

		FaqPayAdapter() {
		}

		@Override
		public int getCount() {
			return payList.size();
		}

		@Override
		public Object getItem(int position) {
			return payList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final HorderView horder;

			// Recycled rows keep their view lookups in a holder stored as the tag, so findViewById
			// runs only when a row is first inflated.
			if (view == null) {

				horder = new HorderView();

				view = inflater.inflate(R.layout.faq_pay_item, null);

				horder.payCountTxt = (TextView) view.findViewById(R.id.pay_count_txt);
				horder.payDisCount = (TextView) view.findViewById(R.id.pay_discount_txt);
				horder.payNameTxt = (TextView) view.findViewById(R.id.pay_name_txt);
				horder.radBtn = (RadioButton) view.findViewById(R.id.pay_ck);
				horder.paylay = view.findViewById(R.id.pay_item_lay);

				view.setTag(horder);
			} else {

				horder = (HorderView) view.getTag();
			}

			final PayTypeModel payType = payList.get(position);

			horder.payCountTxt.setText("紧急数：" + payType.getPayCount() + "次");
			horder.payNameTxt.setText(payType.getPayName());

			// A bonus count that is the text "null" or "0" shows "none"; a count of "3" shows
			// "送3次".
			if ("null".equals(payType.getPayNoMCount()) || "0".equals(payType.getPayNoMCount())) {

				horder.payDisCount.setText("优惠：无");
			} else {

				horder.payDisCount.setText("优惠：送" + payType.getPayNoMCount() + "次");
			}

			// The listener is replaced on every bind so that it captures this position's payType
			// and not that of a recycled row.
			horder.paylay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					horder.radBtn.setChecked(true);

					Intent intent = new Intent(FaqPayActivity.this, FaqPayTypeActivity.class);
					intent.putExtra("paytype", payType);
					startActivityForResult(intent, 10987);
				}
			});

			// the row position doubles as the radio button id so the previous choice can be found and unchecked
			horder.radBtn.setId(position);
			// Checking one row unchecks the previously checked radio, which keeps only one
			// selection across rows; an uncheck event does nothing.
			horder.radBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {

						if (temp != -1) {

							// Looks up the earlier radio by its position id in the activity's view
							// tree; a row that is scrolled off and recycled may not be found, and
							// then nothing is unchecked.
							RadioButton radc = (RadioButton) findViewById(temp);

							if (radc != null) {
								radc.setChecked(false);
							}
						}
						temp = buttonView.getId();
					}
				}
			});

			return view;
		}

		private class HorderView {

			TextView payCountTxt;
			TextView payDisCount;
			TextView payNameTxt;

			RadioButton radBtn;

			View paylay;

		}
	}

}
