package lifecycle

import android.content.ComponentCallbacks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import component.getKoinContext

import container.KoinContext

import observer.ScopeObserver

import scope.ParametersDefinition

/**
 * Bind a [ParametersDefinition] to a [Lifecycle.Event]
 */
public fun LifecycleOwner.bindScope(scope: ParametersDefinition, event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) {
    // The observer gets the event (ON_DESTROY unless given), this owner and the scope.
    lifecycle.a(ScopeObserver(event, this, scope))
}

/**
 * Get the Koin instance of [owner]
 * @return [KoinContext]
 */
private fun componentOf(owner: LifecycleOwner): KoinContext {
    // The cast throws ClassCastException when the owner is not also a ComponentCallbacks.
    return getKoinContext(owner as ComponentCallbacks)
}

/**
 * Retrieve a Koin scope by id
 *
 * @return [ParametersDefinition]
 */
public fun LifecycleOwner.getScope(id: String): ParametersDefinition {
    return componentOf(this).getScope(id)
}
