/*
 * Represents one side of a size as either a positive pixel count or Undefined.
 */
package app.sizing

sealed class Dimension {

    class Pixel(val px: Int) : Dimension() {

        init {
            // A zero or negative value is rejected, e.g. Pixel(0) throws IllegalArgumentException.
            require(px > 0) { "px must be > 0." }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            return other is Pixel && px == other.px
        }

        override fun hashCode(): Int = px
        override fun toString(): String = "$px"
    }

    object Undefined : Dimension() {

        override fun toString(): String = "Dimension.Undefined"
    }
}
