package com.garritia.hd.entity;

/**
 * One row of the "more" menu (DialogUtils.showMoreItemsDialog): title and subtitle for display,
 * the screen class the row stands for, and the type handed to the click listener.
 */
public class MainMoreItem {
    /**
     * Plain public fields; the dialog reads them directly and hands type to the click listener.
     */
    public String title;
    public String subtitle;
    public Class<?> clazz;
    public int type;

    public MainMoreItem(String title, String subtitle, Class<?> clazz, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.clazz = clazz;
        this.type = type;
    }
}
