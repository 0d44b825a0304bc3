/*
 * Gives the translate screens shared behaviour: the host's actions, the keyboard, the history and
 * the kept current translation. Subclasses supply the shown languages and texts through the four
 * abstract getters, and the helpers here read them back when storing. The host activity is cast to
 * Actions in onAttach, and translationType must be set before a translation is kept, because it
 * becomes the stored id.
 */
package solmenia.app.translatez.translation;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import solmenia.app.translatez.R;
import solmenia.app.translatez.constants.TranslationType;
import solmenia.app.translatez.enums.LanguageDirection;
import solmenia.app.translatez.helper.TranslateRepository;
import solmenia.app.translatez.model.Language;
import solmenia.app.translatez.model.TextTranslation;
import solmenia.app.translatez.model.Translation;

import java.util.Date;
import java.util.UUID;

/**
 * A translate screen: its host's actions, the keyboard, the history and the kept translation.
 */
public abstract class BaseTranslateFragment extends Fragment {

    /**
     * What a translate screen asks of the activity that hosts it.
     */
    public interface Actions {
        void setBottomBarVisible(boolean visible);

        void speak(String text, Language language);

        void startHandsFree(Language language);

        void saveText(String text);

        void openLanguagePicker(String languageId, LanguageDirection direction);
    }

    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    Actions actions;
    /**
     * Must be set by a subclass before storeCurrentTranslation runs, since its name is used as the
     * stored id.
     */
    TranslationType translationType;
    /**
     * Set by subclasses to mark that a translation is running.
     */
    boolean isTranslating;

    abstract Language getSourceLanguage();

    abstract String getSourceText();

    abstract Language getTargetLanguage();

    abstract String getTargetText();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Actions; any other activity throws ClassCastException here.
        actions = (Actions) context;
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    void showKeyboard(View view) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        inputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    void hideKeyboard() {
        // Before the view exists, or after it is gone, there is no window token, so nothing is
        // done.
        if (getView() != null) {
            inputMethodManager().hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Keeps what the screen shows, so that the next start shows it again.
     */
    void notifyResultChanged() {
        // Both texts are trimmed, so "  hola " is kept as "hola".
        storeCurrentTranslation(getSourceText().trim(), getTargetText().trim());
    }

    /**
     * An entry with the same texts, language keys and type is stored once.
     */
    void addToHistory(String text, String translated, String type) {
        TranslateRepository repository = TranslateRepository.getInstance();
        // The lookup matches on language keys, not ids, so the same pair of texts between the same
        // keys is not stored twice.
        if (repository.findTextTranslation(text, translated, getSourceLanguage().getCode(), getTargetLanguage().getCode(), type) == null) {
            repository.saveTextTranslation(new TextTranslation(UUID.randomUUID().toString(), text, translated,
                    getSourceLanguage(), getTargetLanguage(), type, new Date()));
        }
    }

    /**
     * The type is the id: each type keeps one current translation.
     */
    void storeCurrentTranslation(String text, String translated) {
        // Id and type are both the TranslationType name, such as "text".
        String type = translationType.toString();
        TranslateRepository.getInstance().saveTranslation(new Translation(type, type, new Date(),
                getSourceLanguage(), getTargetLanguage(), text, translated));
    }

    void showOfflineMessage() {
        Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
    }
}
