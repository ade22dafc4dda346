package com.sydara.m_interface;

/**
 * Single-method callback delivering a result string to its implementer.
 */
public interface RequestInterface {
	public void onResponse(String resultStr);
}
