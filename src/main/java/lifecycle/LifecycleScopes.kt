package lifecycle

import android.content.ComponentCallbacks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import component.getKoinContext

import container.KoinContext

import observer.ScopeObserver

import app.inject.scope.Scope

/**
 * Bind a [Scope] to a [Lifecycle.Event]
 */
public fun LifecycleOwner.bindScope(scope: Scope, event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) {
    // The observer gets the event (ON_DESTROY unless given), this owner and the scope.
    lifecycle.addObserver(ScopeObserver(event, this, scope))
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
 * @return [Scope]
 */
public fun LifecycleOwner.getScope(id: String): Scope {
    return componentOf(this).getScope(id)
}

/**
 * Open a new Koin scope under [id]
 */
public fun LifecycleOwner.createScope(id: String): Scope = componentOf(this).createScope(id)

/**
 * Get the open Koin scope [id], or open it
 */
public fun LifecycleOwner.getOrCreateScope(id: String): Scope = componentOf(this).getOrCreateScope(id)
