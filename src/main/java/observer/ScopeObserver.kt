/*
 * A lifecycle observer that closes its scope when the owner emits the chosen event and ignores all
 * other events.
 */
package observer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.inject.scope.Scope
import container.Koin

/** Closes [scope] when [owner] reaches [event]. */
class ScopeObserver(val event: Lifecycle.Event, val owner: Any, val scope: Scope) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // this.event is the target event; the parameter with the same name is the event just
        // received.
        if (event == this.event) {
            Koin.logger.debug("$owner received $event, closing $scope")
            scope.close()
        }
    }
}
