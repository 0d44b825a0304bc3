/*
 * Logs an event when the review info request fails; it holds no state, so one shared instance
 * serves every registration.
 */
package solmenia.app.translatez.helper;

import com.google.android.gms.tasks.OnFailureListener;

import solmenia.app.translatez.application.MainApplication;

final class ReviewInfoFailureListener implements OnFailureListener {
   public static final ReviewInfoFailureListener INSTANCE = new ReviewInfoFailureListener();

   @Override
   public final void onFailure(Exception it) {
      MainApplication.logEvent("zz_reviewinfo_load_failed", 1.0F);
   }
}
