package com.transsion.gamead;

/**
 * Marks the SDK's ad classes.
 */
public interface AdCallback {
}
