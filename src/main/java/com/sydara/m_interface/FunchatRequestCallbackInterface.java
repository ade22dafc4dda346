/*
 * Single-method callback delivering a result string to its implementer.
 */
package com.sydara.m_interface;

public interface FunchatRequestCallbackInterface {
	public void onRespond(String resultStr);
}
