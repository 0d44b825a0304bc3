/*
 * Robolectric tests that drive MainActivity with its TranslateFragment through clicks on real
 * views. Each test launches the activity fresh; show() loads texts and languages straight into the
 * fragment, so no translation request is needed before checking speech, saving and the language
 * picker. The repository is the shared singleton, so stored languages and recorded picks come from
 * the same store the app uses.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import solmenia.app.translatez.enums.LanguageDirection;
import solmenia.app.translatez.helper.TranslateRepository;
import solmenia.app.translatez.translation.TranslateFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same singleton the activity uses, so values recorded by the screen can be read back
     * here.
     */
    private final TranslateRepository repository = TranslateRepository.getInstance();
    private MainActivity activity;
    private TranslateFragment fragment;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so the fragment is already added when the next
        // line looks it up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (TranslateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void show(String text, String translated, String sourceKey, String targetKey) {
        // Languages are found by key, such as "es", so the repository must already hold them.
        fragment.restoreState(text, translated, repository.getLanguageByKey(sourceKey), repository.getLanguageByKey(targetKey));
    }

    @Test
    public void launchShowsTranslateScreenWithStoredLanguages() {
        // Both sides start as English on a fresh launch.
        assertEquals("English", text(R.id.from_lang_name));
        assertEquals("English", text(R.id.to_lang_name));
        assertTrue(activity.findViewById(R.id.from_lang).isShown());
    }

    @Test
    public void languagePickerRecordsAndSetsThePick() {
        activity.findViewById(R.id.from_lang_list).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<CharSequence> names = new ArrayList<>(Arrays.asList(shadowOf(dialog).getItems()));
        // The source list holds "Detect language", the entry the target list must not offer.
        assertTrue(names.contains("Detect language"));
        // The current source, English, is the checked item, matching the languageId the screen
        // passed to the picker.
        assertEquals(names.indexOf("English"), dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(names.indexOf("Spanish"));

        assertEquals("Spanish", text(R.id.from_lang_name));
        // The pick is recorded as the last source language, read back by its key "es".
        assertEquals("es", repository.getLastUsedLanguage(LanguageDirection.FROM).getCode());

        activity.findViewById(R.id.to_lang_list).performClick();
        // The "auto" entry is removed for the target side, so "Detect language" is not listed.
        assertFalse(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Detect language"));
    }

    @Test
    public void speaksSourceAndResultInTheirLanguages() {
        show("hola", "hello", "es", "en");
        // The last instance created is the one MainActivity built in onCreate.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        activity.findViewById(R.id.replay).performClick();
        assertEquals("hola", speech.getLastSpokenText());
        // The locale comes from the language key, so "es" is spoken in Spanish.
        assertEquals("es", speech.getCurrentLanguage().toLanguageTag());

        activity.findViewById(R.id.replay2).performClick();
        assertEquals("hello", speech.getLastSpokenText());
        assertEquals("en", speech.getCurrentLanguage().toLanguageTag());

        // no detection yet: an "auto" source is spoken as "en"
        show("hello", "hola", "auto", "es");
        activity.findViewById(R.id.replay).performClick();
        assertEquals("en", speech.getCurrentLanguage().toLanguageTag());
    }

    @Test
    public void handsFreeTranslatesTheRecognisedText() throws Exception {
        activity.findViewById(R.id.fab_handsfree).performClick();
        // The click started speech recognition for the current source language.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals("en", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("good morning")));
        // receiveResult hands the result to onActivityResult with the request code of the started
        // intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        // The first recognised phrase becomes the shown source text.
        assertEquals("good morning", text(R.id.from_lang));
        // The translation answers later on the main thread, so the test waits until the result
        // view is filled.
        TestSupport.idleUntil(() -> !text(R.id.translated).isEmpty());
    }

    @Test
    public void saveWritesTheResultToAFile() throws Exception {
        show("hello", "hola", "en", "es");
        activity.findViewById(R.id.save).performClick();
        // Only .txt files count, so other files in app storage do not change the count.
        File[] files = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, files.length);
        // The file holds only the translated text, written as UTF-8.
        assertEquals("hola", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        // The toast names the file, through the text_saved string.
        assertEquals("Saved to " + files[0].getName(), ShadowToast.getTextOfLatestToast());
    }
}
