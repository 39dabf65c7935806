/*
 * Types of user-facing errors. Each subclass only names its case, so callers tell them apart by
 * class and show the message.
 */
package app.ui

/** An error that a screen shows to the user; its message is the text shown. */
open class UiException(message: String?) : Exception(message)

class ErrorException(message: String?) : UiException(message)

class ImageNotSupportedException(message: String?) : UiException(message)

class OreoFailureException(message: String?) : UiException(message)

class ApiException(message: String?) : UiException(message)

class NetworkException(message: String?) : UiException(message)

class EmptyResultException(message: String?) : UiException(message)
