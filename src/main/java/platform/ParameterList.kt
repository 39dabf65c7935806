/*
 * Holds definition parameters; component1 lets destructuring read the first value as any type.
 */
package platform

/** The values handed to a definition; `val (activity: Activity) = parameters` reads the first. */
class ParameterList(vararg val values: Any?) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> component1(): T = values[0] as T
}

fun parametersOf(vararg values: Any?) = ParameterList(*values)
