/*
 * Builds event names as identifier + category + "_" + event name, so "MA", "01" and "Shoot" give
 * "MA01_Shoot"; buildNameWith swaps in a custom event name instead.
 */
package app.analytics

abstract class AnalyticsEvent constructor(private val id: String, private val category: String,
                                          private val event: String) {

    fun fullName() = getIdentifier() + getCategory() + "_" + getEventName()

    open fun getIdentifier() = id
    open fun getCategory() = category
    open fun getEventName() = event

    fun buildNameWith(customEvent: String) = getIdentifier() + getCategory() + "_" + customEvent
}
