/*
 * Returns the bucket items that target lacks, counting repeats. Both lists are sorted by the
 * selector and walked together, and the side with the smaller key moves on. The sort is stable, so
 * items with equal keys keep their input order.
 */
package app.sorting

/**
 * 두개의 리스트를 지정한 조건을 기준으로 정렬한 뒤, target 에 같은 정렬 값이 없는 bucket 항목만 반환한다.
 *
 * target 이 비어 있으면 bucket 을 그대로, bucket 이 비어 있으면 빈 리스트를 반환한다.
 *
 * e.g. target [2,3,6], bucket [1,3,5] -> [1,5]
 *
 * @param target 기본 리스트
 * @param bucket 걸러낼 대상 리스트
 * @param sortSelector 정렬 조건
 * @param T 리스트 항목 타입
 * @param R 선택 타입
 */
fun <T : Any, R : Comparable<R>> missingFrom(
    target: List<T>,
    bucket: List<T>,
    sortSelector: (T) -> R
): List<T> {
    if (target.isEmpty()) {
        // Returned as given and unsorted; every other path returns items in selector order.
        return bucket
    }
    if (bucket.isEmpty()) {
        return emptyList()
    }

    val result = mutableListOf<T>()
    // Both sides are sorted by the selector so one linear pass can find matches.
    val sortedTarget = target
        .sortedWith { t, t2 -> compareValues(sortSelector(t), sortSelector(t2)) }
    val sortedBucket = bucket
        .sortedWith { t, t2 -> compareValues(sortSelector(t), sortSelector(t2)) }

    var targetIndex = 0
    var bucketIndex = 0
    // Each target item cancels at most one equal bucket item, e.g. bucket [3,3] and target [3]
    // give [3].
    while (bucketIndex < sortedBucket.size && targetIndex < sortedTarget.size) {
        val targetKey = sortSelector(sortedTarget[targetIndex])
        val bucketKey = sortSelector(sortedBucket[bucketIndex])
        // 정렬 값이 같으면 같은 항목으로 보고 양쪽 모두 넘어간다
        if (targetKey == bucketKey) {
            targetIndex++
            bucketIndex++
        } else if (targetKey > bucketKey) {
            // The bucket key is below every remaining target key, so no match can follow and the
            // item is kept.
            result.add(sortedBucket[bucketIndex])
            bucketIndex++
        } else {
            // This target key is below the bucket key and matches nothing that is left, so only
            // target moves on.
            targetIndex++
        }
    }

    // 남아있는 원본 데이터를 복사한다
    result.addAll(sortedBucket.subList(fromIndex = bucketIndex, toIndex = sortedBucket.size))
    // If target ran out first, the copied tail holds the rest of bucket; if bucket ran out, the
    // tail is empty.
    return result
}
