/*
 * Lazily builds one instance on the first resolve and reuses it until release clears it, after
 * which the next resolve builds a fresh one. The created flag is true only on a building call, and
 * each resolve logs the scope through Koin.logger.
 */
package app.inject.definition

import app.inject.bean.BeanDefinition
import app.inject.provider.ParametersProvider
import app.inject.scope.Scope
import container.Koin

class ScopedDefinition(override val bean: BeanDefinition, val scope: Scope) : Definition {

    private var instance: Any? = null

    override fun resolve(parameters: ParametersProvider): InstanceResult {
        // Null doubles as the not-yet-built marker, so the check must precede creation to report
        // created correctly.
        val created = instance == null
        if (created) instance = create(parameters)
        Koin.logger.debug("[Scope] get '${bean.name}' from $scope")
        return InstanceResult(instance, created)
    }

    override fun release() {
        instance = null
    }

    fun create(parameters: ParametersProvider) = Definition.DefinitionSupport.instantiate(this, parameters)

}
