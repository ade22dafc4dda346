/*
 * Callback that receives a list of ClassModel objects in one call.
 */
package com.sydara.m_interface;

import com.sydara.model.ClassModel;

import java.util.List;

public interface GetClassCallbackInterface {
	public void onGetClassDone(List<ClassModel> list);
}
