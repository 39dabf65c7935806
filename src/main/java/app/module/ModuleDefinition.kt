/*
 * Holds a module's path, start and override flags and context, plus mutable lists of bean
 * definitions and included modules; toString shows only the path.
 */
package app.module

import app.inject.bean.BeanDefinition
import container.KoinContext

class ModuleDefinition(val path: String, val createdAtStart: Boolean, val override: Boolean, val koinContext: KoinContext) {
    val definitions = ArrayList<BeanDefinition>()
    val includes = ArrayList<Module>()

    override
    fun toString() = "ModuleDefinition[$path]"
}
