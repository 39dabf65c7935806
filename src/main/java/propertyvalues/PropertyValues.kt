package propertyvalues

/** A property read from a file: a whole number becomes an Int, a decimal a Float. */
fun Any.toPropertyValue(): Any = (this as? String)?.let { it.toIntOrNull() ?: it.toFloatOrNull() } ?: this
