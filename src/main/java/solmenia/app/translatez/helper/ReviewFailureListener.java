/*
 * Logs a failed review flow and then runs the stored callback, so the caller of requestReview
 * still goes on.
 */
package solmenia.app.translatez.helper;

import com.google.android.gms.tasks.OnFailureListener;

import solmenia.app.translatez.application.MainApplication;

import kotlin.jvm.functions.Function0;

final class ReviewFailureListener implements OnFailureListener {
   /**
    * May be null and is checked before each call.
    */
   final Function0 onComplete;

   ReviewFailureListener(Function0 onComplete) {
      this.onComplete = onComplete;
   }

   @Override
   public final void onFailure(Exception it) {
      MainApplication.logEvent("zz_review_inapp_failed", 1.0F);
      Function0 callback = this.onComplete;
      if (callback != null) {
         callback.invoke();
      }

   }
}
