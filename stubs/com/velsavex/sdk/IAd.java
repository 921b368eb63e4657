package com.velsavex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * STAND-IN for the game framework that loads the plug-in, which is not to be had here: the interface through which the game calls
 * its ad plug-in.
 */
public interface IAd {
    void init(Context app, IPayListeners iPayListeners, IAdListeners iAdListeners, IShareListeners iShareListeners, ILoginListeners iLoginListeners);

    void doApplication(Context app);

    void showVideo();

    void initNativeInterstitial();

    void initNativeBanner();

    void hideBanner(String parme);

    void showBanner(String parme);

    void showInterstitial();

    void showFullScreenVideo();

    void showNativeMoreGame();

    void showFloatIcon(int pos, int type);

    void showNativeIcon(String parme);

    void hideFloatIcon();

    void gameExit();

    void gotoMiniGameIntent();

    void gotoYSIntent();

    void doResume();

    void login();

    void share();

    void doStart();

    void doRestart();

    void doPause();

    void doStop();

    void doDestroy();

    void doAttachBaseContext(Context app);

    void doOnConfigurationChanged(Configuration newConfig);

    void doOnLowMemory();

    void doOnTrimMemory();

    void doOnTerminate();

    void doNewIntent(Intent intent);

    void showPrivacyAgreement();

    void loginOut();
}
