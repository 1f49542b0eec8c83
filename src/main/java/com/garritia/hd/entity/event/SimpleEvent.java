/*
 * Event object with a code, a level and a tag, compared by value over all three fields.
 */
package com.garritia.hd.entity.event;

public class SimpleEvent {
    public int code;
    public int level;
    public String tag;

    public SimpleEvent() {

    }

    public SimpleEvent(int code, int level) {
        this.level = level;
        this.code = code;
    }

    public SimpleEvent(int code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleEvent that = (SimpleEvent) o;

        if (code != that.code) return false;
        if (level != that.level) return false;
        return !(tag != null ? !tag.equals(that.tag) : that.tag != null);

    }

    /**
     * Mixes code, tag and level with factor 31, a null tag counting as 0, so equal events hash
     * alike; code 1, level 2 and a null tag give 31*31+2 = 963.
     */
    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + level;
        return result;
    }
}
