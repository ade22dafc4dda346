/*
 * Describes one payment type as strings, filled either field by field or by setValue, which splits
 * one delimited string into at most five fields in a fixed order; payId is set only through its
 * own setter.
 */
package com.sydara.model;

import android.util.Log;

import java.io.Serializable;

/**
 * Value format: payName<Q>payMoney<Q>payCount<Q>payNoMCount<Q>payStage
 */
public class PayTypeModel implements Serializable {
    private String payMoney;
    private String payName;
    private String payId;
    private String payCount;
    private String payNoMCount;//还没有刷卡的缴费总数
    private String payStage;

    public String getPayStage() {
        return payStage;
    }

    public void setPayStage(String payStage) {
        this.payStage = payStage;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPayCount() {
        return payCount;
    }

    public void setPayCount(String payCount) {
        this.payCount = payCount;
    }

    public String getPayNoMCount() {
        return payNoMCount;
    }

    public void setPayNoMCount(String payNoMCount) {
        this.payNoMCount = payNoMCount;
    }

    /**
     * Splits on "<Q>" and assigns pieces by position: "Fee<Q>100<Q>30<Q>5<Q>2" sets payName "Fee",
     * payMoney "100", payCount "30", payNoMCount "5" and payStage "2". Null or empty input changes
     * nothing, and fields past the last piece keep their old values. split drops trailing empty
     * pieces, so "Fee<Q>100<Q><Q>" gives two pieces and leaves payCount unchanged.
     */
    public void setValue(String v) {
        Log.e("PayTypeModel", String.valueOf(v));
        if (v != null && !"".equals(v)) {
            String[] f = v.split("<Q>");
            Log.e("PayTypeModel", "size" + f.length);
            // The length checks matter: "<Q>" splits into zero pieces, so no field is touched.
            if (f.length >= 1) {
                payName = f[0];
            }

            if (f.length >= 2) {
                payMoney = f[1];
            }
            if (f.length >= 3) {
                payCount = f[2];
            }

            if (f.length >= 4) {
                payNoMCount = f[3];
            }
            if (f.length >= 5) {
                payStage = f[4];
            }
        }
    }

}
