/*
 * Holds instances keyed by their BeanDefinition for as long as the scope is open.
 */
package app.inject.scope

import app.inject.bean.BeanDefinition
import app.inject.definition.ScopedDefinition
import container.KoinContext

/**
 * An open scope: holds one instance per scoped definition until it is closed.
 */
class Scope(val id: String, private val koinContext: KoinContext) {
    internal val definitions = HashMap<BeanDefinition, ScopedDefinition>()

    /** Drops the instances and the scope; the next resolve needs a new scope of this id. */
    fun close() {
        definitions.values.forEach { it.release() }
        definitions.clear()
        // The two-argument remove drops the entry only if it still maps to this scope, so a newer
        // scope registered under the same id is kept.
        koinContext.scopes.remove(id, this)
    }

    override fun toString() = "Scope['$id']"
}
