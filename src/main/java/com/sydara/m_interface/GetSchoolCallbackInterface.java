/*
 * Callback that receives a list of SchoolModel objects in one call.
 */
package com.sydara.m_interface;

import com.sydara.model.SchoolModel;

import java.util.List;

public interface GetSchoolCallbackInterface {
	public void onGetSchoolDone(List<SchoolModel> schoolList);
}
