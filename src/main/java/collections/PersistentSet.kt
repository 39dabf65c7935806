/*
 * A mutable set of nullable elements that stores its entries as the keys of a BackingMap and
 * forwards lookup, removal, iteration and size to it. The bulk mutators call checkIsMutable first
 * and then fall back to the inherited per-element loops. build finalizes the map and returns this
 * set, or a shared empty instance when no element was added.
 */
package collections

import java.io.Serializable

internal class PersistentSet : AbstractMutableSet<Any?>, Serializable {
    companion object {
        private val EMPTY = PersistentSet(BackingMap.empty())
    }

    constructor() : this(BackingMap()) {}

    private val map: BackingMap
    override val size: Int get() = map.size

    constructor(map: BackingMap) {
        this.map = map
    }

    override fun add(element: Any?): Boolean {
        // An add counts as a change only when addKey returns a non-negative value.
        return map.addKey(element) >= 0
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        map.checkIsMutable()
        return super.addAll(elements)
    }

    override fun clear() {
        map.clear()
    }

    override fun contains(element: Any?): Boolean {
        return map.containsKey(element)
    }

    fun build(): Set<Any?> {
        map.build()
        // Empty results share one instance, so every empty build returns the same object.
        return if (size > 0) this else EMPTY
    }

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    override fun iterator(): MutableIterator<Any?> {
        return map.keysIterator()
    }

    override fun remove(element: Any?): Boolean {
        return map.removeKey(element)
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        map.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        map.checkIsMutable()
        return super.retainAll(elements)
    }
}
