/*
 * Callback that receives a list of FaqModel objects in one call.
 */
package com.sydara.m_interface;

import com.sydara.model.FaqModel;

import java.util.List;

public interface GetFaqListCallbackInterface {
	public void onGetListDone(List<FaqModel> list);
}
