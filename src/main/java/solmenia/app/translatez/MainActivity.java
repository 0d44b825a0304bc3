/*
 * Hosts the translate screen and carries out what that screen asks for through
 * BaseTranslateFragment.Actions: speaking text aloud, starting speech recognition, saving a result
 * to a file and picking a language. A recognised phrase comes back through onActivityResult and is
 * passed to the fragment as a new query. A language pick is recorded in the repository before the
 * fragment is told about it. The shown translation is kept on every stop, and the speech engine is
 * shut down when the activity is destroyed.
 */
package solmenia.app.translatez;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import solmenia.app.translatez.enums.LanguageDirection;
import solmenia.app.translatez.enums.LanguageMode;
import solmenia.app.translatez.helper.TranslateRepository;
import solmenia.app.translatez.model.Language;
import solmenia.app.translatez.model.RecentLanguage;
import solmenia.app.translatez.translation.BaseTranslateFragment;
import solmenia.app.translatez.translation.TranslateFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The launcher: the translate screen above the bottom bar, and the actions it asks for.
 */
public class MainActivity extends FragmentActivity implements BaseTranslateFragment.Actions {
    /**
     * The request code that onActivityResult matches to tell a speech recognition result apart
     * from any other result.
     */
    private static final int REQUEST_SPEECH = 1;

    /**
     * Created in onCreate and shut down in onDestroy, so one engine serves every speak call in
     * between.
     */
    private TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The init listener ignores the status, so a failed engine start is not reported here.
        textToSpeech = new TextToSpeech(this, status -> {
        });
        // After a recreation the fragment manager restores the fragment by itself; adding another
        // here would stack a second TranslateFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new TranslateFragment()).commit();
        }
    }

    /**
     * Assumes the container holds a TranslateFragment, as onCreate puts there; any other fragment
     * would throw ClassCastException.
     */
    private TranslateFragment translateFragment() {
        return (TranslateFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        findViewById(R.id.bottom_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void speak(String text, Language language) {
        // The language key becomes a Locale by its BCP 47 tag, so "zh-TW" gives Chinese as used in
        // Taiwan.
        textToSpeech.setLanguage(Locale.forLanguageTag(language.getCode()));
        // QUEUE_FLUSH drops anything still being spoken, so a second tap restarts speech and does
        // not queue behind the first.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "translation");
    }

    @Override
    public void startHandsFree(Language language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recogniser listens in the language passed in, by its key such as "en".
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.getCode());
        startActivityForResult(intent, REQUEST_SPEECH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled recognition, another request code or a missing data intent all leave the
        // screen unchanged.
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // Only the first of the recognised phrases is used; the recogniser lists its
                // candidates best first.
                translateFragment().submitQuery(results.get(0), false);
            }
        }
    }

    @Override
    public void saveText(String text) {
        // The name carries the current time in milliseconds, so each save makes a new file in app
        // storage, such as translation-1700000000000.txt, and no earlier save is overwritten.
        File file = new File(getFilesDir(), "translation-" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
            Toast.makeText(this, getString(R.string.text_saved, file.getName()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A failed write only shows the exception's message; no file name is reported.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists the Translate and Both languages, "auto" only for the source, with the current one
     * checked. A pick is recorded as last used and set on the screen.
     */
    @Override
    public void openLanguagePicker(String languageId, LanguageDirection direction) {
        // Both language modes are listed together, the same set MainApplication checks to decide
        // whether languages are stored yet.
        ArrayList<Language> languages = TranslateRepository.getInstance().getLanguagesByType(
                new Integer[]{LanguageMode.Translate.getValue(), LanguageMode.Both.getValue()});
        if (direction == LanguageDirection.TO) {
            // Detection can only apply to the text typed in, so "auto" is removed from the target
            // list.
            languages.removeIf(language -> language.getCode().equals("auto"));
        }
        String[] names = new String[languages.size()];
        // If no listed language has the given id, -1 leaves every item unchecked.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).getName();
            if (languages.get(i).getId().equals(languageId)) {
                checked = i;
            }
        }
        // The which index points into the same list the names were built from, so it picks the
        // matching Language.
        new AlertDialog.Builder(this).setSingleChoiceItems(names, checked, (dialog, which) -> {
            Language language = languages.get(which);
            // The choice is stored before the screen changes, so it is already recorded when the
            // fragment reacts to it.
            TranslateRepository.getInstance().recordLanguageUsage(new RecentLanguage(language.getId(), direction.toString()));
            translateFragment().setLanguage(language, direction);
            dialog.dismiss();
        }).show();
    }

    /**
     * Back in the input overlay cancels the edit: the screen's editor listener takes an action
     * without a key event as a cancel.
     */
    @Override
    public void onBackPressed() {
        TextView input = findViewById(R.id.input);
        if (input.isShown()) {
            input.onEditorAction(EditorInfo.IME_ACTION_NONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen's translation is kept each time the activity leaves the foreground, not only
        // when it ends.
        translateFragment().saveCurrent();
    }

    @Override
    protected void onDestroy() {
        // The engine is shut down before super.onDestroy so the service connection is released
        // while the activity still exists.
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
