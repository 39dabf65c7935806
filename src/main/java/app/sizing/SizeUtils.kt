/*
 * Checks, by data-class equality, whether both sides of a size are Undefined.
 */
package app.sizing

object SizeUtils {

    fun isUndefined(targetSize: Size) = targetSize == Size.UNDEFINED_SIZE
}
