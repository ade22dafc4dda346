/*
 * Single-method callback that hands its implementer an AddClassInfoModel.
 */
package com.sydara.m_interface;

import com.sydara.model.AddClassInfoModel;

public interface AddClassCallbackInterface {
	public void onAddClassDone(AddClassInfoModel model);
}
