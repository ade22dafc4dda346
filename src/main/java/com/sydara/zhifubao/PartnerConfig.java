package com.sydara.zhifubao;

/**
 * The Alipay partner settings. None is kept in the app: GetZfbKeyXmlHandler fills them from the
 * server's reply, and they are empty until then.
 */
public class PartnerConfig {
	/** Tag of the Alipay public key in the server's reply. */
	public static final String KEY_RSA_ALIPAY_PUBLIC = "rsaalipaypublic";

	/** Partner id. */
	public static String PARTNER = "";
	/** Seller account. */
	public static String SELLER = "";
	/** Address that Alipay notifies of the payment. */
	public static String NOTIFY = "";
	/** The partner's private key. */
	public static String RSA_PRIVATE = "";
	/** Alipay's public key. */
	public static String RSA_ALIPAY_PUBLIC = "";

	/**
	 * True while any setting is missing, that is until the server's reply has filled them all.
	 */
	public static boolean isNull() {
		// A reply that fills only some settings keeps this true, so ZfbManager asks the server
		// again at the next payment.
		return isEmpty(PARTNER) || isEmpty(SELLER) || isEmpty(NOTIFY)
				|| isEmpty(RSA_PRIVATE) || isEmpty(RSA_ALIPAY_PUBLIC);
	}

	private static boolean isEmpty(String value) {
		// A null setting counts as missing, just like an empty one.
		return value == null || value.length() == 0;
	}
}
