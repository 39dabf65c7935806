package app.review

/**
 * SHOW: ask for a review now; NOT_SATISFIED: not yet; END: the user has answered, never ask again.
 */
enum class ReviewDecision {
    SHOW, END, NOT_SATISFIED
}
