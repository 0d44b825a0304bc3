package solmenia.app.translatez.helper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import solmenia.app.translatez.application.MainApplication;

import kotlin.jvm.functions.Function0;

final class ReviewCompleteListener<ResultT> implements OnCompleteListener<Void> {
   final Function0 onComplete;

   ReviewCompleteListener(Function0 onComplete) {
      this.onComplete = onComplete;
   }

   /**
    * Logs completion and runs the callback; a null callback is skipped. The failure listener is
    * registered on the same flow.
    * It handles a failed flow, which is skipped here.
    */
   @Override
   public final void onComplete(Task<Void> it) {
      if (it.getException() != null) {
         return;
      }
      MainApplication.logEvent("zz_review_inapp_completed", 1.0F);
      Function0 callback = this.onComplete;
      if (callback != null) {
         callback.invoke();
      }

   }
}
