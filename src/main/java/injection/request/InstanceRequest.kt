/*
 * Carries a named instance request with class, optional scope and lazily supplied parameters.
 */
package injection.request

import app.inject.scope.Scope
import kotlin.reflect.KClass

data class InstanceRequest(
    val name: String,
    val clazz: KClass<*>,
    val scope: Scope?,
    val parameters: () -> Any?
) : Request() {

}
