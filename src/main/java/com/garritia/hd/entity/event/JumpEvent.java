/*
 * Event holding an int type and a long offset, both set by its only constructor.
 */
package com.garritia.hd.entity.event;

public class JumpEvent {
    public int type;
    public long offset = -1;

    public JumpEvent(int type, long offset) {
        this.offset = offset;
        this.type = type;
    }
}
