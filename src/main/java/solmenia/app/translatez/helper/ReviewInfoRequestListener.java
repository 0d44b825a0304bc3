package solmenia.app.translatez.helper;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import solmenia.app.translatez.application.MainApplication;

final class ReviewInfoRequestListener<ResultT> implements OnCompleteListener<ReviewInfo> {
   public static final ReviewInfoRequestListener INSTANCE = new ReviewInfoRequestListener();

   /**
    * The first branch stores the info for requestReview. The other branch only logs and leaves any
    * earlier info in place.
    * It takes a cancelled request, as the failure listener logs a failed one.
    */
   @Override
   public void onComplete(Task<ReviewInfo> request) {
      if (request.isSuccessful()) {
         InAppReviewHelper helper = InAppReviewHelper.INSTANCE;
         ReviewInfo info = request.getResult();
         InAppReviewHelper.setReviewInfo(helper, info);
         MainApplication.logEvent("zz_reviewinfo_loaded", 1.0F);
      } else if (request.isCanceled()) {
         MainApplication.logEvent("zz_reviewinfo_load_failed", 1.0F);
      }

   }
}
