package com.sydara.asynctask;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Balance request of the paid questions: checks the site balance or pays from it. The reply is a
 * plain number handed on as SendRequestTask does (the balance, or a negative error code).
 */
public class GetMoneyTask extends SendRequestTask {

	/**
	 * Adds no behaviour; url and values go straight to SendRequestTask.
	 */
	public GetMoneyTask(String url, List<NameValuePair> values) {
		super(url, values);
	}

}
