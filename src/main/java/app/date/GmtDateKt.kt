/*
 * Converts a Calendar reading into a GMTDate. fromMillis creates a GMT calendar with the root
 * locale, and fromCalendar sets it to the given millis or keeps its current time when millis is
 * null.
 */
package app.date

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

private val gmtZone = TimeZone.getTimeZone("GMT")

fun fromMillis(millis: Long? = null): app.date.GMTDate {
    val calendar = Calendar.getInstance(gmtZone, Locale.ROOT)
    return calendar.fromCalendar(millis)
}

fun Calendar.fromCalendar(millis: Long?): app.date.GMTDate {
    if (millis != null) {
        setTimeInMillis(millis)
    }
    // Both offsets are 0 for a GMT calendar, but a +1h calendar would add 3,600,000 to timestamp.
    val timeAdjust = get(Calendar.ZONE_OFFSET) + get(Calendar.DST_OFFSET)

    // the timestamp is shifted by the zone and DST offsets
    return app.date.GMTDate(
        seconds = get(Calendar.SECOND),
        minutes = get(Calendar.MINUTE),
        hours = get(Calendar.HOUR_OF_DAY),
        dayOfWeek = DayOfWeek.of((get(Calendar.DAY_OF_WEEK) + 5) % 7),
        dayOfMonth = get(Calendar.DAY_OF_MONTH),
        dayOfYear = get(Calendar.DAY_OF_YEAR),
        month = Month.of(get(Calendar.MONTH)),
        year = get(Calendar.YEAR),
        timestamp = timeInMillis + timeAdjust,
    )
}
