/*
 * Helpers shared by the Robolectric tests: one checks a condition while draining the main looper,
 * for results that other threads post back, and one starts the local translation server on the
 * port of the app's translation URL, reading the dictionary from the app's assets.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import translateserver.TranslateServer;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

public final class TestSupport {

    /**
     * Runs the main looper until the condition holds: answers come from other threads.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test after ten seconds instead of looping forever when the condition never
            // holds.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The translation service stand-in, on the port of the app's URL setting.
     */
    public static HttpServer startServer() throws IOException {
        String url = RuntimeEnvironment.getApplication().getString(R.string.translation_url);
        return TranslateServer.start(URI.create(url).getPort(), Paths.get("src/main/assets/dictionary.tsv"));
    }
}
