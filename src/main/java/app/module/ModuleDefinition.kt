package app.module

import T4.b_2

class ModuleDefinition(val path: String, val createdAtStart: Boolean, val override: Boolean, val koinContext: b_2) {
    /**
     * Both lists start empty; toString reports only path, not their contents.
     */
    val definitions = ArrayList<Definition<*>>()
    val includes = ArrayList<Module>()

    override
    fun toString() = "ModuleDefinition[$path]"
}
