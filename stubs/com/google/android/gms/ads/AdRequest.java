package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * STAND-IN for Google Mobile Ads (an ad service that is not served here): an ad request.
 */
public class AdRequest {

    /**
     * True when this device's id (the upper-case MD5 of its ANDROID_ID) is a configured test device.
     */
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            String deviceId = String.format("%032X", new BigInteger(1, md5));
            return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(deviceId);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
