/*
 * Joins one FriendsGroup with its FriendsDetail list; the setter keeps the caller's list reference
 * and the getter returns that same list, so a change made through either side is shared.
 */
package com.sydara.model;

import java.util.List;

public class FriendsListModel {
    private FriendsGroup friendsGroup;
    private List<FriendsDetail> friendsDetailList;

    public FriendsGroup getFriendsGroup() {
        return friendsGroup;
    }

    public void setFriendsGroup(FriendsGroup friendsGroup) {
        this.friendsGroup = friendsGroup;
    }

    public List<FriendsDetail> getFriendsDetailList() {
        return friendsDetailList;
    }

    public void setFriendsDetailList(List<FriendsDetail> friendsDetailList) {
        this.friendsDetailList = friendsDetailList;
    }
}
