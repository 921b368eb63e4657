package com.transsion.athena.data;

import android.os.Bundle;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: one tracked event.
 */
public class Event {
    public final int appId;
    public final String name;
    public final long time;
    public final Bundle data;
    private final int reportMode;

    public Event(int appId, String name, long time, Bundle data, int reportMode) {
        this.appId = appId;
        this.name = name;
        this.time = time;
        this.data = data;
        this.reportMode = reportMode;
    }

    public int getReportMode() {
        return reportMode;
    }
}
