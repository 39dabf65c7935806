/*
 * Holds one instant split into calendar fields and orders dates by their timestamp alone.
 */
package app.date

data class GMTDate(
    val seconds: Int,
    val minutes: Int,
    val hours: Int,

    val dayOfWeek: DayOfWeek,
    val dayOfMonth: Int,
    val dayOfYear: Int,

    val month: Month,
    val year: Int,
    val timestamp: Long,
) : Comparable<app.date.GMTDate> {

    /**
     * Only timestamp is compared, so compareTo can return 0 even when the data-class equals
     * reports that other fields differ.
     */
    override fun compareTo(other: app.date.GMTDate): Int {
        return this.timestamp.compareTo(other.timestamp)
    }

    companion object {
        private val EPOCH = fromMillis(0)
    }
}
