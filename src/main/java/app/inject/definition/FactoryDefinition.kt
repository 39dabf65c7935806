package app.inject.definition

import app.inject.bean.BeanDefinition
import app.inject.provider.ScopeProvider

/**
 * Never caches: every resolve builds a fresh instance.
 */
class FactoryDefinition(override val bean: BeanDefinition) : Definition {

    /**
     * Created is always true because nothing is reused.
     */
    override fun resolve(parameters: ScopeProvider) = InstanceResult(create(parameters), true)

    override fun release() = Unit

    fun create(parameters: ScopeProvider) = Definition.DefinitionSupport.instantiate(this, parameters)
}
