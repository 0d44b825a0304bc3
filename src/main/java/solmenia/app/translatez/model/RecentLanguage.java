/*
 * Holds a language's id, the direction it was picked for and when, so the last pick in each
 * direction can be found again.
 */
package solmenia.app.translatez.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * A language last used in one direction (typeLanguage is a LanguageDirection name).
 */
public class RecentLanguage extends RealmObject {
    private String languageId;
    private String typeLanguage;
    private Date createdAt;

    public RecentLanguage() {
    }

    public RecentLanguage(String languageId, String typeLanguage) {
        this.languageId = languageId;
        this.typeLanguage = typeLanguage;
        // Stamped with the current time on creation; setCreatedAt can move it to a newer time.
        this.createdAt = new Date();
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getTypeLanguage() {
        return typeLanguage;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
