/*
 * Stores and reads the app's detections, languages, recent language choices and translations in
 * the default Realm. Each method opens its own Realm instance, runs its query or write, and closes
 * it before returning. Read methods hand back copies made with copyFromRealm, so callers can keep
 * using them after the Realm is closed. Only insertDetection, setDetectionStarredAt and
 * saveTextTranslation ask SyncManager to sync after writing. Detections carry two flags, starred
 * and history, and a record with its file is removed only once neither list still holds it.
 */
package solmenia.app.translatez.helper;

import solmenia.app.translatez.enums.LanguageDirection;
import solmenia.app.translatez.enums.LanguageMode;
import solmenia.app.translatez.model.Detection;
import solmenia.app.translatez.model.Language;
import solmenia.app.translatez.model.RecentLanguage;
import solmenia.app.translatez.model.TextTranslation;
import solmenia.app.translatez.model.Translation;
import solmenia.app.translatez.sync.SyncManager;
import solmenia.app.translatez.utils.FileUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class TranslateRepository {
    /**
     * Created on first use by getInstance and shared afterwards.
     */
    private static TranslateRepository instance;

    private TranslateRepository() {
    }

    /**
     * Synchronized so that two threads calling it first at the same moment still end up with a
     * single instance.
     */
    public static synchronized TranslateRepository getInstance() {
        if (instance == null) {
            instance = new TranslateRepository();
        }
        return instance;
    }

    // detection related methods
    public void insertDetection(final Detection detection) {
        // try-with-resources closes the Realm even when the transaction throws, and
        // executeTransaction commits on success or cancels on an exception.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(transactionRealm -> transactionRealm.insertOrUpdate(detection));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits after the try block, so a sync is requested whether or not the write succeeded.
        SyncManager.getInstance().requestSync();
    }

    /**
     * copyToRealmOrUpdate replaces any stored record with the same primary key; unlike
     * insertDetection, this path requests no sync.
     */
    public void saveDetection(Detection detection) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(detection);
        realm.commitTransaction();
        realm.close();
    }

    public void setDetectionStarred(final Detection detection, final boolean isStarred) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The record is looked up again by id because only the managed object from this Realm
            // can be changed inside its transaction. An unknown id is a no-op.
            RealmQuery query = realm.where(Detection.class);
            query.equalTo("id", detection.getId());
            final Detection detectionDB = (Detection) query.findFirst();
            if (detectionDB != null) {
                realm.executeTransaction(transactionRealm -> detectionDB.setStarred(isStarred));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDetectionStarredAt(final Detection detection, final boolean isStarred, final Date starredAt) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery query = realm.where(Detection.class);
            query.equalTo("id", detection.getId());
            final Detection detectionDB = (Detection) query.findFirst();
            if (detectionDB != null) {
                // Both fields are set in one transaction, so a reader never sees the flag changed
                // without its date.
                realm.executeTransaction(transactionRealm -> {
                    detectionDB.setStarred(isStarred);
                    detectionDB.setStarredAt(starredAt);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SyncManager.getInstance().requestSync();
    }

    public void deleteDetection(final Detection detection) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Detection.class);
        query.equalTo("id", detection.getId());
        final Detection detectionDB = (Detection) query.findFirst();
        if (detectionDB != null) {
            // The file path is read from the stored record before it is deleted, since a deleted
            // Realm object can no longer be read.
            FileUtils.deleteFile(detectionDB.getFilePath());
            realm.beginTransaction();
            detectionDB.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * isStarred tells which list the deletion comes from. Example: deleting from the starred list
     * an entry that is also in history only clears its star, while deleting from history an entry
     * that is not starred removes its file and the record.
     */
    public void deleteDetections(ArrayList<Detection> detections, final boolean isStarred) {
        Realm realm = Realm.getDefaultInstance();

        // Ids are gathered into an array for a single "in" query, so all matches are handled in
        // one transaction.
        String[] detectionIds = new String[detections.size()];
        int index = 0;
        Iterator it = detections.iterator();
        while (it.hasNext()) {
            detectionIds[index] = ((Detection) it.next()).getId();
            index++;
        }
        RealmQuery query = realm.where(Detection.class);
        query.in("id", detectionIds);
        RealmResults results = query.findAll();
        // An empty input list or one with no stored ids matches nothing, and then no transaction
        // is opened.
        if (results != null && results.size() > 0) {
            realm.beginTransaction();
            Iterator it2 = results.iterator();
            while (it2.hasNext()) {
                Detection detection = (Detection) it2.next();
                // an entry still listed elsewhere only loses the flag, otherwise it is deleted
                if (isStarred) {
                    if (detection.isHistory()) {
                        detection.setStarred(false);
                    } else {
                        FileUtils.deleteFile(detection.getFilePath());
                        detection.deleteFromRealm();
                    }
                } else if (detection.isStarred()) {
                    detection.setHistory(false);
                } else {
                    FileUtils.deleteFile(detection.getFilePath());
                    detection.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        }
        realm.close();
    }

    public Detection getDetectionById(String detectionId) {
        Detection detection = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Detection.class);
        query.equalTo("id", detectionId);
        Detection detectionDB = (Detection) query.findFirst();
        if (detectionDB != null) {
           // Returns a detached copy, or null when no record has this id.
           detection = (Detection) realm.copyFromRealm(detectionDB);
        }
        realm.close();
        return detection;
    }

    public ArrayList<Detection> getDetections(boolean isStarred) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Detection.class);
        // The flag picks the list, and each list is sorted newest first by its own date field.
        if (isStarred) {
            query.equalTo("isStarred", true);
            query.sort("starredAt", Sort.DESCENDING);
        } else {
            query.equalTo("isHistory", true);
            query.sort("detectedAt", Sort.DESCENDING);
        }
        ArrayList<Detection> detections = (ArrayList) realm.copyFromRealm(query.findAll());
        realm.close();
        return detections;
    }

    // language related methods
    public void saveLanguages(ArrayList<Language> languages) {
        Realm realm = Realm.getDefaultInstance();
        // All languages are written in one transaction, and insertOrUpdate replaces stored records
        // that share a primary key.
        realm.beginTransaction();
        for (Language language : languages) {
            realm.insertOrUpdate(language);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns a copy of the first language with this key, or null.
     */
    public Language getLanguageByKey(String key) {
        Language language = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Language.class);
        query.equalTo("key", key);
        Language languageDB = (Language) query.findFirst();
        if (languageDB != null) {
            language = (Language) realm.copyFromRealm(languageDB);
        }
        realm.close();
        return language;
    }

    /**
     * Returns a copy of the language with this id, or null.
     */
    public Language getLanguageById(String languageId) {
        Language language = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Language.class);
        query.equalTo("id", languageId);
        Language languageDB = (Language) query.findFirst();
        if (languageDB != null) {
            language = (Language) realm.copyFromRealm(languageDB);
        }
        realm.close();
        return language;
    }

    /**
     * Returns a copy of the first language whose localized name matches exactly, or null.
     */
    public Language getLanguageByLocalizedName(String localizedName) {
        Language language = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Language.class);
        query.equalTo("localizedName", localizedName);
        Language languageDB = (Language) query.findFirst();
        if (languageDB != null) {
            language = (Language) realm.copyFromRealm(languageDB);
        }
        realm.close();
        return language;
    }

    public ArrayList<Language> getLanguagesByType(Integer[] languageTypes) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Language.class);
        // Matches any of the given type values, as getLastUsedLanguage does when it passes the
        // Translate and Both modes.
        query.in("type", languageTypes);
        ArrayList<Language> languages = (ArrayList) realm.copyFromRealm(query.findAll());
        realm.close();
        return languages;
    }

    /**
     * An entry is the same when both its language id and its direction match. A repeat use only
     * refreshes its date so it sorts first, while a new one is inserted and the direction is
     * trimmed to its newest entries.
     */
    public void recordLanguageUsage(final RecentLanguage languageType) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(RecentLanguage.class);
        query.beginGroup();
        query.equalTo("languageId", languageType.getLanguageId());
        query.equalTo("typeLanguage", languageType.getTypeLanguage());
        query.endGroup();
        final RecentLanguage languageTypeDB = (RecentLanguage) query.findFirst();
        // Opened before the branch, so each branch commits its own change before anything else
        // runs.
        realm.beginTransaction();
        if (languageTypeDB != null) {
            // update date
            languageTypeDB.setCreatedAt(new Date());
            // The new date moves this entry to the top of getRecentLanguages and
            // getLastUsedLanguage.
            realm.commitTransaction();
        } else {
            realm.insertOrUpdate(languageType);
            realm.commitTransaction();

            RealmQuery qrLanguageType = realm.where(RecentLanguage.class);
            qrLanguageType.equalTo("typeLanguage", languageType.getTypeLanguage());
            qrLanguageType.sort("createdAt", Sort.DESCENDING);

            RealmResults<RecentLanguage> sortedLanguageTypes = qrLanguageType.findAll();
            int fixedNumberOfLanguageType = 5;
            int sortedLanguageTypesCount = sortedLanguageTypes.size();
            // keep only the most recent entries of this direction
            if (sortedLanguageTypesCount > fixedNumberOfLanguageType) {
                // A second transaction is needed because the insert was already committed.
                // Example: with six entries sorted newest first, index 5, the oldest, is deleted.
                realm.beginTransaction();
                for (int i = fixedNumberOfLanguageType; i < sortedLanguageTypes.size(); i++) {
                    RecentLanguage languageTypeDB2 = sortedLanguageTypes.get(i);
                    languageTypeDB2.deleteFromRealm();
                }
                realm.commitTransaction();
              }

        }
        realm.close();
    }

    public ArrayList<Language> getOfflineLanguages() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Language.class);
        query.equalTo("offline", true);
        ArrayList<Language> languages = (ArrayList) realm.copyFromRealm(query.findAll());
        // Sorted in memory by name, ignoring case, after the copy is made.
        Collections.sort(languages, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        realm.close();
        return languages;
    }

    public ArrayList<Language> getRecentLanguages(LanguageDirection languageDirection) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(RecentLanguage.class);
        query.equalTo("typeLanguage", languageDirection.toString());
        query.sort("createdAt", Sort.DESCENDING);
        RealmResults sortedLanguageTypes = query.findAll();
        ArrayList<Language> recentLanguages = new ArrayList();
        Iterator it = sortedLanguageTypes.iterator();
        while (it.hasNext()) {
            // Each lookup opens its own Realm through getLanguageById. A recent entry whose
            // language id is not stored adds null to the list, and the list keeps the newest-first
            // order.
            recentLanguages.add(getLanguageById(((RecentLanguage) it.next()).getLanguageId()));
        }
        realm.close();
        return recentLanguages;
    }

    public Language getLastUsedLanguage(LanguageDirection languageDirection) {
        Language language = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(RecentLanguage.class);
        query.equalTo("typeLanguage", languageDirection.toString());
        query.sort("createdAt", Sort.DESCENDING);
        RecentLanguage languageType = (RecentLanguage) query.findFirst();
        if (languageType != null) {
            // Null if the stored id no longer matches a language, which leads to the fallback
            // below.
            language = (Language) getLanguageById(languageType.getLanguageId());
        }
        if (language == null) {
            // Fallback when nothing was used in this direction: the first language of Translate or
            // Both type. get(0) throws if no such language is stored.
            language = (Language) getLanguagesByType(new Integer[]{Integer.valueOf(LanguageMode.Translate.getValue()), Integer.valueOf(LanguageMode.Both.getValue())}).get(0);
        }
        realm.close();
        return language;
    }

    public void saveTextTranslation(TextTranslation textTranslation) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(textTranslation);
        realm.commitTransaction();
        realm.close();
        // Runs after the Realm is closed, so the sync is only requested once the save has been
        // committed.
        SyncManager.getInstance().requestSync();
    }

    public void deleteTextTranslations(ArrayList<TextTranslation> items) {
        Realm realm = Realm.getDefaultInstance();

        String[] translationIds = new String[items.size()];
        int index = 0;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            translationIds[index] = ((TextTranslation) it.next()).getId();
            index++;
        }

        RealmQuery query = realm.where(TextTranslation.class);
        query.in("id", translationIds);
        RealmResults results = query.findAll();
        // When no ids match, the transaction still opens, and deleting an empty result changes
        // nothing.
        if (results != null) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public void deleteTextTranslation(TextTranslation item) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(TextTranslation.class);
        query.equalTo("id", item.getId());
        // Deletes by id through the managed record; an unknown id does nothing.
        TextTranslation textTranslationDB = (TextTranslation) query.findFirst();
        if (textTranslationDB != null) {
            realm.beginTransaction();
            textTranslationDB.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public TextTranslation getTextTranslationById(String id) {
        TextTranslation textTranslation = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(TextTranslation.class);
        query.equalTo("id", id);
        TextTranslation textTranslationDB = (TextTranslation) query.findFirst();
        if (textTranslationDB != null) {
            // Detached copy, or null when the id is not found.
            textTranslation = realm.copyFromRealm(textTranslationDB);
        }
        realm.close();
        return textTranslation;
    }

    public TextTranslation findTextTranslation(String text, String translateText, String originLang, String translateLang, String type) {
        TextTranslation textTranslation = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(TextTranslation.class);
        // All five fields must match, and the two language keys are compared through the linked
        // fromLanguage and toLanguage objects. Returns a copy of the first match or null.
        query.beginGroup();
        query.equalTo("originalText", text);
        query.and();
        query.equalTo("fromLanguage.key", originLang);
        query.and();
        query.equalTo("translateText", translateText);
        query.and();
        query.equalTo("toLanguage.key", translateLang);
        query.and();
        query.equalTo("typeTranslate", type);
        query.endGroup();
        TextTranslation textTranslationDB = (TextTranslation) query.findFirst();
        if (textTranslationDB != null) {
            textTranslation = (TextTranslation) realm.copyFromRealm(textTranslationDB);
        }
        realm.close();
        return textTranslation;
    }

    public ArrayList<TextTranslation> getTextTranslationsByType(String type) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(TextTranslation.class);
        query.equalTo("typeTranslate", type);
        // Newest first by creation date.
        query.sort("createdAt", Sort.DESCENDING);
        ArrayList<TextTranslation> textTranslations = (ArrayList) realm.copyFromRealm(query.findAll());
        realm.close();
        return textTranslations;
    }

    public Translation getTranslationById(String id) {
        Translation deleteResult = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Translation.class);
        query.equalTo("id", id);
        Translation deleteResultDB = (Translation) query.findFirst();
        if (deleteResultDB != null) {
            // Detached copy, or null when the id is not found.
            deleteResult = (Translation) realm.copyFromRealm(deleteResultDB);
        }
        realm.close();
        return deleteResult;
    }

    public Translation getLatestTranslation(String type) {
        Translation deleteResult = null;
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Translation.class);
        query.equalTo("typeTranslate", type);
        // The first result after a descending sort on createdAt is the newest of this type, or
        // null when none exists.
        query.sort("createdAt", Sort.DESCENDING);
        Translation deleteResultDB = (Translation) query.findFirst();
        if (deleteResultDB != null) {
            deleteResult = (Translation) realm.copyFromRealm(deleteResultDB);
        }
        realm.close();
        return deleteResult;
    }

    public ArrayList<Translation> getTranslationsByType(String type) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Translation.class);
        query.beginGroup();
        query.equalTo("typeTranslate", type);
        query.endGroup();
        query.sort("createdAt", Sort.DESCENDING);
        // Copies of every translation of this type, newest first.
        ArrayList<Translation> deleteResults = (ArrayList) realm.copyFromRealm(query.findAll());
        realm.close();
        return deleteResults;
    }

    public void saveTranslation(Translation translation) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Replaces any stored translation with the same primary key; unlike saveTextTranslation,
        // this path requests no sync.
        realm.copyToRealmOrUpdate(translation);
        realm.commitTransaction();
        realm.close();
    }

    public void deleteTranslations(ArrayList<Translation> arrayList) {
        Realm realm = Realm.getDefaultInstance();

        // Ids are collected so one "in" query finds every match and one transaction deletes them
        // all.
        String[] deleteResultIds = new String[arrayList.size()];
        int index = 0;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            deleteResultIds[index] = ((Translation) it.next()).getId();
            index++;
        }

        RealmQuery query = realm.where(Translation.class);
        query.in("id", deleteResultIds);
        RealmResults results = query.findAll();
        if (results != null) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }
}
