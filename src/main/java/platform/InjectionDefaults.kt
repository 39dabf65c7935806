/*
 * The returned lambda builds a new empty ParameterList each time it is called.
 */
package platform

import app.inject.provider.ParametersProvider

object InjectionDefaults {
    /** No parameters. */
    fun parameters(): ParametersProvider = { ParameterList() }
}
