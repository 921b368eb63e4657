package com.velsavex.configs;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: the ad events the game counts, by key, and
 * the values of the video events.
 */
public final class AdEventConfig {
    public static final String video_request = "rewarded video requested";
    public static final String video_no_data = "no rewarded video";
    public static final String video_reward = "rewarded video completed";

    private AdEventConfig() {
    }

    public static final class key {
        public static final String video_request = "video_request";
        public static final String video_no_data = "video_no_data";
        public static final String video_reward = "video_reward";
        public static final String banner_request = "banner_request";
        public static final String intersititial_request = "intersititial_request";
        public static final String intersititial_video_request = "intersititial_video_request";

        private key() {
        }
    }
}
