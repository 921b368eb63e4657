package com.transsion.athenacust;

import android.os.Bundle;

import com.transsion.athena.data.Event;
import com.transsion.athena.data.store.EventStore;
import com.transsion.core.CoreUtil;

import athena.sdk.core.log.Logger;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: a custom event of one app id, stored
 * through the project's EventStore on submit.
 */
public class AthenaCust {
    private static EventStore store;

    private final String eventName;
    private final int appId;
    private Bundle data;

    public AthenaCust(String eventName, int appId) {
        this.eventName = eventName;
        this.appId = appId;
    }

    public AthenaCust trackCommon(Bundle data, Bundle extra) {
        this.data = new Bundle(data);
        if (extra != null) {
            this.data.putAll(extra);
        }
        return this;
    }

    /**
     * Dropped, with a log line, before AthenaAnalytics.init has given a context.
     */
    public void submit() {
        if (CoreUtil.getContext() == null) {
            Logger.LOG.e("event " + eventName + " dropped: analytics not initialised");
            return;
        }
        synchronized (AthenaCust.class) {
            if (store == null) {
                store = new EventStore();
            }
        }
        store.insertEvent(new Event(appId, eventName, System.currentTimeMillis(), data, 0));
    }
}
