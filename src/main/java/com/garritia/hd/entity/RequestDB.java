/*
 * Persistent record, saved through LitePal's DataSupport, that stores a JSON string under a
 * uniqueName together with a long next value; LitePal maps each field to a table column.
 */
package com.garritia.hd.entity;

import org.litepal.crud.DataSupport;

public class RequestDB extends DataSupport  {
    private long id;
    private String uniqueName;
    private long next;
    private String json;

    public RequestDB(String uniqueName, long next, String json) {
        this.uniqueName = uniqueName;
        this.next = next;
        this.json = json;
    }

    /**
     * No-argument constructor for LitePal, which builds instances by reflection when it reads rows
     * back.
     */
    public RequestDB() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public long getNext() {
        return next;
    }

    public void setNext(long next) {
        this.next = next;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
