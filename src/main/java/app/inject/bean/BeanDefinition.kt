/*
 * Describes one registration for the container. The definition function is kept unchanged as
 * factory, which takes the request's ParameterList and builds the instance.
 */
package app.inject.bean

import platform.ParameterList
import kotlin.reflect.KClass

/**
 * One entry of a module: the type (and optional name) it answers, how long its instance lives,
 * and the function that builds it from the request's parameters.
 */
class BeanDefinition(
    val name: String,
    val clazz: KClass<*>,
    val kind: Kind,
    val isEager: Boolean = false,
    val allowOverride: Boolean = false,
    definition: (ParameterList) -> Any?
) {
    val factory = definition

    /** Id of the scope a [Kind.Scope] definition lives in. */
    var scopeId = ""

    /**
     * Gives the kind, the name and the Java class name, for log and error text.
     */
    override fun toString() = "[type:$kind,name:'$name',class:'${clazz.java.name}']"
}

enum class Kind { Single, Factory, Scope }
