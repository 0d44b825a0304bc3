package solmenia.app.translatez.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solmenia.app.translatez.MainActivity;
import solmenia.app.translatez.application.MainApplication;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewHelperTest {
    private int completed;

    private boolean askedAt(Activity activity, int translateCount) {
        MainApplication.setUserProperty("translate-count", translateCount);
        int before = completed;
        InAppReviewHelper.INSTANCE.requestReview(activity, () -> {
            completed++;
            return Unit.INSTANCE;
        });
        boolean asked = MainApplication.getUserProperties().has("review-shown-at");
        // not asked: the caller goes on at once; asked: when the review flow ends
        assertEquals(asked ? before : before + 1, completed);
        return asked;
    }

    @After
    public void forgetReviewInfo() {
        InAppReviewHelper.setReviewInfo(InAppReviewHelper.INSTANCE, null);
    }

    @Test
    public void asksOnEveryFifthTranslationOnceReviewInfoIsLoaded() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // no Play Store here: the info failed to load at start
        assertFalse(askedAt(activity, 5));

        InAppReviewHelper.setReviewInfo(InAppReviewHelper.INSTANCE, new FakeReviewManager(activity).requestReviewFlow().getResult());
        assertFalse(askedAt(activity, 4));
        assertTrue(askedAt(activity, 5));
    }
}
