/*
 * Holds the source and translated texts with both languages, so a screen can show them again.
 */
package solmenia.app.translatez.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * The translation a screen shows, kept so that it is there again on the next start.
 */
public class Translation extends RealmObject {
    /**
     * BaseTranslateFragment uses the type as the id, so a newer translation of the same type takes
     * the place of the older.
     */
    private String id;
    private String typeTranslate;
    private Date createdAt;
    /**
     * Stored as a link to a Language object, not as a key.
     */
    private Language sourceLanguage;
    private Language targetLanguage;
    private String sourceText;
    private String translatedText;

    public Translation() {
    }

    public Translation(String id, String typeTranslate, Date createdAt, Language sourceLanguage, Language targetLanguage, String sourceText, String translatedText) {
        this.id = id;
        this.typeTranslate = typeTranslate;
        this.createdAt = createdAt;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.sourceText = sourceText;
        this.translatedText = translatedText;
    }

    public String getId() {
        return id;
    }

    public Language getSourceLanguage() {
        return sourceLanguage;
    }

    public Language getTargetLanguage() {
        return targetLanguage;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
