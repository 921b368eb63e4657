package com.transsion.gamead.proguard;

/**
 * The data of a load or show result; those results carry none yet.
 */
public interface AdResultPayload {
}
