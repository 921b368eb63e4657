package com.transsion.athena.config.data.model;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: one app id's config.
 */
public class AppConfig {
    public final int appId;
    public boolean test;

    public AppConfig(int appId) {
        this.appId = appId;
    }
}
