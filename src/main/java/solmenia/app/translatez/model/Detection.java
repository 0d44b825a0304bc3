/*
 * A stored detection with the path of its file, a history flag, a starred flag and their dates.
 */
package solmenia.app.translatez.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * A detection kept with its file; it is listed in history, in the starred list, or in both.
 */
public class Detection extends RealmObject {
    private String id;
    private String filePath;
    private boolean isHistory;
    private boolean isStarred;
    /**
     * Set by its own setter; setStarred does not change it.
     */
    private Date starredAt;
    private Date detectedAt;

    /**
     * Realm needs a public no-argument constructor to create objects read from the database.
     */
    public Detection() {
    }

    public Detection(String id, String filePath, Date detectedAt) {
        this.id = id;
        this.filePath = filePath;
        // A new detection is listed in history and not starred.
        this.isHistory = true;
        this.detectedAt = detectedAt;
    }

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    public boolean isStarred() {
        return isStarred;
    }

    public void setStarred(boolean starred) {
        isStarred = starred;
    }

    public void setStarredAt(Date starredAt) {
        this.starredAt = starredAt;
    }
}
