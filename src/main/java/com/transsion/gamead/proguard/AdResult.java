package com.transsion.gamead.proguard;

/**
 * The outcome of an ad step: success, a message and optional data. No arguments means success.
 */
public class AdResult<T> {
    public final boolean success;
    public final String msg;
    public final T data;

    public AdResult() {
        this(true, null, null);
    }

    public AdResult(boolean success, String msg) {
        this(success, msg, null);
    }

    public AdResult(boolean success, String msg, T data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }
}
