/*
 * Adapts a Kotlin lambda into an RxJava Consumer that forwards each value.
 */
package app.rx

import io.reactivex.rxjava3.functions.Consumer

internal class ActionConsumer<T : Any>(private val consumer: (T) -> Unit) : Consumer<T> {
  override fun accept(t: T) {
    consumer(t)
  }
}
