/*
 * Reports an ad being shown, closed, or failing to show with a code.
 */
package com.transsion.gamead;

public interface GameAdShowListener {
    void onShow();

    void onClose();

    void onShowFailed(int errorCode, String errorMsg);
}
