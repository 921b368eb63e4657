package com.transsion.athena.data;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: the stored events of one app id at a send, with its code and message.
 */
public class EventStats {
    public final int appId;
    public final int count;
    public final long code;
    public final String msg;

    public EventStats(int appId, int count, long code, String msg) {
        this.appId = appId;
        this.count = count;
        this.code = code;
        this.msg = msg;
    }
}
