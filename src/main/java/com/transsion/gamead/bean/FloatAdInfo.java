package com.transsion.gamead.bean;

/**
 * A float ad whose image has loaded.
 */
public class FloatAdInfo extends AdInfo {
    public FloatAdInfo(String id, String imageUrl, String downUrl, String ahaDownUrl, String pkg) {
        super(id, imageUrl, downUrl, ahaDownUrl, pkg);
    }
}
