/*
 * Retry base for ad loaders: a subclass implements loadAd and reports outcomes through
 * onLoadFailed and onLoadSucceeded. A failure schedules another loadAd on the main thread after
 * three seconds, up to five times, then reports the error to listener and resets the count. Every
 * failure also registers a network-state observer, which calls loadAd again from the executor when
 * the state changes to a value other than -1 and no load or retry is pending. A success clears the
 * count, removes the observer and reports to listener.
 */
package com.transsion.gamead;

import androidx.lifecycle.Observer;

import com.google.android.gms.ads.LoadAdError;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

public abstract class RetryableAdLoader {

    private final String tag = getClass().getSimpleName();
    private final int MAX_RETRY_COUNT = 5;
    private final int RETRY_DELAY_MS = 3000;
    private int retryCount = 0;
    boolean loading = false;
    protected GameAdLoadListener listener;
    private volatile Observer<Integer> netStateObserver;

    abstract protected void loadAd();

    void onLoadFailed(final LoadAdError error) {
        retryCount ++;
        // Example: failures one to five each schedule a retry; the sixth makes retryCount 6, which
        // is above 5, so the error is reported and the count returns to 0. A net state of -1 ends
        // the cycle at once.
        if (retryCount > MAX_RETRY_COUNT || NetStateSync.getNetState() == - 1) {
            if (listener != null) {
                listener.onAdFailedToLoad(error.getCode(), error.getMessage());
            }
            GameSDKUtils.LOG.i(tag + " Ad load failed, finished");
            retryCount = 0;
        } else {
            GameSDKUtils.LOG.i(tag + " Ad load failed, try after " + RETRY_DELAY_MS);
            GameCoreInitializer.get().mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameSDKUtils.LOG.i(tag + " Ad load failed, try again. " +
                            getClass().getSimpleName() + " try " + retryCount);
                    loadAd();
                }
            }, RETRY_DELAY_MS);
        }
        loading = false;
        // Added after every failure, final ones included, so that once retries stop a later change
        // in net state can start a new attempt; a second add is ignored.
        addNetStateObserver();
    }

    void onLoadStarted() {
        loading = true;
        GameSDKUtils.LOG.d("Float AD onAdLoaded isLoading is true");
    }

    void onLoadSucceeded() {
        removeNetStateObserver();
        retryCount = 0;
        loading = false;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    boolean isLoadingOrRetrying() {
        // A nonzero count means a retry is scheduled or still pending, so callers treat the loader
        // as busy.
        return loading || retryCount != 0;
    }

    private void addNetStateObserver() {
        // The lock pairs the null check with the field write so that add and remove cannot race;
        // observeForever is posted because LiveData requires the main thread.
        synchronized (this) {
            if (netStateObserver != null) {
                GameSDKUtils.LOG.i(tag + " addNetStateObserver()-> ever add observer");
                return;
            }
            final Observer<Integer> observer = netStateObserver = createNetStateObserver();
            GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameSDKUtils.LOG.i(tag + " run()-> add net observer");
                    NetStateSync.getNetStateLiveData().observeForever(observer);
                }
            });
        }
    }

    private Observer<Integer> createNetStateObserver() {
        return new Observer<Integer>() {
            @Override
            public void onChanged(Integer netState) {
                GameSDKUtils.LOG.i(tag + " net state change " + netState);
                if (netState == -1) {
                    return;
                }
                if (loading) {
                    return;
                }
                GameCoreInitializer.get().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the executor, since the state may have changed between
                        // the event and this task.
                        if (NetStateSync.getNetState() != -1 && !isLoadingOrRetrying()) {
                            loadAd();
                        }
                    }
                });
            }
        };
    }

    private void removeNetStateObserver() {
        synchronized (this) {
            final Observer<Integer> observer = netStateObserver;
            if (observer == null) {
                GameSDKUtils.LOG.i(tag + " removeNetStateObserver()-> never add net observer");
                return;
            }
            // The field is cleared now while the captured observer is removed later on the main
            // thread, so a new add can start straight away.
            netStateObserver = null;
            GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameSDKUtils.LOG.i(tag + " run()-> remove net observer");
                    NetStateSync.getNetStateLiveData().removeObserver(observer);
                }
            });
        }
    }
}
