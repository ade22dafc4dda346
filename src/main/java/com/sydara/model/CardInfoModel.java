/*
 * Plain mutable holder of five string fields about a card, with no logic beyond storing and
 * returning each value as given.
 */
package com.sydara.model;

public class CardInfoModel {

    private String cardType;
    private String cardDay;
    /**
     * tgCount, todayTg and tomorrowTg are strings, so numeric use needs a null check and parsing
     * first.
     */
    private String tgCount;
    private String todayTg;
    private String tomorrowTg;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTgCount() {
        return tgCount;
    }

    public void setTgCount(String tgCount) {
        this.tgCount = tgCount;
    }

    public String getCardDay() {
        return cardDay;
    }

    public void setCardDay(String cardDay) {
        this.cardDay = cardDay;
    }

    public String getTodayTg() {
        return todayTg;
    }

    public void setTodayTg(String todayTg) {
        this.todayTg = todayTg;
    }

    public String getTomorrowTg() {
        return tomorrowTg;
    }

    public void setTomorrowTg(String tomorrowTg) {
        this.tomorrowTg = tomorrowTg;
    }

}
