/*
 * AdManager.showInterstitial calls onComplete once it has finished.
 */
package solmenia.app.translatez.listener;

public interface AdCallback {
    void onComplete();
}
