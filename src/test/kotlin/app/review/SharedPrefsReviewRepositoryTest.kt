/*
 * Checks the review repository's answer to each dialog event, on a repository built over the
 * Robolectric application and created anew for each test instance.
 */
package app.review

import org.robolectric.RuntimeEnvironment
import app.review.DialogEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPrefsReviewRepositoryTest {
    private val repository = SharedPrefsReviewRepository(RuntimeEnvironment.getApplication())

    @Test
    fun onlyTheThirdSaveAsksForAReview() {
        // Four saves in a row: only the third returns SHOW, and the fourth falls back to
        // NOT_SATISFIED.
        val decisions = (1..4).map { repository.onEvent(DialogEvent.PHOTO_SAVE) }
        assertEquals(listOf(ReviewDecision.NOT_SATISFIED, ReviewDecision.NOT_SATISFIED, ReviewDecision.SHOW,
            ReviewDecision.NOT_SATISFIED), decisions)
        // A PHOTO_TAKE after those saves is not the event that triggers SHOW.
        assertEquals(ReviewDecision.NOT_SATISFIED, repository.onEvent(DialogEvent.PHOTO_TAKE))
    }

    @Test
    fun anAnswerEndsTheAsking() {
        repository.onEvent(DialogEvent.PHOTO_SAVE)
        repository.onEvent(DialogEvent.PHOTO_SAVE)
        // After two saves, cancelling the dialog returns END, and from then on even the third save
        // gets END instead of SHOW.
        assertEquals(ReviewDecision.END, repository.onEvent(DialogEvent.CANCEL_DIALOG))
        assertEquals(ReviewDecision.END, repository.onEvent(DialogEvent.PHOTO_SAVE))
    }
}
