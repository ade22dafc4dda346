/*
 * Keeps a host address and the small and big picture addresses as three separate strings; no
 * method here joins them into a full address.
 */
package com.sydara.model;

public class PicInfoModel {
    private String hostAddr;//主机地址
    private String smallPicAddr;//小图地址
    private String bigPicAddr;//大图地址

    public String getHostAddr() {
        return hostAddr;
    }

    public void setHostAddr(String hostAddr) {
        this.hostAddr = hostAddr;
    }

    public String getBigPicAddr() {
        return bigPicAddr;
    }

    public void setBigPicAddr(String bigPicAddr) {
        this.bigPicAddr = bigPicAddr;
    }

    public String getSmallPicAddr() {
        return smallPicAddr;
    }

    public void setSmallPicAddr(String smallPicAddr) {
        this.smallPicAddr = smallPicAddr;
    }
}
