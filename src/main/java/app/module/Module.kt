/*
 * module() only captures its arguments. Each call of the returned function builds a new
 * ModuleDefinition for that context and runs the block on it.
 */
package app.module

import container.KoinContext

/** A module: builds its definitions for a container. */
typealias Module = (KoinContext) -> ModuleDefinition

fun module(path: String = "", createdAtStart: Boolean = false, override: Boolean = false, definition: ModuleDefinition.() -> Unit): Module =
    { koinContext -> ModuleDefinition(path, createdAtStart, override, koinContext).apply(definition) }
