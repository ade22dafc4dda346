// Stand-in for the Alipay payment service, which can't be had here. It keeps the order it was
// last handed and answers every order unpaid, unless a test has called setPaid(true); a paid
// order is then told to the seller's server at the order's notify_url, as Alipay does.
package com.alipay.stub;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The payment service. {@link #pay(String)} answers the result status of the order: {@link #PAID}
 * or {@link #UNPAID}.
 */
public class PayService {

	/** Result status of a paid order. */
	public static final String PAID = "9000";
	/** Result status of an order left unpaid (the payer gave up). */
	public static final String UNPAID = "6001";

	private static boolean paid = false;
	private static String lastOrder;

	/**
	 * Takes the order (key="value" pairs joined by &amp;) and answers its result status; unpaid
	 * unless a test set it paid.
	 */
	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		if (!paid) {
			return UNPAID;
		}
		notifySeller(orderInfo);
		return PAID;
	}

	/**
	 * Posts the paid order's number, subject, body and price to its notify_url before the payer
	 * is answered; a notice that fails is lost.
	 */
	private static void notifySeller(String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
		while (m.find()) {
			order.put(m.group(1), m.group(2));
		}
		try {
			StringBuilder form = new StringBuilder("trade_status=TRADE_SUCCESS");
			for (String key : new String[] { "out_trade_no", "subject", "body", "total_fee" }) {
				String value = order.get(key) == null ? "" : order.get(key);
				form.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** For tests only: whether the next orders are answered paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The order last handed to the service, or null. */
	public static String getLastOrder() {
		return lastOrder;
	}
}
