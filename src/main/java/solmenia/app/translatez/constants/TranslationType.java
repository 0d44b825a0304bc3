/*
 * Its single name "text" is used both as typeTranslate and as the kept translation's id.
 */
package solmenia.app.translatez.constants;

/**
 * The kind of screen a translation comes from; stored as typeTranslate.
 */
public enum TranslationType {
    text
}
