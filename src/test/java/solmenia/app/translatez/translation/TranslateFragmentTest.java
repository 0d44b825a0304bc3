/*
 * Drives MainActivity's translate screen through its views: typing into the input overlay and
 * pressing DONE, swapping languages, the clipboard and clear buttons, back press, and recreation.
 * Online translations go to the local server from TestSupport, which is started only in the tests
 * that need it and stopped after each one; without it, requests fail. Results arrive from other
 * threads, so each translation waits on the fragment's isTranslating flag while the main looper
 * runs. When a test needs text on screen without translating it, the state is set directly through
 * restoreState.
 */
package solmenia.app.translatez.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import solmenia.app.translatez.MainActivity;
import solmenia.app.translatez.R;
import solmenia.app.translatez.TestSupport;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.enums.LanguageDirection;
import solmenia.app.translatez.helper.AdManager;
import solmenia.app.translatez.helper.TranslateRepository;
import solmenia.app.translatez.utils.ClipboardUtils;

@RunWith(RobolectricTestRunner.class)
public class TranslateFragmentTest {
    private final TranslateRepository repository = TranslateRepository.getInstance();
    private ActivityController<MainActivity> controller;
    private TranslateFragment fragment;
    private HttpServer server;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen under test is the fragment placed in the activity's container view.
        fragment = (TranslateFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Only tests that started a server stop it; stop(0) returns without waiting for open
            // exchanges to finish.
            server.stop(0);
        }
    }

    private void show(String text, String translated, String sourceKey, String targetKey) {
        // Sets the text, the result and both languages at once; no translation starts, as the last
        // test asserts.
        fragment.restoreState(text, translated, repository.getLanguageByKey(sourceKey), repository.getLanguageByKey(targetKey));
    }

    /**
     * Types the text in the input overlay and presses DONE.
     */
    private void translate(String sourceKey, String targetKey, String text) throws InterruptedException {
        // Blanks the screen first, so text or a result from an earlier step can't be taken for
        // this one.
        show("", "", sourceKey, targetKey);
        fragment.binding.sourceText.performClick();
        fragment.binding.inputText.setText(text);
        fragment.binding.inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits for the request to finish, up to the ten-second limit of idleUntil.
        TestSupport.idleUntil(() -> !fragment.isTranslating);
    }

    private String result() {
        return fragment.binding.translatedText.getText().toString();
    }

    @Test
    public void typedTextIsTranslatedOnlineAndStoredOnce() throws Exception {
        server = TestSupport.startServer();
        View bottomBar = controller.get().findViewById(R.id.bottom_bar);
        fragment.binding.sourceText.performClick();
        assertEquals(View.VISIBLE, fragment.binding.inputLayout.getVisibility());
        assertEquals("Enter text to translate (English)", fragment.binding.inputText.getHint().toString());
        // The activity's bottom bar is hidden while the input overlay is open and comes back after
        // the translation.
        assertEquals(View.GONE, bottomBar.getVisibility());

        translate("en", "es", "hello world");
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals("hola mundo", result());
        assertEquals(View.VISIBLE, fragment.binding.resultLayout.getVisibility());
        // Each finished translation raises the translate-count user property by one.
        assertEquals(1, MainApplication.getUserProperties().optInt("translate-count"));

        translate("en", "es", "hello world");
        // The same text and pair again reuses the stored entry, yet it still counts as a
        // translation.
        assertEquals(1, repository.getTextTranslationsByType("text").size());
        assertEquals(2, MainApplication.getUserProperties().optInt("translate-count"));
    }

    @Test
    public void autoSourceShowsTheDetectedLanguage() throws Exception {
        server = TestSupport.startServer();
        translate("auto", "en", "hola mundo");
        assertEquals("hello world", result());
        // With auto as the source, the label shows the detected language's name.
        assertEquals("Spanish - Detected", fragment.binding.fromLanguageText.getText().toString());
        assertEquals("es", fragment.detectedLanguage);
    }

    @Test
    public void failedRequestFallsBackOffline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Keeps the active network so it can be restored later; null active network info reads as
        // disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // disconnected, an offline pair: zh-TW is checked as zh
        translate("en", "zh-TW", "hello world");
        assertEquals("你好 世界", result());
        assertEquals(1, repository.getTextTranslationsByType("text").size());

        // disconnected, a pair not offline: nothing is tried
        translate("en", "de", "hello");
        assertEquals("", result());
        assertEquals(fragment.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        // connected: tried offline, and the dictionary lacks the pair
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // No server is started in this test, so the online request fails and the offline path
        // runs.
        translate("en", "de", "hello");
        assertEquals("Offline translation from en to de is not available", ShadowToast.getTextOfLatestToast());
        // showedToast looks at every toast that was shown, so the general error toast counts even
        // though the offline message came last.
        assertTrue(ShadowToast.showedToast(fragment.getString(R.string.translate_error)));
    }

    @Test
    public void swapExchangesLanguagesAndTranslatesAgain() throws Exception {
        server = TestSupport.startServer();
        show("mundo", "world", "en", "es");
        fragment.binding.swapButton.performClick();
        // Swapping clears the old result at once, then starts a new translation with the swapped
        // pair.
        assertEquals("", result());
        assertEquals("Spanish", fragment.binding.fromLanguageText.getText().toString());
        assertEquals("English", fragment.binding.toLanguageText.getText().toString());
        assertEquals("es", repository.getLastUsedLanguage(LanguageDirection.FROM).getCode());
        assertEquals("en", repository.getLastUsedLanguage(LanguageDirection.TO).getCode());
        TestSupport.idleUntil(() -> !fragment.isTranslating);
        assertEquals("world", result());

        show("", "", "auto", "en");
        assertFalse(fragment.binding.swapButton.isEnabled());
    }

    @Test
    public void clipboardClearAndBack() {
        show("hello", "hola", "en", "es");
        fragment.binding.sourceText.performClick();
        // The paste button is hidden while the input already holds text; after the clear below, it
        // shows.
        assertEquals(View.GONE, fragment.binding.pasteButton.getVisibility());
        fragment.binding.inputText.setText("changed");
        // Back closes the overlay and drops the edit, so the source text stays hello, not changed.
        controller.get().onBackPressed();
        assertEquals(View.GONE, fragment.binding.inputLayout.getVisibility());
        assertEquals("hello", fragment.binding.sourceText.getText().toString());

        fragment.binding.copyButton.performClick();
        assertEquals("hola", ClipboardUtils.getText(fragment.requireContext()));

        // Clear empties the source and the result and reopens the overlay; the clipboard still
        // holds hola, which paste then copies into the input.
        fragment.binding.clearButton.performClick();
        assertEquals("", fragment.binding.sourceText.getText().toString());
        assertEquals("", result());
        assertEquals(View.VISIBLE, fragment.binding.inputLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.pasteButton.getVisibility());
        fragment.binding.pasteButton.performClick();
        assertEquals("hola", fragment.binding.inputText.getText().toString());
        fragment.binding.clearInputButton.performClick();
        assertEquals("", fragment.binding.inputText.getText().toString());
    }

    @Test
    public void interstitialComesAfterEnoughActionsAndStartsTheCountAgain() throws Exception {
        server = TestSupport.startServer();
        AdManager ads = AdManager.getInstance();
        ads.showInterstitial(controller.get(), false, true, () -> {
        });
        // After showInterstitial, two actions are not enough and a third is, so three actions are
        // needed.
        ads.increaseActionCount(2);
        assertFalse(ads.canShowInterstitial());
        ads.increaseActionCount(1);
        assertTrue(ads.canShowInterstitial());

        translate("en", "es", "hello");
        assertEquals("hola", result());
        // started again, then the translation counted one
        assertFalse(ads.canShowInterstitial());
    }

    @Test
    public void shownTranslationIsKeptForTheNextScreen() {
        show("hello", "hola", "en", "es");
        assertFalse(fragment.isTranslating);
        controller.recreate();
        // recreate builds a new activity and fragment, so the fragment is looked up again before
        // checking.
        fragment = (TranslateFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("hello", fragment.binding.sourceText.getText().toString());
        assertEquals("hola", result());
        assertEquals("English", fragment.binding.fromLanguageText.getText().toString());
        assertEquals("Spanish", fragment.binding.toLanguageText.getText().toString());
    }
}
