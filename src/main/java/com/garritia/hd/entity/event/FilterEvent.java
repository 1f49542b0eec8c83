package com.garritia.hd.entity.event;

/**
 * Posted by PrimaryFilterActivity when the home feed filter is confirmed: the feed url, the sex
 * filter and the share type filter (-1 = any).
 */
public class FilterEvent {
    public String url;
    public int sex;
    /**
     * -1 means any share type.
     */
    public int type;

    public FilterEvent(String url, int sex, int type) {
        this.url = url;
        this.sex = sex;
        this.type = type;
    }
}
