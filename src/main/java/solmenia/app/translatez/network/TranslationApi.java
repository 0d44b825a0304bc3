/*
 * Sends a text to the translation service as a URL-encoded form post on a new background thread.
 * The service URL and the current session id are read on the calling thread before the thread
 * starts. A non-200 status, a network failure or malformed JSON all become onError; a good answer
 * gives the translated text and the optional detected key to onTranslated. Both callbacks run on
 * the main thread through a Handler.
 */
package solmenia.app.translatez.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Client of the translation service at R.string.translation_url. A request is a form post of q,
 * source, target and session; the answer is JSON with translatedText and, for the source "auto",
 * detectedLanguage.
 */
public final class TranslationApi {

    public interface Callback {
        void onTranslated(String translatedText, String detectedLanguageKey);

        void onError(Throwable throwable);
    }

    /**
     * Runs the request off the main thread and answers on the main thread. An HTTP error or an
     * unreachable service goes to onError.
     */
    public static void translate(String text, String from, String to, Callback callback) {
        // Read here, on the calling thread, so the background thread needs no context.
        String url = MainApplication.getInstance().getString(R.string.translation_url);
        String session = SessionManager.getSessionId();
        // The Handler binds to the main looper, so both callbacks can touch views.
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Each request gets its own thread; calls made close together may answer in any order.
        new Thread(() -> {
            try {
                // Each value is URL-encoded, so "hello world & more" is sent as
                // q=hello+world+%26+more.
                String body = "q=" + encode(text) + "&source=" + encode(from) + "&target=" + encode(to)
                        + "&session=" + encode(session);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting may take 10 seconds and reading 20 seconds before a timeout exception
                // goes to onError.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200, such as 500, throws here and reaches onError with the
                // code in its message.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Translation service answered " + connection.getResponseCode());
                }
                JSONObject answer;
                try (InputStream input = connection.getInputStream()) {
                    // The \A delimiter makes next() return the whole body as one string.
                    answer = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
                }
                String translated = answer.getString("translatedText");
                // A missing detectedLanguage field gives null, which is the case when the source
                // was not "auto".
                String detected = answer.optString("detectedLanguage", null);
                mainThread.post(() -> callback.onTranslated(translated, detected));
            } catch (Exception e) {
                // Every exception, JSON errors included, goes to onError.
                mainThread.post(() -> callback.onError(e));
            }
        }).start();
    }

    private static String encode(String value) throws IOException {
        // UTF-8 is always supported, so the IOException declared here is not expected in practice.
        return URLEncoder.encode(value, "UTF-8");
    }
}
