/*
 * Builds its instance on the first resolve and hands back that same object afterwards with created
 * false. Release is a no-op, so the instance lives as long as this definition does.
 */
package app.inject.definition

import app.inject.bean.BeanDefinition
import app.inject.provider.ParametersProvider

class SingletonDefinition(override val bean: BeanDefinition) : Definition {
    private var instance: Any? = null

    override fun resolve(parameters: ParametersProvider): InstanceResult {
        val created = instance == null
        if (created) instance = create(parameters)
        return InstanceResult(instance, created)
    }

    override fun release() = Unit

    fun create(parameters: ParametersProvider) = Definition.DefinitionSupport.instantiate(this, parameters)

}
