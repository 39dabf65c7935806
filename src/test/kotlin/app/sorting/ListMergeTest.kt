package app.sorting

import org.junit.Assert.assertEquals
import org.junit.Test

class ListMergeTest {

    @Test
    fun keepsOnlyBucketItemsMissingFromTarget() {
        assertEquals(listOf(1, 5), mergeSorted(listOf(6, 2, 3), listOf(5, 3, 1)) { it })
        assertEquals(listOf(3), mergeSorted(listOf(3), listOf(3, 3)) { it })
        assertEquals(listOf(4, 2), mergeSorted(emptyList(), listOf(4, 2)) { it })
        assertEquals(emptyList<Int>(), mergeSorted(listOf(1), emptyList()) { it })
    }
}
