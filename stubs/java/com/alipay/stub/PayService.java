// Stand-in for the Alipay payment service, which can't be had here. It keeps the order it was
// last handed and answers every order unpaid, unless a test has called setPaid(true).
package com.alipay.stub;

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
	 * Takes the order and answers its result status; unpaid unless a test set it paid.
	 */
	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		return paid ? PAID : UNPAID;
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
