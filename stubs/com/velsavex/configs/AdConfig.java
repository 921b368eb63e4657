package com.velsavex.configs;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: the game's config of one ad plug-in.
 */
public class AdConfig {
    public final String name;

    public AdConfig(String name) {
        this.name = name;
    }
}
