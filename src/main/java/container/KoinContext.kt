/*
 * Scopes are kept by id in a map. getScope throws NoScopeFoundException for an id that is not
 * open, getOrCreateScope opens one on demand, and createScope replaces whatever scope held that
 * id.
 */
package container

import app.inject.error.NoScopeFoundException
import app.inject.scope.Scope
import app.properties.PropertyStore
import injection.InstanceRegistry

/**
 * The container: the definitions and their instances, the properties and the open scopes.
 */
class KoinContext {
    val instanceRegistry = InstanceRegistry(this)
    internal val propertyResolver = PropertyStore()
    internal val scopes = HashMap<String, Scope>()

    fun getScope(id: String): Scope = scopes[id] ?: throw NoScopeFoundException("No open scope '$id'")

    /** Opens a new scope under [id], in place of any open one. */
    fun createScope(id: String): Scope = Scope(id, this).also { scopes[id] = it }

    fun getOrCreateScope(id: String): Scope = scopes[id] ?: createScope(id)
}
