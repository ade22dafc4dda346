/*
 * Single-method callback delivering a response string to its implementer.
 */
package com.sydara.m_interface;

public interface LoginQQCallbackInterface {
	public void onLoginRequestRespondDone(String respondStr);
}
