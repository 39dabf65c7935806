/*
 * An exception type that carries only a message and adds no fields or behaviour.
 */
package app.error

class CyclicResolutionException(msg: String) : Exception(msg)
