/*
 * Finishes an offline translation started from TranslateCallback.onError, reaching the fragment
 * and the original query through that TranslateCallback. Success clears the translating flag,
 * shows the text and stores it in history under the query with the result trimmed. Failure clears
 * the flag and shows the exception's message as a toast. Each outcome also logs an event.
 */
package solmenia.app.translatez.translation;

import android.widget.Toast;

import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.helper.OfflineTranslator;

class OfflineCallback implements OfflineTranslator.ResultListener {
    final TranslateCallback callback;

    OfflineCallback(TranslateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Exception exception) {
        callback.fragment.isTranslating = false;
        callback.fragment.refreshUi(true);
        Toast.makeText(callback.fragment.getContext(),
                exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("offline_text_translate_failed", 1f);
    }

    @Override
    public void onSuccess(String translatedText) {
        callback.fragment.isTranslating = false;
        callback.fragment.binding.translatedText.setText(translatedText);
        callback.fragment.refreshUi(true);

        callback.fragment.addToHistory(callback.query, translatedText.trim(), callback.fragment.translationType.toString());

        MainApplication.logEvent("offline_text_translated", 1f);
    }
}
