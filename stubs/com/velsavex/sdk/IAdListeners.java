package com.velsavex.sdk;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: what the plug-in reports to the game.
 */
public interface IAdListeners {
    void sendEvent(String key, String value);

    void doComplete(String type);

    void doFail(String type, String msg);
}
