/*
 * Definition that never caches: every resolve runs the bean factory again and reports created as
 * true, and release has nothing to clear.
 */
package app.inject.definition

import app.inject.bean.BeanDefinition
import app.inject.provider.ParametersProvider

class FactoryDefinition(override val bean: BeanDefinition) : Definition {

    override fun resolve(parameters: ParametersProvider) = InstanceResult(create(parameters), true)

    override fun release() = Unit

    fun create(parameters: ParametersProvider) = Definition.DefinitionSupport.instantiate(this, parameters)
}
