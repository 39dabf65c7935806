package app.common

/** A transformer of a Single that keeps its item type, such as a change of threads. */
abstract class SingleTransformer<T> : io.reactivex.SingleTransformer<T, T>
