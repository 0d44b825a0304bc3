/*
 * Loads the dictionary asset once, on the first translate call, into the header keys and the split
 * rows. translate finds the columns of the two language keys, then replaces each
 * whitespace-separated word by the first row whose source cell matches it regardless of case. The
 * result, or the error, goes to the listener on the calling thread before translate returns.
 */
package solmenia.app.translatez.helper;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Translates word by word from assets/dictionary.tsv: a header row of language keys, then a row
 * per word. A word it lacks is kept as it is; a pair of keys it lacks is an error.
 */
public class OfflineTranslator {
    private static OfflineTranslator instance;

    /**
     * Stays null until load succeeds, and so also marks whether the asset has been read.
     */
    private List<String> keys;
    private final List<String[]> rows = new ArrayList<>();

    public interface ResultListener {
        void onSuccess(String translatedText);

        void onError(Exception exception);
    }

    public static synchronized OfflineTranslator getInstance() {
        if (instance == null) {
            instance = new OfflineTranslator();
        }
        return instance;
    }

    private synchronized void load() throws IOException {
        // A later call returns at once, so the asset is read only once per process.
        if (keys != null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MainApplication.getInstance().getAssets().open("dictionary.tsv"), StandardCharsets.UTF_8))) {
            // The header's column order fixes each key's index in every row below.
            keys = Arrays.asList(reader.readLine().split("\t"));
            String line;
            while ((line = reader.readLine()) != null) {
                rows.add(line.split("\t"));
            }
        }
    }

    public void translate(String text, String from, String to, ResultListener listener) {
        try {
            load();
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        // The keys must match the header exactly; "EN" would not find a column "en".
        int source = keys.indexOf(from);
        int target = keys.indexOf(to);
        if (source < 0 || target < 0) {
            listener.onError(new Exception(MainApplication.getInstance().getString(R.string.offline_unavailable, from, to)));
            return;
        }
        StringBuilder translated = new StringBuilder();
        // Runs of spaces, tabs and line breaks count as one separator: "Good   morning" gives the
        // words "Good" and "morning".
        for (String word : text.trim().split("\\s+")) {
            String found = word;
            for (String[] row : rows) {
                // The first matching row wins; equalsIgnoreCase makes "Hello" match a row with
                // "hello", and the row's target cell is used as written.
                if (row[source].equalsIgnoreCase(word)) {
                    found = row[target];
                    break;
                }
            }
            // A single space is put before every word but the first, so "hola   mundo" comes back
            // as two words with one space between.
            translated.append(translated.length() > 0 ? " " : "").append(found);
        }
        listener.onSuccess(translated.toString());
    }
}
