package com.transsion.gamead;

import java.util.List;

/**
 * Loads ads of type T and answers on the main thread.
 */
public interface AdLoader<T> {

    void load(int count, AdLoadCallback<T> callback);

    interface AdLoadCallback<T> {
        /**
         * @param ads  the ads, or null when the request failed
         * @param code the backend's code (2: ads disabled), or null when the request failed
         */
        void call(List<T> ads, Integer code);
    }
}
