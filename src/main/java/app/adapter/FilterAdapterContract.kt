/*
 * Declares the selection types and operations a filter list adapter offers. A Selection carries a
 * position with user-input and gesture flags, and a SelectionResult adds the chosen filter and the
 * old position.
 */
package app.adapter

import com.dorvira.picnic.model.filter.Filter

interface FilterAdapterContract {

    data class Selection(
        val position: Int,
        val isUserInput: Boolean,
        val isGesture: Boolean
    )

    data class SelectionResult(
        val filter: Filter,
        val oldPosition: Int,
        val newPosition: Int,
        val isUserInput: Boolean
    )

    interface SelectionListener {
        fun onSelectionChanged(result: SelectionResult)
    }

    fun addFilters(filters: List<Filter>)
    fun clear()
    fun indexOf(filter: Filter): Int
    fun select(selection: Selection)
    fun selectNext()
    fun selectPrevious()
    fun refreshSelected()
    fun refreshNickname(nickName: String)
}
