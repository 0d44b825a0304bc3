/*
 * Checks when the in-app review helper asks for a review: at five translations but not at four,
 * and only once review info has been loaded. The caller's callback runs at once when no review is
 * shown, and only after the flow ends when one is. The helper askedAt sets the translate-count
 * user property, makes the request and reports whether the review-shown-at property appeared.
 * Review info is held by the helper's single INSTANCE and the review manager by a static field, so
 * the tests set both directly and clear the info after each test.
 */
package solmenia.app.translatez.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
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
    /**
     * Counts callback runs; JUnit builds a new test instance for each test, so this starts at zero
     * every time.
     */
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
        // The helper object outlives one test, so info set here would otherwise reach the next
        // test.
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

    @Test
    public void failedReviewFlowLetsTheCallerGoOnOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FakeReviewManager fake = new FakeReviewManager(activity);
        // Reflection swaps the static reviewManager field for one whose launch always fails, while
        // review info still comes from the fake manager.
        Field manager = InAppReviewHelper.class.getDeclaredField("reviewManager");
        manager.setAccessible(true);
        manager.set(null, new ReviewManager() {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                return Tasks.forException(new IllegalStateException("review flow failed"));
            }

            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return fake.requestReviewFlow();
            }
        });
        InAppReviewHelper.setReviewInfo(InAppReviewHelper.INSTANCE, fake.requestReviewFlow().getResult());

        assertTrue(askedAt(activity, 5));
        // Runs the failure listener posted to the main looper; the callback must count exactly one
        // run, not zero or two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed);
    }
}
