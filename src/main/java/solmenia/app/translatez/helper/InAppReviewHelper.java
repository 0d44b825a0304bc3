/*
 * Shows the Play in-app review dialog through one shared object. initReviewManager creates the
 * review manager and asks it for review info, and the request's listener stores the result through
 * setReviewInfo. requestReview later reads both static fields, so initReviewManager must run
 * first. Every early exit in requestReview still runs the callback when one is given.
 */
package solmenia.app.translatez.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import solmenia.app.translatez.application.MainApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InAppReviewHelper {

    public static final InAppReviewHelper INSTANCE = new InAppReviewHelper();

    private static ReviewInfo reviewInfo;

    private static ReviewManager reviewManager;

    private InAppReviewHelper() {
    }

    public static final void setReviewInfo(InAppReviewHelper helper, ReviewInfo info) {
        reviewInfo = info;
    }

    public final void requestReview(Activity activity, Function0<Unit> onComplete){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (onComplete != null) onComplete.invoke();
            return;
        }
        // only ask on every fifth translation
        int translateCount = MainApplication.getUsageData().optInt("translate-count");
        // Example: a count of 10 gives 10 % 5 = 0 and goes on to the dialog, while 7 gives 2 and
        // returns at once.
        if (translateCount % 5 != 0) {
            if (onComplete != null) onComplete.invoke();
            return;
        }
        // Stays null until the review info request succeeds, so calls made before then just
        // finish.
        if (reviewInfo == null) {
            if (onComplete != null) onComplete.invoke();
            return;
        }
        MainApplication.markReviewShown();
        ReviewManager manager = reviewManager;
        ReviewInfo currentReviewInfo = reviewInfo;
        Task<Void> flow = manager.launchReviewFlow(activity, currentReviewInfo);
        // On a failed flow only this listener runs the callback, because the complete listener
        // returns when the task holds an exception.
        flow.addOnFailureListener(new ReviewFailureListener(onComplete));
        flow.addOnCompleteListener(new ReviewCompleteListener<>(onComplete));
    }

    public final void initReviewManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ReviewManager manager = ReviewManagerFactory.create(context);
        reviewManager = manager;
        manager.requestReviewFlow().addOnCompleteListener(ReviewInfoRequestListener.INSTANCE).addOnFailureListener(ReviewInfoFailureListener.INSTANCE);
    }

}
