/*
 * Mutable holder for one collected saying, with all values kept as strings; an unset field is
 * null.
 */
package com.sydara.model;

/**
 * One collected famous saying: id, title, word count and the time it was collected.
 */
public class FamousCollectModel {
    private String id;
    private String title;
    /**
     * The word count is text, and its accessors are getwCount and setwCount with a lower-case w.
     */
    private String wCount;
    /**
     * The collection time is stored as received, with no format enforced.
     */
    private String favtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getwCount() {
        return wCount;
    }

    public void setwCount(String wCount) {
        this.wCount = wCount;
    }

    public String getFavtime() {
        return favtime;
    }

    public void setFavtime(String favtime) {
        this.favtime = favtime;
    }
}
