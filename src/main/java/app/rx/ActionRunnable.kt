/*
 * Adapts a Kotlin block into an RxJava Action that runs it.
 */
package app.rx

import io.reactivex.rxjava3.functions.Action

internal class ActionRunnable(private val block: () -> Unit) : Action {
  override fun run() {
    block()
  }
}
