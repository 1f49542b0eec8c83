package com.garritia.hd.http.push;

/**
 * A push received by PushManager, posted as a sticky EventBus event. type 1 is a new message;
 * value is then the index of the message tab that has something new.
 */
public class PushEvent {
    /**
     * Posted sticky, so a subscriber that registers later still receives the last push.
     */
    public int type;
    public int value;

    public PushEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
