/*
 * Pairs a MessageTitle with its list of MessageDetail; the setter keeps the caller's list itself,
 * so later edits to that list show through getDetailList.
 */
package com.sydara.model;

import java.util.List;

public class MessageInfoModel {
    private MessageTitle title;
    private List<MessageDetail> detailList;

    public MessageTitle getTitle() {
        return title;
    }

    public void setTitle(MessageTitle title) {
        this.title = title;
    }

    public List<MessageDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<MessageDetail> detailList) {
        this.detailList = detailList;
    }
}
