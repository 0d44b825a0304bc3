/*
 * A Dagger component that can inject the dependencies of TranslateFragment.
 */
package solmenia.app.translatez.application;

import dagger.Component;
import solmenia.app.translatez.translation.TranslateFragment;

@Component
public interface AppComponent {
    void inject(TranslateFragment fragment);
}
