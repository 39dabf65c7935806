/*
 * Sealed root for request types, so subclasses stay in this package.
 */
package injection.request

sealed class Request
