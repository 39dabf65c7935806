/*
 * Plain Exception subclasses for the container's failures, each carrying only a message.
 */
package app.inject.error

class InstanceCreationException(msg: String) : Exception(msg)

class NoDefinitionFoundException(msg: String) : Exception(msg)

class NoScopeFoundException(msg: String) : Exception(msg)
