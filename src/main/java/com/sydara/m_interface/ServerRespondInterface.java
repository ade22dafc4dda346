/*
 * Single-method callback delivering a response string to its implementer.
 */
package com.sydara.m_interface;

public interface ServerRespondInterface {
	public void onRequstRespond(String respondStr);
}
