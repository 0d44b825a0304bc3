/*
 * A lazily created shared instance; requestSync only writes a log line and gives nothing back.
 */
package solmenia.app.translatez.sync;

import android.util.Log;

/**
 * No sync backend is part of the app: each request is only recorded in Logcat.
 */
public class SyncManager {
    private static SyncManager instance;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void requestSync() {
        Log.i("SyncManager", "sync requested");
    }
}
