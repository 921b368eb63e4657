package com.transsion.ga;

import athena.sdk.core.log.Logger;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: a failed event-store operation.
 */
public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }

    /**
     * The store's failures are logged, not thrown on.
     */
    public static void handle(DataException e) {
        Logger.LOG.e("data error: " + e.getMessage());
    }
}
