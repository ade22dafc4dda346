package com.sydara.m_interface;

import java.util.Map;

/**
 * Callback that receives one map of string keys to string values.
 */
public interface QQCreateCallbackInterface {
	public void onQQCreateDone(Map<String, String> map);
}
