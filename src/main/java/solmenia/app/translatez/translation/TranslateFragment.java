/*
 * Runs the text translation screen. The user types in an overlay input; on submit the text is
 * copied to the source view and sent to TranslationApi. TranslateCallback and OfflineCallback then
 * write the result back through the package-private binding, flags and addToHistory. The languages
 * come from the last used pair, and the latest stored text translation replaces them once the view
 * exists. refreshUi redraws labels, buttons and progress from the current views and flags, and is
 * called after most state changes. Most methods expect binding to be set; only some check it for
 * null.
 */
package solmenia.app.translatez.translation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.enums.LanguageDirection;
import solmenia.app.translatez.constants.TranslationType;
import solmenia.app.translatez.databinding.TranslateBinding;
import solmenia.app.translatez.helper.AdManager;
import solmenia.app.translatez.helper.TranslateRepository;
import solmenia.app.translatez.listener.AdCallback;
import solmenia.app.translatez.model.Language;
import solmenia.app.translatez.model.RecentLanguage;
import solmenia.app.translatez.model.Translation;
import solmenia.app.translatez.network.SessionManager;
import solmenia.app.translatez.network.TranslationApi;
import solmenia.app.translatez.utils.ClipboardUtils;

import java.util.ArrayList;

public class TranslateFragment extends BaseTranslateFragment implements View.OnClickListener {

    /**
     * Package-private so the callbacks can write the result text and source label. It is null
     * until onCreateView.
     */
    TranslateBinding binding;
    /**
     * Read by TranslateCallback to decide whether a detected language applies. A code of "auto"
     * means the service detects the source.
     */
    Language sourceLanguage;
    private Language targetLanguage;
    /**
     * Key reported by the service when the source is auto. The source replay speaks with it, and
     * it stays "en" until a detection arrives.
     */
    String detectedLanguage = "en";
    /**
     * Source text from before the input overlay opened. A back or null-event editor action puts it
     * back into the source view.
     */
    private String lastQuery = "";

    /**
     * Seeds the overlay with the current source text and puts the caret at the end. Since the
     * overlay is visible by the time refreshUi(false) runs, only the input buttons update.
     */
    private void startEditing() {
        lastQuery = binding.sourceText.getText().toString();
        binding.inputText.setText(lastQuery);
        binding.inputText.setHint(String.format("Enter text to translate (%s)", sourceLanguage.getName()));
        binding.inputText.setSelection(binding.inputText.getText().toString().length());
        updateInputGravity(sourceLanguage);
        binding.inputLayout.setVisibility(View.VISIBLE);
        binding.inputText.requestFocus();
        showKeyboard(binding.inputText);
        actions.setBottomBarVisible(false);
        refreshUi(false);
    }

    /**
     * Done hides the overlay and submits the trimmed text through the ad path. A null event or the
     * back key cancels and restores lastQuery. Only Done reports the action as handled.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideInput();
            submitQuery(binding.inputText.getText().toString().trim(), true);
            return true;
        } else if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideInput();
            binding.sourceText.setText(lastQuery);
            return false;
        }
        return false;
    }

    private void bindInputListeners() {
        binding.inputText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // Every change to the input re-evaluates the clear and paste buttons.
        binding.inputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                updateInputButtons();
            }
        });
    }

    private void bindClickListeners() {
        binding.fromLanguageButton.setOnClickListener(this);
        binding.toLanguageButton.setOnClickListener(this);
        binding.swapButton.setOnClickListener(this);
        binding.pasteButton.setOnClickListener(this);
        binding.clearButton.setOnClickListener(this);
        binding.handsFreeButton.setOnClickListener(this);
        binding.speakSourceButton.setOnClickListener(this);
        binding.saveButton.setOnClickListener(this);
        binding.copyButton.setOnClickListener(this);
        binding.speakResultButton.setOnClickListener(this);
        binding.clearInputButton.setOnClickListener(this);
        binding.sourceText.setOnClickListener(this);
    }

    /**
     * Any alignment other than "left" is treated as right-aligned. LEFT and RIGHT are absolute, so
     * the layout direction does not flip them.
     */
    @SuppressLint("RtlHardcoded")
    private void updateOutputGravity() {
        if (sourceLanguage.getAlignment().equals("left")) {
            binding.sourceText.setGravity(Gravity.LEFT | Gravity.TOP);
        } else {
            binding.sourceText.setGravity(Gravity.RIGHT | Gravity.TOP);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void updateInputGravity(Language language) {
        if (language.getAlignment().equals("left")) {
            binding.inputText.setGravity(Gravity.LEFT | Gravity.TOP);
        } else {
            binding.inputText.setGravity(Gravity.RIGHT | Gravity.TOP);
        }
    }

    @Override
    Language getSourceLanguage() {
        return sourceLanguage;
    }

    /**
     * Both text getters read the views rather than a field, so they return whatever the callbacks
     * or restores last wrote.
     */
    @Override
    String getSourceText() {
        return binding.sourceText.getText().toString();
    }

    @Override
    Language getTargetLanguage() {
        return targetLanguage;
    }

    @Override
    String getTargetText() {
        return binding.translatedText.getText().toString();
    }

    /**
     * Starts from the last used FROM/TO languages. A stored text translation may replace them in
     * onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translationType = TranslationType.text;
        sourceLanguage = TranslateRepository.getInstance().getLastUsedLanguage(LanguageDirection.FROM);
        targetLanguage = TranslateRepository.getInstance().getLastUsedLanguage(LanguageDirection.TO);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainApplication.getAppComponent().inject(this);

        // check and restore if there is any currently translation
        Translation currentTranslation = TranslateRepository.getInstance()
                .getLatestTranslation(TranslationType.text.toString());

        if (currentTranslation != null) {
            // load the previous state if any
            sourceLanguage = currentTranslation.getSourceLanguage();
            targetLanguage = currentTranslation.getTargetLanguage();
            binding.sourceText.setText(currentTranslation.getSourceText());
            binding.translatedText.setText(currentTranslation.getTranslatedText());
        }

        // Draws labels, buttons and gravity for whichever languages are now set. Because
        // showProgress is true, notifyResultChanged also runs outside input mode.
        refreshUi(true);

        bindClickListeners();
        bindInputListeners();
    }

    /**
     * Undoes startEditing's overlay and brings the bottom bar back. It does not refresh the UI
     * itself; callers do that or rely on the next translation.
     */
    void hideInput() {
        hideKeyboard();
        binding.inputText.clearFocus();
        binding.inputLayout.setVisibility(View.GONE);
        actions.setBottomBarVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize mode shrinks the window when the keyboard opens, which keeps the input overlay
        // above it. getActivity() must be non-null at this point.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        binding = TranslateBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Replaces texts and languages and redraws without starting a translation.
     */
    public void restoreState(String inputString, String translatedText, Language sourceLang, Language targetLang) {
        binding.sourceText.setText(inputString);
        binding.translatedText.setText(translatedText);
        sourceLanguage = sourceLang;
        targetLanguage = targetLang;
        refreshUi(true);
    }

    /**
     * Only a FROM change refreshes directly, since gravity and the swap button depend on the
     * source. A TO change relies on translateOnline's refresh, so with an empty source only the
     * label changes.
     */
    public void setLanguage(Language language, LanguageDirection from) {
        if (from == LanguageDirection.FROM) {
            sourceLanguage = language;
            binding.fromLanguageText.setText(language.getName());
        } else {
            targetLanguage = language;
            binding.toLanguageText.setText(language.getName());
        }

        if (from == LanguageDirection.FROM) {
            updateOutputGravity();

            // update view to use the changed language
            refreshUi(true);
        }

        // A non-empty source is retranslated at once, without the interstitial path.
        String query = binding.sourceText.getText().toString().trim();
        if (!query.equals("")) {
            binding.translatedText.setText(null);
            translateOnline(query);
        }
    }

    /**
     * Null or blank input is ignored. When execute is true the text goes through translateWithAd;
     * when it is false it is translated immediately. The editor's Done action passes true.
     */
    public void submitQuery(String inputQuery, boolean execute) {
        if (inputQuery != null && inputQuery.trim().length() > 0) {
            refreshUi(true);
            if (inputQuery.length() > 0) {
                if (execute) {
                    translateWithAd(inputQuery);
                } else {
                    translateOnline(inputQuery);
                }
            }
        }
    }

    /**
     * Swaps only the fields and records both as recently used; callers clear the result and
     * refresh. A source of "auto" would become the target here, which refreshUi prevents by
     * disabling the swap button.
     */
    void swapLanguages() {
        Language tempLang = sourceLanguage;
        sourceLanguage = targetLanguage;
        targetLanguage = tempLang;
        RecentLanguage fromLanguage = new RecentLanguage(sourceLanguage.getId(), LanguageDirection.FROM.toString());
        RecentLanguage toLanguage = new RecentLanguage(targetLanguage.getId(), LanguageDirection.TO.toString());

        TranslateRepository.getInstance().recordLanguageUsage(fromLanguage);
        TranslateRepository.getInstance().recordLanguageUsage(toLanguage);
    }

    /**
     * When an interstitial can be shown, translation waits for its onComplete; otherwise it starts
     * at once.
     */
    protected void translateWithAd(final String query) {
        if (!AdManager.getInstance().canShowInterstitial()) {
            translateOnline(query);
        } else {
            AdManager.getInstance().showInterstitial(getActivity(), false, true, new AdCallback() {
                @Override
                public void onComplete() {
                    translateOnline(query);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switch_lang) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            v.startAnimation(rotateAnimation);
            swapLanguages();
            // The old result is cleared before refreshUi, so the result area stays hidden until
            // the new translation arrives.
            binding.translatedText.setText(null);
            String query = binding.sourceText.getText().toString().trim();
            refreshUi(true);
            if (!query.equals("")) {
                translateWithAd(query);
            }
        } else if (id == R.id.from_lang) {
            startEditing();
        } else if (id == R.id.paste) {
            binding.inputText.setText(ClipboardUtils.getText(getContext()));
        } else if (id == R.id.clear_input) {
            String clearedQuery = binding.sourceText.getText().toString();
            binding.sourceText.setText(null);
            binding.translatedText.setText(null);
            SessionManager.reset();
            startEditing();
            // startEditing copied the now-empty source into lastQuery. Resetting it afterwards
            // lets a back press restore the text that was cleared.
            lastQuery = clearedQuery;
        } else if (id == R.id.replay) {
            if (actions != null) {
                Language language;
                // With an auto source the detected key picks the voice. If that key maps to no
                // language, the auto language itself is passed.
                if (sourceLanguage.getCode().equals("auto")) {
                    language = TranslateRepository.getInstance().getLanguageByKey(detectedLanguage);
                } else {
                    language = sourceLanguage;
                }
                if (language == null) { // fallback
                    language = sourceLanguage;
                }

                actions.speak(binding.sourceText.getText().toString(), language);
            }

        } else if (id == R.id.fab_handsfree) {
            // Uses the same ad gate as translateWithAd, here delaying hands-free mode.
            // sourceLanguage is read when the callback runs, not when the button is clicked.
            if (!AdManager.getInstance().canShowInterstitial()) {
                if (actions != null) {
                    actions.startHandsFree(sourceLanguage);
                }
            } else {
                AdManager.getInstance().showInterstitial(getActivity(), false, true, new AdCallback() {
                    @Override
                    public void onComplete() {
                        if (actions != null) {
                            actions.startHandsFree(sourceLanguage);
                        }
                    }
                });
            }
        } else if (id == R.id.copy) {
            if (getContext() != null) {
                ClipboardUtils.copy(getContext(), binding.translatedText.getText().toString().trim());
            }
        } else if (id == R.id.save) {
            if (actions != null) {
                actions.saveText(binding.translatedText.getText().toString().trim());
            }
        } else if (id == R.id.replay2) {
            if (actions != null) {
                actions.speak(binding.translatedText.getText().toString(), targetLanguage);
            }
        } else if (id == R.id.clear_input_input) {
            binding.inputText.setText(null);
            updateInputButtons();
        } else if (id == R.id.from_lang_list) {
            if (actions != null) {
                actions.openLanguagePicker(sourceLanguage.getId(), LanguageDirection.FROM);
            }
        } else if (id == R.id.to_lang_list) {
            if (actions != null) {
                actions.openLanguagePicker(targetLanguage.getId(), LanguageDirection.TO);
            }
        }
    }

    /**
     * Stores the trimmed texts through storeCurrentTranslation, and is skipped if the view was
     * never created.
     */
    public void saveCurrent() {
        if (binding != null) {
            storeCurrentTranslation(binding.sourceText.getText().toString().trim(), binding.translatedText.getText().toString().trim());
        }
    }

    /**
     * Shows the query as the source and clears the old result before calling the API. The callback
     * gets the flag and keys computed here, so a later language change does not alter its
     * fallback.
     */
    protected void translateOnline(final String inputString) {
        if (binding == null) {
            return;
        }

        if (inputString == null || inputString.trim().equals("")) {
            return;
        }

        binding.sourceText.setText(inputString);
        binding.translatedText.setText(null);

        // The offline list defaults to empty, so without offlineConfig canUseOffline is false.
        ArrayList<String> offlineLanguages = new ArrayList<>();
        if (MainApplication.getInstance().offlineConfig != null) {
            offlineLanguages = MainApplication.getInstance().offlineConfig.languages;
        }

        String sourceLanguageKey = sourceLanguage.getCode();
        String targetLanguageKey = targetLanguage.getCode();

        // Only the target code is cut at its first hyphen, for the offline check and the fallback:
        // "zh-CN" becomes "zh". The source key and the online request keep the full codes.
        if (targetLanguageKey.contains("-")) {
            targetLanguageKey = targetLanguageKey.substring(0, targetLanguageKey.indexOf("-"));
        }

        final String targetLanguageKeyFinal = targetLanguageKey;

        // The source and the shortened target must both be listed. For example, a source of "auto"
        // qualifies only if the list contains "auto".
        final boolean canUseOffline = offlineLanguages.contains(targetLanguageKey)
                && offlineLanguages.contains(sourceLanguageKey);

        // The session is reset and the action count raised before the request. refreshUi(false)
        // shows the progress bar outside input mode without calling notifyResultChanged.
        SessionManager.reset();
        AdManager.getInstance().increaseActionCount(1);
        isTranslating = true;
        refreshUi(false);
        TranslationApi.translate(inputString, sourceLanguage.getCode(),
                targetLanguage.getCode(), new TranslateCallback(this, inputString, canUseOffline, sourceLanguageKey, targetLanguageKeyFinal));
    }

    /**
     * Returns early without a binding or when isAdded() is false. In input mode only the input buttons
     * update. showProgress only controls notifyResultChanged; the progress bar follows
     * isTranslating.
     */
    void refreshUi(boolean showProgress) {
        if (binding == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        // In input mode the source view, labels and result controls keep their previous state.
        boolean inInputMode = binding.inputLayout.getVisibility() == View.VISIBLE;

        if (inInputMode) {
            updateInputButtons();
        } else {
            // hide clear button when no query text
            binding.clearButton.setVisibility(!binding.sourceText.getText().toString().equals("") ? View.VISIBLE : View.GONE);

            binding.fromLanguageText.setText(sourceLanguage.getName());

            updateOutputGravity();

            // Whitespace-only results count as empty, which hides copy, save, speak and the result
            // area.
            boolean hasResult = binding.translatedText.getText().toString().trim().length() > 0;

            binding.copyButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);
            binding.saveButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);
            binding.speakResultButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);

            binding.toLanguageText.setText(targetLanguage.getName());

            binding.resultLayout.setVisibility(!inInputMode && hasResult ? View.VISIBLE : View.GONE);

            binding.progressBar.setVisibility(isTranslating ? View.VISIBLE : View.GONE);

            // An auto source cannot become a target, so swap is disabled and tinted with the
            // disabled colour.
            boolean canSwap = !sourceLanguage.getCode().equals("auto");

            binding.swapButton.setEnabled(canSwap);

            int tintColor = ResourcesCompat.getColor(getResources(),
                    canSwap ? R.color.colorAction : R.color.colorDisabled, getActivity().getTheme());

            binding.swapButton.setColorFilter(tintColor);

            if (showProgress) {
                notifyResultChanged();
            }
        }
    }

    /**
     * Needs a non-null binding. Clear shows only for non-empty input, and paste only when
     * ClipboardUtils reports clipboard text.
     */
    void updateInputButtons() {
        boolean hasText = !binding.inputText.getText().toString().equals("");

        binding.clearInputButton.setVisibility(hasText ? View.VISIBLE : View.GONE);

        boolean hasClipboard = ClipboardUtils.hasText(getContext());

        binding.pasteButton.setVisibility(hasClipboard ? View.VISIBLE : View.GONE);
    }

}
