/*
 * An Exception subclass that only carries the message it is given; Java callers see it as a
 * checked exception.
 */
package errors

class MissingPropertyException(msg: String) : Exception(msg)
