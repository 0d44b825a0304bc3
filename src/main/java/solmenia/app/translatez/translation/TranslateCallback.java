/*
 * Receives the online result for one query sent by TranslateFragment.translateOnline and writes it
 * straight into the fragment's package-private binding and flags. On success it shows the text and
 * labels a detected source language. It also records history, bumps a translation counter and asks
 * for an in-app review. On failure it falls back to OfflineTranslator, using the keys and offline
 * flag captured when the request was made.
 */
package solmenia.app.translatez.translation;

import android.widget.Toast;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.helper.InAppReviewHelper;
import solmenia.app.translatez.helper.OfflineTranslator;
import solmenia.app.translatez.helper.TranslateRepository;
import solmenia.app.translatez.model.Language;
import solmenia.app.translatez.network.TranslationApi;
import solmenia.app.translatez.utils.ConnectivityReceiver;

class TranslateCallback implements TranslationApi.Callback {
    final boolean offlineSupported;
    final String sourceKey;
    final String targetKey;
    final String query;
    final TranslateFragment fragment;

    TranslateCallback(TranslateFragment fragment, String inputString, boolean offlineSupported, String sourceKey, String targetKey) {
        this.fragment =fragment;
        this.query = inputString;
        this.offlineSupported = offlineSupported;
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
    }

    @Override
    public void onTranslated(String translatedText, String detectedLanguageKey) {
        fragment.isTranslating = false;
        fragment.binding.translatedText.setText(translatedText);
        fragment.refreshUi(true);

        // The detected key is used only when the source is "auto" and the service returned a key.
        // The label changes only if the repository knows that key.
        if (fragment.sourceLanguage.getCode().equals("auto") && detectedLanguageKey != null) {
            fragment.detectedLanguage = detectedLanguageKey;
            Language language = TranslateRepository.getInstance().getLanguageByKey(fragment.detectedLanguage);
            if (language != null) {
                fragment.binding.fromLanguageText.setText(String.format("%s - Detected", language.getName()));
            }
        }

        fragment.addToHistory(query, translatedText.trim(), fragment.translationType.toString());
        MainApplication.logEvent("text_translated", 1f);
        // Reads the stored count, with 0 as the default, and writes it back plus one, so the first
        // success stores 1.
        MainApplication.setUserProperty("translate-count",
                MainApplication.getUserProperties().optInt("translate-count", 0) + 1);

        if (fragment.getActivity() != null) {
            InAppReviewHelper.INSTANCE.requestReview(fragment.getActivity(), null);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.isTranslating = false;
        MainApplication.logEvent("translate_online_failed", 1f);
        fragment.refreshUi(true);
        // The error toast shows even when an offline attempt follows.
        Toast.makeText(fragment.getContext(), fragment.getString(R.string.translate_error), Toast.LENGTH_SHORT).show();

        // Offline translation is tried whenever this check fails. With a connection it runs even
        // if offlineSupported is false; without one it runs only for a pair listed as
        // offline-capable.
        if (!ConnectivityReceiver.isConnected() && !offlineSupported) { // no internet
            fragment.refreshUi(true);
            fragment.showOfflineMessage();
            return;
        }

        // Set back to true because the fallback is another pending request, and OfflineCallback
        // clears it again.
        fragment.isTranslating = true;
        // offline
        OfflineTranslator.getInstance().translate(query,
                sourceKey, targetKey, new OfflineCallback(this));
    }
}
