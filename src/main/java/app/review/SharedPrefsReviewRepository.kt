/*
 * Decides from stored preferences whether to ask for a review. onEvent first records the event and
 * then reads the stored state back, so a PHOTO_SAVE is counted before the comparison.
 */
package app.review

import android.content.Context
import app.util.PreferencesUtils

class SharedPrefsReviewRepository(
  context: Context
) : ReviewRepository {

  enum class ReviewState {
    NEVER, DONE;
  }

  private val prefs = PreferencesUtils.getPreferences(context, FILE_NAME)
  private val photoSaveKey = "viral_photo_save"
  private val reviewStateKey = "viral_review_state"

  private fun stateFor(event: DialogEvent): ReviewDecision {
    // Once an accept or cancel has stored DONE, every event yields END. valueOf throws if the
    // stored string is not an enum name.
    return if (ReviewState.valueOf(prefs.getString(reviewStateKey, "NEVER")!!) == ReviewState.DONE) {
      ReviewDecision.END
    } else when (event) {
      DialogEvent.PHOTO_SAVE -> {
        // Only the exact third save returns SHOW. Saves one and two give NOT_SATISFIED, and a
        // fourth reads 4 and falls back to NOT_SATISFIED too.
        if (prefs.getInt(photoSaveKey, 0) == 3) ReviewDecision.SHOW else ReviewDecision.NOT_SATISFIED
      }
      else -> ReviewDecision.NOT_SATISFIED
    }
  }

  private fun recordEvent(event: DialogEvent) {
    when (event) {
      DialogEvent.PHOTO_SAVE -> incrementPhotoSaveCount()
      DialogEvent.ACCEPT_DIALOG -> markReviewDone()
      DialogEvent.CANCEL_DIALOG -> markReviewDone()
      else -> {}
    }
  }

  private fun incrementPhotoSaveCount() {
    val count = prefs.getInt(photoSaveKey, 0) + 1
    prefs.edit().putInt(photoSaveKey, count).apply()
  }

  private fun markReviewDone() {
    prefs.edit().putString(reviewStateKey, ReviewState.DONE.name).apply()
  }

  override fun onEvent(event: DialogEvent): ReviewDecision {
    recordEvent(event)
    return stateFor(event)
  }

  companion object {
    private const val FILE_NAME = "viral_service"
  }

}
