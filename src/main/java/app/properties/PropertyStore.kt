/*
 * Keeps properties in a mutable map where put and putAll replace existing keys, and loadProperties
 * converts a java.util.Properties through toPropertyValue before storing it.
 */
package app.properties

import errors.MissingPropertyException
import java.util.Properties
import propertyvalues.toPropertyValue

internal class PropertyStore {

    private val values = HashMap<String, Any>()

    private fun Properties.toPropertyMap(): Map<String, Any> {
        // Each key is cast to String, so a non-String key throws ClassCastException.
        return map { (key, value) ->
            key as String to value.toPropertyValue()
        }.toMap()
    }

    fun put(
        key: String,
        value: Any
    ) {
        values[key] = value
    }

    fun putAll(props: Map<String, Any>) {
        values.putAll(props)
    }

    fun getRequired(key: String): Any {
        // Values are non-null Any, so null here means the key is absent.
        return get(key) ?: throw MissingPropertyException("Can't find property '$key'")
    }

    fun get(key: String): Any? {
        return values[key]
    }

    fun loadProperties(properties: Properties): Int {
        val pairs = properties.toPropertyMap()
        pairs.forEach {
            put(it.key, it.value)
        }

        // Counts every loaded entry, including ones that replaced existing keys.
        return pairs.count()
    }
}
