/*
 * Holds a text and its translation with both languages, the screen type and the time it was made.
 */
package solmenia.app.translatez.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * A history entry.
 */
public class TextTranslation extends RealmObject {
    private String id;
    private String originalText;
    private String translateText;
    private Language fromLanguage;
    private Language toLanguage;
    /**
     * The name of a TranslationType, such as "text".
     */
    private String typeTranslate;
    private Date createdAt;

    public TextTranslation() {
    }

    /**
     * The id is a random UUID given by BaseTranslateFragment.addToHistory.
     */
    public TextTranslation(String id, String originalText, String translateText, Language fromLanguage, Language toLanguage, String typeTranslate, Date createdAt) {
        this.id = id;
        this.originalText = originalText;
        this.translateText = translateText;
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
        this.typeTranslate = typeTranslate;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }
}
