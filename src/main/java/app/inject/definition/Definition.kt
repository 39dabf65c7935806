/*
 * Contract for injection definitions that resolve an instance from a BeanDefinition and may drop
 * held state on release. The shared instantiate helper calls the bean factory with the provider's
 * ParameterList and rethrows any failure as InstanceCreationException naming the bean and the
 * cause message.
 */
package app.inject.definition

import app.inject.bean.BeanDefinition
import app.inject.error.InstanceCreationException
import app.inject.provider.ParametersProvider
import platform.ParameterList

interface Definition {
    val bean: BeanDefinition

    fun resolve(parameters: ParametersProvider): InstanceResult

    fun release()

    abstract class DefinitionSupport {
        companion object {
            fun instantiate(definition: Definition, parameters: ParametersProvider): Any {
                return try {
                    // The cast of the provider result and the cast of the factory result both sit
                    // inside the try, so a wrong parameter type or a null product surfaces as
                    // InstanceCreationException too.
                    definition.bean.factory(parameters.invoke() as ParameterList) as Any
                } catch (e: Throwable) {
                    // Stack frames are listed up to the first reflection frame
                    throw InstanceCreationException("Can't create definition for '${definition.bean}' due to error :\n\t\t${e.message}\n\t\t${
                        e.stackTrace.takeWhile {
                            !(it.className.startsWith("sun.reflect"))
                        }.joinToString("\n\t\t")
                    }")
                }
            }
        }
    }
}
