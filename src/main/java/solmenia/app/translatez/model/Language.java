/*
 * A language as stored in the database and read from languages.json: id, key, names, mode, offline
 * flag and text alignment.
 */
package solmenia.app.translatez.model;

import io.realm.RealmObject;

public class Language extends RealmObject {
    private String id;
    /**
     * Returned by getCode, which callers use for speech, recognition and translation requests.
     */
    private String key;
    private String name;
    private String localizedName;
    /**
     * Holds a LanguageMode value: 1 for Translate, 2 for Both.
     */
    private int type;
    /**
     * Marks languages that MainApplication collects into offlineConfig.
     */
    private boolean offline;
    /**
     * "left" or "right": how text in the language is aligned.
     */
    private String alignment;

    /**
     * Realm needs this public no-argument constructor to create objects it reads back.
     */
    public Language() {
    }

    public Language(String id, String key, String name, String localizedName, int type, boolean offline, String alignment) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.localizedName = localizedName;
        this.type = type;
        this.offline = offline;
        this.alignment = alignment;
    }

    public String getId() {
        return id;
    }

    /**
     * The language key the services use, such as "en", "zh-TW" or "auto".
     */
    public String getCode() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getAlignment() {
        return alignment;
    }
}
