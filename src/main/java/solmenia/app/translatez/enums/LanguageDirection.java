/*
 * Its names are what RecentLanguage.typeLanguage stores, through toString().
 */
package solmenia.app.translatez.enums;

/**
 * Which side of a translation a language is chosen for.
 */
public enum LanguageDirection {
    FROM, TO
}
