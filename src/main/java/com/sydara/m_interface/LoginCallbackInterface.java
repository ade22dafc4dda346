/*
 * Single-method callback that hands its implementer a LoginInfoModel.
 */
package com.sydara.m_interface;

import com.sydara.model.LoginInfoModel;

public interface LoginCallbackInterface {
	public void onLoginRequestRespond(LoginInfoModel model);
}
