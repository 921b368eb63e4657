package com.transsion.gamead.proguard;

/**
 * Every event of a float ad.
 */
public interface FloatAdListener extends AdEventTracker, FloatAdTracker {
}
