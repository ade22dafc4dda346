/*
 * Single-method callback that hands its implementer an AddSchoolInfoModel.
 */
package com.sydara.m_interface;

import com.sydara.model.AddSchoolInfoModel;

public interface AddSchoolCallbackInterface {
	public void onAddSchoolDone(AddSchoolInfoModel model);
}
