package app.gallery.thumbnail

/** A request to scroll the thumbnail grid to the given position. */
data class ScrollEvent(val position: Int)
