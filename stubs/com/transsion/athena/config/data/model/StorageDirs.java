package com.transsion.athena.config.data.model;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: the store's folders under the app's files directory.
 */
public final class StorageDirs {
    public static final String EVENT_DIR = "athena/event";
    public static final String LOG_DIR = "athena/log";

    private StorageDirs() {
    }
}
