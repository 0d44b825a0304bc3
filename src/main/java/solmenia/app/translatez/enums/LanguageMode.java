/*
 * Translate is stored as 1 and Both as 2; the language lists ask for both values together.
 */
package solmenia.app.translatez.enums;

/**
 * What a language can be used for; stored as Language.type.
 */
public enum LanguageMode {
    Translate(1), Both(2);

    private final int value;

    LanguageMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
