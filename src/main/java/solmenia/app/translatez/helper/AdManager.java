/*
 * Counts user actions in one shared instance and lets callers ask whether an interstitial may be
 * shown. showInterstitial starts the count again and then calls the callback, so a caller
 * continues its own flow in onComplete.
 */
package solmenia.app.translatez.helper;

import android.app.Activity;
import android.util.Log;

import solmenia.app.translatez.listener.AdCallback;

/**
 * Counts the user's actions and allows an interstitial once enough are counted. No ad network is
 * part of the app: the interstitial is a stand-in that shows nothing and completes at once.
 */
public class AdManager {
    /**
     * With 3, three calls of increaseActionCount(1), or one of increaseActionCount(3), make
     * canShowInterstitial true.
     */
    static final int ACTIONS_PER_INTERSTITIAL = 3;

    private static AdManager instance;

    /**
     * Accumulates across screens because the instance is shared; only showInterstitial sets it
     * back to 0.
     */
    private int actionCount;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void increaseActionCount(int count) {
        actionCount += count;
    }

    public boolean canShowInterstitial() {
        return actionCount >= ACTIONS_PER_INTERSTITIAL;
    }

    /**
     * The two flags are options of an ad network's interstitial; the stand-in has no use for them.
     * The count starts again before the callback runs.
     */
    public void showInterstitial(Activity activity, boolean showLoading, boolean countDown, AdCallback callback) {
        Log.i("AdManager", "interstitial shown after " + actionCount + " actions");
        // Set back to 0 before the callback, so code running in onComplete sees a fresh count.
        actionCount = 0;
        callback.onComplete();
    }
}
