/*
 * Callback that receives a list of FriendModel objects in one call.
 */
package com.sydara.m_interface;

import com.sydara.model.FriendModel;

import java.util.List;

public interface GetFriendCallbackInterface {
	public void onGetFriendDone(List<FriendModel> friendList);
}
