/*
 * Exercises the repository singleton against the app's Realm store: detections, the stored
 * language list, recently used languages, text translations and translations. Each part is checked
 * for ordering, lookup keys, copy semantics and how deletes treat starred and history entries.
 * Sync requests are counted through the log lines the repository writes under the SyncManager tag,
 * captured by Robolectric's ShadowLog. Detections point to real files in a JUnit temporary folder,
 * so the tests can see which deletes remove the file.
 */
package solmenia.app.translatez.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import solmenia.app.translatez.enums.LanguageDirection;
import solmenia.app.translatez.enums.LanguageMode;
import solmenia.app.translatez.model.Detection;
import solmenia.app.translatez.model.Language;
import solmenia.app.translatez.model.RecentLanguage;
import solmenia.app.translatez.model.TextTranslation;
import solmenia.app.translatez.model.Translation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TranslateRepositoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TranslateRepository repository = TranslateRepository.getInstance();

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Gives a resizable ArrayList, where Arrays.asList alone is fixed in size.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static <T> List<String> ids(List<T> items, Function<T, String> id) {
        // Maps items to their ids so order and membership can be compared as plain string lists.
        return items.stream().map(id).collect(Collectors.toList());
    }

    private static int syncRequests() {
        // Each log line under the SyncManager tag counts as one sync request; the asserts of 1
        // expect the count to start at zero in each test.
        return ShadowLog.getLogsForTag("SyncManager").size();
    }

    @Test
    public void detections() throws Exception {
        File firstFile = folder.newFile();
        File secondFile = folder.newFile();
        File thirdFile = folder.newFile();
        // The dates give the newest-first order b (3000), c (2000), a (1000), which differs from
        // insertion order.
        Detection first = new Detection("a", firstFile.getPath(), new Date(1000));
        Detection second = new Detection("b", secondFile.getPath(), new Date(3000));
        Detection third = new Detection("c", thirdFile.getPath(), new Date(2000));
        repository.insertDetection(first);
        // One save has logged one sync request; the two later saves are not counted here.
        assertEquals(1, syncRequests());
        repository.saveDetection(second);
        repository.saveDetection(third);
        assertEquals(list("b", "c", "a"), ids(repository.getDetections(false), Detection::getId));

        repository.setDetectionStarredAt(first, true, new Date(5000));
        repository.setDetectionStarredAt(third, true, new Date(6000));
        // The starred list is ordered by star time: c at 6000 comes before a at 5000, and b is not
        // starred yet.
        assertEquals(list("c", "a"), ids(repository.getDetections(true), Detection::getId));
        repository.setDetectionStarred(second, true);
        // getDetectionById returns a detached copy, so the setter below leaves the stored entry
        // starred.
        Detection copy = repository.getDetectionById("b");
        assertTrue(copy.isStarred());
        assertTrue(copy.isHistory());
        copy.setStarred(false);
        assertTrue("copies are detached", repository.getDetectionById("b").isStarred());

        // from the starred list, an entry still in history only loses its star
        repository.deleteDetections(list(first), true);
        assertFalse(repository.getDetectionById("a").isStarred());
        // from history, a starred entry only leaves history, another goes with its file
        repository.deleteDetections(list(third, first), false);
        // third was starred at 6000, so it stays with its file; first lost its star in the
        // previous delete, so it goes with its file.
        assertFalse(repository.getDetectionById("c").isHistory());
        assertTrue(thirdFile.exists());
        assertNull(repository.getDetectionById("a"));
        assertFalse(firstFile.exists());
        // Now third is starred but out of history, so deleting it from the starred list removes
        // both the entry and its file.
        repository.deleteDetections(list(third), true);
        assertNull(repository.getDetectionById("c"));
        assertFalse(thirdFile.exists());

        // deleteDetection removes b and its file even though b is starred and still in history.
        repository.deleteDetection(second);
        assertNull(repository.getDetectionById("b"));
        assertFalse(secondFile.exists());
    }

    @Test
    public void languages() {
        // stored from assets/languages.json at start
        assertEquals("Spanish", repository.getLanguageByKey("es").getName());
        // Lookups by id, by code and by localized name all reach the same stored Spanish entry.
        assertEquals("es", repository.getLanguageById("3").getCode());
        assertEquals("es", repository.getLanguageByLocalizedName("Español").getCode());
        assertNull(repository.getLanguageByKey("xx"));
        // Only languages stored with exactly the Translate type match: en is of type Both, as the
        // default TO language in recentLanguages shows, so it is left out.
        assertEquals(list("auto", "zh-TW"), ids(repository.getLanguagesByType(
                new Integer[]{LanguageMode.Translate.getValue()}), Language::getCode));

        // Saving id 3 again replaces the stored Spanish entry, as the new name Castilian shows; id
        // 9 is added.
        repository.saveLanguages(list(new Language("3", "es", "Castilian", "Español", 2, true, "left"),
                new Language("9", "bn", "bengali", "বাংলা", 2, true, "left")));
        assertEquals("Castilian", repository.getLanguageByKey("es").getName());
        // The order ignores letter case: plain String order would put lowercase bengali after
        // French.
        assertEquals(list("Arabic", "bengali", "Castilian", "Chinese (Simplified)", "English", "French"),
                ids(repository.getOfflineLanguages(), Language::getName));
    }

    @Test
    public void recentLanguages() throws Exception {
        // nothing recorded: the first Translate or Both language
        assertEquals("en", repository.getLastUsedLanguage(LanguageDirection.TO).getCode());
        for (String id : new String[]{"1", "3", "4", "5", "6", "7"}) {
            // The 2 ms sleeps give each record a distinct millisecond timestamp, so the recency
            // order is certain.
            repository.recordLanguageUsage(new RecentLanguage(id, LanguageDirection.FROM.toString()));
            Thread.sleep(2);
        }
        repository.recordLanguageUsage(new RecentLanguage("8", LanguageDirection.TO.toString()));
        // Only the five newest FROM entries are listed: 1, the oldest, is dropped, and the TO
        // record for 8 is kept apart.
        assertEquals(list("7", "6", "5", "4", "3"), ids(repository.getRecentLanguages(LanguageDirection.FROM), Language::getId));

        Thread.sleep(2);
        repository.recordLanguageUsage(new RecentLanguage("4", LanguageDirection.FROM.toString()));
        // Recording 4 again moves it to the front rather than adding a second row, so 3 stays
        // within the five.
        assertEquals(list("4", "7", "6", "5", "3"), ids(repository.getRecentLanguages(LanguageDirection.FROM), Language::getId));
        assertEquals("4", repository.getLastUsedLanguage(LanguageDirection.FROM).getId());
        assertEquals("8", repository.getLastUsedLanguage(LanguageDirection.TO).getId());
    }

    @Test
    public void textTranslations() {
        Language en = repository.getLanguageByKey("en");
        Language es = repository.getLanguageByKey("es");
        TextTranslation older = new TextTranslation("t1", "hello", "hola", en, es, "text", new Date(1000));
        TextTranslation newer = new TextTranslation("t2", "world", "mundo", en, es, "text", new Date(2000));
        repository.saveTextTranslation(older);
        assertEquals(1, syncRequests());
        repository.saveTextTranslation(newer);

        // A match needs all five of text, translation, source code, target code and type to agree;
        // each null below changes just one of them.
        assertEquals("t1", repository.findTextTranslation("hello", "hola", "en", "es", "text").getId());
        assertNull(repository.findTextTranslation("world", "hola", "en", "es", "text"));
        assertNull(repository.findTextTranslation("hello", "mundo", "en", "es", "text"));
        assertNull(repository.findTextTranslation("hello", "hola", "es", "es", "text"));
        assertNull(repository.findTextTranslation("hello", "hola", "en", "en", "text"));
        assertNull(repository.findTextTranslation("hello", "hola", "en", "es", "other"));
        // Newest date first: t2 at 2000 comes before t1 at 1000.
        assertEquals(list("t2", "t1"), ids(repository.getTextTranslationsByType("text"), TextTranslation::getId));

        repository.deleteTextTranslation(older);
        assertNull(repository.getTextTranslationById("t1"));
        assertEquals("t2", repository.getTextTranslationById("t2").getId());
        // Saved again so the batch delete below has two stored entries to remove.
        repository.saveTextTranslation(older);
        repository.deleteTextTranslations(list(older, newer));
        assertTrue(repository.getTextTranslationsByType("text").isEmpty());
    }

    @Test
    public void translations() {
        Language en = repository.getLanguageByKey("en");
        Language es = repository.getLanguageByKey("es");
        repository.saveTranslation(new Translation("a", "text", new Date(1000), en, es, "hello", "hola"));
        repository.saveTranslation(new Translation("b", "text", new Date(2000), es, en, "mundo", "world"));
        repository.saveTranslation(new Translation("c", "other", new Date(3000), en, es, "day", "día"));

        // The latest entry is chosen by date within the type, so c (3000, type other) does not
        // count for text.
        assertEquals("b", repository.getLatestTranslation("text").getId());
        assertEquals(list("b", "a"), ids(repository.getTranslationsByType("text"), Translation::getId));
        assertEquals("hola", repository.getTranslationById("a").getTranslatedText());

        repository.deleteTranslations(list(repository.getTranslationById("a"), repository.getTranslationById("b")));
        assertNull(repository.getLatestTranslation("text"));
        // Deleting both text entries leaves the entry of the other type untouched.
        assertEquals("c", repository.getLatestTranslation("other").getId());
    }
}
