package app.common

/**
 * A transformer that keeps the item type, so one instance can be handed on as a single type.
 */
abstract class SingleTransformer<T> : io.reactivex.SingleTransformer<T, T>
