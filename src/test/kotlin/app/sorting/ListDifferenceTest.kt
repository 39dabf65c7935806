/*
 * Checks missingFrom, which keeps the items of the second list that the first list, compared
 * through the key lambda, does not account for.
 */
package app.sorting

import org.junit.Assert.assertEquals
import org.junit.Test

class ListDifferenceTest {

    @Test
    fun keepsOnlyBucketItemsMissingFromTarget() {
        assertEquals(listOf(1, 5), missingFrom(listOf(6, 2, 3), listOf(5, 3, 1)) { it })
        // The single 3 in the first list cancels only one of the two, so one 3 remains.
        assertEquals(listOf(3), missingFrom(listOf(3), listOf(3, 3)) { it })
        assertEquals(listOf(4, 2), missingFrom(emptyList(), listOf(4, 2)) { it })
        assertEquals(emptyList<Int>(), missingFrom(listOf(1), emptyList()) { it })
    }
}
