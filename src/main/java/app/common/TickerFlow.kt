/*
 * Cold flow that emits once immediately, then once every tick milliseconds until its collector is
 * cancelled.
 */
package app.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun tickerFlow(tick: Long): Flow<Unit> = flow {
    emit(Unit)
    while (true) {
        delay(tick)
        emit(Unit)
    }
}
