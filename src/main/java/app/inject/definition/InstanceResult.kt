/*
 * Pairs a resolved value with whether this particular resolve call produced it.
 */
package app.inject.definition

data class InstanceResult(val value: Any?, val created: Boolean) {
    override fun toString(): String = "Instance(value=$value, created=$created)"
}
