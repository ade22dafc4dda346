package com.sydara.m_interface;

import com.sydara.model.ProvinceModel;

import java.util.List;

/**
 * Callback that receives a ProvinceModel list together with the raw response string.
 */
public interface RegisterCallbackInterface {
	public void onParseJsonDone(List<ProvinceModel> provinceList, String respondStr);
}
