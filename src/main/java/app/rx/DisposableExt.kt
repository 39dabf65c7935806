/*
 * Adds a Disposable to a CompositeDisposable and returns the same Disposable for chaining.
 */
package app.rx

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
  compositeDisposable.add(this)
  return this
}
