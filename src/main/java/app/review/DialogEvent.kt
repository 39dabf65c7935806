package app.review

/**
 * What happened in the app that may lead to the review prompt, and the user's answer to it.
 */
enum class DialogEvent {
    PHOTO_SAVE, PHOTO_TAKE, ACCEPT_DIALOG, CANCEL_DIALOG
}
