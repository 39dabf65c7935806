/*
 * Feeds a mutable list of filters to a horizontal RecyclerView and tracks one selected position
 * that rows draw as highlighted. Clicks in bindItem, selectNext and selectPrevious all build a
 * Selection and pass it to select. select notifies the old and new rows with a SELECTION payload,
 * stores the new position and reports a SelectionResult to the listener. Payload rebinds go
 * through bindPayloads to FilterViewHolder.updateSelection, while plain notifications run the full
 * bind including the thumbnail. The filters list and selectedPosition are shared by all these
 * methods, and selectable gates clicks only.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FilterAdapterContract.Selection
import app.adapter.FilterAdapterContract.SelectionListener
import app.adapter.FilterAdapterContract.SelectionResult
import app.binding.FilterSelectBinding
import com.dorvira.picnic.model.FilterInfo
import com.dorvira.picnic.model.filter.Filter

class FilterAdapter(private val listener: SelectionListener) : RecyclerView.Adapter<FilterViewHolder>(), FilterAdapterContract {

    // ======================================================================
    // Data Members
    // ======================================================================
    private enum class PAYLOAD {
        /**
         * Tag sent with notifyItemChanged so a selection change redraws only the title, badge and
         * shadow instead of reloading the thumbnail.
         */
        SELECTION
    }

    private var filters: MutableList<Filter> = mutableListOf()

    /**
     * Starts at 0, so the first row draws as selected before any select call; clear leaves it
     * unchanged.
     */
    private var selectedPosition = 0

    private var selectable = true

    // ======================================================================
    // RecyclerView.Adapter (Overrides)
    // ======================================================================
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val binding = FilterSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FilterViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) = bindItem(holder, position)

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int, payloads: MutableList<Any>) {
        bindPayloads(holder, position, payloads)
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    // ======================================================================
    // FilterAdapterContract (Overrides)
    // ======================================================================
    override fun select(selection: Selection) {
        val oldPosition = selectedPosition

        // Both rows are notified before selectedPosition changes; the rebind runs on a later
        // layout pass and reads the new value. When old and new are equal, the same row is simply
        // notified twice.
        notifyItemChanged(oldPosition, PAYLOAD.SELECTION)
        notifyItemChanged(selection.position, PAYLOAD.SELECTION)

        selectedPosition = selection.position

        // Only user input marks the filter as checked in FilterInfo, which the holder's unchecked
        // badge reads.
        if (selection.isUserInput) {
            FilterInfo.instance.notifyFilterChecked(filters[selectedPosition])
        }

        listener.onSelectionChanged(SelectionResult(filters[selection.position], oldPosition, selection.position, selection.isUserInput))
    }

    override fun indexOf(filter: Filter): Int {
        filters.forEachIndexed { index, value ->
            if (filter == value) {
                return index
            }
        }
        return -1
    }

    override fun addFilters(filters: List<Filter>) {
        this.filters.addAll(filters)
    }

    override fun clear() {
        filters.clear()
        notifyDataSetChanged()
    }

    override fun refreshSelected() {
        notifyItemChanged(selectedPosition)
    }

    override fun refreshNickname(nickName: String) {
        for (index in filters.indices) {
            if (nickName == filters[index].nickname) {
                notifyItemChanged(index)
            }
        }
    }

    override fun selectNext() {
        val tempSelectedPosition = selectedPosition + 1
        // Wraps around: with 5 filters at position 4 the next value is 5, equal to itemCount, so 0
        // is selected.
        select(Selection(if (tempSelectedPosition == itemCount) 0 else tempSelectedPosition, true, true))
    }

    override fun selectPrevious() {
        val tempSelectedPosition = selectedPosition - 1
        // At position 0 the previous value is -1, so the last row, itemCount - 1, is selected.
        select(Selection(if (tempSelectedPosition == -1) itemCount - 1 else tempSelectedPosition, true, true))
    }

    // ======================================================================
    // Setters / Getters
    // ======================================================================
    fun setSelectable(value: Boolean) {
        this.selectable = value
    }

    // ======================================================================
    // Data Binding
    // ======================================================================
    fun bindItem(holder: FilterViewHolder, position: Int) {
        holder.bind(filters[position], selectedPosition)
        // The click handler captures the position at bind time; while setSelectable(false) is in
        // effect, clicks do nothing.
        holder.itemView.setOnClickListener {
            if (selectable) {
                select(Selection(position, true, false))
            }
        }
    }

    fun bindPayloads(holder: FilterViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            // Only the first payload is inspected; anything else falls to the default adapter
            // path, which calls the full onBindViewHolder.
            payloads.isNotEmpty() && payloads[0] is PAYLOAD -> when (payloads[0] as PAYLOAD) {
                PAYLOAD.SELECTION -> holder.updateSelection(filters[position], selectedPosition)
            }

            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }
}
