package app.lifecycle

/** Something that holds subscriptions or listeners until its owner clears it. */
interface Clearable {
    fun clear()
}
