/*
 * Immutable holder of an ad's id, image URL, two download URLs and package name, built either
 * directly or from a JSON object, with a toString that prints every field.
 */
package com.transsion.gamead.bean;

import org.json.JSONObject;

/**
 * An ad as the game backend describes it.
 */
public class AdInfo {
    public final String id;
    public final String imageUrl;
    public final String downUrl;
    public final String ahaDownUrl;
    public final String pkg;

    public AdInfo(String id, String imageUrl, String downUrl, String ahaDownUrl, String pkg) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.downUrl = downUrl;
        this.ahaDownUrl = ahaDownUrl;
        this.pkg = pkg;
    }

    public static AdInfo fromJson(JSONObject json) {
        // The null fallback of optString leaves absent keys as null rather than empty strings.
        return new AdInfo(json.optString("id", null), json.optString("imageUrl", null), json.optString("downUrl", null),
                json.optString("ahaDownUrl", null), json.optString("pkg", null));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id='" + id + "', imageUrl='" + imageUrl + "', downUrl='" + downUrl
                + "', ahaDownUrl='" + ahaDownUrl + "', pkg='" + pkg + "'}";
    }
}
