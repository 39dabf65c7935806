package app.review


/**
 * Records an event and decides whether the review prompt is due.
 */
interface ReviewRepository {
    fun onEvent(event: DialogEvent): ReviewDecision
}
