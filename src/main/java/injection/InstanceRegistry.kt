/*
 * Keeps bean definitions and turns requests into instances. load declares a module's beans, then
 * recursively loads each included module built from the context. resolve picks the first
 * definition matching the class and, when given, the name. create then runs that bean's holder
 * under a resolution stack. Single and Factory holders are cached in instances, while Scope
 * holders live in each scope's own map.
 */
package injection

import app.inject.bean.BeanDefinition
import app.inject.bean.Kind
import app.inject.definition.Definition
import app.inject.definition.FactoryDefinition
import app.inject.definition.ScopedDefinition
import app.inject.definition.SingletonDefinition
import app.inject.error.NoDefinitionFoundException
import app.inject.provider.ParametersProvider
import app.inject.scope.Scope
import app.module.ModuleDefinition
import container.KoinContext
import injection.request.InstanceRequest
import resolution.ResolutionStack

/**
 * Finds the definition a request asks for and hands out its instance: one for a Single, a new one
 * for each Factory resolve, one per open scope for a Scope definition.
 */
class InstanceRegistry(private val koinContext: KoinContext) {
    /**
     * Order matters: resolve returns the first match, and declare appends a replacement at the end
     * of the list.
     */
    val definitions = ArrayList<BeanDefinition>()
    private val instances = HashMap<BeanDefinition, Definition>()
    private val resolutionStack = ResolutionStack()

    fun load(module: ModuleDefinition) {
        module.definitions.forEach { declare(it) }
        module.includes.forEach { load(it(koinContext)) }
    }

    fun declare(bean: BeanDefinition) {
        // A definition counts as a duplicate only when both name and class match; the same class
        // under another name is allowed.
        val existing = definitions.firstOrNull { it.name == bean.name && it.clazz == bean.clazz }
        check(existing == null || bean.allowOverride) { "Already existing definition for $bean" }
        // When there was no existing definition, removing null changes nothing.
        definitions.remove(existing)
        definitions.add(bean)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(request: InstanceRequest): T {
        // A request without a name matches any definition of its class, so the earliest declared
        // one wins.
        val bean = definitions.firstOrNull { it.clazz == request.clazz && (request.name.isEmpty() || it.name == request.name) }
            ?: throw NoDefinitionFoundException("No definition found for '${request.clazz.java.name}' named '${request.name}'. Check your module definitions.")
        return create(bean, request.parameters, request.scope) as T
    }

    fun create(bean: BeanDefinition, parameters: ParametersProvider, scope: Scope?): Any = try {
        // The stack wraps the whole creation, so resolves made inside a definition's factory
        // happen within it.
        resolutionStack.resolve(bean) { holder(bean, scope).resolve(parameters).value as Any }
    } catch (e: Exception) {
        // Any exception, including one from a nested resolve, clears the shared stack and then
        // propagates unchanged.
        resolutionStack.clear()
        throw e
    }

    private fun holder(bean: BeanDefinition, scope: Scope?): Definition = when (bean.kind) {
        Kind.Single -> instances.getOrPut(bean) { SingletonDefinition(bean) }
        Kind.Factory -> instances.getOrPut(bean) { FactoryDefinition(bean) }
        // Without a scope in the request, the bean's scopeId picks one from the context. The
        // holder is stored in that scope's map, so two scopes hold separate instances of one bean.
        Kind.Scope -> (scope ?: koinContext.getScope(bean.scopeId)).let { s -> s.definitions.getOrPut(bean) { ScopedDefinition(bean, s) } }
    }
}
