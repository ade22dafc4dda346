package com.sydara.zhifubao;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alipay.stub.PayService;
import com.sydara.faq.activity.FaqEmeQuestionActivity;
import com.sydara.model.LoginInfoModel;
import com.sydara.model.PayTypeModel;
import com.sydara.util.GetZfbKeyXmlHandler;
import com.sydara.util.HttpConnectionUtil;
import com.sydara.util.HttpIPAddress;

import java.io.BufferedReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Pays for one question package through Alipay. The partner settings are fetched from the server
 * into PartnerConfig the first time; the order is then handed to the payment service, and only an
 * order that it answers paid counts as bought.
 */
public class ZfbManager {
	private Activity activity;
	private PayTypeModel payType;

	public ZfbManager(Activity activity, PayTypeModel payType) {
		this.activity = activity;
		this.payType = payType;
	}

	/**
	 * Starts the payment in the background. A paid order opens the paid notice and closes the
	 * screen with result 100, as a balance payment does; otherwise the user is told and stays.
	 */
	public void Pay() {
		new PayTask().execute();
	}

	/**
	 * The order in the form the payment service reads: the package name as subject, its number
	 * (what a balance payment posts as "b") as body, and its price.
	 */
	private String getOrderInfo() {
		// The trade number is the user id and the current time in milliseconds, joined by an
		// underscore.
		String tradeNo = LoginInfoModel.userId + "_" + System.currentTimeMillis();
		return "partner=\"" + PartnerConfig.PARTNER + "\"" + "&seller=\""
				+ PartnerConfig.SELLER + "\"" + "&out_trade_no=\"" + tradeNo
				+ "\"" + "&subject=\"" + payType.getPayName() + "\""
				+ "&body=\"" + payType.getPayCount() + "\"" + "&total_fee=\""
				+ payType.getPayMoney() + "\"" + "&notify_url=\""
				+ PartnerConfig.NOTIFY + "\"";
	}

	/**
	 * Fills PartnerConfig from the server's reply; any failure leaves it as it was.
	 */
	private void getKey() {
		// This is a network call, so it runs only from the background task.
		BufferedReader reader = HttpConnectionUtil.sendDataResource(
				HttpIPAddress.GET_PAY_ZFB_KEY, null);
		if (reader == null) {
			return;
		}
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
					.getXMLReader();
			xr.setContentHandler(new GetZfbKeyXmlHandler());
			xr.parse(new InputSource(reader));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers the payment service's result status, or null when the partner settings could not
	 * be had.
	 */
	private class PayTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The server is asked only while a setting is missing; the second check covers a fetch
			// that failed.
			if (PartnerConfig.isNull()) {
				getKey();
			}
			if (PartnerConfig.isNull()) {
				return null;
			}
			// pay blocks until the service answers, which is why it runs in the background.
			return new PayService().pay(getOrderInfo());
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(activity, "暂时无法连接支付宝，请过一会儿再试！", Toast.LENGTH_SHORT).show();
			} else if (PayService.PAID.equals(result)) {
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(activity, FaqEmeQuestionActivity.class);
				intent.putExtra("action", FaqEmeQuestionActivity.TYPE_PAY_SUCCESS);
				activity.startActivity(intent);
				// The screen that opened this one reads result 100.
				activity.setResult(100);
				activity.finish();
			} else {
				Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
