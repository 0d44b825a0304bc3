/*
 * Prepares process-wide state before any screen starts. The database is opened, languages from
 * assets/languages.json are stored when none are found, and the keys of offline languages are
 * collected into offlineConfig. A static instance lets static helpers and other classes reach the
 * application context. User properties are held as one JSON object in private SharedPreferences,
 * and every read and write goes through that one string.
 */
package solmenia.app.translatez.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solmenia.app.translatez.enums.LanguageMode;
import solmenia.app.translatez.helper.InAppReviewHelper;
import solmenia.app.translatez.helper.TranslateRepository;
import solmenia.app.translatez.model.Language;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Opens the database, stores the languages of assets/languages.json on the first start and keeps
 * the user properties. Events are written to Logcat; no analytics service is part of the app.
 */
public class MainApplication extends Application {
    private static final String TAG = "MainApplication";
    private static final String USER_PROPERTIES = "user-properties";

    /**
     * Set in onCreate; getInstance, preferences() and the classes that call them get null if used
     * before the application is created.
     */
    private static MainApplication instance;
    private static AppComponent appComponent;

    public OfflineConfig offlineConfig;

    /**
     * The keys of the languages that can be translated offline.
     */
    public static class OfflineConfig {
        public ArrayList<String> languages = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the repository and helpers used below may reach the context through
        // getInstance.
        instance = this;
        appComponent = DaggerAppComponent.create();
        // Realm is initialised before the repository is first queried a few lines below.
        Realm.init(this);

        TranslateRepository repository = TranslateRepository.getInstance();
        // An empty result means nothing has been stored yet, so the asset is read only on the
        // first start.
        if (repository.getLanguagesByType(new Integer[]{LanguageMode.Translate.getValue(), LanguageMode.Both.getValue()}).isEmpty()) {
            repository.saveLanguages(readLanguages());
        }
        offlineConfig = new OfflineConfig();
        // Filled once here; offline languages stored later are not added unless the app starts
        // again.
        for (Language language : repository.getOfflineLanguages()) {
            offlineConfig.languages.add(language.getCode());
        }

        InAppReviewHelper.INSTANCE.initReviewManager(this);
    }

    private ArrayList<Language> readLanguages() {
        ArrayList<Language> languages = new ArrayList<>();
        try (InputStream input = getAssets().open("languages.json")) {
            // The \A delimiter matches only at the very start of input, so next() returns the
            // whole file as one string.
            JSONArray array = new JSONArray(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                languages.add(new Language(item.getString("id"), item.getString("key"), item.getString("name"),
                        item.getString("localizedName"), item.getInt("type"), item.getBoolean("offline"),
                        item.getString("alignment")));
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed asset stops the application from starting, since no languages
            // could be offered.
            throw new IllegalStateException("assets/languages.json can't be read", e);
        }
        return languages;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static void logEvent(String name, float value) {
        Log.i(TAG, "event " + name + " " + value);
    }

    private static SharedPreferences preferences() {
        // The preferences file and the key inside it share the name "user-properties".
        return instance.getSharedPreferences(USER_PROPERTIES, MODE_PRIVATE);
    }

    public static JSONObject getUserProperties() {
        try {
            // With nothing stored yet, the default "{}" gives an empty object.
            return new JSONObject(preferences().getString(USER_PROPERTIES, "{}"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same store as getUserProperties.
     */
    public static JSONObject getUsageData() {
        return getUserProperties();
    }

    public static void setUserProperty(String name, Object value) {
        JSONObject properties = getUserProperties();
        try {
            // Reading, changing and writing back the whole object means a value put under an
            // existing name replaces the earlier one.
            properties.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // apply() writes in the background; a getUserProperties right after already sees the new
        // value in memory.
        preferences().edit().putString(USER_PROPERTIES, properties.toString()).apply();
        Log.i(TAG, "user property " + name + " = " + value);
    }

    public static void markReviewShown() {
        // The time is stored as milliseconds since the epoch.
        setUserProperty("review-shown-at", System.currentTimeMillis());
    }
}
