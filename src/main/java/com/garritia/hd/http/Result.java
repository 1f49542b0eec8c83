/*
 * Holds one parsed server response: status, message, server time, total and a JSON data object,
 * plus paging and cursor fields. Success is judged from the status code alone.
 */
package com.garritia.hd.http;

import java.util.Date;

import org.json.JSONObject;

public class Result {
    public String text;
    private String message;
    private long serverTime;
    private int pageSize;
    private int pageIndex;
    private int total;
    private JSONObject data;
    private boolean success;
    private int status;
    private String extra;
    private String note;
    private String cursor;
    private long timestamp;
    private int count;
    private int offset;
    private Date updatedAt;
    private boolean hasMore;
    public Result() {
    }

    /**
     * Sets every field except text and cursor; cursor has its own setter.
     */
    public Result(String message, long timestamp, long serverTime, int pageSize, int pageIndex,
                  int total, JSONObject data, boolean success, int status, String extra,
                  String note, int count, int offset, Date updatedAt, boolean hasMore) {
        this.message = message;
        this.timestamp = timestamp;
        this.serverTime = serverTime;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.total = total;
        this.data = data;
        this.success = success;
        this.status = status;
        this.extra = extra;
        this.note = note;
        this.count = count;
        this.offset = offset;
        this.updatedAt = updatedAt;
        this.hasMore = hasMore;
    }

    public String getMessage() {
        return message;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Starts null for a Result built with the no-argument constructor, since no setter fills it.
     */
    public JSONObject getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Setting status changes what isSuccess reports.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Ignores the success field; true for status 0, 5011, 5012 or 5013, so 5011 counts as success
     * while 1 does not, and a default-constructed Result with status 0 is successful.
     */
    public boolean isSuccess() {
        return status == 0 || status == 5011 || status == 5012 || status == 5013;
    }

    public String getNote() {
        return note;
    }



    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
