/*
 * Pairs a width and a height Dimension; UNDEFINED_SIZE marks both sides as unknown.
 */
package app.sizing

data class Size(
        val width: Dimension,
        val height: Dimension
) {

    companion object {
        val UNDEFINED_SIZE = Size(Dimension.Undefined, Dimension.Undefined)
    }
}
