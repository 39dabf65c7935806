/*
 * Returns the same Size on every call; two providers are equal when their sizes are equal.
 */
package app.sizing

class FixedSizeProvider(private val size: Size) : SizeProvider {

    override suspend fun getSize() = size

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is FixedSizeProvider && size == other.size
    }

    override fun hashCode(): Int = size.hashCode()
}
