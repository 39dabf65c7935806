package platform

import app.inject.provider.ScopeProvider

object InjectionDefaults {
    /** No parameters. */
    fun parameters(): ScopeProvider = { ParameterList() }
}
