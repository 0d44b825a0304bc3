/*
 * Looks up every view of R.layout.translate once and exposes them as final fields, so the fragment
 * reaches them without findViewById. inflate creates the layout, attaches it only when asked, and
 * hands back the binding that wraps it.
 */
package solmenia.app.translatez.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import solmenia.app.translatez.R;

/**
 * The views of R.layout.translate, named by their role.
 */
public final class TranslateBinding {
    /**
     * The inflated layout; every field below is a view found inside it.
     */
    private final View root;
    public final TextView sourceText;
    public final ImageButton swapButton;
    public final Button pasteButton;
    public final Button clearButton;
    public final Button speakSourceButton;
    public final Button handsFreeButton;
    public final Button copyButton;
    public final Button saveButton;
    public final Button speakResultButton;
    public final Button clearInputButton;
    public final View fromLanguageButton;
    public final View toLanguageButton;
    public final EditText inputText;
    public final View inputLayout;
    public final TextView translatedText;
    public final TextView fromLanguageText;
    public final TextView toLanguageText;
    public final View resultLayout;
    public final ProgressBar progressBar;

    /**
     * findViewById returns null for an id the layout lacks, so such a field would be null.
     */
    private TranslateBinding(View root) {
        this.root = root;
        // The shown source text lives in the view with id from_lang; the test reads it there after
        // speech input.
        sourceText = root.findViewById(R.id.from_lang);
        swapButton = root.findViewById(R.id.switch_lang);
        pasteButton = root.findViewById(R.id.paste);
        // clearButton and clearInputButton are separate views: clear_input on the screen and
        // clear_input_input inside the input overlay.
        clearButton = root.findViewById(R.id.clear_input);
        speakSourceButton = root.findViewById(R.id.replay);
        handsFreeButton = root.findViewById(R.id.fab_handsfree);
        copyButton = root.findViewById(R.id.copy);
        saveButton = root.findViewById(R.id.save);
        speakResultButton = root.findViewById(R.id.replay2);
        clearInputButton = root.findViewById(R.id.clear_input_input);
        fromLanguageButton = root.findViewById(R.id.from_lang_list);
        toLanguageButton = root.findViewById(R.id.to_lang_list);
        inputText = root.findViewById(R.id.input);
        inputLayout = root.findViewById(R.id.input_layout);
        translatedText = root.findViewById(R.id.translated);
        fromLanguageText = root.findViewById(R.id.from_lang_name);
        toLanguageText = root.findViewById(R.id.to_lang_name);
        resultLayout = root.findViewById(R.id.result_layout);
        progressBar = root.findViewById(R.id.progress);
    }

    public static TranslateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent while not attaching lets its layout params be applied to the root.
        View root = inflater.inflate(R.layout.translate, parent, false);
        if (attachToParent) {
            // A parent must be given whenever attachToParent is true, or this call fails.
            parent.addView(root);
        }
        return new TranslateBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
