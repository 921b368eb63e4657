package com.velsavex.sdk;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: a listener the game hands every plug-in; ad plug-ins call none of it.
 */
public interface ILoginListeners {
}
