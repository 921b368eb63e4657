package com.transsion.athena.data;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: an app id and its event count.
 */
public class AppIdData {
    public final int appId;
    public int count;

    public AppIdData(int appId) {
        this.appId = appId;
    }
}
